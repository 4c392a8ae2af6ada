/*
 * Maps the integer codes 0 and 1 to two shared AMPMType constants and back with fromInt and value,
 * and toString gives the field name; isValidValue lets callers check a code before calling
 * fromInt, whose unknown-code branch asserts.
 */
package com.dranetor.reports.common.enums;

import com.dranetor.reports.common.assertions.Assert;

public final class AMPMType
{
	public static final int _before = 0;
	public static final int _after = 1;

	public static final AMPMType before = new AMPMType(_before);
	public static final AMPMType after = new AMPMType(_after);
	
	private final int code;
	private AMPMType(int code)
	{
		this.code = code;		
	}
    
	/**
	 * Returns the shared constant, so callers may compare results with ==; fromInt(1) gives after.
	 */
	public static AMPMType fromInt(int aValue)
	{
		switch (aValue)
		{			
			case _before: return before;
			case _after: return after;
			default:
			{
				Assert.assertTrue(false);
				
				// to make the compiler happy
				return new AMPMType(aValue);
			}
		}		
	}
	
	public static boolean isValidValue(int aValue)
	{
		switch (aValue)
		{
			case _before:
			case _after:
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
			case _before: return "before";
			case _after: return "after";
			default:
				Assert.assertTrue(false);
				return "";
		}
	}
}
