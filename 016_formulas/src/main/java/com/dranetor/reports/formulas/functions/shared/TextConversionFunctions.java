package com.dranetor.reports.formulas.functions.shared;

import com.dranetor.reports.formulas.FormulaFunctionDefinition;
import com.dranetor.reports.formulas.functions.FunctionGroup;
import com.dranetor.reports.formulas.functions.string.CStrFunctionFactory;

/**
 * The CStr overloads as a function group of the type-conversion directory
 * (TypeConversionFunctions). They are the formula language's CStrFunctionFactory functions, handed out by index.
 */
public class TextConversionFunctions implements FunctionGroup
{
    private static final TextConversionFunctions instance = new TextConversionFunctions();

    private TextConversionFunctions()
    {
    }

    public static TextConversionFunctions getInstance()
    {
        return instance;
    }

    public int getFunctionCount()
    {
        return CStrFunctionFactory.getInstance().getNFunctionInstances();
    }

    public FormulaFunctionDefinition getFunction(int i)
    {
        return CStrFunctionFactory.getInstance().getFunctionInstance(i);
    }
}
