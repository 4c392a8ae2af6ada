/*
 * Orders CrystalValue objects for grouping, with nulls before any value and two nulls equal.
 * Boolean, date, time and date-time values are compared under the stored group condition, so
 * values in the same period compare equal; other types defer to the value's own compareTo with the
 * stored comparator. The group condition is set at construction or by setGroupCondition and then
 * governs every later compare call.
 */
package com.dranetor.reports.common.value;

import com.dranetor.reports.common.DateTimeUtil;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.enums.GroupCondition;

import java.util.Comparator;

public class ConditionCrystalValueComparator implements Comparator
{
	/* Could be null to use value comparator */
	private Comparator comparator = null;
	/**
	 * Zero selects exact comparison in every typed branch, since case 0 of each helper delegates
	 * to compareTo.
	 */
	private int groupCondition = 0;

	private ConditionCrystalValueComparator()
	{
	}

	public ConditionCrystalValueComparator(Comparator comparator)
	{
		this.comparator = comparator;
	}
	public ConditionCrystalValueComparator(Comparator comparator, int groupCondition)
	{
		this.comparator = comparator;
		this.groupCondition = groupCondition;
	}

	/**
	 * The difference between compareTo and compare of CrystalValue is the later can compare null.
	 */
	public int compare(Object o1, Object o2)
	{
		CrystalValue cv1 = (CrystalValue)o1;
		CrystalValue cv2 = (CrystalValue)o2;
		if (cv1 == null)
		{
			return cv2 == null ? 0 : -1;
		}
		else if (cv2 == null)
		{
			return 1;
		}
		else
		{
			ValueType vt = cv1.getValueType();
			// Both operands are cast using the first operand's type, so mixed types would fail the
			// cast in the typed branches.
			CrystalAssert.ASSERT(vt == cv2.getValueType());
			switch (vt.value())
			{
				case 8: // boolean
					return compareBooleans((BooleanValue)cv1, (BooleanValue)cv2, groupCondition);
				case 9: // date
					return compareDates((DateValue)cv1, (DateValue)cv2, groupCondition);
				case 10: // time
					return compareTimes((TimeValue)cv1, (TimeValue)cv2, groupCondition);
				case 15: // date-time
					return compareDateTimes((DateTimeValue)cv1, (DateTimeValue)cv2, groupCondition);
				default:
					// The stored comparator may be null; the value class decides whether to use
					// it.
					return cv1.compareTo((Object)cv2, comparator);
			}
		}
	}

	/**
	 * Sets the group condition used for comparisons.
	 * @param groupCondition an int
	 */
	public void setGroupCondition(int groupCondition)
	{
		this.groupCondition = groupCondition;
	}

	private int compareDates(DateValue dv1, DateValue dv2, int groupCondition)
	{
		switch (groupCondition)
		{
			case 0: // same date
				return dv1.compareTo(dv2);
			case 1: // week
				// Each date is reduced to a period number and only those numbers are compared, so
				// two dates that give the same week number compare 0.
				return compareInts(DateTimeUtil.DateToWeek(dv1), DateTimeUtil.DateToWeek(dv2));
			case 2: // two weeks
				return compareInts(DateTimeUtil.DateToBiweek(dv1), DateTimeUtil.DateToBiweek(dv2));
			case 3: // half month
				return compareInts(DateTimeUtil.DateToHalfMonth(dv1), DateTimeUtil.DateToHalfMonth(dv2));
			case 4: // month
				return compareInts(DateTimeUtil.DateToMonth(dv1), DateTimeUtil.DateToMonth(dv2));
			case 5: // quarter
				return compareInts(DateTimeUtil.DateToQuarterYear(dv1), DateTimeUtil.DateToQuarterYear(dv2));
			case 6: // half year
				return compareInts(DateTimeUtil.DateToHalfYear(dv1), DateTimeUtil.DateToHalfYear(dv2));
			case 7: // year
				return compareInts(dv1.getYear(), dv2.getYear());
		}
		// An unknown group condition reaches the assertion; if it returns, the values compare
		// equal.
		CrystalAssert.ASSERT(false);
		return 0;
	}

	private int compareTimes(TimeValue tv1, TimeValue tv2, int groupCondition)
	{
		switch (groupCondition)
		{
			case 0: // same time
				return tv1.compareTo(tv2);
			case 1: // minute
				return compareInts(DateTimeUtil.TimeToMinutes(tv1), DateTimeUtil.TimeToMinutes(tv2));
			case 2: // hour
				return compareInts(DateTimeUtil.TimeToHours(tv1), DateTimeUtil.TimeToHours(tv2));
			case 3: // AM/PM
				return compareInts(DateTimeUtil.TimeToAMPM(tv1), DateTimeUtil.TimeToAMPM(tv2));
		}
		CrystalAssert.ASSERT(false);
		return 0;
	}

	//DateTime is a compound type consisting of a Date and Time.
	private int compareDateTimes(DateTimeValue dtv1, DateTimeValue dtv2, int groupCondition)
	{
		switch (groupCondition)
		{
			case 0:
			case 1:
			case 2:
			case 3:
			case 4:
			case 5:
			case 6:
			case 7:
				// Conditions 0 to 7 are mapped to a date period kind and only the date parts are
				// compared; the time part is ignored.
				return compareDates(dtv1.getDateValue(), dtv2.getDateValue(),
					GroupCondition.ConvertToDatePeriodKind(groupCondition));
			case 8:
			case 9:
			case 10:
			case 11:
				{
					// Conditions 8 to 11 first require the exact same date. Only then are the time
					// parts compared under the converted time period kind.
					int dateValue = compareDates(dtv1.getDateValue(), dtv2.getDateValue(), 0);
					if (dateValue != 0)
						return dateValue;
					return compareTimes(dtv1.getTimeValue(), dtv2.getTimeValue(),
						GroupCondition.ConvertToTimePeriodKind(groupCondition));
				}
		}
		CrystalAssert.ASSERT(false);
		return 0;
	}

	/**
	 * Apart from case 0, the result is only ever -1 or 0. For example, under condition 1 a true
	 * first value and a false second value give -1, but the swapped pair gives 0.
	 */
	private int compareBooleans(BooleanValue cv1, BooleanValue cv2, int groupCondition)
	{
		boolean b1 = false;
		switch (groupCondition)
		{
			case 0:
				return cv1.compareTo(cv2);
			case 1:
				b1 = !cv2.getBoolean() && cv1.getBoolean();
				break;
			case 2:
				b1 = cv2.getBoolean() && !cv1.getBoolean();
				break;
			case 3:
				b1 = cv2.getBoolean(); // any order; just remove duplications
				break;
			case 4:
				b1 = !cv2.getBoolean();
				break;
			case 5:
				b1 = cv1.getBoolean();
				break;
			case 6:
				b1 = !cv1.getBoolean();
				break;
			default :
				CrystalAssert.ASSERT(false);
		}
		 // The default branch leaves b1 false, so an unknown condition yields 0.
		 return b1 ? -1 : 0;
	}

	/**
	 * The ordering comes from comparisons rather than subtraction, so large values such as
	 * Integer.MIN_VALUE against 1 cannot overflow.
	 */
	private int compareInts(int i1, int i2)
	{
		if (i1 < i2)
			return -1;
		else if (i1 > i2)
			return 1;
		return 0;
	}
}
