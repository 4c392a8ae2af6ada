/*
 * Orders Value objects, optionally at a coarser grain chosen by an integer mode. compare puts
 * nulls last, asserts that both sides share a ValueType, and routes codes 9, 10, 15 and 8 to
 * mode-aware helpers. Every other type falls through to Value.compareTo with baseComparator. The
 * mode is instance state changed by setMode, so every comparison made after a setMode call uses
 * the new mode.
 */
package com.dranetor.reports.common.value;

import com.dranetor.reports.common.DateUtils;
import com.dranetor.reports.common.assertions.Assert;
import com.dranetor.reports.common.enums.FormulaValueKinds;

import java.util.Comparator;

public class ValueComparator
        implements Comparator
{
    /**
     * Passed to compareTo for types that have no mode-aware helper. It stays null unless a
     * constructor sets it.
     */
    private Comparator baseComparator = null;
    /**
     * Selects the comparison grain. 0 means full comparison in every mode-aware helper.
     */
    private int mode = 0;

    /**
     * Leaves baseComparator null and mode 0. Because it is private, it can only be used inside
     * this class.
     */
    private ValueComparator()
    {
    }

    public ValueComparator(Comparator baseComparator)
    {
        this.baseComparator = baseComparator;
    }

    public ValueComparator(Comparator baseComparator, int mode)
    {
        this.baseComparator = baseComparator;
        this.mode = mode;
    }

    /**
     * Nulls sort after values here, the reverse of Value.compareValues, so (null, v) gives 1.
     * Objects that are not Value fail the casts with ClassCastException.
     */
    public int compare(Object o1, Object o2)
    {
        Value v1 = (Value) o1;
        Value v2 = (Value) o2;
        if (v1 == null)
        {
            if (v2 == null)
                return 0;
            return 1;
        }
        if (v2 == null)
            return -1;
        ValueType vt = v1.getValueType();
        // The ValueType objects are compared by reference, and the switch below uses v1's type for
        // both sides.
        Assert.assertTrue(vt == v2.getValueType());
        switch (vt.getTypeCode())
        {
            case 9:
                return compareDates((DateValue) v1, (DateValue) v2, mode);

            case 10:
                return compareTimes((TimeValue) v1, (TimeValue) v2, mode);

            case 15:
                return compareDateTimes((DateTimeValue) v1, (DateTimeValue) v2, mode);

            case 8:
                return compareBooleanValues((BooleanValue) v1, (BooleanValue) v2, mode);
        }
        return v1.compareTo(v2, baseComparator);
    }

    public void setMode(int i)
    {
        mode = i;
    }

    /**
     * Mode 0 uses the full date order. Modes 1 to 7 compare only the week, fortnight, half-month,
     * month, quarter or half-year index from DateUtils, or the year, so two dates with the same
     * index compare as equal. Any other mode fails the assertion and returns 0.
     */
    private int compareDates(DateValue v1, DateValue v2, int mode)
    {
        switch (mode)
        {
            case 0:
                return v1.compareTo(v2);

            case 1:
                return compareInts(DateUtils.getWeekIndex(v1), DateUtils.getWeekIndex(v2));

            case 2:
                return compareInts(DateUtils.getFortnightIndex(v1), DateUtils.getFortnightIndex(v2));

            case 3:
                return compareInts(DateUtils.getHalfMonthIndex(v1), DateUtils.getHalfMonthIndex(v2));

            case 4:
                return compareInts(DateUtils.getMonthIndex(v1), DateUtils.getMonthIndex(v2));

            case 5:
                return compareInts(DateUtils.getQuarterIndex(v1), DateUtils.getQuarterIndex(v2));

            case 6:
                return compareInts(DateUtils.getHalfYearIndex(v1), DateUtils.getHalfYearIndex(v2));

            case 7:
                return compareInts(v1.getYear(), v2.getYear());
        }
        Assert.assertTrue(false);
        return 0;
    }

    /**
     * Mode 0 uses the full time order. Modes 1 to 3 compare only the minute, hour or AM/PM index
     * from DateUtils. Any other mode fails the assertion and returns 0.
     */
    private int compareTimes(TimeValue v1, TimeValue v2, int mode)
    {
        switch (mode)
        {
            case 0:
                return v1.compareTo(v2);

            case 1:
                return compareInts(DateUtils.getMinute(v1), DateUtils.getMinute(v2));

            case 2:
                return compareInts(DateUtils.getHour(v1), DateUtils.getHour(v2));

            case 3:
                return compareInts(DateUtils.getAmPmIndex(v1), DateUtils.getAmPmIndex(v2));
        }
        Assert.assertTrue(false);
        return 0;
    }

    /**
     * The switch reads the field while the helpers receive the parameter; compare passes
     * this.mode, so the two agree. Modes 0 to 7 compare only the dates, at the grain normalizeKind
     * gives. Modes 8 to 11 compare full dates first, and only on a tie compare times at the grain
     * toBaseKind gives.
     */
    private int compareDateTimes(DateTimeValue v1, DateTimeValue v2, int mode)
    {
        switch (this.mode)
        {
            default:
                Assert.assertTrue(false);
                return 0;

            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
                return compareDates(v1.getDateValue(), v2.getDateValue(), FormulaValueKinds.normalizeKind(mode));

            case 8:
            case 9:
            case 10:
            case 11:
                int comp = compareDates(v1.getDateValue(), v2.getDateValue(), 0);
                if (comp != 0)
                    return comp;
                else
                    return compareTimes(v1.getTimeValue(), v2.getTimeValue(), FormulaValueKinds.toBaseKind(mode));
        }
    }

    /**
     * Mode 0 uses the natural order. Modes 1 to 6 return -1 when their condition holds and 0
     * otherwise, never 1. For example, mode 1 gives -1 for (true, false) and 0 for (false, true).
     * An unknown mode fails the assertion and returns 0.
     */
    private int compareBooleanValues(BooleanValue v1, BooleanValue v2, int mode)
    {
        boolean passes = false;
        switch (mode)
        {
            default:
                Assert.assertTrue(false);
                break;

            case 0:
                return v1.compareTo(v2);

            case 1:
                passes = !v2.getBoolean() && v1.getBoolean();
                break;

            case 2:
                passes = v2.getBoolean() && !v1.getBoolean();
                break;

            case 3:
                passes = v2.getBoolean();
                break;

            case 4:
                passes = !v2.getBoolean();
                break;

            case 5:
                passes = v1.getBoolean();
                break;

            case 6:
                passes = !v1.getBoolean();
                break;
        }
        return passes ? -1 : 0;
    }

    /**
     * Gives the same -1, 0 or 1 result as Value.compareInts, with no subtraction to overflow.
     */
    private int compareInts(int i1, int i2)
    {
        if (i1 < i2)
            return -1;
        if (i1 > i2)
            return 1;
        else
            return 0;
    }
}
