/*
 * Publishes the financial formula functions as one named group directory. A single shared instance
 * reports the identifier "Financial" and hands out a fixed array of provider singletons. The
 * static initializer fills that array once, when the class is first used.
 */
package com.dranetor.reports.formulas.financial;

import com.dranetor.reports.formulas.functions.FormulaFunctionProvider;
import com.dranetor.reports.formulas.builtins.FunctionGroupDirectory;

/**
 * Financial function library definition
 */
public class FinancialLibrary extends FunctionGroupDirectory
{

    private FinancialLibrary()
    {
    }

    /**
     * Always returns the one instance created in the static block; the private constructor allows
     * no other.
     */
    public static FinancialLibrary getInstance()
    {
        return instance;
    }

    public String getIdentifier()
    {
        return "Financial";
    }

    public FormulaFunctionProvider[] getGroups()
    {
        // Returns the shared array itself, so a caller that writes into it changes what every
        // later caller sees.
        return groups;
    }

    /**
     * Calling getInstance on each provider here triggers that provider's own static
     * initialization, so every entry is already built when groups is assigned; the array holds 42
     * providers.
     */
    static 
    {
        instance = new FinancialLibrary();
        groups = (new FormulaFunctionProvider[] {
            AccrintFunctions.getInstance(), AccrIntMFunctions.getInstance(), AmorFunctionSet.getInstance(), CouponFunctions.getInstance(), CouponDateFunctions.getInstance(), CumulativeLoanFunctions.getInstance(), DbFunctions.getInstance(), DdbFunctions.getInstance(), Days360Functions.getInstance(), DiscFunctions.getInstance(), 
            DollarFunctions.getInstance(), DurationFunctions.getInstance(), InterestFunctions.getInstance(), FvFunctions.getInstance(), FvScheduleFunctions.getInstance(), IntRateFunctions.getInstance(), IPmtFunctions.getInstance(), IrrFunctions.getInstance(), IsPmtFunctionSet.getInstance(), MirrFunctionSet.getInstance(), 
            NPerFunctions.getInstance(), NpvFunctionSet.getInstance(), OddBondFunctions.getInstance(), OddLFunctionSet.getInstance(), PmtFunctions.getInstance(), PPmtFunctions.getInstance(), PriceFunctions.getInstance(), PriceDiscFunctionSet.getInstance(), PriceMatFunctions.getInstance(), PresentValueFunctions.getInstance(), 
            RateFunctions.getInstance(), ReceivedFunctions.getInstance(), DepreciationFunctions.getInstance(), TreasuryBillFunctions.getInstance(), VdbFunctionSet.getInstance(), XirrFunctions.getInstance(), XnpvFunctions.getInstance(), YearFracFunctions.getInstance(), YieldFunctionSet.getInstance(), YieldDiscFunctions.getInstance(), 
            YieldMatFunctions.getInstance(), FinancialRatioFunctions.getInstance()
        });
    }

    private static FinancialLibrary instance;
    private static FormulaFunctionProvider groups[];
}
