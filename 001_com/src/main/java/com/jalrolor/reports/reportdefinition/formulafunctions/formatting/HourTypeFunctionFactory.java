/*
 * Supplies six hour-format constant functions through the FormulaFunctionFactory interface:
 * callers take the shared instance, read getNFunctionInstances and fetch each index below that
 * count with getFunctionInstance.
 */
package com.jalrolor.reports.reportdefinition.formulafunctions.formatting;

import com.jalrolor.reports.formulas.FormulaFunctionDefinition;
import com.jalrolor.reports.formulas.FormulaInfo;
import com.jalrolor.reports.formulas.functions.FormulaFunctionFactory;
import com.jalrolor.reports.formulas.functions.NumberConstantFunction;

/**
 * Factory to construct FormulaFunctionDefinition objects for hour type constant values.
 */
public class HourTypeFunctionFactory implements FormulaFunctionFactory
{
    private static FormulaFunctionFactory instance = new HourTypeFunctionFactory();
    
    /**
     * Each cr-prefixed name has an unprefixed twin that passes true and
     * FormulaInfo.Syntax.crystalSyntax and holds the same number. Array order does not follow the
     * values: index 0, crNoHour, yields 2.0, while index 1 yields 0.0.
     */
    private static final FormulaFunctionDefinition[] values =
        {
            new NumberConstantFunction("crNoHour", "crnohour", 2.0),
            new NumberConstantFunction("crLeadingZeroHour", "crleadingzerohour", 0.0),
            new NumberConstantFunction("crNumericHour", "crnumerichour", 1.0),
            new NumberConstantFunction("NoHour", "nohour", 2.0, true , FormulaInfo.Syntax.crystalSyntax),
            new NumberConstantFunction	("LeadingZeroHour", "leadingzerohour", 0.0, true , FormulaInfo.Syntax.crystalSyntax),
            new NumberConstantFunction	("NumericHour", "numerichour", 1.0, true , FormulaInfo.Syntax.crystalSyntax)
        };
        
    private HourTypeFunctionFactory()
    {
    }
    
    public static FormulaFunctionFactory getInstance()
    {
        return instance;
    }
    
    @Override
    public int getNFunctionInstances()
    {
        return values.length;
    }
    
    @Override
    public FormulaFunctionDefinition getFunctionInstance(int index)
    {
        // The array is read with no check, so an index outside 0 to 5 throws
        // ArrayIndexOutOfBoundsException.
        return values[index];
    }
}
