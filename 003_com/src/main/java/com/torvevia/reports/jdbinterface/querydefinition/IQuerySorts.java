package com.torvevia.reports.jdbinterface.querydefinition;

import com.torvevia.reports.jdbinterface.common.SortFieldInfo;

import java.util.List;

/**
 * Represents whether the query component can support sorts.
 * 
 * 
 */
public interface IQuerySorts {
	/**
	 * Set the sorting fields.
	 */
	void SetSortFields(List<SortFieldInfo> sortFields);

	/**
	 * Get the sorting fields.
	 */
	List<SortFieldInfo> GetSortFields();
}
