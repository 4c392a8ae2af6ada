/*
 * Comparator over ComparableValue objects that orders dates, date-times, times and booleans by the
 * grouping number held in the mode field, and hands every other type to the value's own compareTo
 * with the wrapped comparator. compare dispatches on the first value's type code after asserting
 * that both values share a ValueType. The mode is set by a constructor or setMode and read on
 * every call, so one instance compares under whatever mode it last received. Unlike
 * ComparableValue.compareValues, nulls sort after non-null values here.
 */
package com.dranetor.reports.common.value;

import com.dranetor.reports.common.DateParts;
import com.dranetor.reports.common.diagnostics.Assertions;
import com.dranetor.reports.common.format.CompareModes;

import java.util.Comparator;

/**
 * Implementation of <code>Comparator</code> that handles the equality for non-textual
 * types, leaving the textual comparisons to a different Comparator
 */
public class FormulaValueComparator implements Comparator
{

   private FormulaValueComparator()
   {
   }

   /**
    * Leaves mode at 0, which for each special-cased type is the plain full ordering.
    */
   public FormulaValueComparator(Comparator comparator)
   {
      baseComparator = comparator;
   }
   
    public FormulaValueComparator(Comparator comparator, int mode)
    {
        baseComparator = comparator;
        this.mode = mode;
    }

    /**
     * Compares two objects for order based on some predetermined comparison.
     *
     * @param value1 the first object
     * @param value2 the second object
     *
     * @return negative integer less than zero if first object is less than second.
     *         zero if the two objects are equal.
     *         positive integer greater than zero if first object is greater than
     *         second.
     * @throws ClassCastException if the comparison can not be made between objects
     *         of the given types.
     */
   public int compare(Object value1, Object value2)
    {
       // The casts throw ClassCastException for arguments that are not ComparableValue, as the
       // contract above allows.
       ComparableValue comparableValue1 = (ComparableValue) value1;
       ComparableValue comparableValue2 = (ComparableValue) value2;

       if (comparableValue1 == null)
        {
            // A null first value gives 1 and a null second value -1, so nulls end up after all
            // other values in an ascending sort.
            return (comparableValue2 == null ? 0 : 1);
        }
        else if (comparableValue2 == null)
        {
            return -1;
        }
        else
        {
           ValueType valueType = comparableValue1.getValueType();
           Assertions.check(valueType == comparableValue2.getValueType());
           switch (valueType.getTypeCode())
            {
                case 9:
                    return compareDates((DateValue)comparableValue1, (DateValue)comparableValue2, mode);
                case 15:
                    return compareDateTimes((DateTimeValue)comparableValue1, (DateTimeValue)comparableValue2, mode);
                case 10:
                    return compareTimes((TimeValue)comparableValue1, (TimeValue)comparableValue2, mode);
                case 8:
                    return compareBooleanValues((BooleanValue)comparableValue1, (BooleanValue)comparableValue2, mode);
                default:
                    // Other type codes use the value's own ordering; the base comparator matters
                    // for types such as StringValue that compare their text through it.
                    return comparableValue1.compareTo(comparableValue2, baseComparator);
            }
        }
    }
    
    /**
     * Mode 0 is the date's full ordering, modes 1 to 6 compare the group numbers DateParts
     * computes, and mode 7 only the year, so two dates in the same year compare as 0 under mode 7
     * and fall into one group.
     */
    private int compareDates(DateValue dateValue1, DateValue dateValue2, int mode)
    {
        switch (mode)
        {
            case 0:
                return dateValue1.compareTo(dateValue2);
            case 1:
                return compareInts(DateParts.getWeekGroup(dateValue1), DateParts.getWeekGroup(dateValue2));
            case 2:
                return compareInts(DateParts.getTwoWeekGroup(dateValue1), DateParts.getTwoWeekGroup(dateValue2));
            case 3:
                return compareInts(DateParts.getHalfMonthGroup(dateValue1), DateParts.getHalfMonthGroup(dateValue2));
            case 4:
                return compareInts(DateParts.getMonthGroup(dateValue1), DateParts.getMonthGroup(dateValue2));
            case 5:
                return compareInts(DateParts.getQuarterGroup(dateValue1), DateParts.getQuarterGroup(dateValue2));
            case 6:
                return compareInts(DateParts.getHalfYearGroup(dateValue1), DateParts.getHalfYearGroup(dateValue2));
            case 7:
                return compareInts(dateValue1.getYear(), dateValue2.getYear());
            default:
                Assertions.check(false);
                return 0;
        }
    }
    
    /**
     * Mode 0 compares full times; modes 1 to 3 compare the minute, hour and AM/PM group numbers
     * from DateParts.
     */
    private int compareTimes(TimeValue timeValue1, TimeValue timeValue2, int mode)
    {
        switch (mode)
        {
            case 0:
                return timeValue1.compareTo(timeValue2);
            case 1:
                return compareInts(DateParts.getMinuteGroup(timeValue1), DateParts.getMinuteGroup(timeValue2));
            case 2:
                return compareInts(DateParts.getHourGroup(timeValue1), DateParts.getHourGroup(timeValue2));
            case 3:
                return compareInts(DateParts.getAmPmGroup(timeValue1), DateParts.getAmPmGroup(timeValue2));
            default:
                Assertions.check(false);
                return 0;
        }
    }
    
    // Modes 0-7 compare only the dates, modes 8-11 compare the dates and then the times
    private int compareDateTimes(DateTimeValue dateTimeValue1, DateTimeValue dateTimeValue2, int compareMode)
    {
        switch (mode)
        {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
                return compareDates(dateTimeValue1.getDateValue(), dateTimeValue2.getDateValue(), CompareModes.toDateCompareMode(compareMode));
            case 8:
            case 9:
            case 10:
            case 11:
                // Dates are first compared in full (mode 0), so the time grouping only decides
                // between values on the same date.
                int result = compareDates(dateTimeValue1.getDateValue(), dateTimeValue2.getDateValue(), 0);
                if (result != 0)
                {
                    return result;
                }
                return compareTimes(dateTimeValue1.getTimeValue(), dateTimeValue2.getTimeValue(), CompareModes.toTimeCompareMode(compareMode));
            default:
                Assertions.check(false);
                return 0;
        }
    }
    
    /**
     * Mode 0 gives the full boolean order; modes 1 to 6 return -1 when the mode's condition on the
     * two values holds and 0 otherwise, never a positive result. Under mode 3, for example, any
     * pair whose second value is true gives -1.
     */
    private int compareBooleanValues(BooleanValue boolean1, BooleanValue boolean2, int mode)
    {
        boolean result = false;
        switch (mode)
        {
            case 0:
                return boolean1.compareTo(boolean2);
            case 1:
                result = !boolean2.getBoolean() && boolean1.getBoolean();
                break;
            case 2:
                result = boolean2.getBoolean() && !boolean1.getBoolean();
                break;
            case 3:
                result = boolean2.getBoolean();
                break;
            case 4:
                result = !boolean2.getBoolean();
                break;
            case 5:
                result = boolean1.getBoolean();
                break;
            case 6:
                result = !boolean1.getBoolean();
                break;
            default:
                Assertions.check(false);
                break;
        }
        return result ? -1 : 0;
    }
    
    private int compareInts(int value1, int value2)
    {
        if (value1 < value2)
        {
            return -1;
        }
        else if (value1 > value2)
        {
            return 1;
        }
        return 0;
    }
    
    /**
     * Affects every later compare call on this instance; the type of the compared values decides
     * how the number is read.
     */
    public void setMode(int mode)
    {
        this.mode = mode;
    }

    /**
     * Used only for types without a special case, and passed into their compareTo; the private
     * no-argument constructor leaves it null.
     */
    private Comparator baseComparator = null;
    private int mode = 0;

}
