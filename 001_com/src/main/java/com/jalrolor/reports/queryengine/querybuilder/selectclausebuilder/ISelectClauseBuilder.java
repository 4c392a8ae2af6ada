/*
 * Declares the step that writes a query's SELECT column list from the query info and query
 * options; implementations may throw IllegalArgumentException or QueryEngineException for fields
 * they cannot render.
 */
package com.jalrolor.reports.queryengine.querybuilder.selectclausebuilder;

import com.jalrolor.reports.queryengine.IQueryInfo;
import com.jalrolor.reports.queryengine.QueryEngineException;
import com.jalrolor.reports.queryengine.QueryOptions;
import com.jalrolor.reports.queryengine.querybuilder.ExtendableOptions;
import com.jalrolor.reports.queryengine.querybuilder.Query;

public interface ISelectClauseBuilder
{
    void appendSelectClause(IQueryInfo queryInfo,
                            QueryOptions queryOptions,
                            ExtendableOptions extendableOptions,
                            Query query)
                            throws IllegalArgumentException, QueryEngineException;
}
