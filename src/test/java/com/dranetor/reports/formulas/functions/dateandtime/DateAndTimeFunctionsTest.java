/*
 * Calls date and time functions through their factories, picking an overload by index, with a null
 * context and arguments wrapped in references that carry an explicit type. The explicit type lets
 * a reference hold a null value yet still report a number or string type, which is how noNumber
 * and the null interval are built. Covers very long date spans, null optional arguments, the
 * hundredths in DTSToSeconds and time-zone shifts with summer time.
 */
package com.dranetor.reports.formulas.functions.dateandtime;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.dranetor.reports.common.value.DateTimeValue;
import com.dranetor.reports.common.value.DateValue;
import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.common.value.FormulaValueType;
import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.common.value.NumericValue;
import com.dranetor.reports.common.value.StringValue;
import com.dranetor.reports.common.value.TimeValue;
import com.dranetor.reports.formulas.FormulaFunctionBase;
import com.dranetor.reports.formulas.FormulaValueReference;
import com.dranetor.reports.formulas.functions.FormulaFunctionFactory;

import org.junit.jupiter.api.Test;

/**
 * Date and time functions called directly with argument values, as the formula engine calls them,
 * including the null values that functions allowing null arguments receive.
 */
class DateAndTimeFunctionsTest {

    private static FormulaValueReference ref(final FormulaValueType type, final FormulaValue value) {
        return new FormulaValueReference() {
            public FormulaValueType getFormulaValueType() { return type; }
            public FormulaValue getFormulaValue() { return value; }
        };
    }

    private static FormulaValueReference text(String s) {
        return ref(FormulaValueType.string, StringValue.fromString(s));
    }

    private static FormulaValueReference number(double d) {
        return ref(FormulaValueType.number, NumberValue.fromDouble(d));
    }

    private static FormulaValueReference date(int year, int month, int day) {
        return ref(FormulaValueType.dateTime, DateTimeValue.fromDateValue(DateValue.fromYMD(year, month, day)));
    }

    private static DateTimeValue dateTime(int year, int month, int day, int hour, int minute) {
        return DateTimeValue.fromDateAndTimeValues(DateValue.fromYMD(year, month, day), TimeValue.fromHMS(hour, minute, 0.0));
    }

    /**
     * Typed as a number but holding no value, as an optional argument left null arrives.
     */
    private static final FormulaValueReference noNumber = ref(FormulaValueType.number, null);

    /**
     * The index picks the overload; across these tests index 0 takes the fewest arguments and
     * higher indexes take more.
     */
    private static FormulaValue call(FormulaFunctionFactory factory, int index, FormulaValueReference... arguments)
            throws Exception {
        return ((FormulaFunctionBase) factory.getFunctionInstance(index)).evaluate(arguments, null);
    }

    private static double number(FormulaFunctionFactory factory, int index, FormulaValueReference... arguments)
            throws Exception {
        return ((NumericValue) call(factory, index, arguments)).getDouble();
    }

    @Test
    void dateDiffCountsTheMinutesBetweenDatesThousandsOfYearsApart() throws Exception {
        // About 3.6 million days apart; times 1440 that is about 5.2 billion minutes, beyond the
        // int range, and the delta of 0 demands the exact count.
        long days = DateValue.fromYMD(9999, 12, 31).getCRDate() - DateValue.fromYMD(100, 1, 1).getCRDate();
        assertEquals(1440.0 * days,
            number(DateDiffFactory.getInstance(), 0, text("n"), date(100, 1, 1), date(9999, 12, 31)), 0.0);
    }

    @Test
    void aNullFirstDayOfWeekKeepsTheDefaultWeekStart() throws Exception {
        // Counting days from January 1 to January 10 gives 9 even with a null fourth argument.
        assertEquals(9.0, number(DateDiffFactory.getInstance(), 1, text("d"), date(2020, 1, 1), date(2020, 1, 10),
            noNumber), 0.0);
        // A null fourth argument must give the same weekday as the form without it.
        assertEquals(number(DatePartFactory.getInstance(), 0, text("w"), date(2020, 1, 8)),
            number(DatePartFactory.getInstance(), 1, text("w"), date(2020, 1, 8), noNumber), 0.0);
        // The four-argument form with 1 and a trailing null must match the two-argument week
        // number.
        assertEquals(number(DatePartFactory.getInstance(), 0, text("ww"), date(2020, 1, 8)),
            number(DatePartFactory.getInstance(), 2, text("ww"), date(2020, 1, 8), number(1), noNumber), 0.0);
        assertEquals(number(DayOfWeekFactory.getInstance(), 0, date(2020, 1, 8)),
            number(DayOfWeekFactory.getInstance(), 1, date(2020, 1, 8), noNumber), 0.0);
    }

    @Test
    void datePartWithANullIntervalGivesZero() throws Exception {
        // A null interval string gives 0 rather than an error.
        assertEquals(0.0, number(DatePartFactory.getInstance(), 0, ref(FormulaValueType.string, null), date(2020, 1, 8)),
            0.0);
    }

    @Test
    void dtsToSecondsKeepsTheHundredthsAfterTheSeconds() throws Exception {
        // One hour, one minute and one second give 3661 seconds, and the trailing 50 hundredths
        // add 0.5, giving 3661.5.
        assertEquals(3661.5, number(SecondsFunctionFactory.getInstance(), 1, text("2020/01/01 01:01:01:50")), 1e-9);
    }

    /**
     * Moves the date-time from the zone described by the first text to the one described by the
     * second.
     */
    private static DateTimeValue shift(DateTimeValue dateTime, String inputZone, String outputZone) throws Exception {
        return (DateTimeValue) call(ShiftDateTimeFactory.getInstance(), 0,
            ref(FormulaValueType.dateTime, dateTime), text(inputZone), text(outputZone));
    }

    @Test
    void shiftDateTimeAppliesSummerTimeEastOfUtc() throws Exception {
        // An offset of -60 minutes puts CET one hour east of UTC, and July summer time adds
        // another hour, so 12:00 UTC becomes 14:00.
        assertEquals(0, dateTime(2020, 7, 1, 14, 0).compareTo(shift(dateTime(2020, 7, 1, 12, 0), "UTC,0", "CET,-60,CEST")));
    }

    @Test
    void shiftDateTimeReadsRulesThatFollowTheSummerTimeNameDirectly() throws Exception {
        // 300 minutes is five hours west; the result of 08:00 rather than 07:00 shows summer time
        // was applied, with the rules following the summer name after the semicolon and no summer
        // offset between them.
        assertEquals(0, dateTime(2020, 7, 1, 8, 0).compareTo(
            shift(dateTime(2020, 7, 1, 12, 0), "UTC,0", "EST,300,EDT;3.2.0/2:0,11.1.0/2:0")));
    }

    @Test
    void shiftDateTimeKeepsSummerTimeThatBeganTheYearBefore() throws Exception {
        // The zone is 240 minutes west and its summer offset of -60 leaves 180, so 12:00 UTC gives
        // 09:00 in January, a summer period that crosses the year boundary.
        assertEquals(0, dateTime(2020, 1, 15, 9, 0).compareTo(
            shift(dateTime(2020, 1, 15, 12, 0), "UTC,0", "CL,240,CLS,-60;9.1.0/0:0,4.1.0/0:0")));
    }
}
