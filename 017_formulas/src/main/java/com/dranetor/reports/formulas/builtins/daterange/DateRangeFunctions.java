/*
 * Provides twenty-seven formula functions that take no arguments, each returning a date range
 * placed relative to the evaluation date. Each entry is a DateRangeFunction told apart from the
 * others only by its identifier. evaluate compares that identifier with the constants here and
 * passes the date to the matching DateTimeUtil method. validate marks the formula as depending on
 * the print date-time. The date comes from the formula context, or from the current date when the
 * context has none, and failures are rethrown as an InvalidDateRange call exception.
 */
package com.dranetor.reports.formulas.builtins.daterange;

import com.dranetor.reports.common.DateTimeUtil;
import com.dranetor.reports.common.diagnostics.Assertions;
import com.dranetor.reports.common.value.DateTimeValue;
import com.dranetor.reports.common.value.DateValue;
import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.common.value.FormulaValueType;
import com.dranetor.reports.common.value.RangeValue;
import com.dranetor.reports.formulas.BaseFormulaFunction;
import com.dranetor.reports.formulas.ErrorMessages;
import com.dranetor.reports.formulas.FormulaEnvironment;
import com.dranetor.reports.formulas.FormulaFunctionArgumentDefinition;
import com.dranetor.reports.formulas.FormulaFunctionCallException;
import com.dranetor.reports.formulas.FormulaFunctionDefinition;
import com.dranetor.reports.formulas.FormulaValueReference;
import com.dranetor.reports.formulas.builtins.FormulaFunctionArguments;
import com.dranetor.reports.formulas.functions.FormulaFunctionProvider;

/**
 * All these functions deal with the definition of date ranges and are all of the same basic form.
 */
class DateRangeFunctions implements FormulaFunctionProvider {

    /**
     * Created before the functions table; this order does no harm, since the constructor touches
     * no state and getFunction reads the static table.
     */
    private static FormulaFunctionProvider instance = new DateRangeFunctions();

    /**
     * Each identifier is given to one DateRangeFunction below and tested in the evaluate chain. A
     * new range needs a constant, a table entry and a branch; without the branch, its evaluation
     * hits the assertion.
     */
    private static final String weekToDateFromSun = "weektodatefromsun";
    private static final String monthToDate = "monthtodate";
    private static final String yearToDate = "yeartodate";
    private static final String last7Days = "last7days";
    private static final String last4WeeksToSun = "last4weekstosun";
    private static final String lastFullWeek = "lastfullweek";
    private static final String lastFullMonth = "lastfullmonth";
    private static final String allDatesToToday = "alldatestotoday";
    private static final String allDatesToYesterday = "alldatestoyesterday";
    private static final String allDatesFromToday = "alldatesfromtoday";
    private static final String allDatesFromTomorrow = "alldatesfromtomorrow";
    /**
     * The aged, over and next ranges are all measured from the same resolved date in evaluate;
     * DateTimeUtil computes the actual bounds.
     */
    private static final String aged0To30Days = "aged0to30days";
    private static final String aged31To60Days = "aged31to60days";
    private static final String aged61To90Days = "aged61to90days";
    private static final String over90Days = "over90days";
    private static final String next30Days = "next30days";
    private static final String next31To60Days = "next31to60days";
    private static final String next61To90Days = "next61to90days";
    private static final String next91To365Days = "next91to365days";
    private static final String calendar1stQtr = "calendar1stqtr";
    private static final String calendar2ndQtr = "calendar2ndqtr";
    private static final String calendar3rdQtr = "calendar3rdqtr";
    private static final String calendar4thQtr = "calendar4thqtr";
    private static final String calendar1stHalf = "calendar1sthalf";
    private static final String calendar2ndHalf = "calendar2ndhalf";
    /**
     * Display names in the table are mixed case, such as LastYearMTD, while identifiers are all
     * lower case, such as lastyearmtd; evaluate matches only the identifier.
     */
    private static final String lastYearMtd = "lastyearmtd";
    private static final String lastYearYtd = "lastyearytd";

    /**
     * Table order sets getFunction's numbering, from 0 for WeekToDateFromSun to 26 for
     * LastYearYTD; each display name is paired with the identifier constant for the same range.
     */
    private static FormulaFunctionDefinition[] functions = {
        new DateRangeFunction("WeekToDateFromSun", DateRangeFunctions.weekToDateFromSun),
        new DateRangeFunction("MonthToDate", DateRangeFunctions.monthToDate),
        new DateRangeFunction("YearToDate", DateRangeFunctions.yearToDate),
        new DateRangeFunction("Last7Days", DateRangeFunctions.last7Days),
        new DateRangeFunction("Last4WeeksToSun", DateRangeFunctions.last4WeeksToSun),
        new DateRangeFunction("LastFullWeek", DateRangeFunctions.lastFullWeek),
        new DateRangeFunction("LastFullMonth", DateRangeFunctions.lastFullMonth),
        new DateRangeFunction("AllDatesToToday", DateRangeFunctions.allDatesToToday),
        new DateRangeFunction("AllDatesToYesterday", DateRangeFunctions.allDatesToYesterday),
        new DateRangeFunction("AllDatesFromToday", DateRangeFunctions.allDatesFromToday),
        new DateRangeFunction("AllDatesFromTomorrow", DateRangeFunctions.allDatesFromTomorrow),
        new DateRangeFunction("Aged0To30Days", DateRangeFunctions.aged0To30Days),
        new DateRangeFunction("Aged31To60Days", DateRangeFunctions.aged31To60Days),
        new DateRangeFunction("Aged61To90Days", DateRangeFunctions.aged61To90Days),
        new DateRangeFunction("Over90Days", DateRangeFunctions.over90Days),
        new DateRangeFunction("Next30Days", DateRangeFunctions.next30Days),
        new DateRangeFunction("Next31To60Days", DateRangeFunctions.next31To60Days),
        new DateRangeFunction("Next61To90Days", DateRangeFunctions.next61To90Days),
        new DateRangeFunction("Next91To365Days", DateRangeFunctions.next91To365Days),
        new DateRangeFunction("Calendar1stQtr", DateRangeFunctions.calendar1stQtr),
        new DateRangeFunction("Calendar2ndQtr", DateRangeFunctions.calendar2ndQtr),
        new DateRangeFunction("Calendar3rdQtr", DateRangeFunctions.calendar3rdQtr),
        new DateRangeFunction("Calendar4thQtr", DateRangeFunctions.calendar4thQtr),
        new DateRangeFunction("Calendar1stHalf", DateRangeFunctions.calendar1stHalf),
        new DateRangeFunction("Calendar2ndHalf", DateRangeFunctions.calendar2ndHalf),
        new DateRangeFunction("LastYearMTD", DateRangeFunctions.lastYearMtd),
        new DateRangeFunction("LastYearYTD", DateRangeFunctions.lastYearYtd)
    };

    /**
     * Singleton.
     */
    private DateRangeFunctions() {};


    /**
     * Returns the singleton DateRangeFunctions object.
     */
    public static FormulaFunctionProvider getInstance() {
        return instance;
    }


    /**
     * index must be in 0..26; other values throw ArrayIndexOutOfBoundsException.
     */
    public FormulaFunctionDefinition getFunction(int index) {
        return functions[index];
    }


    /**
     * 27, the length of the table.
     */
    public int getFunctionCount() {
        return functions.length;
    }

    /**
     * All of the date range functions do the same thing: they take no arguments and return a DateRange starting and ending at
     * various pre-ordained points.
     */
    private static class DateRangeFunction extends BaseFormulaFunction {

        /**
         * One empty argument list shared by all the range functions, since none of them takes
         * arguments.
         */
        private static FormulaFunctionArgumentDefinition[] ARGUMENTS = FormulaFunctionArguments.noArguments;

        /**
         * The identifier chosen here is the only thing evaluate uses to pick the range.
         */
        public DateRangeFunction(String name, String identifier) {
            super(name, identifier, ARGUMENTS);
        }

        /**
         * Marks the formula as depending on the current date and returns a DateRange type
         */
        public FormulaValueType validate(FormulaValueReference[] argumentReferences, FormulaEnvironment environment)
            throws FormulaFunctionCallException {
            // If we're used in a time-dependent formula, we need to know that.
            environment.getFormulaInfo().dependsOnPrintDateTime(true);
            return FormulaValueType.dateRange;
        }

        /**
         * Computes a RangeValue from the date alone; argumentReferences is never read, since these
         * functions take no arguments.
         */
        public FormulaValue evaluate(FormulaValueReference[] argumentReferences, FormulaEnvironment environment)
            throws FormulaFunctionCallException {
            // Stays null only if no branch matches.
            RangeValue retVal = null;
            try {
                // Ranges follow the context's date-time rather than the system clock whenever the
                // context supplies one.
                DateTimeValue now = environment.getFormulaContext().getDateTime();
                // Fall back to the current date when the context supplies none
                DateValue nowDate = (now == null) ? DateValue.now() : now.getDateValue();
                // Each branch compares the identifier with one constant, and only nowDate is
                // passed on, so the time of day never affects the range. For example, the function
                // built with monthToDate reaches the second branch and returns
                // DateTimeUtil.MonthToDate(nowDate).
                if (this.getIdentifier() == weekToDateFromSun) {
                    retVal = DateTimeUtil.WeekToDateFromSun(nowDate);
                } else if (this.getIdentifier() == monthToDate) {
                    retVal = DateTimeUtil.MonthToDate(nowDate);
                } else if (this.getIdentifier() == yearToDate) {
                    retVal = DateTimeUtil.YearToDate(nowDate);
                } else if (this.getIdentifier() == last7Days) {
                    retVal = DateTimeUtil.Last7Days(nowDate);
                } else if (this.getIdentifier() == last4WeeksToSun) {
                    retVal = DateTimeUtil.Last4WeeksToSun(nowDate);
                } else if (this.getIdentifier() == lastFullWeek) {
                    retVal = DateTimeUtil.LastFullWeek(nowDate);
                } else if (this.getIdentifier() == lastFullMonth) {
                    retVal = DateTimeUtil.LastFullMonth(nowDate);
                } else if (this.getIdentifier() == allDatesToToday) {
                    retVal = DateTimeUtil.AllDatesToToday(nowDate);
                } else if (this.getIdentifier() == allDatesToYesterday) {
                    retVal = DateTimeUtil.AllDatesToYesterday(nowDate);
                } else if (this.getIdentifier() == allDatesFromToday) {
                    retVal = DateTimeUtil.AllDatesFromToday(nowDate);
                } else if (this.getIdentifier() == allDatesFromTomorrow) {
                    retVal = DateTimeUtil.AllDatesFromTomorrow(nowDate);
                } else if (this.getIdentifier() == aged0To30Days) {
                    retVal = DateTimeUtil.Aged0To30Days(nowDate);
                } else if (this.getIdentifier() == aged31To60Days) {
                    retVal = DateTimeUtil.Aged31To60Days(nowDate);
                } else if (this.getIdentifier() == aged61To90Days) {
                    retVal = DateTimeUtil.Aged61To90Days(nowDate);
                } else if (this.getIdentifier() == over90Days) {
                    retVal = DateTimeUtil.Over90Days(nowDate);
                } else if (this.getIdentifier() == next30Days) {
                    retVal = DateTimeUtil.Next30Days(nowDate);
                } else if (this.getIdentifier() == next31To60Days) {
                    retVal = DateTimeUtil.Next31To60Days(nowDate);
                } else if (this.getIdentifier() == next61To90Days) {
                    retVal = DateTimeUtil.Next61To90Days(nowDate);
                } else if (this.getIdentifier() == next91To365Days) {
                    retVal = DateTimeUtil.Next91To365Days(nowDate);
                } else if (this.getIdentifier() == calendar1stQtr) {
                    retVal = DateTimeUtil.Calendar1stQtr(nowDate);
                } else if (this.getIdentifier() == calendar2ndQtr) {
                    retVal = DateTimeUtil.Calendar2ndQtr(nowDate);
                } else if (this.getIdentifier() == calendar3rdQtr) {
                    retVal = DateTimeUtil.Calendar3rdQtr(nowDate);
                } else if (this.getIdentifier() == calendar4thQtr) {
                    retVal = DateTimeUtil.Calendar4thQtr(nowDate);
                } else if (this.getIdentifier() == calendar1stHalf) {
                    retVal = DateTimeUtil.Calendar1stHalf(nowDate);
                } else if (this.getIdentifier() == calendar2ndHalf) {
                    retVal = DateTimeUtil.Calendar2ndHalf(nowDate);
                } else if (this.getIdentifier() == lastYearMtd) {
                    retVal = DateTimeUtil.LastYearMTD(nowDate);
                } else if (this.getIdentifier() == lastYearYtd) {
                    retVal = DateTimeUtil.LastYearYTD(nowDate);
                } else {
                    // An identifier with no matching branch trips the assertion check and leaves
                    // retVal null.
                    Assertions.check(false);
                }
            } catch (Exception caught) {
                // Any exception from reading the date or from DateTimeUtil is wrapped, with its
                // cause kept, as an InvalidDateRange error.
                throw new FormulaFunctionCallException(ErrorMessages.getResources(), "InvalidDateRange", caught);
            }
            return retVal;
        }

    }
}
