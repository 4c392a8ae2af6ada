/*
 * Declares how a query's GROUP BY clause is written from its group definition into a Query.
 */
package com.dranetor.reports.queryengine.querybuilder.groupbyclausebuilder;

import com.torvevia.reports.jdbinterface.querydefinition.IQueryGroups;
import com.dranetor.reports.queryengine.querybuilder.ExtendableOptions;
import com.dranetor.reports.queryengine.querybuilder.Query;
import com.dranetor.reports.queryengine.querybuilder.QueryBuilderException;

/**
 * <p>An interface for building the group by clause of an SQL query.</p>
 */
public interface IGroupByClauseBuilder {

    /**
     * The result goes into query, not a return value; IllegalArgumentException is declared for
     * group fields of unsupported types.
     */
    public void buildGroupByClause(IQueryGroups groups, ExtendableOptions extOptions,
                                               Query query )
        throws IllegalArgumentException, QueryBuilderException;
}
