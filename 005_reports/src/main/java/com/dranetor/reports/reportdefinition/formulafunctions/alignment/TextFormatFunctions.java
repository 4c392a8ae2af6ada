/*
 * Publishes the text interpretation constants as a function group, reached through a shared
 * singleton.
 */
package com.dranetor.reports.reportdefinition.formulafunctions.alignment;

import com.dranetor.reports.formulas.FormulaFunctionDefinition;
import com.dranetor.reports.formulas.functions.ConstantFunction;
import com.dranetor.reports.formulas.functions.FunctionGroup;

public class TextFormatFunctions implements FunctionGroup
{
    private static FunctionGroup instance = new TextFormatFunctions();
    /**
     * Only cr-prefixed names appear, with values 0.0, 1.0 and 2.0 in listing order. Unlike the
     * other constant groups, this one has no basic-syntax twins.
     */
    private static final FormulaFunctionDefinition[] definitions =
    {
        new ConstantFunction("crUninterpretedText", "cruninterpretedtext", 0.0),
        new ConstantFunction("crRTFText", "crrtftext", 1.0),
        new ConstantFunction("crHTMLText", "crhtmltext", 2.0)
    };

    private TextFormatFunctions()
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
        // Valid indexes run from 0 to 2; any other index throws ArrayIndexOutOfBoundsException.
        return definitions[i];
    }
}
