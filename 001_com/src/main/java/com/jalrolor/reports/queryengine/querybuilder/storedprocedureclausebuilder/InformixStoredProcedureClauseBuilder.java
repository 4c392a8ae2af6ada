/*
 * Stored procedure clause builder that replaces the call keyword with lowercase "call ";
 * everything else comes from the base class.
 */
package com.jalrolor.reports.queryengine.querybuilder.storedprocedureclausebuilder;

import com.jalrolor.reports.queryengine.querybuilder.namebuilder.INameBuilder;
import com.jalrolor.reports.queryengine.querybuilder.valuebuilder.IValueBuilder;

public class InformixStoredProcedureClauseBuilder
extends StoredProcedureClauseBuilder
{
    public InformixStoredProcedureClauseBuilder(INameBuilder nameBuilder, IValueBuilder valueBuilder)
    {
        super(nameBuilder, valueBuilder);
        // Runs after the base constructor, so it overrides the field initializer; two parameters
        // then give {call name(?, ?)}, where name is written by the name builder.
        setCallKeyword();
    }

    public void setCallKeyword()
    {
        callKeyword = "call ";
    }
}
