/*
 * Default option clause builder, whose appendOptionClause adds nothing to the Query; subclasses
 * such as the SQL Server one override it to write a tail.
 */
package com.jalrolor.reports.queryengine.querybuilder.optionclausebuilder;

import com.jalrolor.reports.queryengine.IQueryInfo;
import com.jalrolor.reports.queryengine.QueryOptions;
import com.jalrolor.reports.queryengine.querybuilder.ExtendableOptions;
import com.jalrolor.reports.queryengine.querybuilder.Query;

public class OptionClauseBuilder
implements IOptionClauseBuilder
{

    /**
     * Ignores every argument and never calls setTail, so any tail already on the Query stays as it
     * was.
     */
    @Override
    public void appendOptionClause(IQueryInfo queryInfo,
                            QueryOptions queryOptions,
                            ExtendableOptions extendableOptions,
                            Query query)
    {
        // build nothing by default
    }
}
