package com.dranetor.reports.queryengine.querybuilder.storedprocedureclausebuilder;

import com.dranetor.reports.queryengine.querybuilder.namebuilder.INameBuilder;
import com.dranetor.reports.queryengine.querybuilder.valuebuilder.IValueBuilder;

/**
 * Call text for Oracle through JDBC. The REF CURSOR that returns the rows is left out of the
 * parameter list, but JDBCQueryDefinition registers it as an out parameter, so the call needs one
 * placeholder more than the parameters, as for native Oracle.
 */
public class JDBCOracleStoredProcedureClauseBuilder extends OracleStoredProcedureClauseBuilder
{
    public JDBCOracleStoredProcedureClauseBuilder(INameBuilder nameBuilder, IValueBuilder valueBuilder)
    {
        super(nameBuilder, valueBuilder);
    }
}
