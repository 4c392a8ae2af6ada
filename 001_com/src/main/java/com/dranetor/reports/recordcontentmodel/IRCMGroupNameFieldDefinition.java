package com.dranetor.reports.recordcontentmodel;

import com.dranetor.reports.reportdefinition.GroupType;

/**
 * Definition of a group name field.
 */

public interface IRCMGroupNameFieldDefinition extends IRCMFieldDefinition
{


	/**
	 * Get the name of the field
	 */
	public String getGroupName();

	/**
	 * get the formula text for this field
	 * @return String the formula text
	 */
	public String getGroupNameFormula();

	/**
	 * get the group number for this field
	 * @return int the group number
	 */
	public int getGroupN();

	/**
	 * get the group type for this field
	 * @return GroupType
	 */
	public GroupType getGroupType();


}
