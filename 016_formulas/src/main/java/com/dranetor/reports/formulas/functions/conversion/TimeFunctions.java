package com.dranetor.reports.formulas.functions.conversion;

import com.dranetor.reports.formulas.FormulaFunctionArgumentDefinition;
import com.dranetor.reports.formulas.FormulaFunctionDefinition;
import com.dranetor.reports.formulas.functions.CommonArguments;
import com.dranetor.reports.formulas.functions.FunctionGroup;

/**
 * Publishes six time-conversion definitions as one function group. There are four CTime overloads
 * (number, string, date-time, or hour, minute and second numbers), plus DateTimeToTime taking a
 * date-time and DTSToTimeField taking a string. Every entry is a TimeFunction, and the singleton
 * returns them by index.
 */
class TimeFunctions
implements FunctionGroup {
    private static TimeFunctions instance = new TimeFunctions();
    private static final FormulaFunctionArgumentDefinition[][] argumentGroups = new FormulaFunctionArgumentDefinition[][]{{CommonArguments.number}, {CommonArguments.string}, {CommonArguments.dateTime}, {CommonArguments.numberHour, CommonArguments.numberMin, CommonArguments.numberSec}};
    /**
     * The last two entries reuse argument groups 2 and 3's siblings: DateTimeToTime uses the
     * date-time group and DTSToTimeField the string group, giving indices 0 to 5.
     */
    private static FormulaFunctionDefinition[] definitions = new FormulaFunctionDefinition[]{new TimeFunction("CTime", "ctime", argumentGroups[0]), new TimeFunction("CTime", "ctime", argumentGroups[1]), new TimeFunction("CTime", "ctime", argumentGroups[2]), new TimeFunction("CTime", "ctime", argumentGroups[3]), new TimeFunction("DateTimeToTime", "datetimetotime", argumentGroups[2]), new TimeFunction("DTSToTimeField", "dtstotimefield", argumentGroups[1])};

    private TimeFunctions() {
    }

    public static TimeFunctions getInstance() {
        return instance;
    }

    /**
     * The index must lie in 0 to 5 or the array access throws.
     */
    public FormulaFunctionDefinition getFunction(int index) {
        return definitions[index];
    }

    public int getFunctionCount() {
        return definitions.length;
    }
}
