/*
 * Builds the ORDER BY text of a query from the sort fields in the query info. A sort field becomes
 * either a database field name, written by the injected name builder, or the raw text of an
 * expression field. DESC follows when the field is descending, and separator joins the entries.
 * The constructor calls setDefaults, which subclasses can override to change the tokens, and the
 * finished text is passed to Query.setOrderBy.
 */
package com.jalrolor.reports.queryengine.querybuilder.orderbyclausebuilder;

import com.jalrolor.reports.queryengine.IDatabaseField;
import com.jalrolor.reports.queryengine.IExpressionField;
import com.jalrolor.reports.queryengine.IField;
import com.jalrolor.reports.queryengine.IQueryInfo;
import com.jalrolor.reports.queryengine.ISortField;
import com.jalrolor.reports.queryengine.QueryEngineException;
import com.jalrolor.reports.queryengine.querybuilder.ExtendableOptions;
import com.jalrolor.reports.queryengine.querybuilder.Query;
import com.jalrolor.reports.queryengine.querybuilder.namebuilder.INameBuilder;
import com.jalrolor.reports.queryengine.querybuilder.valuebuilder.IValueBuilder;

public class OrderByClauseBuilder implements IOrderByClauseBuilder
{
    /**
     * Used to write each database field name into the clause.
     */
    protected INameBuilder nameBuilder;
    protected IValueBuilder valueBuilder;
    /**
     * Placed between entries; setDefaults makes it a comma followed by a space.
     */
    protected String separator;
    protected String nameSeparator;


    public OrderByClauseBuilder(INameBuilder nameBuilder, IValueBuilder valueBuilder)
    {
        this.nameBuilder = nameBuilder;
        this.valueBuilder = valueBuilder;

        setDefaults();
    }

    /**
     * Runs inside the constructor, before any subclass constructor body or field initializer, so
     * an override must not rely on subclass state.
     */
    protected void setDefaults()
    {
        separator = ", ";
        nameSeparator = ".";
    }

    protected void onInit()
    {
        // does nothing by default
    }

    @Override
    public void appendOrderByClause(IQueryInfo queryInfo,
                            ExtendableOptions extendableOptions,
                            Query query)
                            throws IllegalArgumentException, QueryEngineException
    {
        StringBuilder orderByClause = new StringBuilder();

        // Entries are written in the order getSortFields iterates; the cast assumes every element
        // is an ISortField.
        for (ISortField sortField : (Iterable<ISortField>) queryInfo.getSortFields())
        {
            IField field = sortField.getField();

            // Tests the buffer length instead of a flag, so if the first entry writes no text, the
            // next entry gets no leading separator.
            if (orderByClause.length() > 0)
            {
                // we already have stuff in the "Order By" clause, so add a separator to separate entries in the clause
                orderByClause.append(separator);
            }

            if (field instanceof IDatabaseField)
            {
                // append the database field name
                nameBuilder.appendField(field, extendableOptions, orderByClause);
            }
            else if (field instanceof IExpressionField)
            {
                // The expression text is copied as is, with no quoting.
                String expressionText = ((IExpressionField)field).getExpressionText();
                orderByClause.append(expressionText);
            }
            else
            {
                // Any other kind of field stops the whole build, and setOrderBy is not called.
                throw new IllegalArgumentException();
            }

            // specify DESC if sort order requires it
            if ( sortField.isDescending())
            {
                // We only specify descending explicitly, ascending is implied
                orderByClause.append(" DESC");
            }
        }

        // With no sort fields an empty string is passed; if the name builder writes A and B, with
        // B descending, the result is "A, B DESC".
        query.setOrderBy(orderByClause.toString());
    }
}
