/*
 * Builds the SELECT column list for a query definition and stores it on the Query. An optional
 * DISTINCT prefix comes first. Then each required field is written in iterator order: database
 * fields through the injected name builder and expressions as their raw text, separated by ", ".
 * The literals come from setDefaults, which the constructor calls, so a subclass can override it
 * to change the separator or keyword.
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

/**
 * Default SELECT builder
 * This class should be stateless so it can be shared among several clients.
 */
public class SelectClauseBuilder implements ISelectClauseBuilder
{

    protected INameBuilder nameBuilder;
    protected IValueBuilder valueBuilder;

    protected String separator;
    protected String dot;
    protected String distinctKeyword;


    public SelectClauseBuilder(INameBuilder nameBuilder, IValueBuilder valueBuilder)
    {
        this.nameBuilder = nameBuilder;
        this.valueBuilder = valueBuilder;
        this.setDefaults();
    }

    /**
     * Because the constructor calls this, an override runs before the body of a subclass
     * constructor.
     */
    protected void setDefaults()
    {
        this.separator = ", ";
        this.dot = ".";
        this.distinctKeyword = "DISTINCT ";
    }

    public void buildSelectClause(IQueryDefinition queryDefinition,
                                  QueryOptions queryOptions,
                                  ExtendableOptions extendableOptions,
                                  Query query)
            throws IllegalArgumentException, QueryBuilderException
    {
        StringBuffer selectString = new StringBuffer();
        // The keyword is written before any field, so the buffer is already non-empty when the
        // first field arrives.
        if(queryOptions.selectDistinctRecords) selectString.append(this.distinctKeyword);

        Iterator i = queryDefinition.GetRequiredFields().iterator();

        // The separator is keyed on this flag rather than on the buffer length because the buffer
        // may already hold "DISTINCT ". Testing the length would put a comma right after the
        // keyword. Example: distinct with fields a and b gives "DISTINCT a, b", with a and b as
        // the name builder writes them.
        boolean firstFieldProcessed = false;
        while (i.hasNext())
        {
            FieldInfo field = (FieldInfo) i.next();

            if(firstFieldProcessed)selectString.append(this.separator);

            // Any other field kind throws IllegalArgumentException and setSelectClause is never
            // reached.
            if(field instanceof DbFieldInfo)
            {
                this.nameBuilder.buildFullFieldName(
                        field,
                        extendableOptions,
                        selectString
                );
            }
            else if(field instanceof ExpressionFieldInfo)
            {
                ExpressionFieldInfo formulaFieldInfo = (ExpressionFieldInfo) field;
                selectString.append(formulaFieldInfo.expressionText);
            }
            else throw new IllegalArgumentException();
            firstFieldProcessed=true;
        }

        query.setSelectClause(selectString.toString());
    }
}
