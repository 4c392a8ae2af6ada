package com.torvevia.reports.jdbinterface.querydefinition;

/**
 * Represents whether the query component can support group filters.
 * 
 * 
 */

public interface IQueryGroupFilters extends IQueryGroups {
	/**
	 * Set the group filters.
	 */
	void SetGroupFilters(RangeInfoNodeJDB groupFiltersInfo);

	/**
	 * Get the group filters.
	 * 
	 * @return groupFilters - A RangeInfoNodeJDB tree that represents the group
	 *         filters. A null tree indicates that the function could not get
	 *         group filters.
	 */
	RangeInfoNodeJDB GetGroupFilters();

	/**
	 * Return filters which are not translated into qd clauses but rather should
	 * be used directly by the client. Note: This can be null.
	 * 
	 */
	RangeInfoNodeJDB GetUnsupportedGroupFilters();
}
