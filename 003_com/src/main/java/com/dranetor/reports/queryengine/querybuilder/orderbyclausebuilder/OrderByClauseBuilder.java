/*
 * Builds the ORDER BY text for a query from its sort list and stores it on the Query. Entries are
 * written in the order the sort collection's iterator returns them. Each entry is either a full
 * column name, which the injected name builder writes straight into the shared buffer, or the raw
 * text of an expression. A descending entry is then followed by " DESC". The separator and dot
 * literals are fixed in the constructor.
 */
package com.dranetor.reports.queryengine.querybuilder.orderbyclausebuilder;

import com.torvevia.reports.jdbinterface.common.DbFieldInfo;
import com.torvevia.reports.jdbinterface.common.ExpressionFieldInfo;
import com.torvevia.reports.jdbinterface.common.FieldInfo;
import com.torvevia.reports.jdbinterface.common.SortFieldInfo;
import com.torvevia.reports.jdbinterface.querydefinition.IQuerySorts;
import com.dranetor.reports.queryengine.querybuilder.ExtendableOptions;
import com.dranetor.reports.queryengine.querybuilder.Query;
import com.dranetor.reports.queryengine.querybuilder.QueryBuilderException;
import com.dranetor.reports.queryengine.querybuilder.namebuilder.INameBuilder;
import com.dranetor.reports.queryengine.querybuilder.valuebuilder.IValueBuilder;

import java.util.Iterator;

/**
 * Default ORDER BY builder
 * This class is stateless so it can be shared among several clients.
 */
public class OrderByClauseBuilder
    implements IOrderByClauseBuilder
{

    protected INameBuilder nameBuilder;
    protected IValueBuilder valueBuilder;
    protected String separator;
    protected String dot;

    public OrderByClauseBuilder(INameBuilder nameBuilder, IValueBuilder valueBuilder)
    {
        this.nameBuilder = nameBuilder;
        this.valueBuilder = valueBuilder;
        this.separator = ", ";
        this.dot = ".";
    }

    /**
     * Any field that is neither a database field nor an expression throws IllegalArgumentException
     * before setOrderByClause runs, so the query keeps its earlier clause. An empty sort list
     * yields an empty string. Example: a on field a ascending, then expression x+1 descending,
     * gives the full name of a followed by ", x+1 DESC".
     */
    public void buildOrderByClause(IQuerySorts rowSortsCollection, ExtendableOptions extendableOptions, Query query)
            throws IllegalArgumentException, QueryBuilderException
    {
        StringBuffer orderByString = new StringBuffer();
        Iterator i = rowSortsCollection.GetSortFields().iterator();
        while (i.hasNext())
        {
            SortFieldInfo rowSort = (SortFieldInfo) i.next();
            FieldInfo field = rowSort.fieldInfo;
            // The separator is added only once the buffer already holds text, so the first entry
            // gets none.
            if (orderByString.length() > 0)
            {
                orderByString.append(this.separator);
            }
            if (field instanceof DbFieldInfo)
            {
                this.nameBuilder.buildFullFieldName(field, extendableOptions, orderByString);
            }
            else if(field instanceof ExpressionFieldInfo)
            {
                ExpressionFieldInfo formulaFieldInfo = (ExpressionFieldInfo) field;
                orderByString.append(formulaFieldInfo.expressionText);
            }
            else throw new IllegalArgumentException();

            // Ascending entries get no keyword and rely on the SQL default order.
            if (!rowSort.isAscending) orderByString.append(" DESC");
        }
        query.setOrderByClause(orderByString.toString());
    }
}
