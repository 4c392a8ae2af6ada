/*
 * Stored-procedure builder whose overrideSymbols, run after the base constructor, sets the
 * parenthesis symbols around the placeholder list to "(" and ")". Two parameters are written as
 * "{CALL name(?, ?)}".
 */
package com.dranetor.reports.queryengine.querybuilder.storedprocedureclausebuilder;

import com.dranetor.reports.queryengine.querybuilder.namebuilder.INameBuilder;
import com.dranetor.reports.queryengine.querybuilder.valuebuilder.IValueBuilder;

public class SybaseStoredProcedureClauseBuilder extends StoredProcedureClauseBuilder
{
    public SybaseStoredProcedureClauseBuilder(INameBuilder nameBuilder,  IValueBuilder valueBuilder)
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
