/*
 * Supplies six default-format constant functions through the FormulaFunctionFactory interface:
 * callers take the shared instance, read getNFunctionInstances and fetch each index below that
 * count.
 */
package com.jalrolor.reports.reportdefinition.formulafunctions.formatting;

import com.jalrolor.reports.formulas.FormulaFunctionDefinition;
import com.jalrolor.reports.formulas.FormulaInfo;
import com.jalrolor.reports.formulas.functions.FormulaFunctionFactory;
import com.jalrolor.reports.formulas.functions.NumberConstantFunction;

/**
 * Factory to construct FormulaFunctionDefinition objects for Windows default format constant values.
 */
public class WindowsDefaultTypeFunctionFactory implements FormulaFunctionFactory
{
    /**
     * Made once at class loading, and the private constructor blocks other instances.
     */
    private static FormulaFunctionFactory instance = new WindowsDefaultTypeFunctionFactory();
    
    /**
     * The three cr-prefixed names come first, and their unprefixed crystalSyntax twins follow with
     * equal numbers, so crCustom at index 2 and Custom at index 5 both yield 2.0. The trailing
     * comma does not add a seventh element.
     */
    private static final FormulaFunctionDefinition[] values =
        {
            new NumberConstantFunction("crWindowsLong", "crwindowslong", 0.0),
            new NumberConstantFunction("crWindowsShort", "crwindowsshort", 1.0),
            new NumberConstantFunction("crCustom", "crcustom", 2.0),
            new NumberConstantFunction("WindowsLong", "windowslong", 0.0, true , FormulaInfo.Syntax.crystalSyntax),
            new NumberConstantFunction("WindowsShort", "windowsshort", 1.0, true , FormulaInfo.Syntax.crystalSyntax),
            new NumberConstantFunction("Custom", "custom", 2.0, true , FormulaInfo.Syntax.crystalSyntax),
        };
        
    private WindowsDefaultTypeFunctionFactory()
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
        // An index outside 0 to 5 throws ArrayIndexOutOfBoundsException.
        return values[index];
    }
}
