package com.priterio.sdk.enums;

import com.dranetor.reports.common.enums.EnumHelper;
import com.dranetor.reports.common.enums.EnumValueProvider;

/**
 * This enumeration type is used to specify the sort direction of an object.
 *
 */
public enum SortDirection implements EnumValueProvider 
{
	
	/**
	 * Objects are sorted in ascending order.
	 */
	ascending(0),
	
	/**
	 * Objects are sorted in descending order.
	 */
	descending(1);
	
	/**
	 * The integer value of this enumeration.
	 */	
	private final int value;

	/**
	 * Constructor
	 * Sets this enumeration to the specified integer value.
	 * @param newValue
	 */
	SortDirection(int newValue)
	{
		// The stored integer is the external code returned by intValue and matched by fromInt, so
		// ascending must stay 0 and descending 1.
		this.value = newValue;
	}


	/* (non-Javadoc)
	 * @see com.dranetor.reports.common.enums.EnumValueProvider#intValue()
	 */
	public int intValue()
	{
		return this.value;
	}
	
	/**
	 * Returns a SortDirection from its integer representation.
	 * @param newVal
	 * @return
	 */
	public static SortDirection fromInt(int newVal)
	{		
		// Maps a stored integer back to its constant through EnumHelper.
		return EnumHelper.getValue(SortDirection.class, newVal);
	}	
}
