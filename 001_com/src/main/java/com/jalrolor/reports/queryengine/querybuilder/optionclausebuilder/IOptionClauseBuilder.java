/*
 * Declares the step that adds a database-specific option clause to a query under construction:
 * implementations get the query info, query options, extendable options and the Query to update.
 */
package com.jalrolor.reports.queryengine.querybuilder.optionclausebuilder;

import com.jalrolor.reports.queryengine.IQueryInfo;
import com.jalrolor.reports.queryengine.QueryOptions;
import com.jalrolor.reports.queryengine.querybuilder.ExtendableOptions;
import com.jalrolor.reports.queryengine.querybuilder.Query;

public interface IOptionClauseBuilder
{
    void appendOptionClause(IQueryInfo queryInfo,
                            QueryOptions queryOptions,
                            ExtendableOptions extendableOptions,
                            Query query);
}
