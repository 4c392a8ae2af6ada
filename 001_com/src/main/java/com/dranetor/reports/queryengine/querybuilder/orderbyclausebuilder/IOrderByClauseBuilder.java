/*
 * Declares the contract for turning a query's sort fields into ORDER BY text. An implementation
 * reads the sorts, may consult the extendable options, and stores the finished text on the given
 * Query.
 */
package com.dranetor.reports.queryengine.querybuilder.orderbyclausebuilder;

import com.torvevia.reports.jdbinterface.querydefinition.IQuerySorts;
import com.dranetor.reports.queryengine.querybuilder.ExtendableOptions;
import com.dranetor.reports.queryengine.querybuilder.Query;
import com.dranetor.reports.queryengine.querybuilder.QueryBuilderException;

public interface IOrderByClauseBuilder
{
    void buildOrderByClause(IQuerySorts querySorts, ExtendableOptions extOpts, Query query) throws IllegalArgumentException, QueryBuilderException;
}
