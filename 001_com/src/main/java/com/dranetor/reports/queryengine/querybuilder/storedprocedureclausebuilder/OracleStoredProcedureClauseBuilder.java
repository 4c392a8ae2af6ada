/*
 * Stored-procedure builder that writes one placeholder beyond the parameter count. initSymbols
 * runs after the base constructor has set its defaults, so two parameters produce "{CALL name(?,
 * ?, ?)}" and every other symbol stays at its default.
 */
package com.dranetor.reports.queryengine.querybuilder.storedprocedureclausebuilder;

import com.dranetor.reports.queryengine.querybuilder.namebuilder.INameBuilder;
import com.dranetor.reports.queryengine.querybuilder.valuebuilder.IValueBuilder;

public class OracleStoredProcedureClauseBuilder extends StoredProcedureClauseBuilder
{
    public OracleStoredProcedureClauseBuilder(INameBuilder nameBuilder, IValueBuilder valueBuilder)
    {
        super(nameBuilder, valueBuilder);
        initSymbols();
    }


    protected void initSymbols()
    {
        // One placeholder more than the number of parameters.
        this.extraParamCount = 1;
    }
}
