/*
 * Implements the DatePart formula function, which returns one component of a date-time as a
 * number: year, quarter, month, day of year, day, weekday, week of year, hour, minute or second. A
 * singleton factory exposes three overloads backed by DatePartFunction, with two, three or four
 * arguments. The optional arguments set the first day of the week and the rule for the first week
 * of the year. evaluate re-runs validate, turns a 0 in either option into a system setting, and
 * returns zero for a null interval or a missing date or time part. It then branches on the
 * interval code.
 */
package com.dranetor.reports.formulas.functions.dateandtime;

import com.dranetor.reports.common.DateTimeUtil;
import com.jalrolor.reports.common.asserts.CrystalAssert;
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

class DatePartFunctionFactory implements FormulaFunctionFactory
{
    /**
     * Shared factory instance; the private constructor makes getInstance the only way to reach it.
     */
    static private DatePartFunctionFactory instance = new DatePartFunctionFactory();
    private DatePartFunctionFactory()
    {
    }

    public static DatePartFunctionFactory getInstance()
    {
        return instance;
    }

    /**
     * Rows hold 2, 3 and 4 arguments; validate tells the overloads apart by comparing argument
     * counts with these row lengths.
     */
    private static
        final
        FormulaFunctionArgumentDefinition[][] argumentList = new FormulaFunctionArgumentDefinition[][] {
            {
                CommonArguments.intervalType,
                CommonArguments.inputDateTime },

            {
                CommonArguments.intervalType,
                CommonArguments.inputDateTime,
                CommonArguments.firstDayOfWeek },

            {
                CommonArguments.intervalType,
                CommonArguments.inputDateTime,
                CommonArguments.firstDayOfWeek,
                CommonArguments.firstWeekOfYear }
    };

    /**
     * One function definition per overload; the overloads differ only in the argument array passed
     * in.
     */
    private static class DatePartFunction extends FormulaFunctionBase
    {
        public DatePartFunction(FormulaFunctionArgumentDefinition[] allArguments)
        {
            super("DatePart", "datepart", allArguments);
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
         * Checks only non-null arguments; the interval must be a recognized date or time code, the
         * week start must be 0..7, and the first-week rule must be 0..3.
         */
        public FormulaValueType validate(FormulaValueReference[] valueRefs, FormulaEnvironment formulaEnv) throws FormulaFunctionCallException
        {
            // Validate the parameters.
            // Skip validation if the parameter passed in is NULL.
            if (valueRefs[0].getFormulaValue() != null)
            {
                String intervalType = ((StringValue) valueRefs[0].getFormulaValue()).getString();

                if (!DateTimeHelper.isDateInterval(intervalType)
                    && !DateTimeHelper.isTimeInterval(intervalType))
                {
                    throw new FormulaFunctionArgumentException("JRC00002278",
                        "", 
                        FormulaResources.getFactory(),
                        "ArgumentOutOfRange", 0);
                }
            }
            // Uses >= so that both the three- and four-argument overloads check the week-start
            // argument at index 2.
            if (valueRefs.length
                >= DatePartFunctionFactory.argumentList[1].length)
            {
                if (valueRefs[2].getFormulaValue() != null)
                {
                    int systemFirstDayOfWeek =
                        ((NumberValue) valueRefs[2].getFormulaValue()).getInt();
                    if (systemFirstDayOfWeek < 0 || systemFirstDayOfWeek > 7)
                    {
                        throw new FormulaFunctionArgumentException("JRC00002279",
                            "", 
                            FormulaResources.getFactory(),
                            "ArgumentOutOfRange", 2);
                    }
                }
            }
            // Only the four-argument overload has the first-week rule at index 3.
            if (valueRefs.length == DatePartFunctionFactory.argumentList[2].length)
            {
                if (valueRefs[3].getFormulaValue() != null)
                {
                    int systemFirstWeekOfYear =
                        ((NumberValue) valueRefs[3].getFormulaValue()).getInt();
                    if (systemFirstWeekOfYear < 0 || systemFirstWeekOfYear > 3)
                    {
                        throw new FormulaFunctionArgumentException("JRC00002280",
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

            /// Always return a number
            if (valueRefs[0].getFormulaValue() == null)
                return NumberValue.zero;
            String intervalType = ((StringValue)valueRefs[0].getFormulaValue()).getString();

            DateTimeValue dateTime =
                (DateTimeValue) valueRefs[1].getFormulaValue();

            int firstDayOfWeek = 1;
            // Defaults to 1 when the week-start argument is absent or null.
            if (valueRefs.length >= 3 && valueRefs[2].getFormulaValue() != null)
            {
                firstDayOfWeek =
                    ((NumberValue) valueRefs[2].getFormulaValue()).getInt();
                // 0 selects the system's first day of the week
                if (firstDayOfWeek == 0)
                {
                    firstDayOfWeek = DateTimeUtil.getSystemFirstDayOfWeek();
                }
            }

            // 1 = week containing Jan 1, 2 = first week with four days, 3 = first full week
            int firstWeekOfYear = 1;
            // Defaults to rule 1 when the first-week argument is absent or null.
            if (valueRefs.length == 4 && valueRefs[3].getFormulaValue() != null)
            {
                firstWeekOfYear =
                    ((NumberValue) valueRefs[3].getFormulaValue()).getInt();
                // 0 asks for the system rule, derived from the system's minimal number of days in
                // the first week: 7 gives rule 3, 4 to 6 give rule 2, and anything lower gives
                // rule 1.
                if (firstWeekOfYear == 0)
                {
                    int systemMinimalDaysInFirstWeekOfYear = DateTimeUtil.getSystemMinimalDaysInFirstWeekOfYear();
                    if (systemMinimalDaysInFirstWeekOfYear == 7)
                    {
                        firstWeekOfYear = 3;
                    }
                    // From 4 days on, use first-four-days
                    else if (systemMinimalDaysInFirstWeekOfYear >= 4)
                    {
                        firstWeekOfYear = 2;
                    }
                    else
                    {
                        firstWeekOfYear = 1;
                    }
                }
            }

            DateValue date = null;
            TimeValue time = null;

            if (dateTime != null)
            {
                date = dateTime.getDateValue();
                time = dateTime.getTimeValue();
            }

            // A missing date or time for an interval that needs it yields zero
            if ((date == null && DateTimeHelper.isDateInterval(intervalType))
                || (time == null && DateTimeHelper.isTimeInterval(intervalType)))
            {
                return NumberValue.zero;
            }

            // initialize result to an invalid result 
            // so we can assert 
            double result = -1;
            if (intervalType.compareToIgnoreCase("yyyy") == 0)
            {
                result = date.getYear();
            }
            else if (
                intervalType.compareToIgnoreCase("q") == 0)
            {
                // Integer division maps months to quarters; for example, month 8 gives 7 / 3 + 1 =
                // 3.
                result = (date.getMonth() - 1) / 3 + 1;
            }
            else if (intervalType.compareToIgnoreCase("m") == 0)
            {
                result = date.getMonth();
            }
            else if (
                intervalType.compareToIgnoreCase("y") == 0)
            {
                int year = date.getYear();
                // Day of year counts from 1: Jan 1 gives 1 and Feb 1 gives 32.
                result =
                    (date.getCRDate()
                        - (DateValue.fromYMD(year, 1, 1)).getCRDate()
                        + 1);
            }
            else if (
                intervalType.compareToIgnoreCase("d") == 0)
            {
                result = date.getDay();
            }
            else if (
                intervalType.compareToIgnoreCase("w") == 0)
            {
                // Shifting the date back by firstDayOfWeek days before taking DayOfWeek lets one
                // modulo give the position within the week; with a day number that advances by one
                // per day, the chosen start day maps to 1 and the day before it to 7.
                result =
                    (
                        (
                            DateTimeUtil.DayOfWeek(
                                date.addNumberToDate(-firstDayOfWeek))
                                + 7)
                                % 7)
                        + 1;
            }
            else if (
                intervalType.compareToIgnoreCase("ww") == 0)
            {
                // Computes the start of week 1 for the date's year; if the date falls before it
                // (result <= 0), the loop retries with the previous year, so early January days
                // can fall in the last week of the prior year. The loop stops once year reaches 0.
                int year = date.getYear();
                do
                {
                    DateValue startDate = DateValue.fromYMD(year, 1, 1);
                    int dayOfWeek = DateTimeUtil.DayOfWeek(startDate);
                    // Counts the days of Jan 1's week that fall in the new year, from 1 to 7; when
                    // Jan 1 is itself the week start, (6 + 0) % 7 + 1 = 7.
                    int newYearWeekday = (6 + firstDayOfWeek - dayOfWeek) % 7 + 1;
                    int firstWeekCutoverDay = -1;
                    switch (firstWeekOfYear)
                    {
                        // Rule 2: if at least 4 days of Jan 1's week lie in the new year, week 1
                        // starts at that week's start, which may be in December; otherwise it
                        // starts at the next week start, Jan 1 + newYearWeekday.
                        case 2 :
                            if (newYearWeekday >= 4)
                            {
                                firstWeekCutoverDay =
                                    startDate.getCRDate() + newYearWeekday - 7;
                            }
                            else
                            {
                                firstWeekCutoverDay =
                                    startDate.getCRDate()
                                        + (newYearWeekday % 7);
                            }
                            break;
                        // Rule 3: week 1 is the first full week, so it starts on Jan 1 when
                        // newYearWeekday is 7 (7 % 7 = 0), otherwise newYearWeekday days later.
                        case 3 :
                            firstWeekCutoverDay =
                                startDate.getCRDate() + (newYearWeekday % 7);
                            break;
                        // Rule 1: week 1 is the week containing Jan 1, so it starts newYearWeekday
                        // - 7 days from Jan 1.
                        case 1 :
                            firstWeekCutoverDay =
                                startDate.getCRDate() + newYearWeekday - 7;
                            break;
                        default :
                            CrystalAssert.ASSERT(false);
                            return NumberValue.zero;
                    }
                    // Integer division counts whole weeks from the cutover day, starting at 1; for
                    // a cutover on Jan 4, Jan 10 gives (7 + 6) / 7 = 1, Jan 11 gives 2, and Jan 1
                    // gives 4 / 7 = 0, which triggers the retry.
                    result =
                        (
                        7 + date.getCRDate() - firstWeekCutoverDay)
                            / 7;
                    year--;
                }
                while (year > 0 && result <= 0);
            }
            else if (
                intervalType.compareToIgnoreCase("h") == 0)
            {

                // Hour, minute and second come only from the time part, which was checked for null
                // above.
                result = time.getHours();
            }
            else if (
                intervalType.compareToIgnoreCase("n") == 0)
            {
                result = time.getMinutes();
            }
            else if (
                intervalType.compareToIgnoreCase("s") == 0)
            {
                result = time.getSeconds();
            }

            CrystalAssert.ASSERT(result >= 0);
            // The result is a double but is whole-numbered in every branch.
            return NumberValue.fromDouble(result );
        }

    }

    /// Create functions
    private static
        FormulaFunctionDefinition[] overloads =
            new FormulaFunctionDefinition[] {
                new DatePartFunction(argumentList[0]),
                new DatePartFunction(argumentList[1]),
                new DatePartFunction(argumentList[2])
    };

    /**
     * Indexes 0, 1 and 2 are the two-, three- and four-argument overloads; the index is not
     * range-checked.
     */
    public FormulaFunctionDefinition getFunctionInstance(int index)
    {
        return overloads[index];
    }

    /**
     * Always 3, matching the overloads array.
     */
    public int getNFunctionInstances()
    {
        return overloads.length;
    }
}
