/*
 * Implements the DateDiff formula function, which counts how many interval units lie between a
 * start date-time and an end date-time, with an optional fourth argument for the first day of the
 * week. The provider holds two definitions backed by one implementation: one for the
 * three-argument signature and one for the four-argument signature. Validation checks the unit
 * string and the week-start number when they are already known, and types the result as a number.
 * Evaluation repeats that validation with the actual values, then picks a branch by unit, compared
 * without regard to case. Dates are compared through their getCRDate day numbers, so the day-based
 * units are plain subtractions.
 */
package com.dranetor.reports.formulas.datetime;

import com.dranetor.reports.common.DateUtils;
import com.dranetor.reports.common.value.DateTimeValue;
import com.dranetor.reports.common.value.DateValue;
import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.common.value.FormulaValueType;
import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.common.value.StringValue;
import com.dranetor.reports.common.value.TimeValue;
import com.dranetor.reports.formulas.BaseFormulaFunction;
import com.dranetor.reports.formulas.ErrorMessages;
import com.dranetor.reports.formulas.FormulaEnvironment;
import com.dranetor.reports.formulas.FormulaFunctionArgumentDefinition;
import com.dranetor.reports.formulas.FormulaFunctionArgumentException;
import com.dranetor.reports.formulas.FormulaFunctionCallException;
import com.dranetor.reports.formulas.FormulaFunctionDefinition;
import com.dranetor.reports.formulas.FormulaValueReference;
import com.dranetor.reports.formulas.builtins.FormulaFunctionArguments;
import com.dranetor.reports.formulas.functions.FormulaFunctionProvider;

class DateDiffFunctions
implements FormulaFunctionProvider {
    private static DateDiffFunctions instance = new DateDiffFunctions();
    /**
     * Row 0 is the three-argument signature and row 1 adds firstDayOfWeek; the definitions in
     * functions follow the same order as these rows.
     */
    private static final FormulaFunctionArgumentDefinition[][] argumentDefinitionSets = new FormulaFunctionArgumentDefinition[][]{{FormulaFunctionArguments.intervalType, FormulaFunctionArguments.startDateTime, FormulaFunctionArguments.endDateTime}, {FormulaFunctionArguments.intervalType, FormulaFunctionArguments.startDateTime, FormulaFunctionArguments.endDateTime, FormulaFunctionArguments.firstDayOfWeek}};
    private static FormulaFunctionDefinition[] functions = new FormulaFunctionDefinition[]{new DateDiffFunction(argumentDefinitionSets[0]), new DateDiffFunction(argumentDefinitionSets[1])};

    private DateDiffFunctions() {
    }

    public static DateDiffFunctions getInstance() {
        return instance;
    }

    /**
     * There is no bounds check here, so an index outside 0..1 raises the array's own exception.
     */
    public FormulaFunctionDefinition getFunction(int index) {
        return functions[index];
    }

    public int getFunctionCount() {
        return functions.length;
    }

    private static class DateDiffFunction extends BaseFormulaFunction {
        private FormulaFunctionArgumentDefinition[] argumentDefinitions;

        public DateDiffFunction(FormulaFunctionArgumentDefinition[] formulaFunctionArgumentDefinitionArray) {
            super("DateDiff", "datediff", formulaFunctionArgumentDefinitionArray);
        }

        @Override
        public FormulaValueType validate(FormulaValueReference[] formulaValueReferenceArray, FormulaEnvironment formulaEnvironment) throws FormulaFunctionCallException {
            int firstDayOfWeek;
            // Argument values are null when they are not yet known, so each check runs only for
            // values that are present.
            if (formulaValueReferenceArray[0].getFormulaValue() != null) {
                StringValue stringValue = (StringValue)formulaValueReferenceArray[0].getFormulaValue();
                String string = stringValue.getString();
                // A unit is accepted if DateTimeAdjuster recognises it as either a date unit or a
                // time unit; the 0 passed to the exception names the argument that failed.
                if (!DateTimeAdjuster.isDateUnit(string) && !DateTimeAdjuster.isTimeUnit(string)) {
                    throw new FormulaFunctionArgumentException(ErrorMessages.getResources(), "ArgumentOutOfRange", 0);
                }
            }
            if (formulaValueReferenceArray.length == 4 && formulaValueReferenceArray[3].getFormulaValue() != null) {
                FormulaValue formulaValue = formulaValueReferenceArray[3].getFormulaValue();
                firstDayOfWeek = ((NumberValue)formulaValue).getInt();
                // 0 is allowed and makes evaluate use DateUtils.getFirstDayOfWeek; 1 to 7 are used
                // as given.
                if (firstDayOfWeek < 0 || firstDayOfWeek > 7) {
                    throw new FormulaFunctionArgumentException(ErrorMessages.getResources(), "ArgumentOutOfRange", 3);
                }
            }
            return FormulaValueType.number;
        }

        @Override
        public FormulaValue evaluate(FormulaValueReference[] formulaValueReferenceArray, FormulaEnvironment formulaEnvironment) throws FormulaFunctionCallException {
            // Running validation again here applies the range checks to values that were unknown
            // at validation time.
            this.validate(formulaValueReferenceArray, formulaEnvironment);
            StringValue stringValue = (StringValue)formulaValueReferenceArray[0].getFormulaValue();
            String string = stringValue.getString();
            DateTimeValue dateTimeValue = (DateTimeValue)formulaValueReferenceArray[1].getFormulaValue();
            DateTimeValue dateTimeValue2 = (DateTimeValue)formulaValueReferenceArray[2].getFormulaValue();
            // Without a fourth argument, the week start defaults to 1.
            int firstDayOfWeek = 1;
            if (formulaValueReferenceArray.length == 4) {
                NumberValue numberValue = (NumberValue)formulaValueReferenceArray[3].getFormulaValue();
                firstDayOfWeek = numberValue.getInt();
                if (firstDayOfWeek == 0) {
                    firstDayOfWeek = DateUtils.getFirstDayOfWeek();
                }
            }
            // When at least one side has no date, a date unit yields 0, and a time unit yields 0
            // if exactly one side has a date. When both dates are missing, a time unit falls
            // through and is counted from the time parts alone.
            if (dateTimeValue.getDateValue() == null || dateTimeValue2.getDateValue() == null) {
                if (DateTimeAdjuster.isDateUnit(string)) {
                    return NumberValue.zero;
                }
                if (DateTimeAdjuster.isTimeUnit(string) && (dateTimeValue.getDateValue() != null || dateTimeValue2.getDateValue() != null)) {
                    return NumberValue.zero;
                }
            }
            long difference = 0L;
            DateValue dateValue = dateTimeValue.getDateValue();
            DateValue dateValue2 = dateTimeValue2.getDateValue();
            TimeValue timeValue = dateTimeValue.getTimeValue();
            TimeValue timeValue2 = dateTimeValue2.getTimeValue();
            // With both dates missing, giving them the same day number makes every day term below
            // cancel, so only the time fields count.
            if (dateValue == null && dateValue2 == null) {
                dateValue2 = dateValue = DateValue.fromCRDate(0);
            }
            if (string.compareToIgnoreCase("yyyy") == 0) {
                long startYear = dateValue.getYear();
                long endYear = dateValue2.getYear();
                // Only the year fields are used, so month and day are ignored: any date in year 5
                // to any date in year 6 gives 1.
                return NumberValue.fromLong(endYear - startYear);
            }
            if (string.compareToIgnoreCase("q") == 0) {
                long startYear = dateValue.getYear();
                long endYear = dateValue2.getYear();
                long startMonth = dateValue.getMonth();
                long endMonth = dateValue2.getMonth();
                difference = endYear - startYear;
                difference *= 4L;
                // (month - 1) / 3 maps each month to a quarter index from 0 to 3. For example,
                // month 2 of one year to month 11 of the next gives 4 * 1 + 3 - 0 = 7.
                difference += (endMonth - 1L) / 3L - (startMonth - 1L) / 3L;
                return NumberValue.fromLong(difference);
            }
            if (string.compareToIgnoreCase("m") == 0) {
                long startYear = dateValue.getYear();
                long endYear = dateValue2.getYear();
                long startMonth = dateValue.getMonth();
                long endMonth = dateValue2.getMonth();
                // Example: month 11 of year 5 to month 2 of year 6 gives 12 * 1 + 2 - 11 = 3; the
                // day of the month is not considered.
                difference = 12L * (endYear - startYear) + endMonth - startMonth;
                return NumberValue.fromLong(difference);
            }
            // "y" and "d" are both counted as whole days between the two day numbers.
            if (string.compareToIgnoreCase("y") == 0 || string.compareToIgnoreCase("d") == 0) {
                long startDay = dateValue.getCRDate();
                long endDay = dateValue2.getCRDate();
                difference = endDay - startDay;
                return NumberValue.fromLong(difference);
            }
            if (string.compareToIgnoreCase("w") == 0) {
                long startDay = dateValue.getCRDate();
                long endDay = dateValue2.getCRDate();
                // Long division truncates toward zero, so 13 days gives 1 and -13 days gives -1.
                difference = (endDay - startDay) / 7L;
                return NumberValue.fromLong(difference);
            }
            if (string.compareToIgnoreCase("ww") == 0) {
                // Move both dates back to the first day of their weeks before counting whole weeks
                long startDay = dateValue.getCRDate();
                // startOffset is 7 + day of week - firstDayOfWeek, and % 7 turns it into the
                // number of days to step back. For example, day of week 3 with firstDayOfWeek 1
                // gives 9 % 7 = 2, so the start moves back two days.
                long startDayOfWeek = DateUtils.getDayOfWeek(dateValue);
                long startOffset = 7L + startDayOfWeek - (long)firstDayOfWeek;
                int startWeekBegin = (int)(startDay - startOffset % 7L);
                long endDay = dateValue2.getCRDate();
                long endDayOfWeek = DateUtils.getDayOfWeek(dateValue2);
                long endOffset = 7L + endDayOfWeek - (long)firstDayOfWeek;
                int endWeekBegin = (int)(endDay - endOffset % 7L);
                // Trace: a start on day number 100 with day of week 7 and an end on day 101 with
                // day of week 1, with firstDayOfWeek 1, gives week starts 94 and 101 and a result
                // of 1.
                difference = (long)(endWeekBegin - startWeekBegin) / 7L;
                return NumberValue.fromLong(difference);
            }
            if (string.compareToIgnoreCase("h") == 0) {
                // Only the getHour values and the day numbers are combined. With getHour values 23
                // and 2 one day apart, the result is 2 - 23 + 24 * 1 = 3.
                if (timeValue != null && timeValue2 != null) {
                    long startHour = DateUtils.getHour(timeValue);
                    long endHour = DateUtils.getHour(timeValue2);
                    long startDay = dateValue.getCRDate();
                    long endDay = dateValue2.getCRDate();
                    difference = endHour - startHour + 24L * (endDay - startDay);
                    return NumberValue.fromLong(difference);
                }
                // Two date-only values are counted as 24 hours for each day between them.
                if (timeValue == null && timeValue2 == null) {
                    long startDay = dateValue.getCRDate();
                    long endDay = dateValue2.getCRDate();
                    long hoursPerDay = 24L;
                    difference = hoursPerDay * (endDay - startDay);
                    return NumberValue.fromLong(difference);
                }
                // When one side has a time and the other does not, the result is 0.
                return NumberValue.fromLong(0L);
            }
            if (string.compareToIgnoreCase("n") == 0) {
                if (timeValue != null && timeValue2 != null) {
                    // The getMinute values from DateUtils are combined with 1440 for each day
                    // between the dates.
                    long startMinute = DateUtils.getMinute(timeValue);
                    long endMinute = DateUtils.getMinute(timeValue2);
                    long startDay = dateValue.getCRDate();
                    long endDay = dateValue2.getCRDate();
                    long minutesPerDay = 1440L;
                    difference = endMinute - startMinute + minutesPerDay * (endDay - startDay);
                    return NumberValue.fromLong(difference);
                }
                // Two date-only values are counted as 1440 minutes per day.
                if (timeValue == null && timeValue2 == null) {
                    long startDay = dateValue.getCRDate();
                    long endDay = dateValue2.getCRDate();
                    long minutesPerDay = 1440L;
                    difference = minutesPerDay * (endDay - startDay);
                    return NumberValue.fromLong(difference);
                }
                // When only one side has a time, the result is 0.
                return NumberValue.fromLong(0L);
            }
            if (string.compareToIgnoreCase("s") == 0) {
                if (timeValue != null && timeValue2 != null) {
                    // The getCRTime values of both times are combined with 86400 for each day
                    // between the dates.
                    long startSecond = timeValue.getCRTime();
                    long endSecond = timeValue2.getCRTime();
                    long startDay = dateValue.getCRDate();
                    long endDay = dateValue2.getCRDate();
                    long secondsPerDay = 86400L;
                    difference = endSecond - startSecond + secondsPerDay * (endDay - startDay);
                    return NumberValue.fromLong(difference);
                }
                // Two date-only values are counted as 86400 seconds per day, and a mixed pair
                // falls to the 0 below.
                if (timeValue == null && timeValue2 == null) {
                    long startDay = dateValue.getCRDate();
                    long endDay = dateValue2.getCRDate();
                    long secondsPerDay = 86400L;
                    difference = secondsPerDay * (endDay - startDay);
                    return NumberValue.fromLong(difference);
                }
                return NumberValue.fromLong(0L);
            }
            // A unit that passes validation but matches none of the branches above returns 0.
            return NumberValue.fromLong(difference);
        }
    }
}
