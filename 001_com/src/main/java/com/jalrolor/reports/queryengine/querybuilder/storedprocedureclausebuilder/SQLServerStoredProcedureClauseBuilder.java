/*
 * Stored procedure clause builder that assigns ( and ) as the parentheses around the placeholder
 * list, so one parameter gives {CALL name(?)}.
 */
package com.jalrolor.reports.queryengine.querybuilder.storedprocedureclausebuilder;

import com.jalrolor.reports.queryengine.querybuilder.namebuilder.INameBuilder;
import com.jalrolor.reports.queryengine.querybuilder.valuebuilder.IValueBuilder;

public class SQLServerStoredProcedureClauseBuilder
extends StoredProcedureClauseBuilder
{
    public SQLServerStoredProcedureClauseBuilder(INameBuilder nameBuilder, IValueBuilder valueBuilder)
    {
        super(nameBuilder, valueBuilder);
        setParens();
    }

    public void setParens()
    {
        openParen = "(";
        closeParen = ")";
    }
}
