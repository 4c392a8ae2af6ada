/*
 * Defines two DayOfWeekPosition constants, leading with code 0 and trailing with code 1, and
 * converts between those codes and the shared instances with fromInt and value; toString returns
 * the field name.
 */
package com.dranetor.reports.common.enums;

import com.dranetor.reports.common.assertions.Assert;

public final class DayOfWeekPosition
{
	public static final int _leadingDayOfWeek = 0;
	public static final int _trailingDayOfWeek = 1;

	public static final DayOfWeekPosition leadingDayOfWeek = new DayOfWeekPosition(_leadingDayOfWeek);
	public static final DayOfWeekPosition trailingDayOfWeek = new DayOfWeekPosition(_trailingDayOfWeek);
	
	private final int code;
	private DayOfWeekPosition(int code)
	{
		this.code = code;		
	}
    
	/**
	 * fromInt(1) returns trailingDayOfWeek; any other code asserts and, if the assertion returns,
	 * yields a new instance unequal by reference to both constants.
	 */
	public static DayOfWeekPosition fromInt(int aValue)
	{
		switch (aValue)
		{			
			case _leadingDayOfWeek: return leadingDayOfWeek;
			case _trailingDayOfWeek: return trailingDayOfWeek;
			default:
			{
				Assert.assertTrue(false);
				
				// to make the compiler happy
				return new DayOfWeekPosition(aValue);
			}
		}		
	}
	
	public static boolean isValidValue(int aValue)
	{
		switch (aValue)
		{
			case _leadingDayOfWeek:
			case _trailingDayOfWeek:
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
			case _leadingDayOfWeek: return "leadingDayOfWeek";
			case _trailingDayOfWeek: return "trailingDayOfWeek";
			default:
			{
				Assert.assertTrue(false);
				return "";
			}
		}
	}
}
