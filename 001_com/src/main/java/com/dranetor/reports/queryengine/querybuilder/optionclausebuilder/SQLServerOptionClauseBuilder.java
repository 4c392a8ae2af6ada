/*
 * SQL Server option clause builder that adds an OPTION (ROBUST PLAN) hint when the query options
 * request a robust plan.
 */
package com.dranetor.reports.queryengine.querybuilder.optionclausebuilder;

import com.torvevia.reports.jdbinterface.querydefinition.IQueryDefinition;
import com.torvevia.reports.jdbinterface.querydefinition.QueryOptions;
import com.dranetor.reports.queryengine.querybuilder.ExtendableOptions;
import com.dranetor.reports.queryengine.querybuilder.Query;

public class SQLServerOptionClauseBuilder extends OptionClauseBuilder
{

    @Override
    public void buildOptionClause(IQueryDefinition queryDef, QueryOptions queryOptions, ExtendableOptions ext, Query q)
    {
        StringBuffer buffer = new StringBuffer();
        // When useRobustPlan is false the clause is still set, to an empty string, replacing any
        // clause the query already held.
        if(queryOptions.useRobustPlan)
            buffer.append("OPTION (ROBUST PLAN)");
        q.setOptionClause(buffer.toString());
    }

    public SQLServerOptionClauseBuilder()
    {
    }
}
