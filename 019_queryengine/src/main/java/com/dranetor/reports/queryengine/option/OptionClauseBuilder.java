/*
 * Produces the query's trailing OPTION clause from the engine options and stores it on the query
 * sink; the robust-plan flag is the only option read, so the clause is either that hint or empty.
 */
package com.dranetor.reports.queryengine.option;

import com.dranetor.reports.queryengine.QueryContext;
import com.dranetor.reports.queryengine.QueryOptions;
import com.dranetor.reports.queryengine.sql.BuildContext;
import com.dranetor.reports.queryengine.querybuilder.Query;

public class OptionClauseBuilder extends BaseClauseBuilder {
    public OptionClauseBuilder() {

    }

    public void writeOption(QueryContext queryContext, QueryOptions queryEngineOptions, BuildContext context,
            Query queryTextSink) {
        final StringBuffer sb = new StringBuffer();

        if (queryEngineOptions.robustPlan)
            sb.append("OPTION (ROBUST PLAN)"); //$NON-NLS-1$

        // The setter runs in both cases, so the sink gets an empty string when the flag is off.
        queryTextSink.setOptionClause(sb.toString());
    }

}
