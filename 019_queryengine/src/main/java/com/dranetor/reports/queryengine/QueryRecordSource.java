package com.dranetor.reports.queryengine;

import com.dranetor.reports.common.collections.ObjectList;

/**
 * A named, aliased source of columns and data for a query record.
 */
public interface QueryRecordSource extends QueryObject
{
	String getName() throws QueryEngineException;
	
	ColumnSet getColumns() throws QueryEngineException;
	
	String getAlias() throws QueryEngineException;
	
	ColumnGroup getRecord() throws QueryEngineException;
	
	ObjectList getData() throws QueryEngineException;
	
	FieldRef getFieldType() throws QueryEngineException;
	
	/**
	 * Throws QueryEngineException when the source cannot be reset.
	 */
	void reset() throws QueryEngineException;
}
