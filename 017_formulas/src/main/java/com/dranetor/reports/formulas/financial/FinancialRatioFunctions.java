/*
 * Supplies nineteen financial ratio functions to the formula engine through one shared provider
 * instance. Each function pairs a display name and an identifier with one row of argumentSets, and
 * all of them are instances of a single nested class whose behavior branches on the identifier. A
 * call runs validate first, which rejects negative inputs and zero divisors, and then evaluate
 * either divides the first argument by the second (two-argument ratios) or applies one of three
 * combined formulas (three-argument ratios). A missing argument value counts as 0.0 during
 * validation only.
 */
package com.dranetor.reports.formulas.financial;

import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.common.value.FormulaValueType;
import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.common.diagnostics.Assertions;
import com.dranetor.reports.formulas.ErrorMessages;
import com.dranetor.reports.formulas.FormulaEnvironment;
import com.dranetor.reports.formulas.FormulaFunctionArgumentDefinition;
import com.dranetor.reports.formulas.FormulaFunctionArgumentException;
import com.dranetor.reports.formulas.FormulaFunctionCallException;
import com.dranetor.reports.formulas.FormulaFunctionDefinition;
import com.dranetor.reports.formulas.FormulaValueReference;
import com.dranetor.reports.formulas.BaseFormulaFunction;
import com.dranetor.reports.formulas.builtins.FormulaFunctionArguments;
import com.dranetor.reports.formulas.functions.FormulaFunctionProvider;

class FinancialRatioFunctions
    implements FormulaFunctionProvider
{
    /**
     * Created before argumentSets and functions are initialized, which is harmless only because
     * the constructor reads neither array.
     */
    private static FinancialRatioFunctions instance = new FinancialRatioFunctions();

    /**
     * Row i holds the argument definitions for functions[i]. Only the six rows with three entries
     * can reach the three-argument branches in validate and evaluate.
     */
    private static final FormulaFunctionArgumentDefinition[][] argumentSets =
    {
        {FormulaFunctionArguments.currentAssetsArgument, FormulaFunctionArguments.currentLiabilitiesArgument}, // current ratio
        {FormulaFunctionArguments.currentAssetsArgument, FormulaFunctionArguments.inventoriesArgument, FormulaFunctionArguments.currentLiabilitiesArgument}, // quick ratio
        {FormulaFunctionArguments.totalLiabilitiesArgument, FormulaFunctionArguments.totalEquityArgument}, // debt equity ratio
        {FormulaFunctionArguments.totalEquityArgument, FormulaFunctionArguments.totalAssetsArgument}, // equity vs total assets
        {FormulaFunctionArguments.netProfitArgument, FormulaFunctionArguments.salesArgument}, // net profit margin
        {FormulaFunctionArguments.grossProfitArgument, FormulaFunctionArguments.salesArgument}, // gross profit margin
        {FormulaFunctionArguments.operatingProfitArgument, FormulaFunctionArguments.salesArgument}, // operating profit margin
        {FormulaFunctionArguments.cashFlowArgument, FormulaFunctionArguments.interestExpensesArgument}, // interest coverage
        {FormulaFunctionArguments.cashFlowArgument, FormulaFunctionArguments.totalDebtArgument}, // cash flow vs total debt
        {FormulaFunctionArguments.netProfitArgument, FormulaFunctionArguments.totalEquityArgument}, // return on equity
        {FormulaFunctionArguments.netProfitArgument, FormulaFunctionArguments.netFixedAssetsArgument}, // return on net fixed assets
        {FormulaFunctionArguments.netProfitArgument, FormulaFunctionArguments.totalAssetsArgument}, // return on total assets
        {FormulaFunctionArguments.netProfitArgument, FormulaFunctionArguments.totalBankDebtArgument, FormulaFunctionArguments.totalEquityArgument}, // return on invested capital
        {FormulaFunctionArguments.netProfitArgument, FormulaFunctionArguments.preferredDividendArgument, FormulaFunctionArguments.commonEquityArgument}, // return on common equity
        {FormulaFunctionArguments.netProfitArgument, FormulaFunctionArguments.preferredDividendArgument, FormulaFunctionArguments.numberOfCommonSharesArgument}, // earnings per common share
        {FormulaFunctionArguments.accountReceivableArgument, FormulaFunctionArguments.salesArgument, FormulaFunctionArguments.numberOfDaysArgument}, // account receivable turnover
        {FormulaFunctionArguments.inventoryArgument, FormulaFunctionArguments.salesArgument, FormulaFunctionArguments.numberOfDaysArgument}, // inventory turnover
        {FormulaFunctionArguments.marketPriceArgument, FormulaFunctionArguments.earningsPerShareArgument}, // price earnings ratio
        {FormulaFunctionArguments.dividendArgument, FormulaFunctionArguments.marketPriceArgument} // dividend yield
    };

    /**
     * Each constant is passed to its function's constructor and later compared with
     * getIdentifier() to pick a check or a formula, so the same constant must be used in both
     * places.
     */
    private static final String currentRatioId = "frcurrentratio";
    private static final String quickRatioId = "frquickratio";
    private static final String debtEquityRatioId = "frdebtequityratio";
    private static final String equityVsTotalAssetsId = "frequityvstotalassets";
    private static final String netProfitMarginId = "frnetprofitmargin";
    private static final String grossProfitMarginId = "frgrossprofitmargin";
    private static final String operatingProfitMarginId = "froperatingprofitmargin";
    private static final String interestCoverageId = "frinterestcoverage";
    private static final String cashFlowVsTotalDebtId = "frcashflowvstotaldebt";
    private static final String returnOnEquityId = "frreturnonequity";
    private static final String returnOnNetFixedAssetsId = "frreturnonnetfixedassets";
    private static final String returnOnTotalAssetsId = "frreturnontotalassets";
    private static final String returnOnInvestedCapitalId = "frreturnoninvestedcapital";
    private static final String returnOnCommonEquityId = "frreturnoncommonequity";
    private static final String earningsPerCommonShareId = "frearningspercommonshare";
    private static final String accRecTurnoverId = "fraccrecturnover";
    private static final String inventoryTurnoverId = "frinventoryturnover";
    private static final String priceEarningsRatioId = "frpriceearningsratio";
    private static final String dividendYieldId = "frdividendyield";

    /**
     * getFunction(i) returns entries by position, and each entry's argumentSets index matches its
     * place in this array.
     */
    private static FormulaFunctionDefinition[] functions =
    {
        new FinancialRatioFunction("FRCurrentRatio", currentRatioId, argumentSets[0]),
        new FinancialRatioFunction("FRQuickRatio", quickRatioId, argumentSets[1]),
        new FinancialRatioFunction("FRDebtEquityRatio", debtEquityRatioId, argumentSets[2]),
        new FinancialRatioFunction("FREquityVsTotalAssets", equityVsTotalAssetsId, argumentSets[3]),
        new FinancialRatioFunction("FRNetProfitMargin", netProfitMarginId, argumentSets[4]),
        new FinancialRatioFunction("FRGrossProfitMargin", grossProfitMarginId, argumentSets[5]),
        new FinancialRatioFunction("FROperatingProfitMargin", operatingProfitMarginId, argumentSets[6]),
        new FinancialRatioFunction("FRInterestCoverage", interestCoverageId, argumentSets[7]),
        new FinancialRatioFunction("FRCashFlowVsTotalDebt", cashFlowVsTotalDebtId, argumentSets[8]),
        new FinancialRatioFunction("FRReturnOnEquity", returnOnEquityId, argumentSets[9]),
        new FinancialRatioFunction("FRReturnOnNetFixedAssets", returnOnNetFixedAssetsId, argumentSets[10]),
        new FinancialRatioFunction("FRReturnOnTotalAssets", returnOnTotalAssetsId, argumentSets[11]),
        new FinancialRatioFunction("FRReturnOnInvestedCapital", returnOnInvestedCapitalId, argumentSets[12]),
        new FinancialRatioFunction("FRReturnOnCommonEquity", returnOnCommonEquityId, argumentSets[13]),
        new FinancialRatioFunction("FREarningsPerCommonShare", earningsPerCommonShareId, argumentSets[14]),
        new FinancialRatioFunction("FRAccRecTurnover", accRecTurnoverId, argumentSets[15]),
        new FinancialRatioFunction("FRInventoryTurnover", inventoryTurnoverId, argumentSets[16]),
        new FinancialRatioFunction("FRPriceEarningsRatio", priceEarningsRatioId, argumentSets[17]),
        new FinancialRatioFunction("FRDividendYield", dividendYieldId, argumentSets[18])
    };

    /**
     * Private, so the only instance is the one held in instance.
     */
    private FinancialRatioFunctions()
    {
    }

    public static FinancialRatioFunctions getInstance()
    {
        return instance;
    }

    /**
     * Shares one validate/evaluate pair across all nineteen ratios. The branch taken depends on
     * the argument count and on the identifier given at construction.
     */
    private static class FinancialRatioFunction extends BaseFormulaFunction
    {
        public FinancialRatioFunction(String name_, String id_, FormulaFunctionArgumentDefinition[] args_)
        {
            super(name_, id_, args_);
        }

        public FormulaValueType validate(FormulaValueReference[] args_, FormulaEnvironment env_)
        throws FormulaFunctionCallException
        {
            // These locals hold the first, second and third arguments of whichever ratio is
            // called, whatever their names suggest. A null value leaves its local at 0.0, so it
            // passes the negativity checks, and the divisor checks below test for null themselves.
            double dblCurLiabilities = 0.0;
            double dblInventory = 0.0;
            double dblCurAssets = 0.0;
            if (args_[0].getFormulaValue() != null)
                dblCurAssets = ((NumberValue)args_[0].getFormulaValue()).getDouble();
            if (args_[1].getFormulaValue() != null)
                dblCurLiabilities = ((NumberValue) args_[1].getFormulaValue()).getDouble();
            // The third value is read only for three-argument functions. For two-argument ones
            // dblInventory stays 0.0 and cannot fail its check.
            if (args_.length == 3 && args_[2].getFormulaValue() != null)
                dblInventory = ((NumberValue) args_[2].getFormulaValue()).getDouble();
            // Every supplied value must be zero or more for every ratio, including numerators such
            // as net profit. For example, FRNetProfitMargin(-5, 100) fails here.
            if (dblCurAssets < 0.0)
                throw new FormulaFunctionArgumentException(ErrorMessages.getResources(), "ArgumentNegative", 0);
            if (dblCurLiabilities < 0.0)
                throw new FormulaFunctionArgumentException(ErrorMessages.getResources(), "ArgumentNegative", 0);
            if (dblInventory < 0.0)
                throw new FormulaFunctionArgumentException(ErrorMessages.getResources(), "ArgumentNegative", 0);

            // Quick ratio, return on invested capital, return on common equity and earnings per
            // share enter this block. Two-argument ratios and both turnovers fall through to the
            // else-if instead, which only rejects a zero second argument because each of those
            // formulas divides by it.
            if (args_.length != 2 && (getIdentifier() != accRecTurnoverId && getIdentifier() != inventoryTurnoverId))
            {
                if (args_.length == 3 && args_[2].getFormulaValue() != null)
                {
                    double dblThirdArg = ((NumberValue) args_[2].getFormulaValue()).getDouble();
                    if (getIdentifier() != returnOnCommonEquityId && getIdentifier() != earningsPerCommonShareId && getIdentifier() != quickRatioId)
                    {
                        // The divisor is the second plus the third argument, as in 60 / (200 +
                        // 400) = 0.1. Both values were already checked to be non-negative, so the
                        // sum is zero only when both are zero.
                        if (getIdentifier() == returnOnInvestedCapitalId)
                        {
                            if (args_[1].getFormulaValue() != null && dblCurLiabilities + dblThirdArg == 0.0)
                                throw new FormulaFunctionArgumentException(ErrorMessages.getResources(), "DivisionByZero", 1);
                        }
                    }
                    else
                    {
                        // These three ratios divide by the third argument. The BadOrder check
                        // requires first >= second, so the numerator (first - second) cannot be
                        // negative. For example, quick ratio (500, 200, 150) passes and yields
                        // 2.0, while (150, 200, 100) is rejected.
                        if (dblThirdArg == 0.0)
                            throw new FormulaFunctionArgumentException(ErrorMessages.getResources(), "DivisionByZero", 2);
                        if (args_[0].getFormulaValue() != null && args_[1].getFormulaValue() != null && dblCurAssets < dblCurLiabilities)
                            throw new FormulaFunctionArgumentException(ErrorMessages.getResources(), "BadOrder", new String[]{"Second argument", "first argument"}, 1);
                    }
                }
            }
            else if (args_[1].getFormulaValue() != null && ((NumberValue) args_[1].getFormulaValue()).getDouble() == 0.0)
                throw new FormulaFunctionArgumentException(ErrorMessages.getResources(), "DivisionByZero", 1);

            // The declared result type is number whatever the identifier.
            return FormulaValueType.number;
        }

        public FormulaValue evaluate(FormulaValueReference[] args_, FormulaEnvironment env_)
        throws FormulaFunctionCallException
        {
            // Re-running validate means evaluate never reaches a division that the checks would
            // reject.
            validate(args_, env_);

            // dblCurLiabilities holds the first argument and dblCur the second. For two-argument
            // ratios the result is their plain quotient, so current ratio (300, 150) gives 2.0.
            double dblCurLiabilities = ((NumberValue)args_[0].getFormulaValue()).getDouble();
            double dblCur = ((NumberValue)args_[1].getFormulaValue()).getDouble();
            if (args_.length == 2)
                return NumberValue.fromDouble(dblCurLiabilities / dblCur);
            if (args_.length == 3)
            {
                double dblCur3 = ((NumberValue) args_[2].getFormulaValue()).getDouble();
                // Return on invested capital divides by the sum of the last two arguments. The
                // other three-argument cases share (first - second) / third.
                if (getIdentifier() == returnOnInvestedCapitalId)
                    return NumberValue.fromDouble(dblCurLiabilities / (dblCur + dblCur3));
                else if (getIdentifier() == returnOnCommonEquityId || getIdentifier() == earningsPerCommonShareId || getIdentifier() == quickRatioId)
                    return NumberValue.fromDouble((dblCurLiabilities - dblCur) / dblCur3);
                else if (getIdentifier() == accRecTurnoverId || getIdentifier() == inventoryTurnoverId)
                    return NumberValue.fromDouble(dblCurLiabilities / dblCur * dblCur3);
            }

            Assertions.check(false); // every three-argument function is handled above
            return null;
        }
    }

    /**
     * Valid indexes run from 0 to getFunctionCount() - 1, in the order of the functions array.
     */
    public FormulaFunctionDefinition getFunction(int i) { return functions[i]; }
    public int getFunctionCount() { return functions.length; }
}
