/*
 * Computes the DateDiff formula function, which counts how many interval boundaries lie between
 * two date-times and returns that count as a number. The factory holds two definitions that differ
 * only in an optional fourth argument, the first day of the week, and the caller picks one by
 * index. Because null arguments are allowed, validate accepts nulls and checks only the values
 * that are present, while evaluate calls validate again and then turns missing values into zero or
 * into a shared dummy date before branching on the interval code.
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

class DateDiffFactory implements FormulaFunctionFactory {

    /**
     * Singleton instance.
     */
    private static DateDiffFactory INSTANCE = new DateDiffFactory();

    /**
     * Singleton. No constructor.
     */
    private DateDiffFactory() {
    }

    /**
     * @return FormulaFunctionFactory instance
     */
    public static DateDiffFactory getInstance() {
        return DateDiffFactory.INSTANCE;
    }

    /**
     * The arguments for the datediff function.
     */
    private static final FormulaFunctionArgumentDefinition[][] argumentDefinitions =
      {
        {
          CommonArguments.intervalType,
          CommonArguments.startDateTime,
          CommonArguments.endDateTime,
        },
        {
          CommonArguments.intervalType,
          CommonArguments.startDateTime,
          CommonArguments.endDateTime,
          CommonArguments.firstDayOfWeek,
        }
    };

    /**
     * Evaluatable instances of DateDiff.
     */
    private static FormulaFunctionDefinition[] dateDiffFunctions  = {
            new DateDiffFunction(argumentDefinitions[0]),
            new DateDiffFunction(argumentDefinitions[1])
    };

    /**
     * Return a function from an index.
     *
     * @param index index into the function list.
     * @return FormulaFunctionDefinition
     */
    public FormulaFunctionDefinition getFunctionInstance(int index) {
        // Index 0 is the three-argument form and index 1 the four-argument form; any other index
        // throws ArrayIndexOutOfBoundsException from the array access.
        return dateDiffFunctions[index];
    }

    /**
     * @return int number of functions available.
     */
    public int getNFunctionInstances() {
        return dateDiffFunctions.length;
    }

    /**
     * DateDiffFunction Evaluatable.
     */
    private static class DateDiffFunction extends FormulaFunctionBase {
        /**
         * Create a DateDiffFunction function.
         *
         * @param arguments the arguments.
         */
        public DateDiffFunction(FormulaFunctionArgumentDefinition[] arguments) {
            // Both instances share the name and identifier, so the formula engine can tell them
            // apart only by their argument lists.
            super("DateDiff", "datediff", arguments);
        }
        /**
         * do these functions allow null arguments?.
         */
        public boolean allowNullArguments() {
            // Returning true means null values reach validate and evaluate, which is why every
            // argument read in them is null-checked first.
            return true;
        }

        /**
         * Validate the parameters to the function. See {@link
         * FormulaFunctionBase#validate}
         *
         * @param arguments an array of actual args.
         * @param environment the environment we're in.
         *
         * @return FormulaValueType return type.
         *
         * @throws FormulaFunctionCallException when the arguments do not match
         *  the formal arguments.
         */
        public FormulaValueType validate(FormulaValueReference arguments[],
                FormulaEnvironment environment) throws FormulaFunctionCallException {
            // check interval.
            if (arguments[0].getFormulaValue() != null) {
                String interval = ((StringValue) arguments[0].getFormulaValue()).getString();
                // The interval must be one that DateTimeHelper accepts as either a date interval
                // or a time interval; the exception points at argument index 0.
                if (! DateTimeHelper.isDateInterval(interval) && ! DateTimeHelper.isTimeInterval(interval)) {
                    throw new FormulaFunctionArgumentException(
                      "JRC00002276", "", FormulaResources.getResources(), "ArgumentOutOfRange", 0);
                }
            }

            // check the first day of the week.
            if ((arguments.length == 4) && arguments[3].getFormulaValue() != null) {
                int firstDayOfWeek = ((NumberValue) arguments[3].getFormulaValue()).getInt();
                // The accepted range is 0 to 7 inclusive, where 0 means "use the system setting"
                // and is resolved in evaluate; the exception points at argument index 3.
                if (firstDayOfWeek < 0 || firstDayOfWeek > 7) {
                    throw new FormulaFunctionArgumentException(
                      "JRC00002277", "", FormulaResources.getResources(),  "ArgumentOutOfRange", 3);
                }
            }
            return FormulaValueType.number;
        }

        /**
         * Evaluate the function at runtime.
         */
        public FormulaValue evaluate(FormulaValueReference[] arguments,
                FormulaEnvironment environment) throws FormulaFunctionCallException {

            // validate the arguments.
            this.validate(arguments, environment);

            // get the arguments.
            if (arguments[0].getFormulaValue() == null)
                return NumberValue.zero;
            // validate has already run at this point, so an unknown interval has thrown before any
            // arithmetic, and a null interval returns zero.
            String interval = ((StringValue) arguments[0].getFormulaValue()).getString();
            DateTimeValue dt1 = (DateTimeValue) arguments[1].getFormulaValue();
            DateTimeValue dt2 = (DateTimeValue) arguments[2].getFormulaValue();
            // Each date-time is split into a date part and a time part, and a null date-time
            // leaves both parts null.
            DateValue d1 = null, d2 = null;
            TimeValue t1 = null, t2 = null;
            if (dt1 != null) {
                d1 = dt1.getDateValue();
                t1 = dt1.getTimeValue();
            }
            if (dt2 != null) {
                d2 = dt2.getDateValue();
                t2 = dt2.getTimeValue();
            }

            // get the first day of week.
            int firstDayOfWeek = 1;
            // The default of 1 applies to the three-argument form and to a null fourth argument.
            if (arguments.length == 4 && arguments[3].getFormulaValue() != null) {
                firstDayOfWeek = ((NumberValue) arguments[3].getFormulaValue()).getInt();
                // if the first day of week is "auto", find the system first day of week.
                if (firstDayOfWeek == 0) {
                    firstDayOfWeek = DateTimeUtil.getSystemFirstDayOfWeek();
                }
            }

            // handle the case where we are not passing complete date times.
            if (d1 == null || d2 == null) {
                // A date interval with either date missing gives 0.
                if (DateTimeHelper.isDateInterval(interval))
                    return NumberValue.zero;
                // For a time interval, exactly one date present gives 0, while both dates missing
                // falls through so that only the times are compared.
                if (DateTimeHelper.isTimeInterval(interval)) {
                    // If only one of the dates is given, then
                    // return 0
                    if (d1 != null || d2 != null) {
                        return NumberValue.zero;
                    }
                }
            }

            long dateDiff = 0;

            if (d1 == null && d2 == null) {
                // Using one dummy date for both sides makes every day difference below 0, so a
                // time interval counts only the time difference.
                d1 = d2 = DateValue.fromCRDate(0); // use a dummy date.
            }

            // Interval codes are matched without regard to case, and a code that no branch matches
            // leaves the result at 0.
            if (interval.compareToIgnoreCase("yyyy") == 0) {
                long y1 = d1.getYear();
                long y2 = d2.getYear();
                // Only the year numbers are compared, so 31 Dec 2020 to 1 Jan 2021 gives 1.
                dateDiff = y2 - y1;
            } else if (interval.compareToIgnoreCase("q") == 0) {
                long y1 = d1.getYear();
                long y2 = d2.getYear();
                long m1 = d1.getMonth();
                long m2 = d2.getMonth();
                m1--;
                m2--;
                // Months become 0-based so that dividing by 3 gives a quarter index from 0 to 3.
                // For example, March 2020 (quarter 0) to April 2021 (quarter 1) gives (1 - 0) +
                // 1*4 = 5.
                dateDiff = ((m2 / 3) - (m1 / 3)) + ((y2 - y1) * 4);
            } else if (interval.compareToIgnoreCase("m") == 0) {
                long y1 = d1.getYear();
                long y2 = d2.getYear();
                long m1 = d1.getMonth();
                long m2 = d2.getMonth();
                // For example, January 2020 to March 2021 gives 12*1 + (3 - 1) = 14.
                dateDiff = (12 * (y2 - y1)) + (m2 - m1);
            } else if (interval.compareToIgnoreCase("y") == 0 || interval.compareToIgnoreCase("d") == 0) {
                // "y" (day of year) is handled the same as "d": the difference of the two day
                // numbers.
                dateDiff = d2.getCRDate() - d1.getCRDate();
            } else if (interval.compareToIgnoreCase("w") == 0) {
                // Integer division truncates toward zero, so 13 days gives 1 and -13 days gives
                // -1.
                dateDiff = (d2.getCRDate() - d1.getCRDate()) / 7;
            } else if (interval.compareToIgnoreCase("ww") == 0) {
                // get normailizeDate to be used
                int d1CRDate = d1.getCRDate();
                int d2CRDate = d2.getCRDate();
                // z is how many days each date lies past the start of its week. Adding 7 keeps the
                // operand of % from going negative when the day-of-week number is below
                // firstDayOfWeek. For example, with firstDayOfWeek 1 and a day-of-week of 4, z is
                // 3.
                int z1 = (7 + DateTimeUtil.DayOfWeek(d1) -
                  firstDayOfWeek) % 7;
                int z2 = (7 + DateTimeUtil.DayOfWeek(d2) -
                  firstDayOfWeek) % 7;
                d1CRDate -= z1;
                // Both dates are moved back to the start of their weeks, so the difference is a
                // whole multiple of 7 and the division on the next line is exact.
                d2CRDate -= z2;

                dateDiff = (long)((d2CRDate - d1CRDate) / 7);
            } else if (interval.compareToIgnoreCase("h") == 0) {
                if (t1 != null && t2 != null) {
                    // With both times present, the result is 24 per day plus the hour difference.
                    // For example, one day apart from 22h to 2h gives 24 + (2 - 22) = 4.
                    int h1 = DateTimeUtil.TimeToHours(t1);
                    int h2 = DateTimeUtil.TimeToHours(t2);
                    dateDiff = 24 * (long)(d2.getCRDate() - d1.getCRDate()) + (h2 - h1);
                } else if (t1 != null || t2 != null) {
                    dateDiff = 0;
                } else {
                    dateDiff = (long)(24 * (d2.getCRDate() - d1.getCRDate()));
                }
            } else if (interval.compareToIgnoreCase("n") == 0) {
                final int MINPERDAY = 24 * 60; // minutes per day
                if (t1 != null && t2 != null) {
                    // The minute difference follows the same rule as hours, with 1440 minutes per
                    // day.
                    int m1 = DateTimeUtil.TimeToMinutes(t1);
                    int m2 = DateTimeUtil.TimeToMinutes(t2);
                    dateDiff = MINPERDAY * (long)(d2.getCRDate() - d1.getCRDate()) + (m2 - m1);
                } else if (t1 != null || t2 != null) {
                    dateDiff = 0;
                } else {
                    dateDiff = MINPERDAY * (long)(d2.getCRDate() - d1.getCRDate());
                }
            } else if (interval.compareToIgnoreCase("s") == 0) {
                final int SECPERDAY = 24 * 60 * 60;  // seconds per day
                if (t1 != null && t2 != null) {
                    // Seconds use the raw CR time values of the two times rather than a conversion
                    // helper.
                    dateDiff = SECPERDAY * (long)(d2.getCRDate() - d1.getCRDate())
                         + t2.getCRTime() - t1.getCRTime();
                } else if (t1 != null || t2 != null) {
                    dateDiff = 0;
                } else {
                    dateDiff = SECPERDAY * (long)(d2.getCRDate() - d1.getCRDate());
                }
            }

            // The count is always returned as a whole number, even though NumberValue can hold a
            // double.
            return NumberValue.fromLong(dateDiff);
        }
    }
}
