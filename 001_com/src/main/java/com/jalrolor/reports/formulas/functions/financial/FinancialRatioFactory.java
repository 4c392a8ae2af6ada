/*
 * Defines nineteen financial ratio functions for the formula engine, all served by one shared
 * implementation class that branches on the function identifier. A static initializer builds one
 * argument list per ratio and pairs each with a name and identifier by array position, and the
 * singleton factory then hands these definitions out by index. Each function's evaluate first runs
 * validate, which rejects negative inputs, zero divisors and, for the difference-based ratios, a
 * subtracted value larger than the value it is subtracted from. Two-argument ratios divide the
 * first argument by the second, while three-argument ratios use one of three formulas chosen by
 * identifier.
 */
package com.jalrolor.reports.formulas.functions.financial;

import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.jalrolor.reports.common.value.FormulaValue;
import com.jalrolor.reports.common.value.FormulaValueType;
import com.jalrolor.reports.common.value.NumberValue;
import com.jalrolor.reports.formulas.FormulaEnvironment;
import com.jalrolor.reports.formulas.FormulaFunctionArgumentDefinition;
import com.jalrolor.reports.formulas.FormulaFunctionArgumentException;
import com.jalrolor.reports.formulas.FormulaFunctionBase;
import com.jalrolor.reports.formulas.FormulaFunctionCallException;
import com.jalrolor.reports.formulas.FormulaFunctionDefinition;
import com.jalrolor.reports.formulas.FormulaResources;
import com.jalrolor.reports.formulas.FormulaValueReference;
import com.jalrolor.reports.formulas.functions.CommonArguments;
import com.jalrolor.reports.formulas.functions.FormulaFunctionFactory;

class FinancialRatioFactory implements FormulaFunctionFactory {

   /**
    * Eagerly created singleton. The private constructor reads no state, so creating it does not
    * depend on the arrays that the static block fills later.
    */
   private static FinancialRatioFactory instance = new FinancialRatioFactory();

   private FinancialRatioFactory() {
   }

   public static FinancialRatioFactory getInstance() {
      return instance;
   }

   /**
    * Holds one argument list per ratio, in the same order as functionDefinitions. The position is
    * what links each list to its function in the static block.
    */
   private static final FormulaFunctionArgumentDefinition[][] argumentDefinitions;

   /**
    * These identifier constants match the identifiers passed in the static block, and the branches
    * in validate and evaluate compare against the same literals.
    */
   private static final String CURRENT_RATIO_ID = "frcurrentratio";

   private static final String QUICK_RATIO_ID = "frquickratio";

   private static final String DEBT_EQUITY_RATIO_ID = "frdebtequityratio";

   private static final String EQUITY_VS_TOTAL_ASSETS_ID = "frequityvstotalassets";

   private static final String NET_PROFIT_MARGIN_ID = "frnetprofitmargin";

   private static final String GROSS_PROFIT_MARGIN_ID = "frgrossprofitmargin";

   private static final String OPERATING_PROFIT_MARGIN_ID = "froperatingprofitmargin";

   private static final String INTEREST_COVERAGE_ID = "frinterestcoverage";

   private static final String CASH_FLOW_VS_TOTAL_DEBT_ID = "frcashflowvstotaldebt";

   private static final String RETURN_ON_EQUITY_ID = "frreturnonequity";

   private static final String RETURN_ON_NET_FIXED_ASSETS_ID = "frreturnonnetfixedassets";

   private static final String RETURN_ON_TOTAL_ASSETS_ID = "frreturnontotalassets";

   private static final String RETURN_ON_INVESTED_CAPITAL_ID = "frreturnoninvestedcapital";

   private static final String RETURN_ON_COMMON_EQUITY_ID = "frreturnoncommonequity";

   private static final String EARNINGS_PER_COMMON_SHARE_ID = "frearningspercommonshare";

   private static final String ACC_REC_TURNOVER_ID = "fraccrecturnover";

   private static final String INVENTORY_TURNOVER_ID = "frinventoryturnover";

   private static final String PRICE_EARNINGS_RATIO_ID = "frpriceearningsratio";

   private static final String DIVIDEND_YIELD_ID = "frdividendyield";

   /**
    * Filled once by the static initializer. Its length is the function count reported to callers,
    * nineteen here.
    */
   private static FormulaFunctionDefinition[] functionDefinitions;

   /**
    * Indexes straight into the array, so callers must pass 0 up to getNFunctionInstances() - 1.
    * Any other index raises ArrayIndexOutOfBoundsException.
    */
   public FormulaFunctionDefinition getFunctionInstance(int nInstance) {
      return functionDefinitions[nInstance];
   }

   public int getNFunctionInstances() {
      return functionDefinitions.length;
   }

   /**
    * Shared implementation for every ratio. Its behaviour depends only on the number of arguments
    * and on getIdentifier().
    */
   private static class FinancialRatioFunction extends FormulaFunctionBase {

      public FinancialRatioFunction(String name, String identifier, FormulaFunctionArgumentDefinition[] definitions) {
         super(name, identifier, definitions);
      }

      /**
       * Checks only arguments whose values are already known. A null value is skipped and counts
       * as 0.0 for the sign test, so validation can run before every argument is available.
       * Returns a number result type when no check fails.
       */
      public FormulaValueType validate(FormulaValueReference[] valueRefs, FormulaEnvironment env) throws FormulaFunctionCallException {
         double firstValue = 0.0;
         double secondValue = 0.0;
         double thirdValue = 0.0;
         if (valueRefs[0].getFormulaValue() != null) {
            NumberValue nb = (NumberValue)valueRefs[0].getFormulaValue();
            firstValue = nb.getDouble();
         }

         if (valueRefs[1].getFormulaValue() != null) {
            NumberValue nb = (NumberValue)valueRefs[1].getFormulaValue();
            secondValue = nb.getDouble();
         }

         if (valueRefs.length == 3 && valueRefs[2].getFormulaValue() != null) {
            NumberValue nb = (NumberValue)valueRefs[2].getFormulaValue();
            thirdValue = nb.getDouble();
         }

         // A single negative known argument is enough to fail.
         if (firstValue < 0.0 || secondValue < 0.0 || thirdValue < 0.0) {
            throw new FormulaFunctionArgumentException(FormulaResources.getResources(), "ArgumentNegative", 0);
         }

         // Two-argument ratios and the two turnover ratios all divide by the second argument, so
         // only that one is checked for zero. For example, FRCurrentRatio(200, 0) fails here.
         if (valueRefs.length == 2 || this.getIdentifier() == "frinventoryturnover" || this.getIdentifier() == "fraccrecturnover") {
            if (valueRefs[1].getFormulaValue() != null) {
               NumberValue nb = (NumberValue)valueRefs[1].getFormulaValue();
               if (nb.getDouble() == 0.0) {
                  throw new FormulaFunctionArgumentException(FormulaResources.getResources(), "DivisionByZero", 1);
               }
            }
         }
         else if (valueRefs.length == 3 && valueRefs[2].getFormulaValue() != null) {
            // the third argument is the divisor of these ratios
            NumberValue nb = (NumberValue)valueRefs[2].getFormulaValue();
            double divisor = nb.getDouble();
            // These three subtract the second argument from the first before dividing. The result
            // must therefore not go negative: FRQuickRatio(50, 80, 100) fails with BadOrder
            // because 50 < 80.
            if (this.getIdentifier() == "frreturnoncommonequity" || this.getIdentifier() == "frearningspercommonshare" || this.getIdentifier() == "frquickratio") {
               if (divisor == 0.0) {
                  throw new FormulaFunctionArgumentException(FormulaResources.getResources(), "DivisionByZero", 2);
               }

               if (valueRefs[0].getFormulaValue() != null && valueRefs[1].getFormulaValue() != null && firstValue < secondValue) {
                  String[] argumentNames = {"Second argument", "first argument"};
                  throw new FormulaFunctionArgumentException(FormulaResources.getResources(), "BadOrder", argumentNames, 1);
               }
            }
            else if (this.getIdentifier() == "frreturnoninvestedcapital" && valueRefs[1].getFormulaValue() != null && secondValue + divisor == 0.0) {
               throw new FormulaFunctionArgumentException(FormulaResources.getResources(), "DivisionByZero", 1);
            }
         }

         return FormulaValueType.number;
      }

      /**
       * Runs validate first, then reads every argument as a NumberValue, so each value is expected
       * to be present at this point.
       */
      public FormulaValue evaluate(FormulaValueReference[] valueRefs, FormulaEnvironment env) throws FormulaFunctionCallException {
         this.validate(valueRefs, env);
         NumberValue nb = (NumberValue)valueRefs[0].getFormulaValue();
         double firstValue = nb.getDouble();
         nb = (NumberValue)valueRefs[1].getFormulaValue();
         double secondValue = nb.getDouble();
         double ratio = 0.0;
         double thirdValue = 0.0;
         double turnover = 0.0;
         // Every two-argument ratio is a plain quotient: FRCurrentRatio(200, 100) gives 2.0.
         if (valueRefs.length == 2) {
            ratio = firstValue / secondValue;
            return NumberValue.fromDouble(ratio);
         }

         if (valueRefs.length == 3) {
            nb = (NumberValue)valueRefs[2].getFormulaValue();
            thirdValue = nb.getDouble();
            // FRReturnOnInvestedCapital(50, 100, 150) gives 50 / (100 + 150) = 0.2.
            if (this.getIdentifier() == "frreturnoninvestedcapital") {
               ratio = firstValue / (secondValue + thirdValue);
               return NumberValue.fromDouble(ratio);
            }

            // FRQuickRatio(200, 50, 100) gives (200 - 50) / 100 = 1.5.
            if (this.getIdentifier() == "frreturnoncommonequity" || this.getIdentifier() == "frearningspercommonshare" || this.getIdentifier() == "frquickratio") {
               ratio = (firstValue - secondValue) / thirdValue;
               return NumberValue.fromDouble(ratio);
            }

            // The quotient is scaled by the third argument: FRAccRecTurnover(30, 365, 365) gives
            // 30 / 365 * 365 = 30.
            if (this.getIdentifier() == "fraccrecturnover" || this.getIdentifier() == "frinventoryturnover") {
               ratio = firstValue / secondValue;
               turnover = ratio * thirdValue;
               return NumberValue.fromDouble(turnover);
            }
         }

         // Reached only by a three-argument identifier that matches none of the branches above.
         // All six three-argument definitions in the static block are handled, so this marks an
         // unexpected case.
         CrystalAssert.assertTrue(false);
         return null;
      }
   }

   static {
      // Positions 1, 12, 13, 14, 15 and 16 hold the three-argument lists and all others take two
      // arguments, which is what evaluate's length tests rely on.
      argumentDefinitions = new FormulaFunctionArgumentDefinition[][]{{CommonArguments.currentAssets, CommonArguments.currentLiabilities}, {CommonArguments.currentAssets, CommonArguments.inventories, CommonArguments.currentLiabilities}, {CommonArguments.totalLiabilities, CommonArguments.totalEquity}, {CommonArguments.totalEquity, CommonArguments.totalAssets}, {CommonArguments.netProfit, CommonArguments.sales}, {CommonArguments.grossProfit, CommonArguments.sales}, {CommonArguments.operatingProfit, CommonArguments.sales}, {CommonArguments.cashFlow, CommonArguments.interestExpenses}, {CommonArguments.cashFlow, CommonArguments.totalDebt}, {CommonArguments.netProfit, CommonArguments.totalEquity}, {CommonArguments.netProfit, CommonArguments.netFixedAssets}, {CommonArguments.netProfit, CommonArguments.totalAssets}, {CommonArguments.netProfit, CommonArguments.totalBankDebt, CommonArguments.totalEquity}, {CommonArguments.netProfit, CommonArguments.preferredDividend, CommonArguments.commonEquity}, {CommonArguments.netProfit, CommonArguments.preferredDividend, CommonArguments.numOfCommonShare}, {CommonArguments.accountReceivable, CommonArguments.sales, CommonArguments.numOfDays}, {CommonArguments.inventory, CommonArguments.sales, CommonArguments.numOfDays}, {CommonArguments.marketPrice, CommonArguments.earningsPerShare}, {CommonArguments.dividend, CommonArguments.marketPrice}};
      // Each function takes the argument list at its own position, so reordering one array without
      // the other would pair a ratio with the wrong arguments.
      functionDefinitions = new FormulaFunctionDefinition[]{new FinancialRatioFunction("FRCurrentRatio", "frcurrentratio", argumentDefinitions[0]), new FinancialRatioFunction("FRQuickRatio", "frquickratio", argumentDefinitions[1]), new FinancialRatioFunction("FRDebtEquityRatio", "frdebtequityratio", argumentDefinitions[2]), new FinancialRatioFunction("FREquityVsTotalAssets", "frequityvstotalassets", argumentDefinitions[3]), new FinancialRatioFunction("FRNetProfitMargin", "frnetprofitmargin", argumentDefinitions[4]), new FinancialRatioFunction("FRGrossProfitMargin", "frgrossprofitmargin", argumentDefinitions[5]), new FinancialRatioFunction("FROperatingProfitMargin", "froperatingprofitmargin", argumentDefinitions[6]), new FinancialRatioFunction("FRInterestCoverage", "frinterestcoverage", argumentDefinitions[7]), new FinancialRatioFunction("FRCashFlowVsTotalDebt", "frcashflowvstotaldebt", argumentDefinitions[8]), new FinancialRatioFunction("FRReturnOnEquity", "frreturnonequity", argumentDefinitions[9]), new FinancialRatioFunction("FRReturnOnNetFixedAssets", "frreturnonnetfixedassets", argumentDefinitions[10]), new FinancialRatioFunction("FRReturnOnTotalAssets", "frreturnontotalassets", argumentDefinitions[11]), new FinancialRatioFunction("FRReturnOnInvestedCapital", "frreturnoninvestedcapital", argumentDefinitions[12]), new FinancialRatioFunction("FRReturnOnCommonEquity", "frreturnoncommonequity", argumentDefinitions[13]), new FinancialRatioFunction("FREarningsPerCommonShare", "frearningspercommonshare", argumentDefinitions[14]), new FinancialRatioFunction("FRAccRecTurnover", "fraccrecturnover", argumentDefinitions[15]), new FinancialRatioFunction("FRInventoryTurnover", "frinventoryturnover", argumentDefinitions[16]), new FinancialRatioFunction("FRPriceEarningsRatio", "frpriceearningsratio", argumentDefinitions[17]), new FinancialRatioFunction("FRDividendYield", "frdividendyield", argumentDefinitions[18])};
   }
}
