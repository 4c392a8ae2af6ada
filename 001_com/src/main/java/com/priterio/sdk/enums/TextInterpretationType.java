/*
 * Assigns fixed integer codes to the ways text content can be read (uninterpreted, RTF or HTML)
 * and maps codes back to constants through EnumHelper.
 */
package com.priterio.sdk.enums;

import com.dranetor.reports.common.enums.EnumHelper;
import com.dranetor.reports.common.enums.EnumValueProvider;

public enum TextInterpretationType implements EnumValueProvider
{
	uninterpreted(0),
	rtf(1),
	html(2);
	
	private final int value;
	
	TextInterpretationType(int value)
	{
		this.value = value;
	}
	
	public int intValue()
	{	
		return this.value;
	}
	
	public static TextInterpretationType fromInt(int value)
	{
		return EnumHelper.getValue(TextInterpretationType.class, value);
	}	
}
