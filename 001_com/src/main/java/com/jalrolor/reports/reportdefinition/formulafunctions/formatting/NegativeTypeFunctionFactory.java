/*
 * Supplies eight negative-number-format constant functions through the FormulaFunctionFactory
 * interface: callers take the shared instance, read getNFunctionInstances and fetch each index
 * below that count.
 */
package com.jalrolor.reports.reportdefinition.formulafunctions.formatting;

import com.jalrolor.reports.formulas.FormulaFunctionDefinition;
import com.jalrolor.reports.formulas.FormulaInfo;
import com.jalrolor.reports.formulas.functions.FormulaFunctionFactory;
import com.jalrolor.reports.formulas.functions.NumberConstantFunction;

/**
 * Factory to construct FormulaFunctionDefinition objects for negative number type constant values.
 */
public class NegativeTypeFunctionFactory implements FormulaFunctionFactory
{
    /**
     * Built during class loading, and the private constructor keeps any other instance from being
     * made.
     */
    private static FormulaFunctionFactory instance = new NegativeTypeFunctionFactory();
    
    /**
     * Indexes 0 to 3 hold the cr-prefixed names and indexes 4 to 7 hold their unprefixed
     * crystalSyntax twins. The value equals the index within each half, so crTrailingMinus at
     * index 2 and TrailingMinus at index 6 both yield 2.0.
     */
    private static final FormulaFunctionDefinition[] values =
        {
            new NumberConstantFunction("crNoNegativeSign", "crnonegativesign", 0.0),
            new NumberConstantFunction	("crLeadingMinus", "crleadingminus", 1.0),
            new NumberConstantFunction	("crTrailingMinus", "crtrailingminus", 2.0),
            new NumberConstantFunction	("crBracketedNegatives", "crbracketednegatives", 3.0),
            new NumberConstantFunction("NoNegativeSign", "nonegativesign", 0.0, true , FormulaInfo.Syntax.crystalSyntax),
            new NumberConstantFunction	("LeadingMinus", "leadingminus", 1.0, true , FormulaInfo.Syntax.crystalSyntax),
            new NumberConstantFunction	("TrailingMinus", "trailingminus", 2.0, true , FormulaInfo.Syntax.crystalSyntax),
            new NumberConstantFunction	("BracketedNegatives", "bracketednegatives", 3.0, true , FormulaInfo.Syntax.crystalSyntax)
        };
        
    private NegativeTypeFunctionFactory()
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
        // The array is read directly, so an index outside 0 to 7 throws
        // ArrayIndexOutOfBoundsException.
        return values[index];
    }
}
