/*
 * Stored procedure clause builder that uses a blank in place of the opening parenthesis and
 * nothing in place of the closing one.
 */
package com.jalrolor.reports.queryengine.querybuilder.storedprocedureclausebuilder;

import com.jalrolor.reports.queryengine.querybuilder.namebuilder.INameBuilder;
import com.jalrolor.reports.queryengine.querybuilder.valuebuilder.IValueBuilder;

public class SybaseStoredProcedureClauseBuilder
extends StoredProcedureClauseBuilder
{
    public SybaseStoredProcedureClauseBuilder(INameBuilder nameBuilder, IValueBuilder valueBuilder)
    {
        super(nameBuilder, valueBuilder);
        // Runs after the base constructor, so two parameters give {CALL name ?, ?} and none give
        // {CALL name }.
        setBlankDelimiters();
    }

    public void setBlankDelimiters()
    {
        openParen = " "; // blank
        closeParen = ""; // blank
    }
}
