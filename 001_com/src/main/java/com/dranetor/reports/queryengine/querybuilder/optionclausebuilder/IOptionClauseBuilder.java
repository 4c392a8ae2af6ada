/*
 * Contract for adding a database-specific option clause to a query, built from a query definition,
 * its query options and the extendable options.
 */
package com.dranetor.reports.queryengine.querybuilder.optionclausebuilder;

import com.torvevia.reports.jdbinterface.querydefinition.IQueryDefinition;
import com.torvevia.reports.jdbinterface.querydefinition.QueryOptions;
import com.dranetor.reports.queryengine.querybuilder.ExtendableOptions;
import com.dranetor.reports.queryengine.querybuilder.Query;

public interface IOptionClauseBuilder
{

    public abstract void buildOptionClause(IQueryDefinition iquerydefinition, QueryOptions queryoptions, ExtendableOptions extendableoptions, Query query);
}
