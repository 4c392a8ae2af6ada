/*
 * Stored procedure clause builder that asks for one placeholder beyond the declared parameters;
 * the text itself is built by the base class.
 */
package com.jalrolor.reports.queryengine.querybuilder.storedprocedureclausebuilder;

import com.jalrolor.reports.queryengine.querybuilder.namebuilder.INameBuilder;
import com.jalrolor.reports.queryengine.querybuilder.valuebuilder.IValueBuilder;

public class OracleStoredProcedureClauseBuilder
extends StoredProcedureClauseBuilder
{
    protected String paramMarker = "?";

    public OracleStoredProcedureClauseBuilder(INameBuilder nameBuilder, IValueBuilder valueBuilder)
    {
        super(nameBuilder, valueBuilder);
        // Sets extraParamCount after the base constructor, so two parameters give {CALL name(?, ?,
        // ?)}.
        setExtraParam();
    }

    protected void setExtraParam()
    {
        extraParamCount = 1;
    }
}
