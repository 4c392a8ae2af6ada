/*
 * Builds the escaped call text for a stored procedure, in the form "{CALL name(?, ...)}", and
 * stores it on the Query. All punctuation and keywords are held in protected fields set by the
 * constructor, and subclasses overwrite them after calling super to adapt the syntax. The
 * procedure name comes from the name builder. The argument list is made only of placeholders, one
 * for each parameter plus extraParamCount, so no parameter values are ever written into the text.
 */
package com.dranetor.reports.queryengine.querybuilder.storedprocedureclausebuilder;

import com.torvevia.reports.jdbinterface.common.ParameterInfo;
import com.torvevia.reports.jdbinterface.common.TableInfo;
import com.dranetor.reports.queryengine.querybuilder.ExtendableOptions;
import com.dranetor.reports.queryengine.querybuilder.Query;
import com.dranetor.reports.queryengine.querybuilder.QueryBuilderException;
import com.dranetor.reports.queryengine.querybuilder.QueryBuilderResources;
import com.dranetor.reports.queryengine.querybuilder.namebuilder.INameBuilder;
import com.dranetor.reports.queryengine.querybuilder.valuebuilder.IValueBuilder;

import java.util.List;

public class StoredProcedureClauseBuilder implements IStoredProcedureClauseBuilder
{
    protected INameBuilder nameBuilder;
    protected IValueBuilder valueBuilder;
    protected String openParen;
    protected String closeParen;
    protected String separator;
    protected String nullValue;
    protected String callKeyword;
    protected String paramPrefix;
    protected String openBrace;
    protected String closeBrace;
    protected String placeholder;
    /**
     * Added to the parameter count to give the number of placeholders. It is zero here and raised
     * by subclasses that need an extra slot.
     */
    protected int extraParamCount;


    public StoredProcedureClauseBuilder(INameBuilder nameBuilder,  IValueBuilder valueBuilder)
    {
        this.callKeyword = "CALL ";
        this.openParen = "(";
        this.closeParen = ")";
        this.separator = ", ";
        this.nullValue = "NULL";
        this.paramPrefix = ":";
        this.openBrace = "{";
        this.closeBrace = "}";
        this.placeholder = "?";

        this.extraParamCount = 0;

        this.nameBuilder = nameBuilder;
        this.valueBuilder = valueBuilder;
    }


    public void buildStoredProcedureClause(TableInfo procInfo, List<ParameterInfo> tableInfoList, ExtendableOptions eo, Query query)
                                           throws IllegalArgumentException, QueryBuilderException
    {
        // Checks both builders first, so a missing one fails with a QueryBuilderException before
        // any text is built, leaving the Query untouched.
        if (this.nameBuilder == null
            || this.valueBuilder == null)
        {
            throw new QueryBuilderException("RCICRC99999999",
                                            "",
                                            QueryBuilderResources.getFactory(),
                                            "UnknownQueryTarget");
        }

        StringBuffer whereClause = new StringBuffer();

        whereClause.append(this.openBrace);

        whereClause.append(this.callKeyword);

        this.nameBuilder.buildFullStoredProcedureName(procInfo, eo, whereClause);

		whereClause.append(this.openParen);

        // Only the list's size is used. For example, three parameters with extraParamCount 1 give
        // four placeholders, "{CALL name(?, ?, ?, ?)}", while an empty list with no extra gives
        // "{CALL name()}".
        int mapSize = tableInfoList.size() + extraParamCount;

        for (int i=0; i<mapSize; ++i)
        {
            // The separator is written before every placeholder except the first.
            if (i > 0)
            {
                whereClause.append(this.separator);
            }

			whereClause.append(this.placeholder);
        }

		whereClause.append(this.closeParen);

		whereClause.append(this.closeBrace);

        query.setStoredProcedureClause(whereClause.toString());
    }
}
