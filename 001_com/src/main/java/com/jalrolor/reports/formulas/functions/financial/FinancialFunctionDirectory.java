/*
 * Registers the financial formula functions as one directory. A single shared instance reports the
 * identifier "Financial" and hands out a fixed array of factory singletons, and each factory
 * supplies the definitions for one function family. The array is filled once during class
 * initialization by calling each factory's getInstance, so the first use of this class also
 * initializes every listed factory.
 */
package com.jalrolor.reports.formulas.functions.financial;

import com.jalrolor.reports.formulas.functions.FormulaFunctionFactory;
import com.jalrolor.reports.formulas.functions.FunctionDirectoryWithFactories;

public class FinancialFunctionDirectory extends FunctionDirectoryWithFactories
{
    private FinancialFunctionDirectory()
    {
    }

    /**
     * Created eagerly. The constructor does no work, so it does not matter that this field is
     * initialized before functionFactories.
     */
    private static FinancialFunctionDirectory instance = new FinancialFunctionDirectory();

    public static FinancialFunctionDirectory getInstance()
    {
        return instance;
    }

    @Override
    public String getIdentifier()
    {
        return "Financial";

    }

    /**
     * Returns the shared static array itself rather than a copy, so a caller that writes into it
     * changes the list that every later caller sees.
     */
    @Override
    public FormulaFunctionFactory[] getFactories()
    {
        return functionFactories;
    }

    /**
     * Entries stay in this listed order, and getFactories exposes exactly this order.
     */
    private static FormulaFunctionFactory functionFactories[] =
    {
        AccrintFactory.getInstance(),
        AccrIntMFactory.getInstance(),
        AmorFunctionFactory.getInstance(),
        CouponFunctions.getInstance(),
        CoupFunctionFactory.getInstance(),
        CumulativeFunctions.getCumulativeFunctionFactory(),
        PresentValueFactory.getInstance(),
        DBFunctionFactory.getInstance(),
        DdbFunctionFactory.getInstance(),
        Days360Functions.getDays360FunctionFactory(),
        OddPriceYieldFunctions.getOddPriceYieldFactory(),
        DiscFactory.getInstance(),
        DollarFunctionFactory.getInstance(),
        DurationFunctions.getInstance(),
        RateConversionFunctionFactory.getInstance(),
        FvFactory.getInstance(),
        FvScheduleFactory.getInstance(),
        IntRateFactory.getInstance(),
        IPmtFactory.getInstance(),
        IrrFactory.getInstance(),
        InterestPaymentFactory.getInstance(),
        NPerFunctionFactory.getInstance(),
        NetPresentValueFactory.getInstance(),
        OddBondYieldPriceFactory.getInstance(),
        ModifiedIrrFactory.getInstance(),
        PmtFactory.getInstance(),
        PPmtFactory.getInstance(),
        PriceFactory.getInstance(),
        PriceDiscountFactory.getInstance(),
        PriceMatFunctionFactory.getInstance(),
        TBillFunctions.getTBillFunctionFactory(),
        FinancialRatioFactory.getInstance(),
        RateFactory.getInstance(),
        ReceivedFunctionFactory.getInstance(),
        SlnSydFunctionFactory.getInstance(),
        VdbFunctionFactory.getInstance(),
        XnpvFactory.getInstance(),
        XirrFunctionFactory.getInstance(),
        YieldFunctionFactory.getInstance(),
        YearFracFactory.getInstance(),
        YieldMatFactory.getInstance(),
        YieldDiscFactory.getInstance()
    };

}
