package com.dranetor.reports.reportdefinition.formulafunctions.alignment;

import com.dranetor.reports.formulas.FormulaFunctionDefinition;
import com.dranetor.reports.formulas.FormulaInfo;
import com.dranetor.reports.formulas.functions.ConstantDefinition;
import com.dranetor.reports.formulas.functions.FormulaFunctionList;

public class SecondFormatFunctions implements FormulaFunctionList
{
    /**
     * The only instance. The private constructor keeps callers on getInstance.
     */
    private static FormulaFunctionList instance = new SecondFormatFunctions();
    private static final FormulaFunctionDefinition[] definitions =
    {
        new ConstantDefinition("crNoSecond", "crnosecond", 2.0),
        new ConstantDefinition("crLeadingZeroSecond", "crleadingzerosecond", 0.0),
        new ConstantDefinition("crNumericSecond", "crnumericsecond", 1.0),
        new ConstantDefinition("NoSecond", "nosecond", 2.0, true, FormulaInfo.Variant.unprefixed),
        new ConstantDefinition("LeadingZeroSecond", "leadingzerosecond", 0.0, true, FormulaInfo.Variant.unprefixed),
        new ConstantDefinition("NumericSecond", "numericsecond", 1.0, true, FormulaInfo.Variant.unprefixed)
    };

    private SecondFormatFunctions()
    {
    }


    public static FormulaFunctionList getInstance()
    {
        return instance;
    }


    public int getFunctionCount()
    {
        return definitions.length;
    }


    /**
     * An index outside 0 to getFunctionCount() - 1 throws ArrayIndexOutOfBoundsException.
     */
    public FormulaFunctionDefinition getFunction(int i)
    {
        return definitions[i];
    }
}
