/*
 * Stored procedure clause builder that sets nullLiteral to a question mark after the base
 * constructor; the call text itself is produced by the base class.
 */
package com.jalrolor.reports.queryengine.querybuilder.storedprocedureclausebuilder;

import com.jalrolor.reports.queryengine.querybuilder.namebuilder.INameBuilder;
import com.jalrolor.reports.queryengine.querybuilder.valuebuilder.IValueBuilder;

public class PSFTStoredProcedureClauseBuilder
extends StoredProcedureClauseBuilder
{
    public PSFTStoredProcedureClauseBuilder(INameBuilder nameBuilder, IValueBuilder valueBuilder)
    {
        super(nameBuilder, valueBuilder);
        setNullAsPlaceholder();
    }

    public void setNullAsPlaceholder()
    {
        nullLiteral = "?";
    }
}
