/*
 * Contract for objects that write a query's GROUP BY text into a Query, using its IQueryInfo and
 * the builder options; GroupByClauseBuilder implements it.
 */
package com.jalrolor.reports.queryengine.querybuilder.groupbyclausebuilder;

import com.jalrolor.reports.queryengine.IQueryInfo;
import com.jalrolor.reports.queryengine.QueryEngineException;
import com.jalrolor.reports.queryengine.querybuilder.ExtendableOptions;
import com.jalrolor.reports.queryengine.querybuilder.Query;

public abstract interface IGroupByClauseBuilder
{
  public abstract void buildGroupByClause(IQueryInfo queryInfo, ExtendableOptions queryOptions, Query query)
    throws IllegalArgumentException, QueryEngineException;
}
