package com.dranetor.reports.queryengine.querybuilder.storedprocedureclausebuilder;

import com.dranetor.reports.queryengine.querybuilder.namebuilder.INameBuilder;
import com.dranetor.reports.queryengine.querybuilder.valuebuilder.IValueBuilder;

/**
 * Call text for PostgreSQL functions: the JDBC escape "{CALL func(?, ?)}" with one placeholder per
 * parameter, which the PostgreSQL JDBC driver turns into a select from the function.
 */
public class PostgreSQLStoredProcedureClauseBuilder extends StoredProcedureClauseBuilder
{
    public PostgreSQLStoredProcedureClauseBuilder(INameBuilder nameBuilder, IValueBuilder valueBuilder)
    {
        super(nameBuilder, valueBuilder);
    }
}
