/*
 * Implements the DateDiff formula function, which counts how many units of a chosen interval
 * (years, quarters, months, days, weeks, hours, minutes, seconds) separate two date-time
 * arguments. A singleton factory exposes two overloads backed by DateDiffFunction: one with three
 * arguments, and one with a fourth argument that sets the first day of the week. evaluate first
 * re-runs validate, which rejects unknown interval codes and week starts outside 0..7. It then
 * splits each date-time into date and time parts, settles missing values, and picks a formula by
 * interval code. Null arguments are accepted: a null interval gives zero, and missing dates are
 * handled before any arithmetic.
 */
package com.dranetor.reports.formulas.functions.dateandtime;

import com.dranetor.reports.common.DateTimeUtil;
import com.dranetor.reports.common.value.DateTimeValue;
import com.dranetor.reports.common.value.DateValue;
import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.common.value.FormulaValueType;
import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.common.value.StringValue;
import com.dranetor.reports.common.value.TimeValue;
import com.dranetor.reports.formulas.FormulaEnvironment;
import com.dranetor.reports.formulas.FormulaFunctionArgumentDefinition;
import com.dranetor.reports.formulas.FormulaFunctionArgumentException;
import com.dranetor.reports.formulas.FormulaFunctionBase;
import com.dranetor.reports.formulas.FormulaFunctionCallException;
import com.dranetor.reports.formulas.FormulaFunctionDefinition;
import com.dranetor.reports.formulas.FormulaResources;
import com.dranetor.reports.formulas.FormulaValueReference;
import com.dranetor.reports.formulas.functions.CommonArguments;
import com.dranetor.reports.formulas.functions.FormulaFunctionFactory;

class DateDiffFunctionFactory implements FormulaFunctionFactory
{
    /**
     * Shared factory instance; the private constructor makes getInstance the only way to reach it.
     */
    static private DateDiffFunctionFactory instance = new DateDiffFunctionFactory();
    private DateDiffFunctionFactory()
    {
    }

    public static DateDiffFunctionFactory getInstance()
    {
        return instance;
    }

    /**
     * One function definition per overload; the overloads differ only in the argument array passed
     * in.
     */
    private static class DateDiffFunction extends FormulaFunctionBase
    {
        public DateDiffFunction(FormulaFunctionArgumentDefinition[] allArguments)
        {
            super("DateDiff", "datediff", allArguments);
        }

        /**
         * Returning true lets null arguments reach validate and evaluate, which check each one for
         * null themselves.
         */
        public boolean allowNullArguments()
        {
            return true;
        }

        /**
         * Checks only arguments that are non-null, so nulls pass through to evaluate; the interval
         * argument is cast to StringValue and the week-start argument to NumberValue.
         */
        public FormulaValueType validate(FormulaValueReference[] valueRefs, FormulaEnvironment formulaEnv) throws FormulaFunctionCallException
        {
            // Validate the parameters.
            // Skip validation if the parameter passed in is NULL.
            if (valueRefs[0].getFormulaValue() != null)
            {
                String intervalType = ((StringValue) valueRefs[0].getFormulaValue()).getString();

                // The interval code is accepted if DateTimeHelper recognizes it as either a date
                // interval or a time interval; anything else fails on argument 0.
                if (!DateTimeHelper.isDateInterval(intervalType)
                    && !DateTimeHelper.isTimeInterval(intervalType))
                {
                    throw new FormulaFunctionArgumentException("JRC00002276",
                        "", 
                        FormulaResources.getFactory(),
                        "ArgumentOutOfRange", 0);
                }
            }
            // Only the four-argument overload has a week-start argument, so the length is compared
            // with the second argument list.
            if (valueRefs.length == DateDiffFunctionFactory.argumentList[1].length)
            {
                // Skip validation if the parameter passed in is NULL.
                if (valueRefs[3].getFormulaValue() != null)
                {
                    int systemFirstDayOfWeek =
                        ((NumberValue) valueRefs[3].getFormulaValue()).getInt();
                    // The accepted range is 0..7, where evaluate turns 0 into the system's first
                    // day of the week.
                    if (systemFirstDayOfWeek < 0 || systemFirstDayOfWeek > 7)
                    {
                        throw new FormulaFunctionArgumentException("JRC00002277",
                            "", 
                            FormulaResources.getFactory(),
                            "ArgumentOutOfRange", 3);
                    }
                }
            }
            return FormulaValueType.number;
        }

        public FormulaValue evaluate(FormulaValueReference[] valueRefs, FormulaEnvironment formulaEnv) throws FormulaFunctionCallException
        {
            // Re-running validate makes evaluate throw on bad arguments even when the caller
            // skipped validation.
            validate(valueRefs, formulaEnv);

            // A null interval returns zero before any date argument is read.
            if (valueRefs[0].getFormulaValue() == null)
                return NumberValue.zero;
            String intervalType = ((StringValue) valueRefs[0].getFormulaValue()).getString();

            // A null date-time leaves both its date and time parts null below.
            DateTimeValue startDateTime =
                (DateTimeValue) valueRefs[1].getFormulaValue();
            DateTimeValue endDateTime =
                (DateTimeValue) valueRefs[2].getFormulaValue();

            DateValue startDate = null, endDate = null;
            TimeValue startTime = null, endTime = null;

            if (startDateTime != null)
            {
                startDate = startDateTime.getDateValue();
                startTime = startDateTime.getTimeValue();
            }
            if (endDateTime != null)
            {
                endDate = endDateTime.getDateValue();
                endTime = endDateTime.getTimeValue();
            }

            // Defaults to 1 when the week-start argument is absent or null.
            int firstDayOfWeek = 1;
            if (valueRefs.length == 4 && valueRefs[3].getFormulaValue() != null)
            {
                firstDayOfWeek =
                    ((NumberValue) valueRefs[3].getFormulaValue()).getInt();
                // 0 selects the system's first day of the week
                if (firstDayOfWeek == 0)
                {
                    firstDayOfWeek = DateTimeUtil.getSystemFirstDayOfWeek();
                }
            }

            // If a date is missing, date intervals return zero, and time intervals
            // return zero when only one of the two dates is missing.
            if (startDate == null || endDate == null)
            {
                if (DateTimeHelper.isDateInterval(intervalType))
                {
                    return NumberValue.zero;
                }
                else if (DateTimeHelper.isTimeInterval(intervalType))
                {
                    // When both dates are missing and the interval is a time interval, execution
                    // falls through so that time-only values can still be compared.
                    if (startDate != null || endDate != null)
                    {
                        return NumberValue.zero;
                    }
                }
            }

            long numberDiffs = 0;

            // If both start & end date are null then we always assume the date
            // to be CR date 0
            if (startDate == null && endDate == null)
            {
                // Giving both sides the same day makes the day term zero in every formula, so time
                // intervals reduce to the time-of-day difference: for "h" the result is 24 * 0 +
                // (endHours - startHours).
                startDate = DateValue.fromCRDate(0);
                endDate = startDate;
            }

            // Only the year numbers are compared, so Dec 31 of one year to Jan 1 of the next gives
            // 1.
            if (intervalType.compareToIgnoreCase("yyyy") == 0)
            {
                long startYear = startDate.getYear();
                numberDiffs = (endDate.getYear() - startYear);
            }
            else if (
                intervalType.compareToIgnoreCase("q") == 0)
            {
                long startYear = startDate.getYear();
                long endYear = endDate.getYear();
			    long startPeriod = startDate.getMonth();
                long endPeriod = endDate.getMonth();
                // Months are mapped to quarter indexes 0..3 with integer division; for example,
                // November of one year (index 10 / 3 = 3) to February of the next (index 1 / 3 =
                // 0) gives 4 * 1 + 0 - 3 = 1.
                numberDiffs = 4 * (endYear - startYear) + ((endPeriod - 1) / 3) - ((startPeriod - 1) / 3);
            }
            else if (intervalType.compareToIgnoreCase("m") == 0)
            {
                long startYear = startDate.getYear();
                long endYear = endDate.getYear();
                long startPeriod = startDate.getMonth();
                // Day of month is ignored, so Jan 31 to Feb 1 of the same year gives 1.
                numberDiffs = 12 * (endYear - startYear) + (endDate.getMonth() - startPeriod);
            }
            else if (
                intervalType.compareToIgnoreCase("y") == 0
                    || intervalType.compareToIgnoreCase("d") == 0)
            {
                // Both "y" and "d" give the plain difference in day numbers.
                numberDiffs = endDate.getCRDate() - startDate.getCRDate();
            }
            else if (
                intervalType.compareToIgnoreCase("w") == 0)
            {
                // Counts whole 7-day spans; Java division truncates toward zero, so 10 days gives
                // 1 and -10 days gives -1.
                numberDiffs = (endDate.getCRDate() - startDate.getCRDate()) / 7;
            }
            else if (
                intervalType.compareToIgnoreCase("ww") == 0)

            {
                // Moves each date back by the number of days since the chosen week start; the +7
                // keeps the left operand of % from going negative. For example, with DayOfWeek 4
                // and firstDayOfWeek 1, the date moves back 3 days.
                int startSunday =
                    startDate.getCRDate()
                        - (
                            (
                                DateTimeUtil.DayOfWeek(startDate)
                                    - firstDayOfWeek
                                    + 7)
                                % 7);
                int endSunday =
                    endDate.getCRDate()
                        - (
                            (DateTimeUtil.DayOfWeek(endDate)
                                - firstDayOfWeek
                                + 7)
                                % 7);

                // Both values fall on a week-start day, so the difference is an exact multiple of
                // 7, and the result counts the week starts crossed.
                numberDiffs = (endSunday - startSunday) / 7;
            }
            else if (
                intervalType.compareToIgnoreCase("h") == 0)
            {
                // With both times present, the day difference is scaled to hours and the hour
                // difference is added; for hour counts 23 and 1 one day apart this gives 24 - 22 =
                // 2.
                if (startTime != null && endTime != null)
                {
                    int startHours = DateTimeUtil.TimeToHours(startTime);
                    int endHours = DateTimeUtil.TimeToHours(endTime);

                    numberDiffs =
                        24
                            * (endDate.getCRDate() - startDate.getCRDate())
                            + (endHours - startHours);
                }
                else if (startTime == null && endTime == null)
                {
                    // With neither time present, only whole days count.
                    numberDiffs =
                        24
                            * (endDate.getCRDate() - startDate.getCRDate());
                }
                else
                {
                    // A time on just one side gives zero.
                    numberDiffs = 0;
                }

            }
            else if (
                intervalType.compareToIgnoreCase("n") == 0)
            {
                // Being long, this constant makes the products below use long arithmetic.
                long MINUTES_PER_DAY = 24 * 60;
                if (startTime != null && endTime != null)
                {
                    int startMinutes = DateTimeUtil.TimeToMinutes(startTime);
                    int endMinutes = DateTimeUtil.TimeToMinutes(endTime);

                    numberDiffs =
                        MINUTES_PER_DAY
                            * (endDate.getCRDate() - startDate.getCRDate())
                            + (endMinutes - startMinutes);
                }
                else if (startTime == null && endTime == null)
                {
                    numberDiffs =
                        MINUTES_PER_DAY
                            * (endDate.getCRDate() - startDate.getCRDate());
                }
                else
                {
                    numberDiffs = 0;
                }

            }
            else if (
                intervalType.compareToIgnoreCase("s") == 0)
            {

                if (startTime != null && endTime != null)
                {
                    // The day difference is scaled by 86400, the number of seconds in a day, as a
                    // long, and the getCRTime difference is added directly.
                    numberDiffs =
                        86400L
                            * (endDate.getCRDate() - startDate.getCRDate())
                            + endTime.getCRTime()
                            - startTime.getCRTime();
                }
                else if (startTime == null && endTime == null)
                {
                    numberDiffs =
                        86400L
                            * (endDate.getCRDate() - startDate.getCRDate());
                }
                else
                {
                    numberDiffs = 0;
                }
            }

            // An interval code that passes validate but matches no branch leaves numberDiffs at 0.
            return NumberValue.fromLong(numberDiffs);
        }

    }

    /// Create argument definitions
    private static
        final
        FormulaFunctionArgumentDefinition[][] argumentList = new FormulaFunctionArgumentDefinition[][] {
            {
                CommonArguments.intervalType,
                CommonArguments.startDateTime,
                CommonArguments.endDateTime },

            {
                CommonArguments.intervalType,
                CommonArguments.startDateTime,
                CommonArguments.endDateTime,
                CommonArguments.firstDayOfWeek }


    };

    /// Create functions
    private static
        FormulaFunctionDefinition[] overloads =
            new FormulaFunctionDefinition[] {
                new DateDiffFunction(argumentList[0]),
                new DateDiffFunction(argumentList[1])
    };

    /**
     * Index 0 is the three-argument overload and index 1 the four-argument one; the index is not
     * range-checked.
     */
    public FormulaFunctionDefinition getFunctionInstance(int index)
    {
        return overloads[index];

    }
    /**
     * Always 2, matching the overloads array.
     */
    public int getNFunctionInstances()
    {
        return overloads.length;
    }

}
