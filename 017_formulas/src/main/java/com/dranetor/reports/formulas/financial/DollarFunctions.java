package com.dranetor.reports.formulas.financial;

import com.dranetor.reports.formulas.FormulaFunctionDefinition;
import com.dranetor.reports.formulas.functions.FormulaFunctionProvider;
import com.dranetor.reports.formulas.functions.financial.DollarFractionFunctionFactory;

/**
 * Provider for DollarDE and DollarFR, as FinancialLibrary lists it. The overloads are those of the formula
 * language's DollarFractionFunctionFactory, handed out by index.
 */
class DollarFunctions implements FormulaFunctionProvider
{
    private static final DollarFunctions instance = new DollarFunctions();

    private DollarFunctions()
    {
    }

    public static DollarFunctions getInstance()
    {
        return instance;
    }

    public FormulaFunctionDefinition getFunction(int index)
    {
        return DollarFractionFunctionFactory.getInstance().getFunctionInstance(index);
    }

    public int getFunctionCount()
    {
        return DollarFractionFunctionFactory.getInstance().getNFunctionInstances();
    }
}
