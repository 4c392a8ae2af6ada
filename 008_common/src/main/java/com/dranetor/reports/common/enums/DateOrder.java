/*
 * Defines three DateOrder constants for codes 0 to 2, one per ordering of year, month and day;
 * fromInt maps a code to its shared instance, value maps back, and toString returns the field
 * name.
 */
package com.dranetor.reports.common.enums;

import com.dranetor.reports.common.assertions.Assert;

public final class DateOrder
{
	public static final int _yearMonthDay = 0;
	public static final int _dayMonthYear = 1;
	public static final int _monthDayYear = 2;

	public static final DateOrder yearMonthDay = new DateOrder(_yearMonthDay);
	public static final DateOrder dayMonthYear = new DateOrder(_dayMonthYear);
	public static final DateOrder monthDayYear = new DateOrder(_monthDayYear);
	
	private final int code;
	private DateOrder(int code)
	{
		this.code = code;		
	}
    
	/**
	 * fromInt(2) returns monthDayYear; any code other than 0 to 2 asserts, and a new, unshared
	 * instance is returned if the assertion does not stop execution.
	 */
	public static DateOrder fromInt(int aValue)
	{
		switch (aValue)
		{			
			case _yearMonthDay: return yearMonthDay;
			case _dayMonthYear: return dayMonthYear;
			case _monthDayYear: return monthDayYear;
			default:
			{
				Assert.assertTrue(false);
				
				// to make the compiler happy
				return new DateOrder(aValue);
			}
		}		
	}
	
	public static boolean isValidValue(int aValue)
	{
		switch (aValue)
		{
			case _yearMonthDay:
			case _dayMonthYear:
			case _monthDayYear:
				return true;
			default:
				return false;
		}
	}
	
	public int value()
	{
		return code;
	}

	/**
	 * Unknown codes return the empty string without an assertion.
	 */
	public String toString()
	{
		switch (code)
		{
			case _yearMonthDay: return "yearMonthDay";
			case _dayMonthYear: return "dayMonthYear";
			case _monthDayYear: return "monthDayYear";
			default: return "";
		}
	}
}
