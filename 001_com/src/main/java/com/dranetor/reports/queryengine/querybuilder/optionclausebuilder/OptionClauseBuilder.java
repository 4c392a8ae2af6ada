/*
 * Default option clause builder. Its method leaves the query's option clause unchanged, and
 * subclasses override it to write one.
 */
package com.dranetor.reports.queryengine.querybuilder.optionclausebuilder;

import com.torvevia.reports.jdbinterface.querydefinition.IQueryDefinition;
import com.torvevia.reports.jdbinterface.querydefinition.QueryOptions;
import com.dranetor.reports.queryengine.querybuilder.ExtendableOptions;
import com.dranetor.reports.queryengine.querybuilder.Query;

public class OptionClauseBuilder
    implements IOptionClauseBuilder
{

    @Override
    public void buildOptionClause(IQueryDefinition queryDef, QueryOptions queryOptions, ExtendableOptions options, Query q)
    {
    }
}
