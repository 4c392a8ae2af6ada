/*
 * Lowercases the call keyword of the base stored-procedure builder. The base constructor first
 * sets every default, then overrideSymbols replaces "CALL " with "call ", giving text such as
 * "{call name(?, ?)}".
 */
package com.dranetor.reports.queryengine.querybuilder.storedprocedureclausebuilder;

import com.dranetor.reports.queryengine.querybuilder.namebuilder.INameBuilder;
import com.dranetor.reports.queryengine.querybuilder.valuebuilder.IValueBuilder;

public class InformixStoredProcedureClauseBuilder extends StoredProcedureClauseBuilder
{
    public InformixStoredProcedureClauseBuilder(INameBuilder nameBuilder,  IValueBuilder valueBuilder)
    {
        super(nameBuilder, valueBuilder);
        overrideSymbols();
    }

    public void overrideSymbols()
    {
        this.callKeyword = "call ";
    }
}
