/*
 * A named, aliased record source that exposes its columns, current record group, data list and
 * field type. It has reset(), and all its calls may throw QueryEngineException.
 */
package com.dranetor.reports.queryengine;

import java.util.ArrayList;

public interface QueryRecordSource extends QueryObject
{
	String getName() throws QueryEngineException;
	
	ColumnSet getColumns() throws QueryEngineException;
	
	String getAlias() throws QueryEngineException;
	
	ColumnGroup getRecord() throws QueryEngineException;
	
	ArrayList getData() throws QueryEngineException;
	
	FieldRef getFieldType() throws QueryEngineException;
	
	void reset() throws QueryEngineException;
}
