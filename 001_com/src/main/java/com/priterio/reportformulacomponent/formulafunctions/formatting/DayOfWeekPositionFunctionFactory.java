/*
 * Publishes four number-constant formula functions for day-of-week position values through a
 * singleton factory, enumerated by index. The two cr-prefixed names and the two unprefixed names
 * map to the same two DayOfWeekPosition values. The unprefixed pair also passes a true flag and a
 * syntax argument to the constructor.
 */
package com.priterio.reportformulacomponent.formulafunctions.formatting;

import com.dranetor.reports.formulas.FormulaFunctionDefinition;
import com.dranetor.reports.formulas.FormulaInfo;
import com.dranetor.reports.formulas.functions.FormulaFunctionFactory;
import com.dranetor.reports.formulas.functions.NumberConstantFunction;
import com.priterio.sdk.enums.DayOfWeekPosition;

public class DayOfWeekPositionFunctionFactory implements FormulaFunctionFactory
{
    private static FormulaFunctionFactory instance = new DayOfWeekPositionFunctionFactory();
    /**
     * Index 0 and index 2 share the leading value, and index 1 and index 3 share the trailing
     * value.
     */
    private final static FormulaFunctionDefinition positionFunctions[] =
    {
        new NumberConstantFunction("crLeadingDayOfWeek", "crleadingdayofweek", DayOfWeekPosition.leadingDayOfWeek.intValue()),
        new NumberConstantFunction("crTrailingDayOfWeek", "crtrailingdayofweek", DayOfWeekPosition.trailingDayOfWeek.intValue()),
        new NumberConstantFunction("LeadingDayOfWeek", "leadingdayofweek", DayOfWeekPosition.leadingDayOfWeek.intValue(), true, FormulaInfo.Syntax.crystalSyntax),
        new NumberConstantFunction("TrailingDayOfWeek", "trailingdayofweek", DayOfWeekPosition.trailingDayOfWeek.intValue(), true, FormulaInfo.Syntax.crystalSyntax),
    };

    private DayOfWeekPositionFunctionFactory()
    {
    }

    public static FormulaFunctionFactory getInstance()
    {
        return (instance);
    }

    public int getNFunctionInstances()
    {
        return (positionFunctions.length);
    }

    public FormulaFunctionDefinition getFunctionInstance(int instanceNum)
    {
      // There is no bounds check, so an index outside 0..3 throws ArrayIndexOutOfBoundsException.
      return(positionFunctions[instanceNum]);
    }
}
