/*
 * Publishes the day-of-week display constants to the formula language as a function group, reached
 * through a shared singleton. Callers read getFunctionCount and then fetch each definition by
 * index from getFunction.
 */
package com.dranetor.reports.reportdefinition.formulafunctions.alignment;

import com.dranetor.reports.formulas.FormulaFunctionDefinition;
import com.dranetor.reports.formulas.FormulaInfo;
import com.dranetor.reports.formulas.functions.ConstantFunction;
import com.dranetor.reports.formulas.functions.FunctionGroup;

public class DayOfWeekFunctions implements FunctionGroup
{
    private static FunctionGroup instance = new DayOfWeekFunctions();
    /**
     * Twelve entries fall into four sets of three. The DayOfWeek names and the LeadingDay names
     * map to the same numbers (No 2.0, Short 0.0, Long 1.0), so crNoLeadingDay equals
     * crNoDayOfWeek. The cr LeadingDay entries pass true as a fourth argument, while the cr
     * DayOfWeek entries do not. The last six entries add basicSyntax and drop the cr prefix.
     */
    private static final FormulaFunctionDefinition[] definitions =
    {
        new ConstantFunction("crNoDayOfWeek", "crnodayofweek", 2.0),
        new ConstantFunction("crShortDayOfWeek", "crshortdayofweek", 0.0),
        new ConstantFunction("crLongDayOfWeek", "crlongdayofweek", 1.0),
        new ConstantFunction("crNoLeadingDay", "crnoleadingday", 2.0, true),
        new ConstantFunction("crShortLeadingDay", "crshortleadingday", 0.0, true),
        new ConstantFunction("crLongLeadingDay", "crlongleadingday", 1.0, true),
        new ConstantFunction("NoDayOfWeek", "nodayofweek", 2.0, true, FormulaInfo.Syntax.basicSyntax),
        new ConstantFunction("ShortDayOfWeek", "shortdayofweek", 0.0, true, FormulaInfo.Syntax.basicSyntax),
        new ConstantFunction("LongDayOfWeek", "longdayofweek", 1.0, true, FormulaInfo.Syntax.basicSyntax),
        new ConstantFunction("NoLeadingDay", "noleadingday", 2.0, true, FormulaInfo.Syntax.basicSyntax),
        new ConstantFunction("ShortLeadingDay", "shortleadingday", 0.0, true, FormulaInfo.Syntax.basicSyntax),
        new ConstantFunction("LongLeadingDay", "longleadingday", 1.0, true, FormulaInfo.Syntax.basicSyntax)
    };

    private DayOfWeekFunctions()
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
        // Valid indexes run from 0 to 11; any other index throws ArrayIndexOutOfBoundsException.
        return definitions[i];
    }
}
