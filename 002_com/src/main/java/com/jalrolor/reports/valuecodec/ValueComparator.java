/*
 * Orders report values for sorting or grouping: nulls go after all non-null values, and both
 * values must share a type. Times, dates, booleans and date-times are compared under the mode
 * field, which can reduce a comparison to a group number such as a week or month so values in one
 * group tie; every other type defers to CrystalValue.compareTo with the delegate comparator. mode
 * is set at construction or through setMode and read on every compare call.
 */
package com.jalrolor.reports.valuecodec;

import com.dranetor.reports.common.value.BooleanValue;
import com.dranetor.reports.common.value.CrystalValue;
import com.dranetor.reports.common.value.DateTimeValue;
import com.dranetor.reports.common.value.DateValue;
import com.dranetor.reports.common.value.TimeValue;
import com.dranetor.reports.common.value.ValueType;
import com.dranetor.reports.common.DateUtils;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.enums.FormulaValueKinds;

import java.util.Comparator;

public class ValueComparator implements Comparator
{
    
    
    /**
     * Unreachable from other classes, so instances come only from the constructors that take a
     * delegate.
     */
    private ValueComparator()
    {        
    }

    
    /**
     * mode stays 0, the full compareTo for dates, times and booleans.
     */
    public ValueComparator(Comparator delegate)
    {
        this.delegate = delegate;
    }

    public ValueComparator(Comparator delegate, int mode)
    {
        this.delegate = delegate;
        this.mode = mode;
    }    
    
    public int compare(Object o1, Object o2)
    {
        int result = 0;

        CrystalValue value1 = (CrystalValue) o1;
        CrystalValue value2 = (CrystalValue) o2;
        
        // Nulls sort last: compare(null, x) is 1 and compare(x, null) is -1 for non-null x, and
        // two nulls are equal.
        if (value1 == null)
        {
            result = (value2 == null) ? 0 : 1;
        }
        else if (value2 == null)
        {
            result = -1;
        }
        else
        {
            ValueType type1 = value1.getValueType();
            // The switch uses the first value's type to choose the casts, so a second value of
            // another type would fail its cast.
            CrystalAssert.assertTrue (type1 == value2.getValueType());

            switch (type1.value())
            {
            case 10 : // time
                result = compareTimes ((TimeValue)value1, (TimeValue)value2, mode);
                break;
            case 9 : // date
                result = compareDates ((DateValue)value1, (DateValue)value2, mode);
                break;
            case 8 : // boolean
                result = compareBooleans ((BooleanValue)value1, (BooleanValue)value2, mode);
                break;
            case 15 : // date-time
                result = compareDateTimes ((DateTimeValue)value1, (DateTimeValue)value2, mode);
                break;
            default:
                // Types without a mode rule, such as strings and numbers, use the value's own
                // compareTo with the delegate and ignore mode.
                result = value1.compareTo (value2, delegate);
            }            
        }
        
        return result;
    }

    /**
     * Takes effect on the next compare call, so set it before a sort rather than during one.
     */
    public void setMode(int mode)
    {
        this.mode = mode;
    }

    /**
     * Modes 1 to 7 compare only the group number that DateUtils gives, so two dates in the same
     * group compare equal; an unknown mode asserts and returns 0.
     */
    private int compareDates(DateValue value1, DateValue value2, int mode)
    {
        // Mode 0 compares full dates; in mode 7, for instance, any two dates in one year give 0
        // and an earlier year gives -1.
        switch (mode)
        {
        case 0:
            return value1.compareTo(value2);
        case 1:
            return compareInts(DateUtils.getWeekIndex(value1), DateUtils.getWeekIndex(value2));
        case 2:
            return compareInts(DateUtils.getFortnightIndex(value1), DateUtils.getFortnightIndex(value2));
        case 3:
            return compareInts(DateUtils.getHalfMonthIndex(value1), DateUtils.getHalfMonthIndex(value2));
        case 5:
            return compareInts(DateUtils.getQuarterIndex(value1), DateUtils.getQuarterIndex(value2));
        case 4:
            return compareInts(DateUtils.getMonthIndex(value1), DateUtils.getMonthIndex(value2));
        case 6:
            return compareInts(DateUtils.getHalfYearIndex(value1), DateUtils.getHalfYearIndex(value2));
        case 7:
            return compareInts(value1.getYear(), value2.getYear());
        }

        CrystalAssert.assertTrue(false);

        
        return 0;
    }

    /**
     * Mode 0 compares full times; modes 1 to 3 compare the values of DateUtils.getMinute, getHour
     * and getAmPmIndex; other modes assert and return 0.
     */
    private int compareTimes(TimeValue value1, TimeValue value2, int mode)
    {
        switch (mode)
        {
            case 0:
                return value1.compareTo(value2);
            case 1:
                return compareInts(DateUtils.getMinute(value1), DateUtils.getMinute(value2));
            case 2:
                return compareInts(DateUtils.getHour(value1), DateUtils.getHour(value2));
            case 3:
                return compareInts(DateUtils.getAmPmIndex(value1), DateUtils.getAmPmIndex(value2));
        }
        CrystalAssert.assertTrue(false);
        return 0;
    }

    private int compareDateTimes(DateTimeValue value1, DateTimeValue value2, int mode)
    {
        // The switch reads this.mode while the helpers get the mode argument; compare passes the
        // field, so both agree on that path.
        switch (this.mode)
        {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
                // Modes 0 to 7 compare the date parts only, under the mode
                // FormulaValueKinds.normalizeKind returns; the time parts never affect the result.
                int dateMode = FormulaValueKinds.normalizeKind(mode);
                return compareDates(value1.getDateValue(), value2.getDateValue(), dateMode);
            case 8:
            case 9:
            case 10:
            case 11:
                //  find the comparison of just the date part, so we can use it to
                //  base the sorting on
                int result = compareDates(value1.getDateValue(), value2.getDateValue(), 0);
                //  if the date parts are different, use that; otherwise use the result
                //  of comparing the time parts
                if (result != 0)
                {
                    // Modes 8 to 11 order by exact date first; only equal dates go on to compare
                    // times under the mode FormulaValueKinds.toBaseKind returns.
                    return result;
                }
                else
                {
                    int timeMode = FormulaValueKinds.toBaseKind(mode);
                    return compareTimes(value1.getTimeValue(), value2.getTimeValue(), timeMode);
                }                
        }
        // Modes outside 0 to 11 assert and return 0.
        CrystalAssert.assertTrue(false);
        return 0;
    }

    /**
     * Modes 1 to 6 return -1 when their condition holds and 0 otherwise, never 1: mode 1 gives -1
     * only for value1 true and value2 false, and mode 3 gives -1 whenever value2 is true, whatever
     * value1 is. An unknown mode asserts and returns 0.
     */
    private int compareBooleans(BooleanValue value1, BooleanValue value2, int mode)
    {
        boolean result = false;
        switch (mode)
        {
        case 0:
            return value1.compareTo(value2);
        case 1:
            result = (!value2.getBoolean()) && (value1.getBoolean());
            break;
        case 2:
            result = (value2.getBoolean()) && (!value1.getBoolean());
            break;
        case 3:
            result = value2.getBoolean();
            break;
        case 4:
            result = !value2.getBoolean();
            break;
        case 5:
            result = value1.getBoolean();
            break;      
        case 6:
            result = !value1.getBoolean();
            break;      
        default:
            CrystalAssert.assertTrue(false);
            break;
        }
        return result ? -1 : 0;
    }

    /**
     * Compares with relational tests rather than subtraction, so pairs such as Integer.MIN_VALUE
     * and 1 cannot overflow into the wrong sign.
     */
    private int compareInts(int int1, int int2) {
        if (int1 < int2) {
            return -1;
        } else if (int1 > int2) {
            return 1;
        } else {
            return 0;
        }
    }
    
    /**
     * Passed to CrystalValue.compareTo only for types without their own rule.
     */
    private Comparator delegate = null;
    /**
     * 0 selects the full compareTo for dates, times and booleans.
     */
    private int mode = 0;
}
