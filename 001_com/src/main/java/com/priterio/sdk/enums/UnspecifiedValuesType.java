/*
 * Names how unspecified values are handled, as integer codes, and resolves a constant either from
 * its code or from its name.
 */
package com.priterio.sdk.enums;

import com.dranetor.reports.common.enums.EnumHelper;
import com.dranetor.reports.common.enums.EnumValueProvider;

public enum UnspecifiedValuesType implements EnumValueProvider
{
	mergeValues(0), 
	discardValues(1), 
	separateValues(2),
	/**
	 * min and max share the codes of mergeValues and separateValues, marking the bounds 0 and 2 of
	 * the real options.
	 */
	min(mergeValues.intValue()),
	max(separateValues.intValue());
		
	private final int value;

	UnspecifiedValuesType(int value)
	{
		this.value = value;
	}

	public int intValue()
	{
		return this.value;
	}
	
	public static UnspecifiedValuesType fromInt(int value)
	{
		return EnumHelper.getValue(UnspecifiedValuesType.class, value);
	}

	/**
	 * Matches only the three real names, ignoring case, so "MERGEVALUES" gives mergeValues; "min",
	 * "max" and any other text give null.
	 */
	public static UnspecifiedValuesType fromString(String valString)
	{
		if (valString.equalsIgnoreCase("mergeValues"))
			return mergeValues;
		else if (valString.equalsIgnoreCase("discardValues"))
			return discardValues;
		else if (valString.equalsIgnoreCase("separateValues"))
			return separateValues;
		else
			return null;
	}
}
