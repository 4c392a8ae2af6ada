/*
 * Supplies the leading and trailing day-of-week number constants, 0.0 and 1.0, as four formula
 * functions through one shared factory.
 */
package com.jalrolor.reports.reportdefinition.formulafunctions.formatting;

import com.jalrolor.reports.formulas.FormulaFunctionDefinition;
import com.jalrolor.reports.formulas.FormulaInfo;
import com.jalrolor.reports.formulas.functions.FormulaFunctionFactory;
import com.jalrolor.reports.formulas.functions.NumberConstantFunction;

/**
 * This is a factory for the leading/trailing-day-of-week constant functions.
 */
public class DayOfWeekPositionFunctionFactory implements FormulaFunctionFactory
{
    private static FormulaFunctionFactory instance = new DayOfWeekPositionFunctionFactory();

    /**
     * Indexes 0 and 1 hold the cr-prefixed names. Indexes 2 and 3 repeat the same values under
     * unprefixed names with the crystalSyntax argument, so crTrailingDayOfWeek and
     * TrailingDayOfWeek both yield 1.0.
     */
    private static final FormulaFunctionDefinition [] functions = new FormulaFunctionDefinition [] {
        new NumberConstantFunction("crLeadingDayOfWeek", "crleadingdayofweek",
            0.0),
        new NumberConstantFunction("crTrailingDayOfWeek", "crtrailingdayofweek",
            1.0),
        new NumberConstantFunction("LeadingDayOfWeek", "leadingdayofweek",
            0.0, true, FormulaInfo.Syntax.crystalSyntax),
        new NumberConstantFunction("TrailingDayOfWeek", "trailingdayofweek",
            1.0, true, FormulaInfo.Syntax.crystalSyntax)
    };

    /**
     * Private, so getInstance's eagerly built factory is the only instance.
     */
    private DayOfWeekPositionFunctionFactory()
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
        // Only 0 to 3 are valid indexes; any other throws ArrayIndexOutOfBoundsException.
        return functions[i];
    }
}
