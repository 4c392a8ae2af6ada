/*
 * Contract for turning a query's join information into join text on a Query, using both the
 * engine's QueryOptions and the builder's ExtendableOptions. For example, InformixJoinBuilder's
 * buildJoinClause sets the Query's FROM text from the join tree.
 */
package com.jalrolor.reports.queryengine.querybuilder.joinbuilder;

import com.jalrolor.reports.queryengine.IQueryInfo;
import com.jalrolor.reports.queryengine.QueryEngineException;
import com.jalrolor.reports.queryengine.QueryOptions;
import com.jalrolor.reports.queryengine.querybuilder.ExtendableOptions;
import com.jalrolor.reports.queryengine.querybuilder.Query;

public abstract interface IJoinBuilder
{
  public abstract void buildJoinClause(IQueryInfo queryInfo, QueryOptions queryOptions, ExtendableOptions extendableOptions, Query query)
    throws QueryEngineException;
  
  public abstract void appendJoinClause(IQueryInfo queryInfo, QueryOptions queryOptions, ExtendableOptions extendableOptions, Query query)
    throws QueryEngineException;
  
  public abstract void validateJoinTree(IQueryInfo queryInfo, QueryOptions queryOptions);
}
