/*
 * Declares the contract for producing a query's SELECT list from its definition and options. An
 * implementation writes the finished text into the Query and may throw for bad arguments or for
 * build failures.
 */
package com.dranetor.reports.queryengine.querybuilder.selectclausebuilder;

import com.torvevia.reports.jdbinterface.querydefinition.IQueryDefinition;
import com.torvevia.reports.jdbinterface.querydefinition.QueryOptions;
import com.dranetor.reports.queryengine.querybuilder.ExtendableOptions;
import com.dranetor.reports.queryengine.querybuilder.Query;
import com.dranetor.reports.queryengine.querybuilder.QueryBuilderException;

public interface ISelectClauseBuilder
{
    void buildSelectClause(IQueryDefinition queryDefinition, QueryOptions queryOptions, ExtendableOptions extOpts, Query query) throws IllegalArgumentException, QueryBuilderException;
}
