package com.dranetor.reports.queryengine;

public interface QueryStatement extends QueryObject
{

	QueryItem getFirstItem() throws QueryEngineException;
	QueryItem getLastItem() throws QueryEngineException;
	QueryItem findItem(Object alias) throws QueryEngineException;
	/**
	 * All four accessors declare QueryEngineException, even the first and last item getters.
	 */
	QueryItemCursor getItemCursor() throws QueryEngineException;

}
