/*
 * Gives each section orientation choice a fixed integer code and converts codes back to constants
 * through EnumHelper.
 */
package com.priterio.sdk.enums;

import com.dranetor.reports.common.enums.EnumHelper;
import com.dranetor.reports.common.enums.EnumValueProvider;

public enum SectionOrientation implements EnumValueProvider
{
	defaultToPage(0),
	portrait(1),
	landscape(2),
	/**
	 * Its code, 128, sits well apart from the 0 to 2 range used by the real orientations.
	 */
	invalid(128);
	
	private final int value;
	
	SectionOrientation(int newValue)
	{
		this.value = newValue;
	}


	/* (non-Javadoc)
	 * @see com.dranetor.reports.common.enums.EnumValueProvider#intValue()
	 */
	public int intValue()
	{
		return this.value;
	}
	
	public static SectionOrientation fromInt(int newVal)
	{		
		return EnumHelper.getValue(SectionOrientation.class, newVal);
	}	
}
