/*
 * Builds the SELECT column list of a query from the fields in the query info. distinctKeyword
 * comes first when queryOptions.selectDistinct is set. Database fields are written by the injected
 * name builder and expression fields as their raw text, joined by separator, and the result is
 * passed to Query.setSelect. The constructor calls setDefaults, so subclasses can change the
 * tokens by overriding it.
 */
package com.jalrolor.reports.queryengine.querybuilder.selectclausebuilder;

import com.jalrolor.reports.queryengine.IDatabaseField;
import com.jalrolor.reports.queryengine.IExpressionField;
import com.jalrolor.reports.queryengine.IField;
import com.jalrolor.reports.queryengine.IQueryInfo;
import com.jalrolor.reports.queryengine.QueryEngineException;
import com.jalrolor.reports.queryengine.QueryOptions;
import com.jalrolor.reports.queryengine.querybuilder.ExtendableOptions;
import com.jalrolor.reports.queryengine.querybuilder.Query;
import com.jalrolor.reports.queryengine.querybuilder.namebuilder.INameBuilder;
import com.jalrolor.reports.queryengine.querybuilder.valuebuilder.IValueBuilder;

public class SelectClauseBuilder implements ISelectClauseBuilder
{
    /**
     * Used to write each database field name into the column list.
     */
    protected INameBuilder nameBuilder;
    protected IValueBuilder valueBuilder;
    protected String separator;
    protected String nameSeparator;
    /**
     * Carries its own trailing space, so the first column follows it directly.
     */
    protected String distinctKeyword;


    public SelectClauseBuilder(INameBuilder nameBuilder, IValueBuilder valueBuilder)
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
        distinctKeyword = "DISTINCT ";
    }

    protected void onInit()
    {
        // does nothing by default
    }

    @Override
    public void appendSelectClause(IQueryInfo queryInfo,
                            QueryOptions queryOptions,
                            ExtendableOptions extendableOptions,
                            Query query)
                            throws IllegalArgumentException, QueryEngineException
    {
        // DISTINCT and the columns share this buffer, which is why the separator logic below uses
        // a flag rather than the buffer length.
        StringBuilder fieldsClause = new StringBuilder();

        // check if the returned record set must be distinct
        if (queryOptions.selectDistinct)
        {
            // add "DISTINCT " to the query
            fieldsClause.append(distinctKeyword);
        }

        // build the string of the field list which is the query projection
        boolean firstFieldAppended = false;
        // Columns appear in the order getFields iterates; the cast assumes each element is an
        // IField.
        for (IField field : (Iterable<IField>) queryInfo.getFields())
        {
            if (firstFieldAppended)
            {
                // we already have items in the "Select" column list, so add a separator to separate each item
                fieldsClause.append(separator);
            }

            if (field instanceof IDatabaseField)
            {
                // append the database field name
                nameBuilder.appendField(field, extendableOptions, fieldsClause);
            }
            else if (field instanceof IExpressionField)
            {
                String expressionText = ((IExpressionField)field).getExpressionText();
                fieldsClause.append(expressionText);
            }
            else
            {
                // A field that is neither a database field nor an expression stops the build, and
                // setSelect is not called.
                throw new IllegalArgumentException();
            }
            // Set after every column, so each later column gets a separator even if an earlier one
            // wrote no text.
            firstFieldAppended = true;
        }

        // With distinct on, a name builder that writes A and an expression COUNT(*), this gives
        // "DISTINCT A, COUNT(*)"; with no fields and distinct off it passes an empty string.
        query.setSelect(fieldsClause.toString());
    }
}
