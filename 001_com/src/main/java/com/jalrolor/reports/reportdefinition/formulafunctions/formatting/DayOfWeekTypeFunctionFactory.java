/*
 * Supplies twelve day-of-week-type number constants as formula functions through one shared
 * factory indexed by getFunctionInstance.
 */
package com.jalrolor.reports.reportdefinition.formulafunctions.formatting;

import com.jalrolor.reports.formulas.FormulaFunctionDefinition;
import com.jalrolor.reports.formulas.FormulaInfo;
import com.jalrolor.reports.formulas.functions.FormulaFunctionFactory;
import com.jalrolor.reports.formulas.functions.NumberConstantFunction;

/**
 * This is a factory for the day-of-week type functions.
 */
public class DayOfWeekTypeFunctionFactory implements FormulaFunctionFactory
{
    private static FormulaFunctionFactory instance = new DayOfWeekTypeFunctionFactory();

    /**
     * Values do not follow array order: the No entries yield 2.0, the Short entries 0.0 and the
     * Long entries 1.0. The LeadingDay names repeat the DayOfWeek values, so crNoLeadingDay and
     * crNoDayOfWeek both yield 2.0. The cr-prefixed LeadingDay entries add a true flag, and all
     * six unprefixed entries add that flag plus the crystalSyntax argument.
     */
    private static final FormulaFunctionDefinition [] functions = new FormulaFunctionDefinition [] {
        new NumberConstantFunction("crNoDayOfWeek", "crnodayofweek", 2.0),
        new NumberConstantFunction("crShortDayOfWeek", "crshortdayofweek", 0.0),
        new NumberConstantFunction("crLongDayOfWeek", "crlongdayofweek", 1.0),
        new NumberConstantFunction("crNoLeadingDay", "crnoleadingday", 2.0, true),
        new NumberConstantFunction("crShortLeadingDay", "crshortleadingday", 0.0, true),
        new NumberConstantFunction("crLongLeadingDay", "crlongleadingday", 1.0, true),
        new NumberConstantFunction("NoDayOfWeek", "nodayofweek", 2.0, true, FormulaInfo.Syntax.crystalSyntax),
        new NumberConstantFunction("ShortDayOfWeek", "shortdayofweek", 0.0, true, FormulaInfo.Syntax.crystalSyntax),
        new NumberConstantFunction("LongDayOfWeek", "longdayofweek", 1.0, true, FormulaInfo.Syntax.crystalSyntax),
        new NumberConstantFunction("NoLeadingDay", "noleadingday", 2.0, true, FormulaInfo.Syntax.crystalSyntax),
        new NumberConstantFunction("ShortLeadingDay", "shortleadingday", 0.0, true, FormulaInfo.Syntax.crystalSyntax),
        new NumberConstantFunction("LongLeadingDay", "longleadingday", 1.0, true, FormulaInfo.Syntax.crystalSyntax)
    };

    /**
     * Private, leaving the eagerly built factory as the one getInstance returns.
     */
    private DayOfWeekTypeFunctionFactory()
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
        // Valid indexes are 0 to 11; any other throws ArrayIndexOutOfBoundsException.
        return functions[i];
    }
}
