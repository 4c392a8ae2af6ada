/*
 * Supplies ten line-style constant functions through the FormulaFunctionFactory interface: callers
 * take the shared instance, read the count from getNFunctionInstances and fetch each entry by
 * index.
 */
package com.jalrolor.reports.reportdefinition.formulafunctions.formatting;

import com.jalrolor.reports.formulas.FormulaFunctionDefinition;
import com.jalrolor.reports.formulas.FormulaInfo;
import com.jalrolor.reports.formulas.functions.FormulaFunctionFactory;
import com.jalrolor.reports.formulas.functions.NumberConstantFunction;

/**
 * Factory to construct FormulaFunctionDefinition objects for line style constant values.
 */
public class LineStyleFunctionFactory implements FormulaFunctionFactory
{
    /**
     * Created once when the class loads, and the private constructor keeps this the only instance.
     */
    private static FormulaFunctionFactory instance = new LineStyleFunctionFactory();
    
    /**
     * Entries 0 to 4 are the cr-prefixed names, and entries 5 to 9 repeat them without the prefix,
     * passing true and crystalSyntax. Within each half the index equals the value, so crDashedLine
     * at index 3 and DashedLine at index 8 both yield 3.0.
     */
    private static final FormulaFunctionDefinition[] values =
        {
            new NumberConstantFunction("crNoLine", "crnoline", 0.0),
            new NumberConstantFunction("crSingleLine", "crsingleline", 1.0),
            new NumberConstantFunction("crDoubleLine", "crdoubleline", 2.0),
            new NumberConstantFunction("crDashedLine", "crdashedline", 3.0),
            new NumberConstantFunction("crDottedLine", "crdottedline", 4.0),
            new NumberConstantFunction	("NoLine", "noline", 0.0, true , FormulaInfo.Syntax.crystalSyntax),
            new NumberConstantFunction	("SingleLine", "singleline", 1.0, true , FormulaInfo.Syntax.crystalSyntax),
            new NumberConstantFunction	("DoubleLine", "doubleline", 2.0, true , FormulaInfo.Syntax.crystalSyntax),
            new NumberConstantFunction	("DashedLine", "dashedline", 3.0, true , FormulaInfo.Syntax.crystalSyntax),
            new NumberConstantFunction	("DottedLine", "dottedline", 4.0, true , FormulaInfo.Syntax.crystalSyntax)
        };
        
    private LineStyleFunctionFactory()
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
        // The index is used unchecked, so anything outside 0 to 9 throws
        // ArrayIndexOutOfBoundsException.
        return values[index];
    }
}
