package com.torvevia.reports.jdbinterface.common;

/**
 * This class contains information about a sort field.
 * 
 */
public class SortFieldInfo
{
	//
	// Data members
	//

	/// Information about the field.
	/** This member variable contains information about the field.
	 */
    public FieldInfo fieldInfo = null;

	/// Indicates if the field should be sorted in ascending order.
	/** If this member variable is true, the field should be sorted in ascending order,
	 *		 otherwise it should be sorted in descending order.
	 */
	public boolean isAscending = true;
}
