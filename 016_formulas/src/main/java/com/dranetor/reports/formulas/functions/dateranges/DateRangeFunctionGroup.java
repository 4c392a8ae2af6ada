/*
 * Defines 27 date-range functions that take no arguments and exposes them as one function group.
 * Each entry is a DateRangeFunction, and its identifier decides at evaluation which DateTimeUtil
 * routine turns the reference date into a RangeValue. The reference date is the formula context's
 * date-time when one is set, and DateValue.now() otherwise. Validation marks each formula as
 * depending on the print date-time. The group is a singleton built eagerly, and the order of its
 * array is the order that getFunction and getFunctionCount expose.
 */
package com.dranetor.reports.formulas.functions.dateranges;

import com.dranetor.reports.common.DateTimeUtil;
import com.dranetor.reports.common.value.DateTimeValue;
import com.dranetor.reports.common.value.DateValue;
import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.common.value.FormulaValueType;
import com.dranetor.reports.common.value.RangeValue;
import com.dranetor.reports.formulas.FormulaEnvironment;
import com.dranetor.reports.formulas.FormulaResources;
import com.dranetor.reports.formulas.FormulaFunctionArgumentDefinition;
import com.dranetor.reports.formulas.FormulaFunctionBase;
import com.dranetor.reports.formulas.FormulaFunctionCallException;
import com.dranetor.reports.formulas.FormulaFunctionDefinition;
import com.dranetor.reports.formulas.FormulaInfo;
import com.dranetor.reports.formulas.FormulaValueReference;
import com.dranetor.reports.formulas.functions.CommonArguments;
import com.dranetor.reports.formulas.functions.FunctionGroup;

class DateRangeFunctionGroup
    implements FunctionGroup
{

    /**
     * Private, so the static instance is the only object of this group.
     */
    private DateRangeFunctionGroup()
    {

    }

    /**
     * Returns the shared group, which DateRangeDirectory lists as its only group.
     */
    public static FunctionGroup getInstance()
    {
        return instance;
    }

    /**
     * The index runs from 0 to getFunctionCount() minus one, and any other value throws
     * ArrayIndexOutOfBoundsException from the array access. Index 0 is WeekToDateFromSun and index
     * 26 is LastYearYTD.
     */
    public FormulaFunctionDefinition getFunction(int index)
    {
        return functions[index];
    }

    public int getFunctionCount()
    {
        // Always 27, the length of the static functions array.
        return functions.length;
    }

    /**
     * This is created before functions is initialized, which does no harm: the constructor touches
     * no fields, and both accessors read the array only when they are called.
     */
    private static FunctionGroup instance = new DateRangeFunctionGroup();
    /**
     * These constants hold the same text as the literal identifiers used in functions and
     * evaluate.
     */
    private static final String weekToDateFromSunId = "weektodatefromsun";
    private static final String monthToDateId = "monthtodate";
    private static final String yearToDateId = "yeartodate";
    private static final String last7DaysId = "last7days";
    private static final String last4WeeksToSunId = "last4weekstosun";
    private static final String lastFullWeekId = "lastfullweek";
    private static final String lastFullMonthId = "lastfullmonth";
    private static final String allDatesToTodayId = "alldatestotoday";
    private static final String allDatesToYesterdayId = "alldatestoyesterday";
    private static final String allDatesFromTodayId = "alldatesfromtoday";
    private static final String allDatesFromTomorrowId = "alldatesfromtomorrow";
    private static final String aged0To30DaysId = "aged0to30days";
    private static final String aged31To60DaysId = "aged31to60days";
    private static final String aged61To90DaysId = "aged61to90days";
    private static final String over90DaysId = "over90days";
    private static final String next30DaysId = "next30days";
    private static final String next31To60DaysId = "next31to60days";
    private static final String next61To90DaysId = "next61to90days";
    private static final String next91To365DaysId = "next91to365days";
    private static final String calendar1stQtrId = "calendar1stqtr";
    private static final String calendar2ndQtrId = "calendar2ndqtr";
    private static final String calendar3rdQtrId = "calendar3rdqtr";
    private static final String calendar4thQtrId = "calendar4thqtr";
    private static final String calendar1stHalfId = "calendar1sthalf";
    private static final String calendar2ndHalfId = "calendar2ndhalf";
    private static final String lastYearMtdId = "lastyearmtd";
    private static final String lastYearYtdId = "lastyearytd";
    /**
     * Each entry pairs a display name with a lowercase identifier. The identifier text must match
     * one of the literals tested in evaluate; otherwise evaluation falls through to the assertion
     * branch and result stays null.
     */
    private static FormulaFunctionDefinition functions[] = {
        new DateRangeFunction("WeekToDateFromSun", "weektodatefromsun"), new DateRangeFunction("MonthToDate", "monthtodate"), new DateRangeFunction("YearToDate", "yeartodate"), new DateRangeFunction("Last7Days", "last7days"), new DateRangeFunction("Last4WeeksToSun", "last4weekstosun"), new DateRangeFunction("LastFullWeek", "lastfullweek"), new DateRangeFunction("LastFullMonth", "lastfullmonth"), new DateRangeFunction("AllDatesToToday", "alldatestotoday"), new DateRangeFunction("AllDatesToYesterday", "alldatestoyesterday"), new DateRangeFunction("AllDatesFromToday", "alldatesfromtoday"), 
        new DateRangeFunction("AllDatesFromTomorrow", "alldatesfromtomorrow"), new DateRangeFunction("Aged0To30Days", "aged0to30days"), new DateRangeFunction("Aged31To60Days", "aged31to60days"), new DateRangeFunction("Aged61To90Days", "aged61to90days"), new DateRangeFunction("Over90Days", "over90days"), new DateRangeFunction("Next30Days", "next30days"), new DateRangeFunction("Next31To60Days", "next31to60days"), new DateRangeFunction("Next61To90Days", "next61to90days"), new DateRangeFunction("Next91To365Days", "next91to365days"), new DateRangeFunction("Calendar1stQtr", "calendar1stqtr"), 
        new DateRangeFunction("Calendar2ndQtr", "calendar2ndqtr"), new DateRangeFunction("Calendar3rdQtr", "calendar3rdqtr"), new DateRangeFunction("Calendar4thQtr", "calendar4thqtr"), new DateRangeFunction("Calendar1stHalf", "calendar1sthalf"), new DateRangeFunction("Calendar2ndHalf", "calendar2ndhalf"), new DateRangeFunction("LastYearMTD", "lastyearmtd"), new DateRangeFunction("LastYearYTD", "lastyearytd")
    };

    // function definition for this group.
    private static class  DateRangeFunction extends FormulaFunctionBase
    {

        /**
         * Every function shares the same empty argument list, so no date-range function takes
         * arguments.
         */
        public DateRangeFunction(String name, String id)
        {
            super(name, id, arguments);
        }

        public FormulaValueType validate(FormulaValueReference[] args, FormulaEnvironment env)
            throws FormulaFunctionCallException
        {
            // Flags the formula as depending on the print date-time, because evaluate computes the
            // range from that date. The returned type is always a date range, whatever args holds.
            FormulaInfo formulaInfo = env.getFormulaInfo();
            formulaInfo.dependsOnPrintDateTime(true);
            return FormulaValueType.dateRange;
        }

        /**
         * Ignores args, since the argument list is empty. The result depends only on the
         * identifier and the reference date.
         */
        public FormulaValue evaluate(FormulaValueReference args[], FormulaEnvironment env)
            throws FormulaFunctionCallException
        {
            try
            {
                // The context's date-time supplies the reference day. When it is null,
                // DateValue.now() is used instead, so the same formula can give different ranges
                // on different days.
                DateTimeValue dateTimeValue = env.getFormulaContext().getDateTime();
                // For example, when the context carries a date-time, MonthToDate is computed from
                // that date rather than from the current one.
                DateValue dateValue = dateTimeValue != null ? dateTimeValue.getDateValue() : DateValue.now();
                RangeValue result = null;

                // Picks the DateTimeUtil routine by identifier, and each branch passes the
                // reference date and gets back a RangeValue. An identifier not listed here leaves
                // result null and calls Assertions.check(false).
                if(getIdentifier() == "weektodatefromsun")
                    result = DateTimeUtil.WeekToDateFromSun(dateValue);
                else if(getIdentifier() == "monthtodate")
                    result = DateTimeUtil.MonthToDate(dateValue);
                else if(getIdentifier() == "yeartodate")
                    result = DateTimeUtil.YearToDate(dateValue);
                else if(getIdentifier() == "last7days")
                    result = DateTimeUtil.Last7Days(dateValue);
                else if(getIdentifier() == "last4weekstosun")
                    result = DateTimeUtil.Last4WeeksToSun(dateValue);
                else if(getIdentifier() == "lastfullweek")
                    result = DateTimeUtil.LastFullWeek(dateValue);
                else if(getIdentifier() == "lastfullmonth")
                    result = DateTimeUtil.LastFullMonth(dateValue);
                else if(getIdentifier() == "alldatestotoday")
                    result = DateTimeUtil.AllDatesToToday(dateValue);
                else if(getIdentifier() == "alldatestoyesterday")
                    result = DateTimeUtil.AllDatesToYesterday(dateValue);
                else if(getIdentifier() == "alldatesfromtoday")
                    result = DateTimeUtil.AllDatesFromToday(dateValue);
                else if(getIdentifier() == "alldatesfromtomorrow")
                    result = DateTimeUtil.AllDatesFromTomorrow(dateValue);
                else if(getIdentifier() == "aged0to30days")
                    result = DateTimeUtil.Aged0To30Days(dateValue);
                else if(getIdentifier() == "aged31to60days")
                    result = DateTimeUtil.Aged31To60Days(dateValue);
                else if(getIdentifier() == "aged61to90days")
                    result = DateTimeUtil.Aged61To90Days(dateValue);
                else if(getIdentifier() == "over90days")
                    result = DateTimeUtil.Over90Days(dateValue);
                else if(getIdentifier() == "next30days")
                    result = DateTimeUtil.Next30Days(dateValue);
                else if(getIdentifier() == "next31to60days")
                    result = DateTimeUtil.Next31To60Days(dateValue);
                else if(getIdentifier() == "next61to90days")
                    result = DateTimeUtil.Next61To90Days(dateValue);
                else if(getIdentifier() == "next91to365days")
                    result = DateTimeUtil.Next91To365Days(dateValue);
                else if(getIdentifier() == "calendar1stqtr")
                    result = DateTimeUtil.Calendar1stQtr(dateValue);
                else if(getIdentifier() == "calendar2ndqtr")
                    result = DateTimeUtil.Calendar2ndQtr(dateValue);
                else if(getIdentifier() == "calendar3rdqtr")
                    result = DateTimeUtil.Calendar3rdQtr(dateValue);
                else if(getIdentifier() == "calendar4thqtr")
                    result = DateTimeUtil.Calendar4thQtr(dateValue);
                else if(getIdentifier() == "calendar1sthalf")
                    result = DateTimeUtil.Calendar1stHalf(dateValue);
                else if(getIdentifier() == "calendar2ndhalf")
                    result = DateTimeUtil.Calendar2ndHalf(dateValue);
                else if(getIdentifier() == "lastyearmtd")
                    result = DateTimeUtil.LastYearMTD(dateValue);
                else if(getIdentifier() == "lastyearytd")
                    result = DateTimeUtil.LastYearYTD(dateValue);
                else
                    com.dranetor.reports.common.diagnostics.Assertions.check(false);
                return result;
            }
            catch (Exception e)
            {
                // Any exception raised while reading the context or computing the range is
                // rethrown as a FormulaFunctionCallException, with the InvalidDateRange resource
                // key and the original exception as cause. This includes a NullPointerException
                // from a missing context.
                throw new FormulaFunctionCallException(FormulaResources.getResources(),"InvalidDateRange", e);
            }
        }

        /**
         * Static, so it is set when DateRangeFunction is initialized, before any constructor
         * passes it to the superclass.
         */
        static private FormulaFunctionArgumentDefinition []arguments = CommonArguments.noArguments;

    }

}
