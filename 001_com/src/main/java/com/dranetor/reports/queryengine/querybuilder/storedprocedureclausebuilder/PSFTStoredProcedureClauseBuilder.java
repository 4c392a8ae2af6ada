/*
 * Stored-procedure builder that keeps every base symbol except the null-value symbol. After the
 * base constructor sets its defaults, overrideSymbols replaces that symbol with "?".
 */
package com.dranetor.reports.queryengine.querybuilder.storedprocedureclausebuilder;

import com.dranetor.reports.queryengine.querybuilder.namebuilder.INameBuilder;
import com.dranetor.reports.queryengine.querybuilder.valuebuilder.IValueBuilder;

public class PSFTStoredProcedureClauseBuilder extends StoredProcedureClauseBuilder
{
    public PSFTStoredProcedureClauseBuilder(INameBuilder nameBuilder,  IValueBuilder valueBuilder)
    {
        super(nameBuilder, valueBuilder);
        overrideSymbols();
    }

    public void overrideSymbols()
    {
        this.nullValue = "?";
    }
}
