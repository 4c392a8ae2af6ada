/*
 * Exposes the date and time formula function providers as one directory identified as "Date and
 * Time". The static initializer builds the single instance and an array of each provider's own
 * singleton, and getGroups hands that array out in the listed order.
 */
package com.dranetor.reports.formulas.datetime;

import com.dranetor.reports.formulas.functions.FormulaFunctionProvider;
import com.dranetor.reports.formulas.builtins.FunctionGroupDirectory;
import com.dranetor.reports.formulas.builtins.conversion.DateDirectory;
import com.dranetor.reports.formulas.builtins.conversion.DateTimeDirectory;
import com.dranetor.reports.formulas.builtins.conversion.DateTimeFunctions;
import com.dranetor.reports.formulas.builtins.conversion.DateValueFunctions;
import com.dranetor.reports.formulas.builtins.conversion.TimeFunctions;
import com.dranetor.reports.formulas.builtins.conversion.TimeValueFunctions;

public class DateTimeLibrary extends FunctionGroupDirectory
{
    private static DateTimeLibrary INSTANCE;
    private static FormulaFunctionProvider[] FUNCTIONS;
    
    private DateTimeLibrary() {
    }
    
    public static DateTimeLibrary getInstance() {
        return DateTimeLibrary.INSTANCE;
    }
    
    public String getIdentifier() {
        return "Date and Time";
    }
    
    /**
     * Returns the same array on every call, not a copy, so a write into it is seen by every
     * caller.
     */
    public FormulaFunctionProvider[] getGroups() {
        return DateTimeLibrary.FUNCTIONS;
    }
    
    static {
        // Both fields are set when this class is first initialized. Each getInstance call below
        // runs that provider's class initialization if it has not run yet.
        DateTimeLibrary.INSTANCE = new DateTimeLibrary();
        DateTimeLibrary.FUNCTIONS = new FormulaFunctionProvider[] { CurrentDateFunctions.getInstance(), CurrentTimeFunctions.getInstance(), NowFunctions.getInstance(), CurrentDateTimeFunctions.getInstance(), DateDirectory.getInstance(), TimeFunctions.getInstance(), DateTimeDirectory.getInstance(), DateValueFunctions.getInstance(), TimeValueFunctions.getInstance(), DateTimeFunctions.getInstance(), DateSerialFunctions.getInstance(), TimeSerialFunctions.getInstance(), IsDateFunctions.getInstance(), DateComponentFunctions.getInstance(), DayOfWeekFunctions.getInstance(), TimePartFunctions.getInstance(), MonthNameFunctions.getInstance(), WeekdayNameFunctions.getInstance(), TimerFunctions.getInstance(), DateAddFunctions.getInstance(), DateDiffFunctions.getInstance(), DatePartFunctions.getInstance(), FirstDayConstants.getInstance(), DateTo2000Functions.getInstance(), DtsConversionFunctions.getInstance(), DateTimeToSecondsFunctions.getInstance() };
    }
}
