package com.dranetor.reports.formulas.functions.shared;

import com.dranetor.reports.formulas.FormulaFunctionDefinition;
import com.dranetor.reports.formulas.functions.FunctionGroup;
import com.dranetor.reports.formulas.functions.string.CDblFunctionFactory;

/**
 * The CDbl overloads as a function group of the type-conversion directory
 * (TypeConversionFunctions). They are the formula language's CDblFunctionFactory functions, handed out by index.
 */
public class NumberConversionFunctions implements FunctionGroup
{
    private static final NumberConversionFunctions instance = new NumberConversionFunctions();

    private NumberConversionFunctions()
    {
    }

    public static NumberConversionFunctions getInstance()
    {
        return instance;
    }

    public int getFunctionCount()
    {
        return CDblFunctionFactory.getInstance().getNFunctionInstances();
    }

    public FormulaFunctionDefinition getFunction(int i)
    {
        return CDblFunctionFactory.getInstance().getFunctionInstance(i);
    }
}
