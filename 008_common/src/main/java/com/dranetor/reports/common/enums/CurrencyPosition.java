/*
 * Defines four CurrencyPosition constants with codes 0 to 3, whose names pair a leading or
 * trailing currency with an outside or inside negative. fromInt and value convert between codes
 * and shared instances, isValidValue screens a code before fromInt, and toString gives the field
 * name.
 */
package com.dranetor.reports.common.enums;

import com.dranetor.reports.common.assertions.Assert;

public final class CurrencyPosition
{
	public static final int _leadingCurrencyOutsideNegative = 0;
	public static final int _leadingCurrencyInsideNegative = 1;
	public static final int _trailingCurrencyOutsideNegative = 2;
	public static final int _trailingCurrencyInsideNegative = 3;

	public static final CurrencyPosition leadingCurrencyOutsideNegative = new CurrencyPosition(_leadingCurrencyOutsideNegative);
	public static final CurrencyPosition leadingCurrencyInsideNegative = new CurrencyPosition(_leadingCurrencyInsideNegative);
	public static final CurrencyPosition trailingCurrencyOutsideNegative = new CurrencyPosition(_trailingCurrencyOutsideNegative);
	public static final CurrencyPosition trailingCurrencyInsideNegative = new CurrencyPosition(_trailingCurrencyInsideNegative);
	
	private final int code;
	private CurrencyPosition(int code)
	{
		this.code = code;		
	}
    
	/**
	 * fromInt(2) returns trailingCurrencyOutsideNegative; codes outside 0 to 3 assert, and if the
	 * assertion returns, a new instance that matches no constant by reference comes back.
	 */
	public static CurrencyPosition fromInt(int aValue)
	{
		switch (aValue)
		{			
			case _leadingCurrencyOutsideNegative: return leadingCurrencyOutsideNegative;
			case _leadingCurrencyInsideNegative: return leadingCurrencyInsideNegative;
			case _trailingCurrencyOutsideNegative: return trailingCurrencyOutsideNegative;
			case _trailingCurrencyInsideNegative: return trailingCurrencyInsideNegative;
			default:
			{
				Assert.assertTrue(false);
				
				// to make the compiler happy
				return new CurrencyPosition(aValue);
			}
		}		
	}
	
	/**
	 * Checks a range instead of listing cases, which agrees with fromInt only while the codes stay
	 * contiguous from 0 to 3; isValidValue(4) and isValidValue(-1) both return false.
	 */
	public static boolean isValidValue(int aValue)
	{
		return (aValue >= 0) && (aValue <= 3);
	}

	public int value()
	{
		return code;
	}

	/**
	 * An unknown code returns "?" without asserting, unlike fromInt, which asserts on the same
	 * input.
	 */
	public String toString()
	{
		switch (code)
		{
			case _leadingCurrencyOutsideNegative: return "leadingCurrencyOutsideNegative";
			case _leadingCurrencyInsideNegative: return "leadingCurrencyInsideNegative";
			case _trailingCurrencyOutsideNegative: return "trailingCurrencyOutsideNegative";
			case _trailingCurrencyInsideNegative: return "trailingCurrencyInsideNegative";
			default: return "?";
		}
	}
}
