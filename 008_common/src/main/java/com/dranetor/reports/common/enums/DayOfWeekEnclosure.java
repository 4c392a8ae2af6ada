/*
 * Defines five DayOfWeekEnclosure constants with codes 0 to 4: none, or parentheses or square
 * brackets in a plain or FW form. fromInt, value and toString convert between the codes, the
 * shared instances and the field names, and isValidValue screens a code before fromInt, whose
 * default branch asserts.
 */
package com.dranetor.reports.common.enums;

import com.dranetor.reports.common.assertions.Assert;

public final class DayOfWeekEnclosure
{
	public static final int _none = 0;
	public static final int _inParentheses = 1;
	public static final int _inFWParentheses = 2;
	public static final int _inSquareBrackets = 3;
	public static final int _inFWSquareBrackets = 4;

	public static final DayOfWeekEnclosure none = new DayOfWeekEnclosure(_none);
	public static final DayOfWeekEnclosure inParentheses = new DayOfWeekEnclosure(_inParentheses);
	public static final DayOfWeekEnclosure inFWParentheses = new DayOfWeekEnclosure(_inFWParentheses);
	public static final DayOfWeekEnclosure inSquareBrackets = new DayOfWeekEnclosure(_inSquareBrackets);
	public static final DayOfWeekEnclosure inFWSquareBrackets = new DayOfWeekEnclosure(_inFWSquareBrackets);
	
	private final int code;
	private DayOfWeekEnclosure(int code)
	{
		this.code = code;		
	}
    
	/**
	 * fromInt(4) returns inFWSquareBrackets; because known codes map to shared instances, callers
	 * can compare results with ==.
	 */
	public static DayOfWeekEnclosure fromInt(int aValue)
	{
		switch (aValue)
		{			
			case _none: return none;
			case _inParentheses: return inParentheses;
			case _inFWParentheses: return inFWParentheses;
			case _inSquareBrackets: return inSquareBrackets;
			case _inFWSquareBrackets: return inFWSquareBrackets;
			default:
			{
				Assert.assertTrue(false);
				
				// to make the compiler happy
				return new DayOfWeekEnclosure(aValue);
			}
		}		
	}
	
	/**
	 * Each code is listed, so adding a constant means adding it here, in fromInt and in toString;
	 * isValidValue(5) returns false.
	 */
	public static boolean isValidValue(int aValue)
	{
		switch (aValue)
		{
			case _none:
			case _inParentheses:
			case _inFWParentheses:
			case _inSquareBrackets:
			case _inFWSquareBrackets:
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
	 * An unknown code asserts and then returns the empty string.
	 */
	public String toString()
	{
		switch (code)
		{
			case _none: return "none";
			case _inParentheses: return "inParentheses";
			case _inFWParentheses: return "inFWParentheses";
			case _inSquareBrackets: return "inSquareBrackets";
			case _inFWSquareBrackets: return "inFWSquareBrackets";
			default:
			{
				Assert.assertTrue(false);
				return "";
			}
		}
	}
}
