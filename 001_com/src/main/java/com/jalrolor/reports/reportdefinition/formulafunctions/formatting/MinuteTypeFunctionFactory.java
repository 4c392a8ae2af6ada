/*
 * Supplies six minute-format constant functions through the FormulaFunctionFactory interface:
 * callers take the shared instance, read getNFunctionInstances and fetch each index below that
 * count.
 */
package com.jalrolor.reports.reportdefinition.formulafunctions.formatting;

import com.jalrolor.reports.formulas.FormulaFunctionDefinition;
import com.jalrolor.reports.formulas.FormulaInfo;
import com.jalrolor.reports.formulas.functions.FormulaFunctionFactory;
import com.jalrolor.reports.formulas.functions.NumberConstantFunction;

/**
 * Factory to construct FormulaFunctionDefinition objects for minute type constant values.
 */
public class MinuteTypeFunctionFactory implements FormulaFunctionFactory
{
    private static FormulaFunctionFactory instance = new MinuteTypeFunctionFactory();
    
    /**
     * Each cr-prefixed name is paired with an unprefixed twin that passes true and crystalSyntax
     * and holds the same number. Order does not follow value, so index 0, crNoMinute, yields 2.0,
     * while index 1 yields 0.0.
     */
    private static final FormulaFunctionDefinition[] values =
        {
            new NumberConstantFunction("crNoMinute", "crnominute", 2.0),
            new NumberConstantFunction("crLeadingZeroMinute", "crleadingzerominute", 0.0),
            new NumberConstantFunction("crNumericMinute", "crnumericminute", 1.0),
            new NumberConstantFunction("NoMinute", "nominute", 2.0, true , FormulaInfo.Syntax.crystalSyntax),
            new NumberConstantFunction("LeadingZeroMinute", "leadingzerominute", 0.0, true , FormulaInfo.Syntax.crystalSyntax),
            new NumberConstantFunction	("NumericMinute", "numericminute", 1.0, true , FormulaInfo.Syntax.crystalSyntax)
        };
        
    private MinuteTypeFunctionFactory()
    {
    }
    
    public static FormulaFunctionFactory getInstance()
    {
        return instance;
    }
    
    @Override
    public int getNFunctionInstances()
    {
        // The count comes from the array length, so adding an entry to values needs no other
        // change here.
        return values.length;
    }
    
    @Override
    public FormulaFunctionDefinition getFunctionInstance(int index)
    {
        return values[index];
    }
}
