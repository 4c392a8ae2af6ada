/*
 * Supplies six second-format constant functions through the FormulaFunctionFactory interface:
 * callers take the shared instance, read getNFunctionInstances and fetch each index below that
 * count.
 */
package com.jalrolor.reports.reportdefinition.formulafunctions.formatting;

import com.jalrolor.reports.formulas.FormulaFunctionDefinition;
import com.jalrolor.reports.formulas.FormulaInfo;
import com.jalrolor.reports.formulas.functions.FormulaFunctionFactory;
import com.jalrolor.reports.formulas.functions.NumberConstantFunction;

/**
 * Factory to construct FormulaFunctionDefinition objects for second type constant values.
 */
public class SecondTypeFunctionFactory implements FormulaFunctionFactory
{
    private static FormulaFunctionFactory instance = new SecondTypeFunctionFactory();
    
    /**
     * Each cr-prefixed name is paired with an unprefixed twin that passes true and crystalSyntax
     * and holds the same number. Order does not follow value, so index 0, crNoSecond, yields 2.0,
     * while index 2 yields 1.0.
     */
    private static final FormulaFunctionDefinition[] values =
        {
            new NumberConstantFunction("crNoSecond", "crnosecond", 2.0),
            new NumberConstantFunction("crLeadingZeroSecond", "crleadingzerosecond", 0.0),
            new NumberConstantFunction("crNumericSecond", "crnumericsecond", 1.0),
            new NumberConstantFunction("NoSecond", "nosecond", 2.0, true , FormulaInfo.Syntax.crystalSyntax),
            new NumberConstantFunction	("LeadingZeroSecond", "leadingzerosecond", 0.0, true , FormulaInfo.Syntax.crystalSyntax),
            new NumberConstantFunction	("NumericSecond", "numericsecond", 1.0, true , FormulaInfo.Syntax.crystalSyntax)
        };
        
    private SecondTypeFunctionFactory()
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
