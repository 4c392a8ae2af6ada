/*
 * Groups the date and time formula functions under the identifier "Date and Time" by listing their
 * factories in one static array. Lookup goes through the inherited FunctionDirectoryWithFactories
 * logic, which reads that array via getFactories. The list mixes factories from this package with
 * the date, time and date-time constructor and conversion factories from the typeconversion
 * package, so those functions are listed in this category too.
 */
package com.jalrolor.reports.formulas.functions.dateandtime;

import com.jalrolor.reports.formulas.functions.FormulaFunctionFactory;
import com.jalrolor.reports.formulas.functions.FunctionDirectoryWithFactories;
import com.jalrolor.reports.formulas.functions.typeconversion.DateFunctionFactory;
import com.jalrolor.reports.formulas.functions.typeconversion.DateTimeFunctionFactory;
import com.jalrolor.reports.formulas.functions.typeconversion.DateTimeValueFunctionFactory;
import com.jalrolor.reports.formulas.functions.typeconversion.DateValueFunctionFactory;
import com.jalrolor.reports.formulas.functions.typeconversion.TimeFunctionFactory;
import com.jalrolor.reports.formulas.functions.typeconversion.TimeValueFunctionFactory;

public class DateAndTimeFunctionDirectory extends FunctionDirectoryWithFactories
{
    private DateAndTimeFunctionDirectory()
    {
    }

    /**
     * Eager singleton; the empty private constructor stops other instances from being made.
     */
    private static DateAndTimeFunctionDirectory instance = new DateAndTimeFunctionDirectory();

    public static DateAndTimeFunctionDirectory getInstance()
    {
        return instance;
    }

    public String getIdentifier()
    {
        // Fixed category name under which these functions are grouped.
        return "Date and Time";
    }

    public FormulaFunctionFactory[] getFactories()
    {
        // Returns the shared static array itself rather than a copy, so a caller that writes into
        // it changes the list for every user of the directory.
        return factories;
    }

    /**
     * Each entry is a singleton obtained from its own factory's getInstance; adding a date or time
     * function to this category means adding its factory here.
     */
    private static FormulaFunctionFactory[] factories = {
        CurrentDateFunctionFactory.getInstance(),
        DateSerialFactory.getInstance(),
        NowFunctionFactory.getInstance(),
        CurrentDateTimeFunctionFactory.getInstance(),
        DateFunctionFactory.getInstance(),
        TimeFunctionFactory.getInstance(),
        DateTimeFunctionFactory.getInstance(),
        DateValueFunctionFactory.getInstance(),
        TimeValueFunctionFactory.getInstance(),
        DateTimeValueFunctionFactory.getInstance(),
        CalendarConstantsFactory.getInstance(),
        CurrentTimeFactory.getInstance(),
        DateAddFunctionFactory.getInstance(),
        DateComponentFunctionFactory.getInstance(),
        DayOfWeekFunctionFactory.getInstance(),
        DateDiffFactory.getInstance(),
        DatePartFunctionFactory.getInstance(),
        DateTimeToSecondsFactory.getInstance(),
        DateTo2000Factory.getInstance(),
        DtsConversionFunctionFactory.getInstance(),
        IsDateFunctionFactory.getInstance(),
        MonthNameFactory.getInstance(),
        ShiftDateTimeFactory.getInstance(),
        TimePartFactory.getInstance(),
        TimeSerialFactory.getInstance(),
        TimerFactory.getInstance(),
        WeekdayNameFunctionFactory.getInstance(),
    };
}
