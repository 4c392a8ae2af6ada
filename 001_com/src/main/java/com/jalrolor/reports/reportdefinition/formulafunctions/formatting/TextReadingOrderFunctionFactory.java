/*
 * Supplies two text-reading-order constant functions through the FormulaFunctionFactory interface:
 * callers take the shared instance and fetch entries by index below getNFunctionInstances.
 */
package com.jalrolor.reports.reportdefinition.formulafunctions.formatting;

import com.jalrolor.reports.formulas.FormulaFunctionDefinition;
import com.jalrolor.reports.formulas.functions.FormulaFunctionFactory;
import com.jalrolor.reports.formulas.functions.NumberConstantFunction;

/**
 * Factory to construct Text reading order constants to be used in format formula functions.
 */
public class TextReadingOrderFunctionFactory implements FormulaFunctionFactory
{
    private static FormulaFunctionFactory instance = new TextReadingOrderFunctionFactory();
    
    /**
     * Only cr-prefixed names are defined, none passing crystalSyntax.
     * crLeftToRightTextReadingOrder at index 0 yields 0.0, and the right-to-left entry at index 1
     * yields 1.0.
     */
    private static final FormulaFunctionDefinition[] values =
        {
            new NumberConstantFunction("crLeftToRightTextReadingOrder", "crlefttorighttextreadingorder", 0.0),
            new NumberConstantFunction("crRightToLeftTextReadingOrder", "crrighttolefttextreadingorder", 1.0),
        };
        
    private TextReadingOrderFunctionFactory()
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
        // Indexes other than 0 or 1 throw ArrayIndexOutOfBoundsException.
        return values[index];
    }
}
