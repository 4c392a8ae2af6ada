/*
 * Defines 27 formula functions that take no arguments and each return a date range computed from
 * the report's print date, or from today when there is no print date. Each DateRangeFunction holds
 * a template name and one of the identifier constants. Its evaluate matches that identifier
 * against the constants to choose a DateTimeUtil range method and wraps any exception in a
 * FormulaFunctionCallException. Its validate records that the formula depends on the print
 * date/time and declares a dateRange result. The shared factory instance exposes the definitions
 * by index.
 */
package com.dranetor.reports.formulas.functions.daterange;

import com.dranetor.reports.common.DateTimeUtil;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.value.DateTimeValue;
import com.dranetor.reports.common.value.DateValue;
import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.common.value.FormulaValueType;
import com.dranetor.reports.common.value.RangeValue;
import com.dranetor.reports.formulas.FormulaEnvironment;
import com.dranetor.reports.formulas.FormulaFunctionArgumentDefinition;
import com.dranetor.reports.formulas.FormulaFunctionBase;
import com.dranetor.reports.formulas.FormulaFunctionCallException;
import com.dranetor.reports.formulas.FormulaFunctionDefinition;
import com.dranetor.reports.formulas.FormulaResources;
import com.dranetor.reports.formulas.FormulaValueReference;
import com.dranetor.reports.formulas.functions.CommonArguments;
import com.dranetor.reports.formulas.functions.FormulaFunctionFactory;

class DateRangeFunctionFactory implements FormulaFunctionFactory
{
    /**
     * The field is typed as the interface, so getInstance callers see only the
     * FormulaFunctionFactory methods.
     */
    private static FormulaFunctionFactory instance = new DateRangeFunctionFactory();

    /**
     * Each constant is passed to a DateRangeFunction and later compared by reference in evaluate,
     * so both uses must name the same constant.
     */
    static final private String weekToDateFromSunIdentifier = "weektodatefromsun";
    static final private String monthToDateIdentifier = "monthtodate";
    static final private String yearToDateIdentifier = "yeartodate";
    static final private String last7DaysIdentifier = "last7days";
    static final private String last4WeeksToSunIdentifier = "last4weekstosun";
    static final private String lastFullWeekIdentifier = "lastfullweek";
    static final private String lastFullMonthIdentifier = "lastfullmonth";
    static final private String allDatesToTodayIdentifier = "alldatestotoday";
    static final private String allDatesToYesterdayIdentifier = "alldatestoyesterday";
    static final private String allDatesFromTodayIdentifier = "alldatesfromtoday";
    static final private String allDatesFromTomorrowIdentifier = "alldatesfromtomorrow";
    static final private String aged0To30DaysIdentifier = "aged0to30days";
    static final private String aged31To60DaysIdenifier = "aged31to60days";
    static final private String aged61To90DaysIdentifier = "aged61to90days";
    static final private String over90DaysIdentifier = "over90days";
    static final private String next30DaysIdentifier = "next30days";
    static final private String next31To60DaysIdentifier = "next31to60days";
    static final private String next61To90DaysIdentifier = "next61to90days";
    static final private String next91To365DaysIdentifier = "next91to365days";
    static final private String calendar1stQtrIdentifier = "calendar1stqtr";
    static final private String calendar2ndQtrIdentifier = "calendar2ndqtr";
    static final private String calendar3rdQtrIdentifier = "calendar3rdqtr";
    static final private String calendar4thQtrIdentifier = "calendar4thqtr";
    static final private String calendar1stHalfIdentifier = "calendar1sthalf";
    static final private String calendar2ndHalfIdentifier = "calendar2ndhalf";
    static final private String lastYearMtdIdentifier = "lastyearmtd";
    static final private String lastYearYtdIdentifier = "lastyearytd";

    private DateRangeFunctionFactory()
    {
    }

    public static FormulaFunctionFactory getInstance()
    {
        return instance;
    }

    /**
     * Array order sets the function index. Adding a range needs an identifier constant, an entry
     * here and a matching branch in evaluate, otherwise evaluate falls through to the assertion.
     */
    static private FormulaFunctionDefinition[] functionDefinitions = {
                 new DateRangeFunction("WeekToDateFromSun", weekToDateFromSunIdentifier),
                 new DateRangeFunction("MonthToDate", monthToDateIdentifier),
                 new DateRangeFunction("YearToDate", yearToDateIdentifier),
                 new DateRangeFunction("Last7Days", last7DaysIdentifier),
                 new DateRangeFunction("Last4WeeksToSun", last4WeeksToSunIdentifier),
                 new DateRangeFunction("LastFullWeek", lastFullWeekIdentifier),
                 new DateRangeFunction("LastFullMonth", lastFullMonthIdentifier),
                 new DateRangeFunction("AllDatesToToday", allDatesToTodayIdentifier),
                 new DateRangeFunction("AllDatesToYesterday", allDatesToYesterdayIdentifier),
                 new DateRangeFunction("AllDatesFromToday", allDatesFromTodayIdentifier),
                 new DateRangeFunction("AllDatesFromTomorrow", allDatesFromTomorrowIdentifier),
                 new DateRangeFunction("Aged0To30Days", aged0To30DaysIdentifier),
                 new DateRangeFunction("Aged31To60Days", aged31To60DaysIdenifier),
                 new DateRangeFunction("Aged61To90Days", aged61To90DaysIdentifier),
                 new DateRangeFunction("Over90Days", over90DaysIdentifier),
                 new DateRangeFunction("Next30Days", next30DaysIdentifier),
                 new DateRangeFunction("Next31To60Days", next31To60DaysIdentifier),
                 new DateRangeFunction("Next61To90Days", next61To90DaysIdentifier),
                 new DateRangeFunction("Next91To365Days", next91To365DaysIdentifier),
                 new DateRangeFunction("Calendar1stQtr", calendar1stQtrIdentifier),
                 new DateRangeFunction("Calendar2ndQtr", calendar2ndQtrIdentifier),
                 new DateRangeFunction("Calendar3rdQtr", calendar3rdQtrIdentifier),
                 new DateRangeFunction("Calendar4thQtr", calendar4thQtrIdentifier),
                 new DateRangeFunction("Calendar1stHalf", calendar1stHalfIdentifier),
                 new DateRangeFunction("Calendar2ndHalf", calendar2ndHalfIdentifier),
                 new DateRangeFunction("LastYearMTD", lastYearMtdIdentifier),
                 new DateRangeFunction("LastYearYTD", lastYearYtdIdentifier)
            };

    @Override
    public FormulaFunctionDefinition getFunctionInstance(int i)
    {
        // i must lie in 0 to getNFunctionInstances() - 1, otherwise the array access throws
        // ArrayIndexOutOfBoundsException.
        return functionDefinitions[i];
    }

    @Override
    public int getNFunctionInstances()
    {
        return functionDefinitions.length;
    }

    private static class DateRangeFunction extends FormulaFunctionBase
    {
        /**
         * Every DateRangeFunction shares this empty signature, so evaluate never reads args.
         */
        static private FormulaFunctionArgumentDefinition[] arguments =
            CommonArguments.noArguments;

        /**
         * The identifier given here is what getIdentifier is compared against in evaluate, and the
         * template name is passed to the base class alongside it.
         */
        public DateRangeFunction(String sTemplateName, String identifier)
        {
            super(sTemplateName, identifier, arguments);
        }

        @Override
        public FormulaValue evaluate(FormulaValueReference[] args, FormulaEnvironment environment)
                throws FormulaFunctionCallException
        {
            // result stays null if no branch assigns it.
            RangeValue result = null;
            try
            {
                // Without a print date/time in the context, the current date is used.
                DateTimeValue dateTime = environment.getFormulaContext().getDateTime();
                // Only the date part of the print date-time is used, so the time of day does not
                // affect the range.
                DateValue valDate = (dateTime == null) ? DateValue.now() :
                                dateTime.getDateValue();

                // The checks use ==, which compares String references, and the chain stops at the
                // first match. Since all 27 constants are distinct, at most one branch runs.
                if (getIdentifier() == weekToDateFromSunIdentifier)
                    result = DateTimeUtil.WeekToDateFromSun(valDate);
                else if (getIdentifier() == monthToDateIdentifier)
                    result = DateTimeUtil.MonthToDate(valDate);
                else if (getIdentifier() == yearToDateIdentifier)
                    result = DateTimeUtil.YearToDate(valDate);
                else if (getIdentifier() == last7DaysIdentifier)
                    result = DateTimeUtil.Last7Days(valDate);
                else if (getIdentifier() == last4WeeksToSunIdentifier)
                    result = DateTimeUtil.Last4WeeksToSun(valDate);
                else if (getIdentifier() == lastFullWeekIdentifier)
                    result = DateTimeUtil.LastFullWeek(valDate);
                else if (getIdentifier() == lastFullMonthIdentifier)
                    result = DateTimeUtil.LastFullMonth(valDate);
                else if (getIdentifier() == allDatesToTodayIdentifier)
                    result = DateTimeUtil.AllDatesToToday(valDate);
                else if (getIdentifier() == allDatesToYesterdayIdentifier)
                    result = DateTimeUtil.AllDatesToYesterday(valDate);
                else if (getIdentifier() == allDatesFromTodayIdentifier)
                    result = DateTimeUtil.AllDatesFromToday(valDate);
                else if (getIdentifier() == allDatesFromTomorrowIdentifier)
                    result = DateTimeUtil.AllDatesFromTomorrow(valDate);
                else if (getIdentifier() == aged0To30DaysIdentifier)
                    result = DateTimeUtil.Aged0To30Days(valDate);
                else if (getIdentifier() == aged31To60DaysIdenifier)
                    result = DateTimeUtil.Aged31To60Days(valDate);
                else if (getIdentifier() == aged61To90DaysIdentifier)
                    result = DateTimeUtil.Aged61To90Days(valDate);
                else if (getIdentifier() == over90DaysIdentifier)
                    result = DateTimeUtil.Over90Days(valDate);
                else if (getIdentifier() == next30DaysIdentifier)
                    result = DateTimeUtil.Next30Days(valDate);
                else if (getIdentifier() == next31To60DaysIdentifier)
                    result = DateTimeUtil.Next31To60Days(valDate);
                else if (getIdentifier() == next61To90DaysIdentifier)
                    result = DateTimeUtil.Next61To90Days(valDate);
                else if (getIdentifier() == next91To365DaysIdentifier)
                    result = DateTimeUtil.Next91To365Days(valDate);
                else if (getIdentifier() == calendar1stQtrIdentifier)
                    result = DateTimeUtil.Calendar1stQtr(valDate);
                else if (getIdentifier() == calendar2ndQtrIdentifier)
                    result = DateTimeUtil.Calendar2ndQtr(valDate);
                else if (getIdentifier() == calendar3rdQtrIdentifier)
                    result = DateTimeUtil.Calendar3rdQtr(valDate);
                else if (getIdentifier() == calendar4thQtrIdentifier)
                    result = DateTimeUtil.Calendar4thQtr(valDate);
                else if (getIdentifier() == calendar1stHalfIdentifier)
                    result = DateTimeUtil.Calendar1stHalf(valDate);
                else if (getIdentifier() == calendar2ndHalfIdentifier)
                    result = DateTimeUtil.Calendar2ndHalf(valDate);
                else if (getIdentifier() == lastYearMtdIdentifier)
                    result = DateTimeUtil.LastYearMTD(valDate);
                else if (getIdentifier() == lastYearYtdIdentifier)
                    result = DateTimeUtil.LastYearYTD(valDate);
                else
                {
                    // An identifier with no branch reaches this assertion with result still null.
                    CrystalAssert.ASSERT(false);
                }
            }

            catch (Exception e)
            {
                // Any exception from reading the context or from a DateTimeUtil range method is
                // rethrown with the InvalidDateRange resource and the original exception attached
                // as the cause.
                throw new FormulaFunctionCallException("JRC00002305", "", FormulaResources.getResourcesFactory(),
                                                        "InvalidDateRange", e);
            }

            // null only on the unmatched-identifier path; every matching branch returns what its
            // DateTimeUtil method produced.
            return result;
        }

        @Override
        public FormulaValueType validate(FormulaValueReference[] args, FormulaEnvironment environment)
                throws FormulaFunctionCallException
        {
            // Every date range depends on the print date (or today), so this flag is set whenever
            // validate runs, and the formula info then records that dependency.
            environment.getFormulaInfo().dependsOnPrintDateTime(true);
            // Always dateRange, matching the RangeValue that evaluate returns.
            return FormulaValueType.dateRange;
        }
    }
}
