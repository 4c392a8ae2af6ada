package com.dranetor.reports.formulas.financial;

import com.dranetor.reports.formulas.FormulaFunctionDefinition;
import com.dranetor.reports.formulas.functions.FormulaFunctionProvider;
import com.dranetor.reports.formulas.functions.financial.DecliningBalanceFunctionFactory;

/**
 * Provider for DB, as FinancialLibrary lists it. The overloads are those of the formula
 * language's DecliningBalanceFunctionFactory, handed out by index.
 */
class DbFunctions implements FormulaFunctionProvider
{
    private static final DbFunctions instance = new DbFunctions();

    private DbFunctions()
    {
    }

    public static DbFunctions getInstance()
    {
        return instance;
    }

    public FormulaFunctionDefinition getFunction(int index)
    {
        return DecliningBalanceFunctionFactory.getInstance().getFunctionInstance(index);
    }

    public int getFunctionCount()
    {
        return DecliningBalanceFunctionFactory.getInstance().getNFunctionInstances();
    }
}
