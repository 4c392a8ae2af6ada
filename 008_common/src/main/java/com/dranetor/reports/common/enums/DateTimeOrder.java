/*
 * Defines four DateTimeOrder constants, codes 0 to 3, for date and time together in either order
 * or one of them alone; fromInt and value convert codes to shared instances and back, isValidValue
 * checks a code first, and toString gives the field name.
 */
package com.dranetor.reports.common.enums;

import com.dranetor.reports.common.assertions.Assert;

public final class DateTimeOrder
{
	public static final int _dateThenTime = 0;
	public static final int _timeThenDate = 1;
	public static final int _dateOnly = 2;
	public static final int _timeOnly = 3;

	public static final DateTimeOrder dateThenTime = new DateTimeOrder(_dateThenTime);
	public static final DateTimeOrder timeThenDate = new DateTimeOrder(_timeThenDate);
	public static final DateTimeOrder dateOnly = new DateTimeOrder(_dateOnly);
	public static final DateTimeOrder timeOnly = new DateTimeOrder(_timeOnly);
	
	private final int code;
	private DateTimeOrder(int code)
	{
		this.code = code;		
	}
    
	/**
	 * fromInt(3) returns timeOnly; codes outside 0 to 3 assert, and a fresh instance that equals
	 * no constant by reference is returned if the assertion returns.
	 */
	public static DateTimeOrder fromInt(int aValue)
	{
		switch (aValue)
		{			
			case _dateThenTime: return dateThenTime;
			case _timeThenDate: return timeThenDate;
			case _dateOnly: return dateOnly;
			case _timeOnly: return timeOnly;
			default:
			{
				Assert.assertTrue(false);
				
				// to make the compiler happy
				return new DateTimeOrder(aValue);
			}
		}		
	}

	/**
	 * Each code is listed by name, so a new constant must be added here as well as in fromInt and
	 * toString.
	 */
	public static boolean isValidValue(int aValue)
	{
		switch (aValue)
		{
			case _dateThenTime:
			case _timeThenDate:
			case _dateOnly:
			case _timeOnly:
				return true;
			default:
				return false;
		}
	}
    	
	public int value()
	{
		return code;
	}

	public String toString()
	{
		switch (code)
		{
			case _dateThenTime: return "dateThenTime";
			case _timeThenDate: return "timeThenDate";
			case _dateOnly: return "dateOnly";
			case _timeOnly: return "timeOnly";
			default:
			{
				Assert.assertTrue(false);
				return "";
			}
		}
	}
}
