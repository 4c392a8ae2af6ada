package com.torvevia.reports.jdbinterface.querydefinition;

/**
 * Represents whether the query component can support record filters.
 * 
 * 
 */
public interface IQueryRecordFilters {
	/**
	 * Set the record filters.
	 */
	void SetRecordFilters(RangeInfoNodeJDB recordFiltersInfo);

	/**
	 * Get the record filters.
	 * 
	 * @return recordFilters - A RangeInfoNodeJDB tree that represents the record
	 *         filters. A null tree indicates that the function could not get
	 *         record filters.
	 */
	RangeInfoNodeJDB GetRecordFilters();

	/**
	 * Return filters which are not translated into qd clauses but rather should
	 * be used directly by the client. Note: This can be null.
	 * 
	 */
	RangeInfoNodeJDB GetUnsupportedRecordFilters();
}
