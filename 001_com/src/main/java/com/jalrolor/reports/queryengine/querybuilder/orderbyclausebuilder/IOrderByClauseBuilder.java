/*
 * Declares the step that writes a query's ORDER BY text from the sort fields in the query info;
 * implementations may throw IllegalArgumentException or QueryEngineException while building it.
 */
package com.jalrolor.reports.queryengine.querybuilder.orderbyclausebuilder;

import com.jalrolor.reports.queryengine.IQueryInfo;
import com.jalrolor.reports.queryengine.QueryEngineException;
import com.jalrolor.reports.queryengine.querybuilder.ExtendableOptions;
import com.jalrolor.reports.queryengine.querybuilder.Query;

public interface IOrderByClauseBuilder
{
    void appendOrderByClause(IQueryInfo queryInfo,
                            ExtendableOptions extendableOptions,
                            Query query)
                            throws IllegalArgumentException, QueryEngineException;
}
