/*
 * Option clause builder that writes OPTION (ROBUST PLAN) as the query tail when the robust-plan
 * flag in the query options is set.
 */
package com.jalrolor.reports.queryengine.querybuilder.optionclausebuilder;

import com.jalrolor.reports.queryengine.IQueryInfo;
import com.jalrolor.reports.queryengine.QueryOptions;
import com.jalrolor.reports.queryengine.querybuilder.ExtendableOptions;
import com.jalrolor.reports.queryengine.querybuilder.Query;

public class SQLServerOptionClauseBuilder
extends OptionClauseBuilder
{

    @Override
    public void appendOptionClause(IQueryInfo queryInfo,
                            QueryOptions queryOptions,
                            ExtendableOptions extendableOptions,
                            Query query)
    {
        StringBuilder optClause = new StringBuilder();

        // add "OPTION (ROBUST PLAN)"
        if (queryOptions.useRobustPlan)
        {
            optClause.append("OPTION (ROBUST PLAN)");
        }

        // setTail is called even when the flag is off, and then gets an empty string; queryOptions
        // must not be null, because its field is read above.
        query.setTail(optClause.toString());
    }
}
