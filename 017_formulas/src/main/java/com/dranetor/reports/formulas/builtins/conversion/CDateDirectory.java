/*
 * Supplies a fixed table of five date conversion definitions to the function tree: four CDate
 * overloads, taking a number, a string, a DateTime, or year, month and day, plus DateTimeToDate
 * over a DateTime. Callers read the table by index through getFunctionCount and getFunction, and
 * TypeConversionDirectory lists this provider among its groups.
 */
package com.dranetor.reports.formulas.builtins.conversion;

import com.dranetor.reports.formulas.FormulaFunctionArgumentDefinition;
import com.dranetor.reports.formulas.FormulaFunctionDefinition;
import com.dranetor.reports.formulas.builtins.FormulaFunctionArguments;
import com.dranetor.reports.formulas.functions.FormulaFunctionProvider;

/**
 * Function group for the CDate and DateTimeToDate functions.
 */
class CDateDirectory implements FormulaFunctionProvider {

    static private CDateDirectory instance = new CDateDirectory();

    /**
     * Rows are picked by index in the functions table below; row 2, the single DateTime argument,
     * is shared by the third CDate overload and by DateTimeToDate.
     */
    private static final FormulaFunctionArgumentDefinition[][] argumentSets = { {FormulaFunctionArguments.numberInputArgument},
        {FormulaFunctionArguments.strArgument}, {FormulaFunctionArguments.dateTimeInputArgument},
        {FormulaFunctionArguments.yearYYYYArgument, FormulaFunctionArguments.monthMMArgument,
            FormulaFunctionArguments.dayDDArgument} };

    private static FormulaFunctionDefinition[] functions = {
        new DateValueFunction("CDate", "cdate", argumentSets[0]), // CDate(number)
        new DateValueFunction("CDate", "cdate", argumentSets[1]), // CDate(string)
        new DateValueFunction("CDate", "cdate", argumentSets[2]), // CDate(DateTime)
        new DateValueFunction("CDate", "cdate", argumentSets[3]), // CDate(year, month, day)
        new DateValueFunction("DateTimeToDate", "datetimetodate", argumentSets[2]), // DateTimeToDate(DateTime)
    };

    private CDateDirectory() {
    }

    public static CDateDirectory getInstance() {
        return instance;
    }

    /**
     * n must lie in 0..4, matching the five table entries; any other value throws
     * ArrayIndexOutOfBoundsException.
     */
    public FormulaFunctionDefinition getFunction(int n) {
        return functions[n];
    }

    public int getFunctionCount() {
        return functions.length;
    }
}
