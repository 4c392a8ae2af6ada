/*
 * Publishes the seconds display constants to the formula language as a function group, reached
 * through a shared singleton. Callers fetch the definitions by index.
 */
package com.dranetor.reports.reportdefinition.formulafunctions.alignment;

import com.dranetor.reports.formulas.FormulaFunctionDefinition;
import com.dranetor.reports.formulas.FormulaInfo;
import com.dranetor.reports.formulas.functions.ConstantFunction;
import com.dranetor.reports.formulas.functions.FunctionGroup;

public class SecondFormatFunctions implements FunctionGroup
{
    private static FunctionGroup instance = new SecondFormatFunctions();
    /**
     * The values do not follow the listing order: LeadingZero is 0.0, Numeric 1.0 and No 2.0. The
     * basicSyntax names repeat the values of their cr twins.
     */
    private static final FormulaFunctionDefinition[] definitions =
    {
        new ConstantFunction("crNoSecond", "crnosecond", 2.0),
        new ConstantFunction("crLeadingZeroSecond", "crleadingzerosecond", 0.0),
        new ConstantFunction("crNumericSecond", "crnumericsecond", 1.0),
        new ConstantFunction("NoSecond", "nosecond", 2.0, true, FormulaInfo.Syntax.basicSyntax),
        new ConstantFunction("LeadingZeroSecond", "leadingzerosecond", 0.0, true, FormulaInfo.Syntax.basicSyntax),
        new ConstantFunction("NumericSecond", "numericsecond", 1.0, true, FormulaInfo.Syntax.basicSyntax)
    };

    private SecondFormatFunctions()
    {
    }


    public static FunctionGroup getInstance()
    {
        return instance;
    }


    public int getFunctionCount()
    {
        return definitions.length;
    }


    public FormulaFunctionDefinition getFunction(int i)
    {
        // Valid indexes run from 0 to 5; any other index throws ArrayIndexOutOfBoundsException.
        return definitions[i];
    }
}
