/*
 * Exposes the date range functions as a directory named "Date Ranges" that holds one group; the
 * inherited getFunctions lists every function of that group.
 */
package com.dranetor.reports.formulas.builtins.daterange;

import com.dranetor.reports.formulas.functions.FormulaFunctionProvider;
import com.dranetor.reports.formulas.builtins.FunctionGroupDirectory;

/**
 * Directory for the date range functions.
 */
public class DateRangeDirectory extends FunctionGroupDirectory {
    private static DateRangeDirectory instance = new DateRangeDirectory();

    private static FormulaFunctionProvider[] groups = {DateRangeFunctions.getInstance()};

    private DateRangeDirectory() {}

    public static DateRangeDirectory getInstance() {
        return instance;
    }

    public String getIdentifier() {
        return "Date Ranges";
    }

    public FormulaFunctionProvider[] getGroups() {
        // Returns the shared static array itself, so a change made by any caller is seen by all
        // callers.
        return groups;
    }
}
