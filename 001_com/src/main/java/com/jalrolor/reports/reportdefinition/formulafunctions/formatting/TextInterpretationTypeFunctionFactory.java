/*
 * Supplies three text-interpretation constant functions through the FormulaFunctionFactory
 * interface: callers take the shared instance and read entries by index up to
 * getNFunctionInstances.
 */
package com.jalrolor.reports.reportdefinition.formulafunctions.formatting;

import com.jalrolor.reports.formulas.FormulaFunctionDefinition;
import com.jalrolor.reports.formulas.functions.FormulaFunctionFactory;
import com.jalrolor.reports.formulas.functions.NumberConstantFunction;

/**
 * Factory to construct FormulaFunctionDefinition objects for text interpretation constant values.
 */
public class TextInterpretationTypeFunctionFactory implements FormulaFunctionFactory
{
    private static FormulaFunctionFactory instance = new TextInterpretationTypeFunctionFactory();
    
    /**
     * Unlike the hour or month factories, only cr-prefixed names are defined here, with no
     * crystalSyntax twins. The index equals the value, so crHTMLText at index 2 yields 2.0, and
     * the trailing comma leaves the length at three.
     */
    private static final FormulaFunctionDefinition[] values =
        {
            new NumberConstantFunction("crUninterpretedText", "cruninterpretedtext", 0.0),
            new NumberConstantFunction("crRTFText", "crrtftext", 1.0),
            new NumberConstantFunction("crHTMLText", "crhtmltext", 2.0),
        };
        
    private TextInterpretationTypeFunctionFactory()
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
        // An index outside 0 to 2 throws ArrayIndexOutOfBoundsException.
        return values[index];
    }
}
