/*
 * Registers nineteen financial ratio formula functions. Each is a FinancialRatioFunction built
 * from a display name, a lowercase identifier and the argumentList row with the same index, and
 * all are handed out by index from a singleton. evaluate always calls validate first, which
 * rejects negative inputs and zero divisors. It then picks the arithmetic from the argument count
 * and, for three-argument functions, from the identifier: two arguments give a/b, and three give
 * a/(b+c), (a-b)/c or a/b*c.
 */
package com.dranetor.reports.formulas.functions.financial;

import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.common.value.FormulaValueType;
import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.formulas.FormulaEnvironment;
import com.dranetor.reports.formulas.FormulaFunctionArgumentDefinition;
import com.dranetor.reports.formulas.FormulaFunctionArgumentException;
import com.dranetor.reports.formulas.FormulaFunctionBase;
import com.dranetor.reports.formulas.FormulaFunctionCallException;
import com.dranetor.reports.formulas.FormulaFunctionDefinition;
import com.dranetor.reports.formulas.FormulaResources;
import com.dranetor.reports.formulas.FormulaValueReference;
import com.dranetor.reports.formulas.functions.CommonArguments;
import com.dranetor.reports.formulas.functions.FormulaFunctionFactory;

class FinancialRatioFunctionsFactory implements FormulaFunctionFactory
{
    // *******************
    // *** Singleton Pattern ***
    // *** Private Shared Fields ***
    private static final FinancialRatioFunctionsFactory instance = new FinancialRatioFunctionsFactory();

    // *******************
    // *** Constructor ***
    private FinancialRatioFunctionsFactory()
    {
    }

    // *******************
    // *** Public Shared Methods ***
    public static FinancialRatioFunctionsFactory getInstance()
    {
        // One shared factory; the function definitions are static and hold no per-call state.
        return instance;
    }

    // *******************
    // *** Interface Implementation
    // *******************
    // *** FormulaFunctionFactory ***
    // *** Private Shared Fields ***
    private final static FormulaFunctionArgumentDefinition [] [] argumentList
        = new FormulaFunctionArgumentDefinition [] []
        {
            {CommonArguments.currentAssets , CommonArguments.currentLiabilities },
            {CommonArguments.currentAssets , CommonArguments.inventories, CommonArguments.currentLiabilities },
            {CommonArguments.totalLiabilities, CommonArguments.totalEquity },
            {CommonArguments.totalEquity, CommonArguments.totalAssets },
            {CommonArguments.netProfit, CommonArguments.sales },
            {CommonArguments.grossProfit, CommonArguments.sales },
            {CommonArguments.operatingProfit, CommonArguments.sales },
            {CommonArguments.cashFlow, CommonArguments.interestExpenses },
            {CommonArguments.cashFlow, CommonArguments.totalDebt },
            {CommonArguments.netProfit, CommonArguments.totalEquity },
            {CommonArguments.netProfit, CommonArguments.netFixedAssets },
            {CommonArguments.netProfit, CommonArguments.totalAssets },
            {CommonArguments.netProfit, CommonArguments.totalBankDebt, CommonArguments.totalEquity },
            {CommonArguments.netProfit, CommonArguments.preferredDividend, CommonArguments.commonEquity },
            {CommonArguments.netProfit, CommonArguments.preferredDividend, CommonArguments.numOfCommonShare },
            {CommonArguments.accountReceivable, CommonArguments.sales, CommonArguments.numOfDays },
            {CommonArguments.inventory, CommonArguments.sales, CommonArguments.numOfDays },
            {CommonArguments.marketPrice, CommonArguments.earningsPerShare },
            {CommonArguments.dividend, CommonArguments.marketPrice }
        };

    /**
     * validate and evaluate select behaviour by matching getIdentifier() against these lowercase
     * texts, so the identifiers and those checks must stay in step.
     */
    private static final String FRCurrentRatio= "frcurrentratio";
    private static final String FRQuickRatio= "frquickratio";
    private static final String FRDebtEquityRatio= "frdebtequityratio";
    private static final String FREquityVsTotalAssets= "frequityvstotalassets";
    private static final String FRNetProfitMargin= "frnetprofitmargin";
    private static final String FRGrossProfitMargin= "frgrossprofitmargin";
    private static final String FROperatingProfitMargin= "froperatingprofitmargin";
    private static final String FRInterestCoverage= "frinterestcoverage";
    private static final String FRCashFlowVsTotalDebt= "frcashflowvstotaldebt";
    private static final String FRReturnOnEquity= "frreturnonequity";
    private static final String FRReturnOnNetFixedAssets= "frreturnonnetfixedassets";
    private static final String FRReturnOnTotalAssets= "frreturnontotalassets";
    private static final String FRReturnOnInvestedCapital= "frreturnoninvestedcapital";
    private static final String FRReturnOnCommonEquity= "frreturnoncommonequity";
    private static final String FREarningsPerCommonShare= "frearningspercommonshare";
    private static final String FRAccRecTurnover= "fraccrecturnover";
    private static final String FRInventoryTurnover= "frinventoryturnover";
    private static final String FRPriceEarningsRatio= "frpriceearningsratio";
    private static final String FRDividendYield= "frdividendyield";

    /**
     * Entry i takes argumentList[i], so both arrays must keep the same order. Reordering one
     * silently pairs a function with the wrong parameters.
     */
    private final static FormulaFunctionDefinition [] overloads =
    {
        new FinancialRatioFunction("FRCurrentRatio", FRCurrentRatio, argumentList[0]),
        new FinancialRatioFunction("FRQuickRatio", FRQuickRatio, argumentList[1]),
        new FinancialRatioFunction("FRDebtEquityRatio", FRDebtEquityRatio, argumentList[2]),
        new FinancialRatioFunction("FREquityVsTotalAssets", FREquityVsTotalAssets, argumentList[3]),
        new FinancialRatioFunction("FRNetProfitMargin", FRNetProfitMargin, argumentList[4]),
        new FinancialRatioFunction("FRGrossProfitMargin", FRGrossProfitMargin, argumentList[5]),
        new FinancialRatioFunction("FROperatingProfitMargin", FROperatingProfitMargin, argumentList[6]),
        new FinancialRatioFunction("FRInterestCoverage", FRInterestCoverage, argumentList[7]),
        new FinancialRatioFunction("FRCashFlowVsTotalDebt", FRCashFlowVsTotalDebt, argumentList[8]),
        new FinancialRatioFunction("FRReturnOnEquity", FRReturnOnEquity, argumentList[9]),
        new FinancialRatioFunction("FRReturnOnNetFixedAssets", FRReturnOnNetFixedAssets, argumentList[10]),
        new FinancialRatioFunction("FRReturnOnTotalAssets", FRReturnOnTotalAssets, argumentList[11]),
        new FinancialRatioFunction("FRReturnOnInvestedCapital", FRReturnOnInvestedCapital, argumentList[12]),
        new FinancialRatioFunction("FRReturnOnCommonEquity", FRReturnOnCommonEquity, argumentList[13]),
        new FinancialRatioFunction("FREarningsPerCommonShare", FREarningsPerCommonShare, argumentList[14]),
        new FinancialRatioFunction("FRAccRecTurnover", FRAccRecTurnover, argumentList[15]),
        new FinancialRatioFunction("FRInventoryTurnover", FRInventoryTurnover, argumentList[16]),
        new FinancialRatioFunction("FRPriceEarningsRatio", FRPriceEarningsRatio, argumentList[17]),
        new FinancialRatioFunction("FRDividendYield", FRDividendYield, argumentList[18]),
    };


    // *******************
    // *** Overrides ***
    // *** Public Methods ***
    public FormulaFunctionDefinition getFunctionInstance(int i)
    {
        // Valid indices run from 0 to getNFunctionInstances() - 1.
        return overloads[i];
    }


    public int getNFunctionInstances()
    {
        return overloads.length;
    }


    // *******************
    // *** General Nested Classes ***
    private static class FinancialRatioFunction extends FormulaFunctionBase
    {
        // *******************
        // *** Constructor ***
        public FinancialRatioFunction(String formulaName, String identifier, FormulaFunctionArgumentDefinition [] parameters)
        {
            super(formulaName, identifier, parameters );
        }

        // *******************
        // *** FormulaFunctionDefinition ***
        // *******************
        // *** Overrides ***
        // *** Public Methods ***
        public FormulaValueType validate(FormulaValueReference [] actualParameters, FormulaEnvironment environment) throws FormulaFunctionCallException
        {
            // A missing value counts as 0 here, so it passes the negativity check below.
            double current = 0.0D;
            double nonCurrent = 0.0D;
            double portion = 0.0D;
            if (actualParameters[0].getFormulaValue() != null)
                current= ((NumberValue) actualParameters[0].getFormulaValue()).getDouble();
             if (actualParameters[1].getFormulaValue() != null)
                nonCurrent = ((NumberValue) actualParameters[1].getFormulaValue()).getDouble();
             if (actualParameters.length == 3 && actualParameters[2].getFormulaValue() != null)
             portion = ((NumberValue) actualParameters[2].getFormulaValue()).getDouble();

             // Any negative input is reported against argument 0, whichever argument it was.
             if (current< 0 || nonCurrent< 0 || portion < 0)
                 throw new FormulaFunctionArgumentException("JRC00002356", "", FormulaResources.getFactory(), "ArgumentNegative", 0);

             else if (actualParameters.length == 2 || this.getIdentifier() == "frinventoryturnover" || this.getIdentifier() == "fraccrecturnover")
             {
                 if (actualParameters[1].getFormulaValue() != null && (((NumberValue) actualParameters[1].getFormulaValue()).getDouble() == 0))
                     throw new FormulaFunctionArgumentException("JRC00002357", "", FormulaResources.getFactory(), "DivisionByZero", 1);
             }

            else if (actualParameters.length == 3 && actualParameters[2].getFormulaValue() != null)
            {
                final double salesData = ((NumberValue) actualParameters[2].getFormulaValue()).getDouble();
                // These compute (a-b)/c, so c must be nonzero and a must not be below b. Quick
                // ratio with assets 100 and inventories 120 is rejected with BadOrder.
                if ((this.getIdentifier()== "frreturnoncommonequity" || this.getIdentifier()== "frearningspercommonshare" || this.getIdentifier()== "frquickratio"))
                {
                    if (salesData == 0.0D)
                        throw new FormulaFunctionArgumentException("JRC00002358", "", FormulaResources.getFactory(), "DivisionByZero", 2);

                    else if (actualParameters[0].getFormulaValue() != null && actualParameters[1].getFormulaValue() != null && current< nonCurrent)
                    {
                        final String[] names = {"Second argument", "first argument"};
                        throw new FormulaFunctionArgumentException("JRC00002359" , "", FormulaResources.getFactory(),"BadOrder", names, 1);
                    }
                }

                else if (this.getIdentifier()== "frreturnoninvestedcapital" && actualParameters[1].getFormulaValue() != null)
                {
                    if ((nonCurrent+ salesData) == 0.0D)
                        throw new FormulaFunctionArgumentException("JRC00002360", "", FormulaResources.getFactory(), "DivisionByZero", 1);
                }
            }
            // The result type is number for every overload.
            return FormulaValueType.number;
        }


        /**
         * Runs the same checks as validate before dividing, so invalid inputs raise argument
         * exceptions rather than yielding Infinity or NaN.
         */
        public FormulaValue evaluate(FormulaValueReference [] actualParameters, FormulaEnvironment environment) throws FormulaFunctionCallException
        {
            validate(actualParameters, environment);

            final double aData = ((NumberValue) actualParameters[0].getFormulaValue()).getDouble();
            final double bData = ((NumberValue) actualParameters[1].getFormulaValue()).getDouble();
            // Two-argument ratios are a/b, e.g. current assets 200 over liabilities 100 gives 2.
            if (actualParameters.length == 2)
            {
                final double result = aData / bData;
                return NumberValue.fromDouble(result);
            }
            else if (actualParameters.length == 3)
            {
                final double cData = ((NumberValue) actualParameters[2].getFormulaValue()).getDouble();
                if (this.getIdentifier()== "frreturnoninvestedcapital")
                {
                    // Profit over capital: 50/(100+150) = 0.2.
                    final double result = aData / (bData + cData);
                    return NumberValue.fromDouble(result);
                }
                else if (this.getIdentifier()== "frreturnoncommonequity" || this.getIdentifier()== "frearningspercommonshare" || this.getIdentifier()== "frquickratio")
                {
                    // Subtracts the second value before dividing, e.g. (100-20)/40 = 2.
                    final double result = (aData - bData) / cData;
                    return NumberValue.fromDouble(result);
                }
                else if(this.getIdentifier()== "fraccrecturnover" || this.getIdentifier()== "frinventoryturnover")
                {
                    // Scales the ratio by the day count: receivables 50, sales 365, 365 days gives
                    // 50.
                    final double result = aData / bData * cData;
                    return NumberValue.fromDouble(result);
                }
           }

           // Reached only when a three-argument identifier matches no branch above.
           CrystalAssert.ASSERT(false);
           return null;
        }
    }
}
