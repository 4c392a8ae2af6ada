/*
 * Maps vertical alignment choices to the codes 6 to 9 and builds a constant either from a code or
 * from a Swing text attribute set.
 */
package com.priterio.sdk.enums;

import com.dranetor.reports.common.enums.EnumHelper;
import com.dranetor.reports.common.enums.EnumValueProvider;

import javax.swing.text.AttributeSet;

public enum VerticalAlignmentType implements EnumValueProvider
{
	top(6), centred(7), bottom(8), defaultAligned(9);

	private final int value;

	VerticalAlignmentType(int value)
	{
		this.value = value;
	}
	
	public int intValue()
	{	
		return this.value;
	}

	public static VerticalAlignmentType fromInt(int value)
	{
		// Codes outside 6 to 9 return defaultAligned without reaching EnumHelper; for example, 0
		// gives defaultAligned.
		if ( value < top.intValue() || value > defaultAligned.intValue() )
		{
			return defaultAligned;
		}
		return EnumHelper.getValue(VerticalAlignmentType.class, value);
	}	

	public static VerticalAlignmentType fromStyleConstants(AttributeSet as)
	{
		// getAlignment yields ALIGN_TOP when the set has no vertical alignment, so that case gives
		// top; any code other than 6, 7 or 8 gives defaultAligned.
		switch (VerticalStyleConstants.getAlignment(as)) 
		{
		case VerticalStyleConstants.ALIGN_CENTER: 
			return centred;     
		case VerticalStyleConstants.ALIGN_TOP: 
			return top;
		case VerticalStyleConstants.ALIGN_BOTTOM: 
			return bottom;
		default: 
			return defaultAligned;			
		}				
	}		
}
