/*
 * Supplies four font-style number constants as formula functions through one shared factory.
 */
package com.jalrolor.reports.reportdefinition.formulafunctions.formatting;

import com.jalrolor.reports.formulas.FormulaFunctionDefinition;
import com.jalrolor.reports.formulas.functions.FormulaFunctionFactory;
import com.jalrolor.reports.formulas.functions.NumberConstantFunction;

/**
 * This is a factory for the font style functions.
 */
public class FontStyleFunctionFactory implements FormulaFunctionFactory
{
    private static FormulaFunctionFactory instance = new FontStyleFunctionFactory();

    /**
     * Unlike the other factories here, these entries pass int literals 0 to 3 that match the array
     * index, and they define only cr-prefixed names. For example, crBoldItalic at index 3 yields
     * 3.
     */
    private static final FormulaFunctionDefinition [] functions = new FormulaFunctionDefinition [] {
        new NumberConstantFunction("crRegular", "crregular", 0),
        new NumberConstantFunction("crBold", "crbold", 1),
        new NumberConstantFunction("crItalic", "critalic", 2),
        new NumberConstantFunction("crBoldItalic", "crbolditalic", 3)
    };

    /**
     * Private, so getInstance hands out the single eagerly built factory.
     */
    private FontStyleFunctionFactory()
    {
        super();
    }

    public static FormulaFunctionFactory getInstance()
    {
        return instance;
    }

    @Override
    public int getNFunctionInstances()
    {
        return functions.length;
    }

    @Override
    public FormulaFunctionDefinition getFunctionInstance(int i)
    {
        // Indexes 0 to 3 are valid; any other throws ArrayIndexOutOfBoundsException.
        return functions[i];
    }
}
