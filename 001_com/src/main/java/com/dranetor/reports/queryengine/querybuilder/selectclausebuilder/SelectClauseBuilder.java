/*
 * Builds the SELECT list for a query from the fields its definition requires and stores it on the
 * Query. The optional DISTINCT keyword comes first. Each field follows, written by the name
 * builder for database fields or as raw expression text, with separators between them. The symbol
 * strings are assigned in initSymbols, which the constructor calls, so a subclass can override
 * that method to change them.
 */
package com.dranetor.reports.queryengine.querybuilder.selectclausebuilder;

import com.torvevia.reports.jdbinterface.common.DbFieldInfo;
import com.torvevia.reports.jdbinterface.common.ExpressionFieldInfo;
import com.torvevia.reports.jdbinterface.common.FieldInfo;
import com.torvevia.reports.jdbinterface.querydefinition.IQueryDefinition;
import com.torvevia.reports.jdbinterface.querydefinition.QueryOptions;
import com.dranetor.reports.queryengine.querybuilder.ExtendableOptions;
import com.dranetor.reports.queryengine.querybuilder.Query;
import com.dranetor.reports.queryengine.querybuilder.QueryBuilderException;
import com.dranetor.reports.queryengine.querybuilder.namebuilder.INameBuilder;
import com.dranetor.reports.queryengine.querybuilder.valuebuilder.IValueBuilder;

import java.util.Iterator;
import java.util.List;

public class SelectClauseBuilder implements ISelectClauseBuilder
{
    protected INameBuilder nameBuilder;
    protected IValueBuilder valueBuilder;
    protected String separator;
    protected String qualifierSeparator;
    protected String distinctKeyword;


    public SelectClauseBuilder(INameBuilder nameBuilder, IValueBuilder valueBuilder)
    {
        this.nameBuilder = nameBuilder;
        this.valueBuilder = valueBuilder;
        initSymbols();
    }


    /**
     * Runs from inside the constructor, so an override runs before the subclass's own field
     * initializers and can rely only on fields already set here.
     */
    protected void initSymbols()
    {
        this.separator = ", ";
        this.qualifierSeparator = ".";
        // The trailing space keeps the keyword apart from the first field, as in "DISTINCT a, b".
        this.distinctKeyword = "DISTINCT ";
    }


    public void buildSelectClause(IQueryDefinition queryDefinition, QueryOptions queryOptions, ExtendableOptions extOpts, Query query)
        throws IllegalArgumentException, QueryBuilderException
    {
        StringBuffer selectClause = new StringBuffer();

        if (queryOptions.selectDistinctRecords)
        {
            selectClause.append(this.distinctKeyword);
        }

        // Fields are written in the order this list returns them, and each element is cast to
        // FieldInfo.
        List selectFields = queryDefinition.GetRequiredFields();

        // Becomes true once the first field is written, so separators appear only between fields.
        // With no fields, the clause is either just the DISTINCT keyword or empty.
        boolean commaNeeded=false;

        for (Iterator iter = selectFields.iterator(); iter.hasNext();)
        {
            FieldInfo field = (FieldInfo) iter.next();

            if (commaNeeded)
                selectClause.append(this.separator);

            if (field instanceof DbFieldInfo)
            {
                this.nameBuilder.buildFullFieldName(field, extOpts, selectClause);
            }
            else if (field instanceof ExpressionFieldInfo)
            {
                selectClause.append(((ExpressionFieldInfo)field).expressionText);
            }
            else
            {
                // Any other field kind stops the build with an IllegalArgumentException, and the
                // Query's select clause stays unchanged.
                throw new IllegalArgumentException();
            }

            commaNeeded = true;
        }

        query.setSelectClause(selectClause.toString());
    }
}
