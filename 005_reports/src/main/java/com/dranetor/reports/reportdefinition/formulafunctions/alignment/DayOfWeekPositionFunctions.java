/*
 * Publishes the constants for where the day of week sits in a date as a function group, reached
 * through a shared singleton. Callers fetch the definitions by index.
 */
package com.dranetor.reports.reportdefinition.formulafunctions.alignment;

import com.dranetor.reports.formulas.FormulaFunctionDefinition;
import com.dranetor.reports.formulas.FormulaInfo;
import com.dranetor.reports.formulas.functions.ConstantFunction;
import com.dranetor.reports.formulas.functions.FunctionGroup;

public class DayOfWeekPositionFunctions implements FunctionGroup
{
    private static FunctionGroup instance = new DayOfWeekPositionFunctions();
    /**
     * There are two values, Leading 0.0 and Trailing 1.0. Each is listed once with the cr prefix
     * and once without it for basic syntax.
     */
    private static final FormulaFunctionDefinition[] definitions =
    {
        new ConstantFunction("crLeadingDayOfWeek", "crleadingdayofweek", 0.0),
        new ConstantFunction("crTrailingDayOfWeek", "crtrailingdayofweek", 1.0),
        new ConstantFunction("LeadingDayOfWeek", "leadingdayofweek", 0.0, true, FormulaInfo.Syntax.basicSyntax),
        new ConstantFunction("TrailingDayOfWeek", "trailingdayofweek", 1.0, true, FormulaInfo.Syntax.basicSyntax)
    };

    private DayOfWeekPositionFunctions()
    {
    }


    public static FunctionGroup getInstance()
    {
        return instance;
    }


    public int getFunctionCount()
    {
        return definitions.length;
    }


    public FormulaFunctionDefinition getFunction(int i)
    {
        // Valid indexes run from 0 to 3; any other index throws ArrayIndexOutOfBoundsException.
        return definitions[i];
    }
}
