/*
 * Builds the text of a query's ORDER BY list from its sort fields and stores it on the Query. Each
 * sort field is written in one of two ways: through the name builder for database fields, or as
 * its raw expression text. Entries are joined by the separator, and descending ones get " DESC"
 * after them. The Query is updated only after every field has been written, so a rejected field
 * leaves the Query's ORDER BY text as it was.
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

public class OrderByClauseBuilder implements IOrderByClauseBuilder
{
    /**
     * Writes the qualified name of each database field into the clause buffer, so it must be
     * non-null whenever a sort field is a DbFieldInfo.
     */
    protected INameBuilder nameBuilder;
    protected IValueBuilder valueBuilder;
    protected String separator;
    protected String qualifierSeparator;


    public OrderByClauseBuilder(INameBuilder nameBuilder, IValueBuilder valueBuilder)
    {
        this.nameBuilder = nameBuilder;
        this.valueBuilder = valueBuilder;
        // Goes between sort entries and never before the first, so an ascending a followed by a
        // descending b gives "a, b DESC".
        this.separator = ", ";
        this.qualifierSeparator = ".";
    }


    /**
     * An empty sort list still reaches setOrderByClause, and then sets an empty string.
     */
    public void buildOrderByClause(IQuerySorts querySorts, ExtendableOptions extOpts, Query query)
        throws IllegalArgumentException, QueryBuilderException
    {
        StringBuffer whereClause = new StringBuffer();

        for (Object sortObj : querySorts.GetSortFields())
        {
            // Every element must be a SortFieldInfo; an element of any other type fails this cast
            // with a ClassCastException.
            SortFieldInfo sortField = (SortFieldInfo) sortObj;
            FieldInfo field = sortField.fieldInfo;

            // An empty buffer means no entry has been written yet, so the separator is added only
            // from the second field on.
            if (whereClause.length() > 0)
            {
                whereClause.append(this.separator);
            }

            if (field instanceof DbFieldInfo)
            {
                this.nameBuilder.buildFullFieldName(field, extOpts, whereClause);
            }
            else if (field instanceof ExpressionFieldInfo)
            {
                // The expression text is copied as it stands, with no quoting and no qualifier
                // added.
                whereClause.append(((ExpressionFieldInfo)field).expressionText);
            }
            else
            {
                // Rejects any field kind other than database and expression fields. Because the
                // Query is set only after the loop, the Query keeps its previous ORDER BY text.
                throw new IllegalArgumentException();
            }

            // Ascending sorts get no keyword and rely on SQL's default ascending order; only
            // descending sorts are marked.
            if (sortField.isAscending == false)
            {
                whereClause.append(" DESC");
            }
        }

        query.setOrderByClause(whereClause.toString());
    }
}
