/*
 * Supplies four time-base constant functions through the FormulaFunctionFactory interface: callers
 * take the shared instance, read getNFunctionInstances and fetch each index below that count.
 */
package com.jalrolor.reports.reportdefinition.formulafunctions.formatting;

import com.jalrolor.reports.formulas.FormulaFunctionDefinition;
import com.jalrolor.reports.formulas.FormulaInfo;
import com.jalrolor.reports.formulas.functions.FormulaFunctionFactory;
import com.jalrolor.reports.formulas.functions.NumberConstantFunction;

/**
 * Factory to construct FormulaFunctionDefinition objects for time base constant values.
 */
public class TimeBaseFunctionFactory implements FormulaFunctionFactory
{
    private static FormulaFunctionFactory instance = new TimeBaseFunctionFactory();
    
    /**
     * The two cr-prefixed names come first, and their unprefixed crystalSyntax twins follow with
     * the same numbers, so crTwentyFourHour at index 1 and TwentyFourHour at index 3 both yield
     * 1.0.
     */
    private static final FormulaFunctionDefinition[] values =
        {
            new NumberConstantFunction("crTwelveHour", "crtwelvehour", 0.0),
            new NumberConstantFunction("crTwentyFourHour", "crtwentyfourhour", 1.0),
            new NumberConstantFunction("TwelveHour", "twelvehour", 0.0, true , FormulaInfo.Syntax.crystalSyntax),
            new NumberConstantFunction("TwentyFourHour", "twentyfourhour", 1.0, true , FormulaInfo.Syntax.crystalSyntax)
        };
        
    private TimeBaseFunctionFactory()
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
        // The array is read without a check, so an index outside 0 to 3 throws
        // ArrayIndexOutOfBoundsException.
        return values[index];
    }
}
