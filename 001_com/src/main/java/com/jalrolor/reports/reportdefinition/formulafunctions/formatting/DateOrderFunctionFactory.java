/*
 * Supplies the date-order number constants as six formula functions through one shared factory
 * indexed by getFunctionInstance.
 */
package com.jalrolor.reports.reportdefinition.formulafunctions.formatting;

import com.jalrolor.reports.formulas.FormulaFunctionDefinition;
import com.jalrolor.reports.formulas.FormulaInfo;
import com.jalrolor.reports.formulas.functions.FormulaFunctionFactory;
import com.jalrolor.reports.formulas.functions.NumberConstantFunction;

/**
 * This is a factory for the date-order constant functions.
 */
public class DateOrderFunctionFactory implements FormulaFunctionFactory
{
    private static FormulaFunctionFactory instance = new DateOrderFunctionFactory();

    /**
     * Array position does not match value: crMonthDayYear sits at index 1 but yields 2.0, while
     * crDayMonthYear at index 2 yields 1.0. The index of a function therefore says nothing about
     * its value. Each value also has an unprefixed twin that carries the crystalSyntax argument.
     */
    private static final FormulaFunctionDefinition [] functions = new FormulaFunctionDefinition [] {
        new NumberConstantFunction("crYearMonthDay", "cryearmonthday",
            0.0),
        new NumberConstantFunction("crMonthDayYear", "crmonthdayyear",
            2.0),
        new NumberConstantFunction("crDayMonthYear", "crdaymonthyear",
            1.0),
        new NumberConstantFunction("YearMonthDay", "yearmonthday",
            0.0, true, FormulaInfo.Syntax.crystalSyntax),
        new NumberConstantFunction("MonthDayYear", "monthdayyear",
            2.0, true, FormulaInfo.Syntax.crystalSyntax),
        new NumberConstantFunction("DayMonthYear", "daymonthyear",
            1.0, true, FormulaInfo.Syntax.crystalSyntax)
    };

    /**
     * Private, leaving the eagerly built instance as the one getInstance returns.
     */
    private DateOrderFunctionFactory()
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
        // Indexes 0 to 5 are valid; any other throws ArrayIndexOutOfBoundsException.
        return functions[i];
    }
}
