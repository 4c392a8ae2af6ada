package com.dranetor.reports.formulas.financial;

import com.dranetor.reports.formulas.FormulaFunctionDefinition;
import com.dranetor.reports.formulas.functions.FormulaFunctionProvider;
import com.dranetor.reports.formulas.functions.financial.ReceivedFunctionFactory;

/**
 * Provider for Received, as FinancialLibrary lists it. The overloads are those of the formula
 * language's ReceivedFunctionFactory, handed out by index.
 */
class ReceivedFunctions implements FormulaFunctionProvider
{
    private static final ReceivedFunctions instance = new ReceivedFunctions();

    private ReceivedFunctions()
    {
    }

    public static ReceivedFunctions getInstance()
    {
        return instance;
    }

    public FormulaFunctionDefinition getFunction(int index)
    {
        return ReceivedFunctionFactory.getInstance().getFunctionInstance(index);
    }

    public int getFunctionCount()
    {
        return ReceivedFunctionFactory.getInstance().getNFunctionInstances();
    }
}
