package com.torvevia.reports.jdbinterface.querydefinition;

import com.torvevia.reports.jdbinterface.common.FieldInfo;

import java.util.List;

/**
 * Represents whether the query component can support group fields.
 * 
 * 
 */
public interface IQueryGroups {
	/**
	 * Set the group fields.
	 */
	void SetGroupFields(List<FieldInfo> groups);

	/**
	 * Get the group fields.
	 * 
	 * @return groups - a list of FieldInfo that represent the group fields
	 *         and the sequential order they are to be applied. A null list
	 *         indicates that the function could not get group fields.
	 */
	List<FieldInfo> GetGroupFields();
}
