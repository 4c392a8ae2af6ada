package com.dranetor.reports.queryengine.querybuilder.joinbuilder;

import com.torvevia.reports.jdbinterface.querydefinition.IQueryDefinition;
import com.torvevia.reports.jdbinterface.querydefinition.IQueryJoins;
import com.torvevia.reports.jdbinterface.querydefinition.QueryOptions;
import com.dranetor.reports.queryengine.querybuilder.ExtendableOptions;
import com.dranetor.reports.queryengine.querybuilder.Query;
import com.dranetor.reports.queryengine.querybuilder.QueryBuilderException;

    /**
     * Builds the FROM clause for an SQL query using an IQueryJoins object and an IQueryDefinition
     * object.
     */
    public interface IJoinBuilder
    {
        /**
        * Builds the JOIN conditions for the SQL statement.
        */
        void buildWhereClause( IQueryJoins queryJoins, QueryOptions queryOptions,
                               ExtendableOptions extendableOptions, Query query )
            throws QueryBuilderException;

        /**
        * Builds the FROM clause for the SQL statement.
        */
        void buildFromClause( IQueryDefinition queryDefinition, QueryOptions queryOptions,
                              ExtendableOptions extendableOptions, Query query )
            throws QueryBuilderException;

        /**
        * Verifies the join tree.
        */
        void verifyJoinTree( IQueryJoins queryJoins, QueryOptions queryOptions );
    }
