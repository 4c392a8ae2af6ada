/*
 * Contract for builders that write a stored procedure call clause for a query context onto the
 * query sink, failing with IllegalArgumentException or QueryEngineException.
 */
package com.dranetor.reports.queryengine.procedure;

import com.dranetor.reports.queryengine.QueryContext;
import com.dranetor.reports.queryengine.QueryEngineException;
import com.dranetor.reports.queryengine.sql.BuildContext;
import com.dranetor.reports.queryengine.querybuilder.Query;

public interface ProcedureClauseBuilder {
    void writeClause(QueryContext queryContext, BuildContext context, Query queryTextSink)
            throws IllegalArgumentException, QueryEngineException;
}
