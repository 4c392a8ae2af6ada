/*
 * Gives each seconds display option a fixed integer code, so the choice can be stored or passed as
 * a plain number.
 */
package com.priterio.sdk.enums;

import com.dranetor.reports.common.enums.EnumHelper;
import com.dranetor.reports.common.enums.EnumValueProvider;

public enum SecondType implements EnumValueProvider 
{
	numericSecond(0),
	numericSecondNoLeadingZero(1),
	noSecond (2);
	
	private final int value;
	
	SecondType(int value)
	{
		this.value = value;
	}
	
	public int intValue()
	{	
		return this.value;
	}
	
	/**
	 * Reverse of intValue: EnumHelper resolves the code to its constant.
	 */
	public static SecondType fromInt(int value)
	{
		return EnumHelper.getValue(SecondType.class, value);
	}	
}
