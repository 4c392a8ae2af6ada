package com.dranetor.reports.formulas.financial;

import com.dranetor.reports.formulas.FormulaFunctionDefinition;
import com.dranetor.reports.formulas.functions.FormulaFunctionProvider;
import com.dranetor.reports.formulas.functions.financial.CouponDateFunctionFactory;

/**
 * Provider for CoupNCD and CoupPCD, as FinancialLibrary lists it. The overloads are those of the formula
 * language's CouponDateFunctionFactory, handed out by index.
 */
class CouponDateFunctions implements FormulaFunctionProvider
{
    private static final CouponDateFunctions instance = new CouponDateFunctions();

    private CouponDateFunctions()
    {
    }

    public static CouponDateFunctions getInstance()
    {
        return instance;
    }

    public FormulaFunctionDefinition getFunction(int index)
    {
        return CouponDateFunctionFactory.getInstance().getFunctionInstance(index);
    }

    public int getFunctionCount()
    {
        return CouponDateFunctionFactory.getInstance().getNFunctionInstances();
    }
}
