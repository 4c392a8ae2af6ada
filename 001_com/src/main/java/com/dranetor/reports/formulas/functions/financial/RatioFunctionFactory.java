/*
 * Defines nineteen financial-ratio formula functions, each built from one RatioFunction class and
 * told apart by its identifier string. The factory exposes them by index, and each instance pairs
 * a display name and identifier with one row of ARGUMENT_LISTS. validate treats missing values as
 * zero and rejects negative inputs. It then applies a zero-divisor or ordering check that depends
 * on the argument count and identifier. evaluate calls validate first and then chooses one of four
 * formulas: a plain quotient for two arguments, or, for three arguments, a sum-denominator,
 * difference-numerator or turnover form picked by identifier.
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

class RatioFunctionFactory implements FormulaFunctionFactory
{
    private static final RatioFunctionFactory INSTANCE;
    static
    {
        INSTANCE = new RatioFunctionFactory();
    }    

    private RatioFunctionFactory()
    {
    }

    public static RatioFunctionFactory getInstance()
    {
        return INSTANCE;
    }

    /**
     * Row k is used by FUNCTIONS[k]. Every row has two or three entries, which is what validate
     * and evaluate rely on when they branch on args.length.
     */
    private static final FormulaFunctionArgumentDefinition[][] ARGUMENT_LISTS = {
        {
            CommonArguments.currentAssets, CommonArguments.currentLiabilities
        }, 
        {
            CommonArguments.currentAssets, CommonArguments.inventories, CommonArguments.currentLiabilities
        }, 
        {
            CommonArguments.totalLiabilities, CommonArguments.totalEquity
        }, 
        {
            CommonArguments.totalEquity, CommonArguments.totalAssets
        }, 
        {
            CommonArguments.netProfit, CommonArguments.sales
        }, 
        {
            CommonArguments.grossProfit, CommonArguments.sales
        }, 
        {
            CommonArguments.operatingProfit, CommonArguments.sales
        }, 
        {
            CommonArguments.cashFlow, CommonArguments.interestExpenses
        }, 
        {
            CommonArguments.cashFlow, CommonArguments.totalDebt
        }, 
        {
            CommonArguments.netProfit, CommonArguments.totalEquity
        }, 
        {
            CommonArguments.netProfit, CommonArguments.netFixedAssets
        }, 
        {
            CommonArguments.netProfit, CommonArguments.totalAssets
        }, 
        {
            CommonArguments.netProfit, CommonArguments.totalBankDebt, CommonArguments.totalEquity
        }, 
        {
            CommonArguments.netProfit, CommonArguments.preferredDividend, CommonArguments.commonEquity
        }, 
        {
            CommonArguments.netProfit, CommonArguments.preferredDividend, CommonArguments.numOfCommonShare
        }, 
        {
            CommonArguments.accountReceivable, CommonArguments.sales, CommonArguments.numOfDays
        }, 
        {
            CommonArguments.inventory, CommonArguments.sales, CommonArguments.numOfDays
        }, 
        {
            CommonArguments.marketPrice, CommonArguments.earningsPerShare
        }, 
        {
            CommonArguments.dividend, CommonArguments.marketPrice
        }
    };
    /**
     * These are the identifier strings that RatioFunction compares in validate and evaluate. The
     * FUNCTIONS entries pass the same text as literals.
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
     * Entry order must stay aligned with the ARGUMENT_LISTS rows. Each entry's identifier decides
     * which three-argument rule and formula it gets.
     */
    private static final FormulaFunctionDefinition[] FUNCTIONS = {
        new RatioFunction("FRCurrentRatio", "frcurrentratio", ARGUMENT_LISTS[0]), 
        new RatioFunction("FRQuickRatio", "frquickratio", ARGUMENT_LISTS[1]), 
        new RatioFunction("FRDebtEquityRatio", "frdebtequityratio", ARGUMENT_LISTS[2]), 
        new RatioFunction("FREquityVsTotalAssets", "frequityvstotalassets", ARGUMENT_LISTS[3]), 
        new RatioFunction("FRNetProfitMargin", "frnetprofitmargin", ARGUMENT_LISTS[4]), 
        new RatioFunction("FRGrossProfitMargin", "frgrossprofitmargin", ARGUMENT_LISTS[5]), 
        new RatioFunction("FROperatingProfitMargin", "froperatingprofitmargin", ARGUMENT_LISTS[6]), 
        new RatioFunction("FRInterestCoverage", "frinterestcoverage", ARGUMENT_LISTS[7]), 
        new RatioFunction("FRCashFlowVsTotalDebt", "frcashflowvstotaldebt", ARGUMENT_LISTS[8]), 
        new RatioFunction("FRReturnOnEquity", "frreturnonequity", ARGUMENT_LISTS[9]), 
        new RatioFunction("FRReturnOnNetFixedAssets", "frreturnonnetfixedassets", ARGUMENT_LISTS[10]), 
        new RatioFunction("FRReturnOnTotalAssets", "frreturnontotalassets", ARGUMENT_LISTS[11]), 
        new RatioFunction("FRReturnOnInvestedCapital", "frreturnoninvestedcapital", ARGUMENT_LISTS[12]), 
        new RatioFunction("FRReturnOnCommonEquity", "frreturnoncommonequity", ARGUMENT_LISTS[13]), 
        new RatioFunction("FREarningsPerCommonShare", "frearningspercommonshare", ARGUMENT_LISTS[14]), 
        new RatioFunction("FRAccRecTurnover", "fraccrecturnover", ARGUMENT_LISTS[15]), 
        new RatioFunction("FRInventoryTurnover", "frinventoryturnover", ARGUMENT_LISTS[16]), 
        new RatioFunction("FRPriceEarningsRatio", "frpriceearningsratio", ARGUMENT_LISTS[17]), 
        new RatioFunction("FRDividendYield", "frdividendyield", ARGUMENT_LISTS[18])
    };

    /**
     * index must lie in 0 to getNFunctionInstances()-1; any other value throws
     * ArrayIndexOutOfBoundsException.
     */
    public FormulaFunctionDefinition getFunctionInstance(int index)
    {
        return FUNCTIONS[index];
    }

    public int getNFunctionInstances()
    {
        return RatioFunctionFactory.FUNCTIONS.length;
    }

    private static class RatioFunction extends FormulaFunctionBase
    {
        public RatioFunction(String name, String identifier, FormulaFunctionArgumentDefinition[] args)
        {
            super(name, identifier, args);
        }

        /**
         * Returns number for every input that passes the checks; the branches exist only to choose
         * which checks apply.
         */
        public FormulaValueType validate(FormulaValueReference[] args, FormulaEnvironment environment) 
            throws FormulaFunctionCallException
        {
            // A null argument value counts as 0 here, so it passes the negativity test and is left
            // to the later null guards.
            double argument0 = 0.0D;
            double argument1 = 0.0D;
            double argument2 = 0.0D;
            if(args[0].getFormulaValue() != null)
                argument0 = ((NumberValue)args[0].getFormulaValue()).getDouble();
            if(args[1].getFormulaValue() != null)
                argument1 = ((NumberValue)args[1].getFormulaValue()).getDouble();
            if(args.length == 3 && args[2].getFormulaValue() != null)
                argument2 = ((NumberValue)args[2].getFormulaValue()).getDouble();
            // Every ratio input must be non-negative. The error always reports argument 0,
            // whichever argument was negative.
            if(argument0 < 0.0D || argument1 < 0.0D || argument2 < 0.0D)
                throw new FormulaFunctionArgumentException("JRC00002356", "", FormulaResources.getResourcesFactory(), "ArgumentNegative", 0);
            // Two-argument ratios and both turnover functions divide by their second argument, so
            // only a zero second argument is rejected. Turnover never reaches the three-argument
            // checks below.
            if(args.length == 2 || getIdentifier() == "frinventoryturnover" || getIdentifier() == "fraccrecturnover")
            {
                if(args[1].getFormulaValue() != null && ((NumberValue)args[1].getFormulaValue()).getDouble() == 0.0D)
                    throw new FormulaFunctionArgumentException("JRC00002357", "", FormulaResources.getResourcesFactory(), "DivisionByZero", 1);
                return FormulaValueType.number;
            }
            if(args.length == 3 && args[2].getFormulaValue() != null)
            {
                double arg2Value = ((NumberValue)args[2].getFormulaValue()).getDouble();
                // These three compute (first - second) / third, so the third argument must be
                // non-zero. The first must also be at least the second, but that ordering is only
                // checked when both values are present.
                if(getIdentifier() == "frreturnoncommonequity" || getIdentifier() == "frearningspercommonshare" || getIdentifier() == "frquickratio")
                {
                    if(arg2Value == 0.0D)
                        throw new FormulaFunctionArgumentException("JRC00002358", "", FormulaResources.getResourcesFactory(), "DivisionByZero", 2);
                    if(args[0].getFormulaValue() != null && args[1].getFormulaValue() != null && argument0 < argument1)
                    {
                        String names[] = {
                            "Second argument", "first argument"
                        };
                        throw new FormulaFunctionArgumentException("JRC00002359", "", FormulaResources.getResourcesFactory(), "BadOrder", names, 1);
                    }
                } else
                if(getIdentifier() == "frreturnoninvestedcapital" && args[1].getFormulaValue() != null && argument1 + arg2Value == 0.0D)
                    throw new FormulaFunctionArgumentException("JRC00002360", "", FormulaResources.getResourcesFactory(), "DivisionByZero", 1);
                return FormulaValueType.number;
            } else
            {
                return FormulaValueType.number;
            }
        }

        public FormulaValue evaluate(FormulaValueReference[] args, FormulaEnvironment environment) 
            throws FormulaFunctionCallException
        {
            // Values are read without null checks after validate, so every argument must hold a
            // number by evaluation time.
            validate(args, environment);
            double argument0 = ((NumberValue)args[0].getFormulaValue()).getDouble();
            double argument1 = ((NumberValue)args[1].getFormulaValue()).getDouble();
            // For example, a current ratio with assets 300 and liabilities 150 gives 2.0.
            if(args.length == 2)
                return NumberValue.fromDouble(argument0 / argument1);
            if(args.length == 3)
            {
                double argument2 = ((NumberValue)args[2].getFormulaValue()).getDouble();
                // For example, net profit 60, bank debt 200 and equity 400 give 60 / 600 = 0.1.
                if(getIdentifier() == "frreturnoninvestedcapital")
                    return NumberValue.fromDouble(argument0 / (argument1 + argument2));
                // For example, a quick ratio with assets 500, inventories 200 and liabilities 150
                // gives (500 - 200) / 150 = 2.0.
                if(getIdentifier() == "frreturnoncommonequity" || getIdentifier() == "frearningspercommonshare" || getIdentifier() == "frquickratio")
                    return NumberValue.fromDouble((argument0 - argument1) / argument2);
                // Turnover scales the quotient by the day count: receivable 50, sales 365, days
                // 365 gives 50. Every three-argument identifier in FUNCTIONS is matched above, so
                // the assert branch is not reached by those entries.
                if(getIdentifier() == "fraccrecturnover" || getIdentifier() == "frinventoryturnover")
                    return NumberValue.fromDouble((argument0 / argument1) * argument2);
                else
                    CrystalAssert.ASSERT(false);
                return null;
            } else
            {
                // Reached only for an argument count other than 2 or 3, which no ARGUMENT_LISTS
                // row has.
                CrystalAssert.ASSERT(false);
                return null;
            }
        }
    }

}
