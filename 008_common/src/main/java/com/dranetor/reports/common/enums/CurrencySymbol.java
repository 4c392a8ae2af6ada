/*
 * Defines three CurrencySymbol constants, none, fixed and floating, with codes 0 to 2, converted
 * with fromInt and value and named by toString.
 */
package com.dranetor.reports.common.enums;

import com.dranetor.reports.common.assertions.Assert;

public final class CurrencySymbol
{
	public static final int _none = 0;
	public static final int _fixed = 1;
	public static final int _floating = 2;

	public static final CurrencySymbol none = new CurrencySymbol(_none);
	public static final CurrencySymbol fixed = new CurrencySymbol(_fixed);
	public static final CurrencySymbol floating = new CurrencySymbol(_floating);
	
	private final int code;
	private CurrencySymbol(int code)
	{
		this.code = code;		
	}
    
	public static CurrencySymbol fromInt(int aValue)
	{
		switch (aValue)
		{			
			case _none: return none;
			case _fixed: return fixed;
			case _floating: return floating;
			default:
			{
				Assert.assertTrue(false);
				
				// to make the compiler happy
				return new CurrencySymbol(aValue);
			}
		}		
	}
	
	/**
	 * Range check that agrees with fromInt only while the codes stay contiguous 0 to 2;
	 * isValidValue(3) returns false, and fromInt(3) would reach the asserting default.
	 */
	public static boolean isValidValue(int aValue)
	{
		return (aValue >= 0) && (aValue <= 2);
	}
    
	public int value()
	{
		return code;
	}

	/**
	 * Unknown codes yield "?" with no assertion.
	 */
	public String toString()
	{
		switch (code)
		{
			case _none: return "none";
			case _fixed: return "fixed";
			case _floating: return "floating";
			default: return "?";
		}
	}
}
