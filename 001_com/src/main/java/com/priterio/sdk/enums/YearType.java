/*
 * Gives each year display option a fixed integer code, and fromInt resolves a code back to its
 * constant through EnumHelper.
 */
package com.priterio.sdk.enums;

import com.dranetor.reports.common.enums.EnumHelper;
import com.dranetor.reports.common.enums.EnumValueProvider;

public enum YearType implements EnumValueProvider 
{
	shortYear(0),
	longYear(1),
	noYear(2);
	
	private final int value;
	
	YearType(int value)
	{
		this.value = value;
	}
	
	public int intValue()
	{	
		return this.value;
	}
	
	public static YearType fromInt(int value)
	{
		return EnumHelper.getValue(YearType.class, value);
	}	
}
