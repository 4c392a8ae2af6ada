/*
 * Supplies six year-format constant functions through the FormulaFunctionFactory interface:
 * callers take the shared instance, read getNFunctionInstances and fetch each index below that
 * count.
 */
package com.jalrolor.reports.reportdefinition.formulafunctions.formatting;

import com.jalrolor.reports.formulas.FormulaFunctionDefinition;
import com.jalrolor.reports.formulas.FormulaInfo;
import com.jalrolor.reports.formulas.functions.FormulaFunctionFactory;
import com.jalrolor.reports.formulas.functions.NumberConstantFunction;

/**
 * Factory to construct FormulaFunctionDefinition objects for year type constant values.
 */
public class YearTypeFunctionFactory implements FormulaFunctionFactory
{
    private static FormulaFunctionFactory instance = new YearTypeFunctionFactory();
    
    /**
     * Each cr-prefixed name has an unprefixed crystalSyntax twin with the same number. Order does
     * not follow value: index 0, crLongYear, yields 1.0, while index 1, crShortYear, yields 0.0,
     * so callers must not treat the index as the value.
     */
    private static final FormulaFunctionDefinition[] values =
        {
            new NumberConstantFunction("crLongYear", "crlongyear", 1.0),
            new NumberConstantFunction("crShortYear", "crshortyear", 0.0),
            new NumberConstantFunction("crNoYear", "crnoyear", 2.0),
            new NumberConstantFunction("LongYear", "longyear", 1.0, true , FormulaInfo.Syntax.crystalSyntax),
            new NumberConstantFunction("ShortYear", "shortyear", 0.0, true , FormulaInfo.Syntax.crystalSyntax),
            new NumberConstantFunction	("NoYear", "noyear", 2.0, true , FormulaInfo.Syntax.crystalSyntax)
        };
        
    private YearTypeFunctionFactory()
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
        // The array is read unchecked, so an index outside 0 to 5 throws
        // ArrayIndexOutOfBoundsException.
        return values[index];
    }
}
