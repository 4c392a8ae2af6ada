package com.jalrolor.reports.common.value;

import com.jalrolor.reports.common.DateTimeUtil;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.jalrolor.reports.common.enums.GroupCondition;

import java.util.Comparator;

/**
 * This is a special comparator for use when a {@link com.jalrolor.reports.common.enums.GroupCondition}
 * applies. Boolean, date, time and datetime values are compared according to the condition type;
 * all other values are compared using the comparator provided by the caller.
 */
public class ConditionCrystalValueComparator implements Comparator
{
  private Comparator comparator = null;
  private int conditionType = 0;

  /**
   * This is private so that the public constructors are the only way to build one.
   */
  private ConditionCrystalValueComparator() { }
  public ConditionCrystalValueComparator(Comparator comparator)
  {
    // conditionType stays 0, which gives the plain ordering for booleans, dates, times and
    // datetimes.
    this.comparator = comparator;
  }
  /**
   * Construct a new condition comparator for the given comparator, and
   * using the given condition as the default for comparisons.
   * @param comparator the underlying comparator which will order the fields.
   * @param conditionType the default condition for comparisons.
   */
  public ConditionCrystalValueComparator(Comparator comparator, int conditionType)
  {
    this.comparator = comparator;
    this.conditionType = conditionType;
  }

  public int compare(Object obj1, Object obj2)
  {
    CrystalValue v1 = (CrystalValue) obj1;
    CrystalValue v2 = (CrystalValue) obj2;
    // handle nulls first
    if (v1 == null)
    {
      // Nulls sort after non-null values, and two nulls compare equal.
      return v2 == null ? 0 : 1;
    }
    else if (v2 == null)
    {
        return -1;
    }
    // no nulls, go on
    ValueType vt = v1.getValueType();
    // Both values must have the same type, because the switch and the casts below use only v1's
    // type.
    CrystalAssert.assertTrue(vt == v2.getValueType());
    switch (vt.getCode())
    {
      case 8: // boolean
        return compareBooleans((BooleanValue)v1, (BooleanValue)v2, conditionType);

      case 9: // date
        return compareDates((DateValue)v1, (DateValue)v2, conditionType);

      case 10: // time
        return  compareTimes((TimeValue)v1, (TimeValue)v2, conditionType);

      case 15: // datetime
        return compareDateTimes((DateTimeValue)v1, (DateTimeValue)v2, conditionType);

      default:
        // Every other type is ordered by the value itself, with the caller's comparator passed
        // through; conditionType is ignored.
        return v1.compareTo(v2, this.comparator);
    }
  }

  /**
   * Sets the condition type to be used by this comparator.
   *
   * @param conditionType the condition type for subsequent comparisons.
   */
  public void setConditionType(int conditionType)
  {
    this.conditionType = conditionType;
  }

  //-------------------------------------------------------------------------------------------
  // Helper methods
  //-------------------------------------------------------------------------------------------

  /**
   * Compares two {@link DateValue} objects, taking into account the 'condition' value.
   * Condition 0 compares the dates themselves, conditions 1 to 6 compare the period values
   * computed by {@link DateTimeUtil}, and condition 7 compares the years.
   * @param date1 the first date value to compare.
   * @param date2 the second date value to compare.
   * @param condition the group condition value that will be used.
   * @return the comparison value.
   */
  private int compareDates(DateValue date1, DateValue date2, int condition)
  {
    int result = 0;
    switch (condition)
    {
      case 0:
          result = date1.compareTo(date2);
          break;

      case 1:
        // Conditions 1 to 6 compare period numbers, not dates, so two dates in the same period
        // compare equal even when they differ.
        result = compareInts(DateTimeUtil.weekIndex(date1), DateTimeUtil.weekIndex(date2));
        break;

      case 2:
        result = compareInts(DateTimeUtil.biweekIndex(date1), DateTimeUtil.biweekIndex(date2));
        break;

      case 3:
        result = compareInts(DateTimeUtil.halfMonthIndex(date1), DateTimeUtil.halfMonthIndex(date2));
        break;

      case 4:
        result = compareInts(DateTimeUtil.monthIndex(date1), DateTimeUtil.monthIndex(date2));
        break;

      case 5:
        result = compareInts(DateTimeUtil.quarterIndex(date1), DateTimeUtil.quarterIndex(date2));
        break;

      case 6:
        result = compareInts(DateTimeUtil.halfYearIndex(date1), DateTimeUtil.halfYearIndex(date2));
        break;

      case 7:
          result = compareInts(date1.getYear(), date2.getYear());
          break;

      default:
          // If the assertion returns, an unknown condition compares as equal.
          CrystalAssert.assertTrue(false);
    }
    return result;
  }

  /**
   * Compare two time values, according to a condition.
   *
   * @param time1 first time to compare.
   * @param time2 second time to compare.
   * @param condition condition governing comparison.
   * @return The comparison of the two time values.
   */
  private int compareTimes(TimeValue time1, TimeValue time2, int condition)
  {
    int result;
    switch (condition)
    {
      case 0:
          result = time1.compareTo(time2);
          break;
      case 1:
        result = compareInts(DateTimeUtil.totalMinutes(time1), DateTimeUtil.totalMinutes(time2));
        break;
      case 2:
        result = compareInts(DateTimeUtil.getHour(time1), DateTimeUtil.getHour(time2));
        break;
      case 3:
        result = compareInts(DateTimeUtil.amPmIndex(time1), DateTimeUtil.amPmIndex(time2));
        break;
      default:
        result = 0;
        CrystalAssert.assertTrue(false);
        break;
    }
    return result;
  }

  /**
   * Compare two datetime values, according to a condition. This will examine the condition type,
   * and then compare the date & time portions of the values appropriately.
   *
   * @param datetime1 first datetime to compare.
   * @param datetime2 second datetime to compare.
   * @param condition condition governing comparison.
   */
  private int compareDateTimes(DateTimeValue datetime1, DateTimeValue datetime2, int condition)
  {
    // Conditions 0 to 7 look only at the date parts, so datetimes on the same date compare equal
    // under condition 0.
    switch (conditionType)
    {
      case 0:
      case 1:
      case 2:
      case 3:
      case 4:
      case 5:
      case 6:
      case 7:
          return compareDates(datetime1.getDateValue(),
                              datetime2.getDateValue(),
                              GroupCondition.validateBase(condition));

      // Conditions 8 to 11 order by the full date first and use the condition only to compare the
      // times.
      case 8:
      case 9:
      case 10:
      case 11:
      {
        // compare dates
        int val = compareDates(datetime1.getDateValue(), datetime2.getDateValue(), 0);
        // The time parts are compared only when both values fall on the same date.
        if (val != 0)
          return val;

        // If dates equal, compare times.
        return compareTimes(datetime1.getTimeValue(), datetime2.getTimeValue(),
                            GroupCondition.validateExtended(condition));
      }

      default:
        CrystalAssert.assertTrue(false);
        return 0;
    }
  }

  /**
   * Compare two boolean values according to a condition. Condition 0 gives the normal
   * ordering; the other conditions return -1 when the condition holds and 0 otherwise.
   *
   * @param boolValue1 first boolean value.
   * @param boolValue2 second boolean value
   * @param condition the condition to use to determine if one is earlier than the other.
   *
   * @return the comparison value.
   */
  private int compareBooleans(BooleanValue boolValue1, BooleanValue boolValue2, int condition)
  {
    // Except for condition 0, these never return 1. They only report whether the condition holds
    // and do not form an ordering, so compare(a, b) = -1 does not imply compare(b, a) = 1.
    switch (condition)
    {
      // Normal ordering.
      case 0:
        return boolValue1.compareTo(boolValue2);

      // -1 if the second value is false and the first is true.
      case 1:
        // This returns -1 only when the first value is true and the second is false.
        return ( !boolValue2.getBoolean()
                 &&
                  boolValue1.getBoolean()
               ) ? -1 : 0;

      // -1 if the second value is true and the first is false.
      case 2:
        // This returns -1 only when the first value is false and the second is true.
        return ( boolValue2.getBoolean()
                 &&
                 !boolValue1.getBoolean()
                ) ? -1 : 0;

      // Conditions depending on the second value only.
      case 3:
        return boolValue2.getBoolean() ? -1 : 0;
      case 4:
        return !boolValue2.getBoolean() ? -1 : 0;

      // Conditions depending on the first value only.
      case 5:
        return boolValue1.getBoolean() ? -1 : 0;
      case 6:
        return !boolValue1.getBoolean() ? -1 : 0;

      default:
          CrystalAssert.assertTrue(false);
          return 0;
    }
  }

  /**
   * This uses explicit comparisons rather than subtraction, which could overflow for operands far
   * apart. It always returns -1, 0 or 1.
   */
  private int compareInts(int int1, int int2)
  {
    if (int1 < int2)
      return -1;
    else if (int1 > int2)
      return 1;
    else
      return 0;
  }
}
