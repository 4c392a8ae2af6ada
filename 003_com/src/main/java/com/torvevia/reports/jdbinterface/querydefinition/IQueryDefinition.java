package com.torvevia.reports.jdbinterface.querydefinition;

import com.torvevia.reports.jdbinterface.common.DBException;
import com.torvevia.reports.jdbinterface.common.FieldInfo;
import com.torvevia.reports.jdbinterface.common.TableInfo;
import com.torvevia.reports.jdbinterface.record.IRecord;

import java.util.List;

/**
 * This interface specifies the required query elements (fields and tables)
 * whereby the jdb server can describe to the jdb client the fields and tables
 * they need to have connected. The jdb server will use this to supply query
 * results.
 * 
 * 
 */
public interface IQueryDefinition {
	/**
	 * Set the fields to select.
	 */
	void SetRequiredFields(List<FieldInfo> reqdFields);

	/**
	 * Returns the fields required by this interface.
	 * 
	 * @return reqdFields a list of FieldInfo elements. A null list indicates
	 *         that the function could not get required fields.
	 * 
	 */
	List<FieldInfo> GetRequiredFields();

	/**
	 * Set the tables to select from.
	 */
	void SetRequiredTables(List<TableInfo> reqdTables);

	/**
	 * Returns the tables required by this interface.
	 * 
	 * @return reqdTables a list of TableInfo elements. A null list indicates
	 *         that the function could not get required tables.
	 * 
	 */
	List<TableInfo> GetRequiredTables();

	/**
	 * Returns the query results.
	 * 
	 * @return IRecord. The data being queried.
	 */
	IRecord Execute() throws DBException;

	/**
	 * Set the query options.
	 * @param queryoptions The options for the query.
	 */
	void SetQueryOptions(QueryOptions queryoptions);

	/**
	 * Returns the query options.
	 * @return QueryOptions The options for the query.
	 */
	QueryOptions GetQueryOptions();
}
