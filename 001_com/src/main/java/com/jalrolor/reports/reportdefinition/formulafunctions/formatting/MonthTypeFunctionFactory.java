/*
 * Supplies ten month-format constant functions through the FormulaFunctionFactory interface:
 * callers take the shared instance, read the count from getNFunctionInstances and fetch each index
 * below it with getFunctionInstance.
 */
package com.jalrolor.reports.reportdefinition.formulafunctions.formatting;

import com.jalrolor.reports.formulas.FormulaFunctionDefinition;
import com.jalrolor.reports.formulas.FormulaInfo;
import com.jalrolor.reports.formulas.functions.FormulaFunctionFactory;
import com.jalrolor.reports.formulas.functions.NumberConstantFunction;

/**
 * Factory to construct FormulaFunctionDefinition objects for month type constant values.
 */
public class MonthTypeFunctionFactory implements FormulaFunctionFactory
{
    private static FormulaFunctionFactory instance = new MonthTypeFunctionFactory();
    
    /**
     * The first five entries are cr-prefixed and the last five are their unprefixed crystalSyntax
     * twins with equal numbers. Within each half the index equals the value, so crShortMonth at
     * index 2 and ShortMonth at index 7 both yield 2.0. The trailing comma adds no element, so the
     * length stays ten.
     */
    private static final FormulaFunctionDefinition[] values =
        {
            new NumberConstantFunction("crNumericMonth", "crnumericmonth", 0.0),
            new NumberConstantFunction("crLeadingZeroMonth", "crleadingzeromonth", 1.0),
            new NumberConstantFunction("crShortMonth", "crshortmonth", 2.0),
            new NumberConstantFunction("crLongMonth", "crlongmonth", 3.0),
            new NumberConstantFunction("crNoMonth", "crnomonth", 4.0),
            new NumberConstantFunction("NumericMonth", "numericmonth", 0.0, true , FormulaInfo.Syntax.crystalSyntax),
            new NumberConstantFunction("LeadingZeroMonth", "leadingzeromonth", 1.0, true , FormulaInfo.Syntax.crystalSyntax),
            new NumberConstantFunction("ShortMonth", "shortmonth", 2.0, true , FormulaInfo.Syntax.crystalSyntax),
            new NumberConstantFunction("LongMonth", "longmonth", 3.0, true , FormulaInfo.Syntax.crystalSyntax),
            new NumberConstantFunction	("NoMonth", "nomonth", 4.0, true , FormulaInfo.Syntax.crystalSyntax),
        };
        
    private MonthTypeFunctionFactory()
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
        // No bounds check is made, so an index outside 0 to 9 throws
        // ArrayIndexOutOfBoundsException.
        return values[index];
    }
}
