package com.dranetor.reports.formulas.financial;

import com.dranetor.reports.formulas.FormulaFunctionDefinition;
import com.dranetor.reports.formulas.functions.FormulaFunctionProvider;
import com.dranetor.reports.formulas.functions.financial.NPerFunctionFactory;

/**
 * Provider for NPer, as FinancialLibrary lists it. The overloads are those of the formula
 * language's NPerFunctionFactory, handed out by index.
 */
class NPerFunctions implements FormulaFunctionProvider
{
    private static final NPerFunctions instance = new NPerFunctions();

    private NPerFunctions()
    {
    }

    public static NPerFunctions getInstance()
    {
        return instance;
    }

    public FormulaFunctionDefinition getFunction(int index)
    {
        return NPerFunctionFactory.getInstance().getFunctionInstance(index);
    }

    public int getFunctionCount()
    {
        return NPerFunctionFactory.getInstance().getNFunctionInstances();
    }
}
