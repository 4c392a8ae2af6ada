/*
 * Query object returning first, last or alias-matched QueryRecordSource items and a cursor; each
 * call may throw QueryEngineException.
 */
package com.dranetor.reports.queryengine;

public interface QueryStatement extends QueryObject
{

	QueryRecordSource getFirstItem() throws QueryEngineException;
	QueryRecordSource getLastItem() throws QueryEngineException;
	QueryRecordSource findItem(Object alias) throws QueryEngineException;
	QueryOptions2 getItemCursor() throws QueryEngineException;

}
