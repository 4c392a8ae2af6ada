/*
 * Supplies five day-of-week-enclosure number constants, valued 0.0 to 4.0, as formula functions
 * through one shared factory.
 */
package com.jalrolor.reports.reportdefinition.formulafunctions.formatting;

import com.jalrolor.reports.formulas.FormulaFunctionDefinition;
import com.jalrolor.reports.formulas.functions.FormulaFunctionFactory;
import com.jalrolor.reports.formulas.functions.NumberConstantFunction;

/**
 * This is a factory for the day-of-week-enclosure functions.
 */
public class DayOfWeekEnclosureFunctionFactory implements FormulaFunctionFactory
{
    private static FormulaFunctionFactory instance = new DayOfWeekEnclosureFunctionFactory();

    /**
     * Only cr-prefixed names are defined here, with no unprefixed twins and no syntax argument.
     * Each value equals its array index, so crDayOfWeekInSquareBrackets at index 3 yields 3.0.
     */
    private static final FormulaFunctionDefinition [] functions = new FormulaFunctionDefinition [] {
        new NumberConstantFunction("crDayOfWeekNotEnclosed", "crdayofweeknotenclosed",
            0.0),
        new NumberConstantFunction("crDayOfWeekInParentheses", "crdayofweekinparentheses",
            1.0),
        new NumberConstantFunction("crDayOfWeekInFWParentheses", "crdayofweekinfwparentheses",
            2.0),
        new NumberConstantFunction("crDayOfWeekInSquareBrackets", "crdayofweekinsquarebrackets",
            3.0),
        new NumberConstantFunction("crDayOfWeekInFWSquareBrackets", "crdayofweekinfwsquarebrackets",
            4.0)
    };

    /**
     * Private, so the eagerly built instance returned by getInstance is the only one this class
     * makes.
     */
    private DayOfWeekEnclosureFunctionFactory()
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
        // Indexes 0 to 4 are valid; any other throws ArrayIndexOutOfBoundsException.
        return functions[i];
    }
}
