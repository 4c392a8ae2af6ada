/*
 * Publishes twelve number-constant formula functions for day-of-week type values through a
 * singleton factory, enumerated by index from 0 to getNFunctionInstances() - 1. Only three
 * distinct DayOfWeekType values are used, and each is reachable under four names. There are the
 * cr-prefixed names, cr-prefixed LeadingDay names that pass an extra true flag, and unprefixed
 * versions of both that also pass a syntax argument.
 */
package com.priterio.reportformulacomponent.formulafunctions.formatting;

import com.dranetor.reports.formulas.FormulaFunctionDefinition;
import com.dranetor.reports.formulas.FormulaInfo;
import com.dranetor.reports.formulas.functions.FormulaFunctionFactory;
import com.dranetor.reports.formulas.functions.NumberConstantFunction;
import com.priterio.sdk.enums.DayOfWeekType;

public class DayOfWeekTypeFunctionFactory implements FormulaFunctionFactory
{
    private static FormulaFunctionFactory instance = new DayOfWeekTypeFunctionFactory();
    /**
     * Entries 0 to 2 use the plain three-argument constructor. Every later entry passes true, and
     * only entries 6 to 11 add a syntax argument.
     */
    private final static FormulaFunctionDefinition typeFunctions[] =
    {
        new NumberConstantFunction("crNoDayOfWeek", "crnodayofweek", DayOfWeekType.noDayOfWeek.intValue()),
        new NumberConstantFunction("crShortDayOfWeek", "crshortdayofweek", DayOfWeekType.shortDayOfWeek.intValue()),
        new NumberConstantFunction("crLongDayOfWeek", "crlongdayofweek", DayOfWeekType.longDayOfWeek.intValue()),
        new NumberConstantFunction("crNoLeadingDay", "crnoleadingday", DayOfWeekType.noDayOfWeek.intValue(), true),
        new NumberConstantFunction("crShortLeadingDay", "crshortleadingday", DayOfWeekType.shortDayOfWeek.intValue(), true),
        new NumberConstantFunction("crLongLeadingDay", "crlongleadingday", DayOfWeekType.longDayOfWeek.intValue(), true),
        new NumberConstantFunction("NoDayOfWeek", "nodayofweek", DayOfWeekType.noDayOfWeek.intValue(), true, FormulaInfo.Syntax.crystalSyntax),
        new NumberConstantFunction("ShortDayOfWeek", "shortdayofweek", DayOfWeekType.shortDayOfWeek.intValue(), true, FormulaInfo.Syntax.crystalSyntax),
        new NumberConstantFunction("LongDayOfWeek", "longdayofweek", DayOfWeekType.longDayOfWeek.intValue(), true, FormulaInfo.Syntax.crystalSyntax),
        new NumberConstantFunction("NoLeadingDay", "noleadingday", DayOfWeekType.noDayOfWeek.intValue(), true, FormulaInfo.Syntax.crystalSyntax),
        new NumberConstantFunction("ShortLeadingDay", "shortleadingday", DayOfWeekType.shortDayOfWeek.intValue(), true, FormulaInfo.Syntax.crystalSyntax),
        new NumberConstantFunction("LongLeadingDay", "longleadingday", DayOfWeekType.longDayOfWeek.intValue(), true, FormulaInfo.Syntax.crystalSyntax),
    };

    private DayOfWeekTypeFunctionFactory()
    {
    }

    public static FormulaFunctionFactory getInstance()
    {
        return (instance);
    }

    public int getNFunctionInstances()
    {
        return (typeFunctions.length);
    }

    public FormulaFunctionDefinition getFunctionInstance(int instanceNum)
    {
      // There is no bounds check, so an index outside 0..11 throws ArrayIndexOutOfBoundsException.
      return(typeFunctions[instanceNum]);
    }
}
