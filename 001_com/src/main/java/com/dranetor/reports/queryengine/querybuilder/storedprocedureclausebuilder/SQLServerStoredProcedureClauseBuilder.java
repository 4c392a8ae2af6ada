/*
 * Stored-procedure builder whose overrideSymbols runs after the base constructor and reassigns the
 * parenthesis symbols to "(" and ")". A call with two parameters is written as "{CALL name(?,
 * ?)}".
 */
package com.dranetor.reports.queryengine.querybuilder.storedprocedureclausebuilder;

import com.dranetor.reports.queryengine.querybuilder.namebuilder.INameBuilder;
import com.dranetor.reports.queryengine.querybuilder.valuebuilder.IValueBuilder;

public class SQLServerStoredProcedureClauseBuilder extends StoredProcedureClauseBuilder
{
    public SQLServerStoredProcedureClauseBuilder(INameBuilder nameBuilder,  IValueBuilder valueBuilder)
    {
        super(nameBuilder, valueBuilder);
        overrideSymbols();
    }

    public void overrideSymbols()
    {
        this.openParen = "(";
        this.closeParen = ")";
    }
}
