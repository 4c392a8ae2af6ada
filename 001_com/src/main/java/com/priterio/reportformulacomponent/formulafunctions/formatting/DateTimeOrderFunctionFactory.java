/*
 * Publishes eight number-constant formula functions for date-time order values through a singleton
 * factory, enumerated by index up to getNFunctionInstances() - 1. The four cr-prefixed names use
 * the three-argument constructor. The four unprefixed names repeat the same DateTimeOrder values
 * and add a true flag and a syntax argument, so each value is reachable under two names.
 */
package com.priterio.reportformulacomponent.formulafunctions.formatting;

import com.dranetor.reports.formulas.FormulaFunctionDefinition;
import com.dranetor.reports.formulas.FormulaInfo;
import com.dranetor.reports.formulas.functions.FormulaFunctionFactory;
import com.dranetor.reports.formulas.functions.NumberConstantFunction;
import com.priterio.sdk.enums.DateTimeOrder;

public class DateTimeOrderFunctionFactory implements FormulaFunctionFactory
{
    private static FormulaFunctionFactory instance = new DateTimeOrderFunctionFactory();
    /**
     * Array position is the instance number. For example, index 5 (TimeThenDate) evaluates to the
     * same number as index 1 (crTimeThenDate).
     */
    private final static FormulaFunctionDefinition dateTimeOrderFunctions[] =
    {
        new NumberConstantFunction("crDateThenTime", "crdatethentime", DateTimeOrder.dateThenTime.intValue()),
        new NumberConstantFunction("crTimeThenDate", "crtimethendate", DateTimeOrder.timeThenDate.intValue()),
        new NumberConstantFunction("crDateOnly", "crdateonly", DateTimeOrder.dateOnly.intValue()),
        new NumberConstantFunction("crTimeOnly", "crtimeonly", DateTimeOrder.timeOnly.intValue()),
        new NumberConstantFunction("DateThenTime", "datethentime", DateTimeOrder.dateThenTime.intValue(), true, FormulaInfo.Syntax.crystalSyntax),
        new NumberConstantFunction("TimeThenDate", "timethendate", DateTimeOrder.timeThenDate.intValue(), true, FormulaInfo.Syntax.crystalSyntax),
        new NumberConstantFunction("DateOnly", "dateonly", DateTimeOrder.dateOnly.intValue(), true, FormulaInfo.Syntax.crystalSyntax),
        new NumberConstantFunction("TimeOnly", "timeonly", DateTimeOrder.timeOnly.intValue(), true, FormulaInfo.Syntax.crystalSyntax),
    };

    private DateTimeOrderFunctionFactory()
    {
    }

    public static FormulaFunctionFactory getInstance()
    {
        return (instance);
    }

    public int getNFunctionInstances()
    {
        return (dateTimeOrderFunctions.length);
    }

    public FormulaFunctionDefinition getFunctionInstance(int instanceNum)
    {
      // There is no bounds check, so an index outside 0..7 throws ArrayIndexOutOfBoundsException.
      return(dateTimeOrderFunctions[instanceNum]);
    }
}
