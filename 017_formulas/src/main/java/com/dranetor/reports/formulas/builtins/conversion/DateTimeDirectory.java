/*
 * Registers the crystal-syntax DateTime function as six DateTimeFunction overloads, one per
 * argument set, collected once in a static list that callers read by index. The set lengths line
 * up with DateTimeFunction's branches: the three- and six-argument sets take its year/month/day
 * path, while the one- and two-argument sets pass a number, a string, a date, or a date plus a
 * time.
 */
package com.dranetor.reports.formulas.builtins.conversion;

import com.dranetor.reports.formulas.FormulaFunctionArgumentDefinition;
import com.dranetor.reports.formulas.FormulaFunctionDefinition;
import com.dranetor.reports.formulas.FormulaInfo;
import com.dranetor.reports.formulas.builtins.FormulaFunctionArguments;
import com.dranetor.reports.formulas.functions.FormulaFunctionProvider;

import java.util.ArrayList;

/**
 * Directory for DateTime function.
 */
public class DateTimeDirectory implements FormulaFunctionProvider {

    /**
     * Filled only by the static block below; entries are cast back to DateTimeFunction when read.
     */
    private static ArrayList functions = new ArrayList();
    private static DateTimeDirectory instance = new DateTimeDirectory();

    // Valid DateTime functions and their associated argument set permutations.
    private static final FormulaFunctionArgumentDefinition[][] argumentSets = { {FormulaFunctionArguments.numberInputArgument},
        {FormulaFunctionArguments.strArgument}, {FormulaFunctionArguments.dateInputArgument},
        {FormulaFunctionArguments.dateInputArgument, FormulaFunctionArguments.timeInputArgument},
        {FormulaFunctionArguments.yearYYYYArgument, FormulaFunctionArguments.monthMMArgument,
            FormulaFunctionArguments.dayDDArgument},
        {FormulaFunctionArguments.yearYYYYArgument, FormulaFunctionArguments.monthMMArgument,
            FormulaFunctionArguments.dayDDArgument, FormulaFunctionArguments.hoursHHArgument,
            FormulaFunctionArguments.minutesMMArgument, FormulaFunctionArguments.secondsSSArgument} };

    static {
        // Must stay after argumentSets in the source, because static initializers run top to
        // bottom; the six rows yield list indexes 0 to 5.
        for (int idx = 0; idx < argumentSets.length; idx++)
            functions.add(new DateTimeFunction("DateTime", "datetime",
                    argumentSets[idx], FormulaInfo.Syntax.crystalSyntax));
    }

    private DateTimeDirectory() {}

    public static DateTimeDirectory getInstance() {
        return instance;
    }

    public FormulaFunctionDefinition getFunction(int index) {
        return (DateTimeFunction)functions.get(index);
    }

    public int getFunctionCount() {
        return functions.size();
    }
}
