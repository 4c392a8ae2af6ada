/*
 * Supplies eight date-time-order number constants as formula functions, exposed by index through
 * one shared factory.
 */
package com.jalrolor.reports.reportdefinition.formulafunctions.formatting;

import com.jalrolor.reports.formulas.FormulaFunctionDefinition;
import com.jalrolor.reports.formulas.FormulaInfo;
import com.jalrolor.reports.formulas.functions.FormulaFunctionFactory;
import com.jalrolor.reports.formulas.functions.NumberConstantFunction;

/**
 * This is a factory for the date-time-order constant functions.
 */
public class DateTimeOrderFunctionFactory implements FormulaFunctionFactory
{
    private static FormulaFunctionFactory instance = new DateTimeOrderFunctionFactory();

    /**
     * The first four cr-prefixed entries carry values 0.0 to 3.0 in array order. The last four
     * repeat those values under unprefixed names with the crystalSyntax argument. For example,
     * crDateOnly at index 2 and DateOnly at index 6 both yield 2.0.
     */
    private static final FormulaFunctionDefinition [] functions = new FormulaFunctionDefinition [] {
        new NumberConstantFunction("crDateThenTime", "crdatethentime",
            0.0),
        new NumberConstantFunction("crTimeThenDate", "crtimethendate",
            1.0),
        new NumberConstantFunction("crDateOnly", "crdateonly",
            2.0),
        new NumberConstantFunction("crTimeOnly", "crtimeonly",
            3.0),
        new NumberConstantFunction("DateThenTime", "datethentime",
            0.0, true, FormulaInfo.Syntax.crystalSyntax),
        new NumberConstantFunction("TimeThenDate", "timethendate",
            1.0, true, FormulaInfo.Syntax.crystalSyntax),
        new NumberConstantFunction("DateOnly", "dateonly",
            2.0, true, FormulaInfo.Syntax.crystalSyntax),
        new NumberConstantFunction("TimeOnly", "timeonly",
            3.0, true, FormulaInfo.Syntax.crystalSyntax)
    };

    /**
     * Private, so getInstance hands out the single eagerly created factory.
     */
    private DateTimeOrderFunctionFactory()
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
        // Valid indexes are 0 to 7; any other throws ArrayIndexOutOfBoundsException.
        return functions[i];
    }
}
