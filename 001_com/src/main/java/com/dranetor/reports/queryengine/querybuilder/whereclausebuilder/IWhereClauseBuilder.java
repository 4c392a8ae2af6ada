/*
 * Declares the single operation that turns a query's record filters into its where clause.
 */
package com.dranetor.reports.queryengine.querybuilder.whereclausebuilder;

import com.torvevia.reports.jdbinterface.querydefinition.IQueryRecordFilters;
import com.dranetor.reports.queryengine.querybuilder.ExtendableOptions;
import com.dranetor.reports.queryengine.querybuilder.Query;
import com.dranetor.reports.queryengine.querybuilder.QueryBuilderException;

/**
 * Builds the where clause of a query from its record filters.
 */
public interface IWhereClauseBuilder {

    /**
     * Takes the filters, the extendable options and the query being built; it returns nothing, so
     * its result reaches the caller only through the query object.
     */
    public void buildWhereClause(IQueryRecordFilters queryFilters, ExtendableOptions extendableOptions,
                                 Query query)
        throws IllegalArgumentException, QueryBuilderException;
}
