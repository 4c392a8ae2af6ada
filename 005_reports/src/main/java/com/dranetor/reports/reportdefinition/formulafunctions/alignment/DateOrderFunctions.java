/*
 * Publishes the date order constants to the formula language as a function group, reached through
 * a shared singleton. Callers fetch the definitions one by one, by index.
 */
package com.dranetor.reports.reportdefinition.formulafunctions.alignment;

import com.dranetor.reports.formulas.FormulaFunctionDefinition;
import com.dranetor.reports.formulas.FormulaInfo;
import com.dranetor.reports.formulas.functions.ConstantFunction;
import com.dranetor.reports.formulas.functions.FunctionGroup;

public class DateOrderFunctions implements FunctionGroup
{
    private static FunctionGroup instance = new DateOrderFunctions();
    /**
     * The values do not follow the listing order: YearMonthDay is 0.0, DayMonthYear 1.0 and
     * MonthDayYear 2.0. An entry's position in this array is therefore not its value. Each
     * basicSyntax name repeats the value of its cr-prefixed twin.
     */
    private static final FormulaFunctionDefinition[] definitions =
    {
        new ConstantFunction("crYearMonthDay", "cryearmonthday", 0.0),
        new ConstantFunction("crMonthDayYear", "crmonthdayyear", 2.0),
        new ConstantFunction("crDayMonthYear", "crdaymonthyear", 1.0),
        new ConstantFunction("YearMonthDay", "yearmonthday", 0.0, true, FormulaInfo.Syntax.basicSyntax),
        new ConstantFunction("MonthDayYear", "monthdayyear", 2.0, true, FormulaInfo.Syntax.basicSyntax),
        new ConstantFunction("DayMonthYear", "daymonthyear", 1.0, true, FormulaInfo.Syntax.basicSyntax)
    };

    private DateOrderFunctions()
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
        // Valid indexes run from 0 to 5; any other index throws ArrayIndexOutOfBoundsException.
        return definitions[i];
    }
}
