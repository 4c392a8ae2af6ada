/*
 * Contract for adding the range criteria described by an IQueryInfo to the WHERE text of a Query,
 * shaped by the given ExtendableOptions.
 */
package com.jalrolor.reports.queryengine.querybuilder.whereclausebuilder;

import com.jalrolor.reports.queryengine.IQueryInfo;
import com.jalrolor.reports.queryengine.QueryEngineException;
import com.jalrolor.reports.queryengine.querybuilder.ExtendableOptions;
import com.jalrolor.reports.queryengine.querybuilder.Query;

public interface IWhereClauseBuilder {
   void build(IQueryInfo queryInfo, ExtendableOptions options, Query query) throws IllegalArgumentException, QueryEngineException;
}
