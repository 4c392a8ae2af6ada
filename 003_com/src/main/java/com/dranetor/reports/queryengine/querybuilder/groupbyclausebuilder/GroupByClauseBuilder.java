/*
 * Builds the GROUP BY text for a query and stores it on the Query. Each group field becomes one
 * item, and items are joined with the separator. Database fields get their qualified name from the
 * name builder. Expression fields contribute their expression text unchanged.
 */
package com.dranetor.reports.queryengine.querybuilder.groupbyclausebuilder;

import com.torvevia.reports.jdbinterface.common.DbFieldInfo;
import com.torvevia.reports.jdbinterface.common.ExpressionFieldInfo;
import com.torvevia.reports.jdbinterface.common.FieldInfo;
import com.torvevia.reports.jdbinterface.querydefinition.IQueryGroups;
import com.dranetor.reports.queryengine.querybuilder.ExtendableOptions;
import com.dranetor.reports.queryengine.querybuilder.Query;
import com.dranetor.reports.queryengine.querybuilder.QueryBuilderException;
import com.dranetor.reports.queryengine.querybuilder.namebuilder.INameBuilder;
import com.dranetor.reports.queryengine.querybuilder.valuebuilder.IValueBuilder;

public class GroupByClauseBuilder implements IGroupByClauseBuilder
{
    protected INameBuilder nameBuilder;
    protected IValueBuilder valueBuilder;
    protected String separator;

    public GroupByClauseBuilder(INameBuilder nameBuilder, IValueBuilder valueBuilder)
    {
        this.nameBuilder = nameBuilder;
        this.valueBuilder = valueBuilder;
        this.separator = ", ";
    }

    public void buildGroupByClause(
        IQueryGroups queryDef, ExtendableOptions extendedOptions, Query query)
        throws IllegalArgumentException, QueryBuilderException
    {
        StringBuffer groupByBuffer = new StringBuffer();
        // Items keep the order GetGroupFields returns, so two fields give "A, B", and no fields
        // store an empty clause. A field that is neither a database field nor an expression throws
        // before setGroupByClause runs, so the Query keeps its earlier clause.
        for (FieldInfo ff : queryDef.GetGroupFields())
        {
            if (groupByBuffer.length() > 0)
                groupByBuffer.append(separator);
            if (ff instanceof DbFieldInfo)
            {
                nameBuilder.buildFullFieldName(ff, extendedOptions, groupByBuffer);
            }
            else if (ff instanceof ExpressionFieldInfo)
            {
                groupByBuffer.append(((ExpressionFieldInfo)ff).expressionText);
            }
            else
            {
                throw new IllegalArgumentException();
            }
        }
        query.setGroupByClause(groupByBuffer.toString());
    }
}
