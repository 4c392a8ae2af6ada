/*
 * Collects the parts of a report query, such as fields, tables, joins, record and group filters,
 * sorts, stored-procedure parameters and options, and turns them into SQL through the connection's
 * query builder. It then runs that SQL over JDBC. Callers fill the state through the setters and
 * then call Execute, which builds the command and runs it either as a plain statement or as a
 * callable statement with bound parameters. Execute then scans the results for the first result
 * set that has columns. ParseExpression runs the same builder on a throwaway definition holding
 * one expression field, so it can read the field's type from statement metadata. The returned
 * JDBCResultSet keeps the open statement, and its close calls commitIfNotAutoCommit and closes
 * both.
 */
package com.dranetor.reports.queryengine.driverImpl.jdbc;

import com.torvevia.reports.jdbinterface.common.DBException;
import com.torvevia.reports.jdbinterface.common.ExpressionFieldInfo;
import com.torvevia.reports.jdbinterface.common.FieldInfo;
import com.torvevia.reports.jdbinterface.common.IParameters;
import com.torvevia.reports.jdbinterface.common.JDBInterfaceResources;
import com.torvevia.reports.jdbinterface.common.ParameterDirection;
import com.torvevia.reports.jdbinterface.common.ParameterInfo;
import com.torvevia.reports.jdbinterface.common.ResultSetReader;
import com.torvevia.reports.jdbinterface.common.ServerDriverType;
import com.torvevia.reports.jdbinterface.common.SortFieldInfo;
import com.torvevia.reports.jdbinterface.common.TableInfo;
import com.torvevia.reports.jdbinterface.common.TableType;
import com.torvevia.reports.jdbinterface.querydefinition.IQueryBuild;
import com.torvevia.reports.jdbinterface.querydefinition.IQueryDefinition;
import com.torvevia.reports.jdbinterface.querydefinition.IQueryExpressions;
import com.torvevia.reports.jdbinterface.querydefinition.IQueryGroupFilters;
import com.torvevia.reports.jdbinterface.querydefinition.IQueryJoins;
import com.torvevia.reports.jdbinterface.querydefinition.IQueryRecordFilters;
import com.torvevia.reports.jdbinterface.querydefinition.IQuerySorts;
import com.torvevia.reports.jdbinterface.querydefinition.JoinNode;
import com.torvevia.reports.jdbinterface.querydefinition.QueryOptions;
import com.torvevia.reports.jdbinterface.querydefinition.QueryType;
import com.torvevia.reports.jdbinterface.querydefinition.RangeInfoNodeJDB;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.data.JdbcCrystalResultSetMetaData;
import com.dranetor.reports.common.value.BooleanValue;
import com.dranetor.reports.common.value.CrystalValue;
import com.dranetor.reports.common.value.DateTimeValue;
import com.dranetor.reports.common.value.DateValue;
import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.common.value.NumericValue;
import com.dranetor.reports.common.value.StringValue;
import com.dranetor.reports.common.value.TimeValue;
import com.dranetor.reports.common.value.ValueType;
import com.dranetor.reports.queryengine.driverImpl.DatabaseConnectorResources;
import com.dranetor.reports.queryengine.querybuilder.ExtendableOptions;
import com.dranetor.reports.queryengine.querybuilder.Query;
import com.dranetor.reports.queryengine.querybuilder.QueryBuilder;
import com.dranetor.reports.queryengine.querybuilder.QueryBuilderException;

import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Implements every query-part interface itself, so this one object is handed to
 * QueryBuilder.GenerateQuery as the whole definition, and the builder reads each part back through
 * the getters.
 */
public class JDBCQueryDefinition implements IQueryDefinition, IQueryJoins, IQueryRecordFilters, IQueryGroupFilters,
        IQuerySorts, IParameters, IQueryExpressions, IQueryBuild {
    private static final Logger logger = Logger.getLogger(JDBCQueryDefinition.class);
    /**
     * Supplies the driver type, query builder, extendable options, statements and metadata; every
     * method that reaches the database dereferences it, so it must be non-null by then.
     */
    private JDBCConnection jdbcConnection = null;
    /**
     * The list objects are created once and kept for the object's life; setters refill them in
     * place, so a list returned by a getter stays live and shows later Set calls.
     */
    private ArrayList<FieldInfo> requiredFields = new ArrayList<FieldInfo>();
    private ArrayList<TableInfo> requiredTables = new ArrayList<TableInfo>();
    private JoinNode joins = null;
    private RangeInfoNodeJDB recordFilters = null;
    private List<FieldInfo> groupFields = new ArrayList<FieldInfo>();
    private RangeInfoNodeJDB groupFilters = null;
    private List<SortFieldInfo> sortFields = new ArrayList<SortFieldInfo>();
    /**
     * A non-empty list switches Execute to the callable-statement path; binding pairs these
     * entries by position with the procedure's parameters, so their order matters.
     */
    private List<ParameterInfo> parameters = new ArrayList<ParameterInfo>();
    private QueryOptions options = new QueryOptions();

    public JDBCQueryDefinition(JDBCConnection jdbcConnection) {
        this.jdbcConnection = jdbcConnection;
    }

    /**
     * Copies the elements rather than keeping the caller's list, so later edits to that list do
     * not reach this definition; a null argument just leaves the list empty.
     */
    public void SetRequiredFields(List<FieldInfo> fields) {
        requiredFields.clear();
        if (fields != null) {
            for (FieldInfo fieldInfo : fields) {
                requiredFields.add(fieldInfo);
            }
        }
    }

    /**
     * Returns the internal list itself, so a caller that edits it changes what BuildCommand will
     * generate.
     */
    public List<FieldInfo> GetRequiredFields() {
        return requiredFields;
    }

    public void SetRequiredTables(List<TableInfo> tables) {
        requiredTables.clear();
        if (tables != null) {
            for (TableInfo tableInfo : tables) {
                requiredTables.add(tableInfo);
            }
        }
    }

    public List<TableInfo> GetRequiredTables() {
        return requiredTables;
    }

    public void SetJoins(JoinNode joinNode) {
        joins = joinNode;
    }

    public JoinNode GetJoins() {
        return joins;
    }

    public void SetEnforceLinkOrder(boolean enforceLinkOrder) {
    }

    public void SetRecordFilters(RangeInfoNodeJDB filterTree) {
        recordFilters = filterTree;
    }

    public RangeInfoNodeJDB GetRecordFilters() {
        return recordFilters;
    }

    public RangeInfoNodeJDB GetUnsupportedRecordFilters()
    {
        return null;
    }

    public void SetGroupFields(List<FieldInfo> fields) {
        groupFields.clear();
        if (fields != null) {
            for (FieldInfo fieldInfo : fields) {
                groupFields.add(fieldInfo);
            }
        }
    }

    public List<FieldInfo> GetGroupFields() {
        return groupFields;
    }

    public void SetGroupFilters(RangeInfoNodeJDB filterTree) {
        groupFilters = filterTree;
    }

    public RangeInfoNodeJDB GetGroupFilters() {
        return groupFilters;
    }

    public RangeInfoNodeJDB GetUnsupportedGroupFilters()
    {
        return null;
    }

    public void SetSortFields(List<SortFieldInfo> fields) {
        sortFields.clear();
        if (fields != null) {
            for (SortFieldInfo fieldInfo : fields) {
                sortFields.add(fieldInfo);
            }
        }
    }

    public List<SortFieldInfo> GetSortFields() {
        return sortFields;
    }

    /**
     * Same copy-into-place rule as the other setters; this list decides in Execute whether a
     * callable statement is used.
     */
    public void setParameters(List<ParameterInfo> queryParameters) {
        parameters.clear();
        if (queryParameters != null) {
            for (ParameterInfo parameterInfo : queryParameters) {
                parameters.add(parameterInfo);
            }
        }
    }

    public List<ParameterInfo> getParameters() {
        return parameters;
    }

    public QueryOptions GetQueryOptions() {
        return options;
    }

    public void SetQueryOptions(QueryOptions queryOptions) {
        this.options = queryOptions;
    }

    /**
     * Builds a one-column SELECT for the expression, prepares it without reading rows, and turns
     * the statement metadata into a single FieldInfo describing the expression's type.
     */
    public FieldInfo ParseExpression(String expressionText, List<TableInfo> tables) throws DBException {

        try {
            String parseExpressionCommand = BuildParseExpressionCommand(expressionText, tables);

            PreparedStatement statement = jdbcConnection.PrepareStatement(parseExpressionCommand);

            ResultSetMetaData statementMetaData = null;

            // Some drivers give metadata only after execution, so a failure here falls back to
            // executing the statement and asking again.
            try {
                statementMetaData = statement.getMetaData();
            } catch (Throwable t) {
                try {
                    statement.execute();

                    statementMetaData = statement.getMetaData();

                } catch (Throwable t2) {
                    // Any failure on the fallback leaves the metadata null, which the next block
                    // turns into a DBException.
                    statementMetaData = null;
                }
            }

            List<FieldInfo> fieldList = null;
            try {
                if (statementMetaData == null) {
                    throw new DBException("CRC00000222", "", JDBInterfaceResources.getFactory(),
                            "FailedToParseExpression");
                }

                fieldList = ResultSetReader.GetFieldsFromResultSetMetaData(new JdbcCrystalResultSetMetaData(
                        statementMetaData), jdbcConnection.GetVendorJDBCDriverType());
            } finally {
                // Runs whether or not the metadata read succeeded, so the prepared statement is
                // always closed before the method returns or throws.
                try {
                    statement.close();
                } catch (SQLException e) {
                    logger.error(e.getLocalizedMessage(), e);
                }
            }

            // The built query selects exactly one expression, so one field is expected; the empty
            // check below still guards the case where the assertion is not enforced.
            CrystalAssert.ASSERT(fieldList.size() == 1);

            if (fieldList.isEmpty()) {
                throw new DBException("CRC00000223", "", JDBInterfaceResources.getFactory(),
                        "FailedToParseExpression");
            }

            // Prepare or execute may have opened a transaction, so commitIfNotAutoCommit runs
            // before returning, on the success path only.
            jdbcConnection.commitIfNotAutoCommit();

            return fieldList.get(0);
        } catch (SQLException e) {
            throw new DBException("CRC00000224", "", JDBInterfaceResources.getFactory(), "FailedToParseExpression");
        }
    }

    /**
     * Produces the SQL text for a query selecting only the expression, aliased expr1, over the
     * given tables, using the same builder and extendable options as BuildCommand.
     */
    String BuildParseExpressionCommand(String expressionText, List<TableInfo> tables) throws DBException {
        ExtendableOptions extendableOptions = jdbcConnection.GetExtendableOptions();
        QueryBuilder queryBuilder = jdbcConnection.GetQueryBuilder();

        ExpressionFieldInfo expressionFieldInfo = new ExpressionFieldInfo();
        // Applies the SQL Server escape rewrite before the text goes into the query, so both
        // Execute paths and parse commands treat escapes alike.
        expressionFieldInfo.expressionText = CheckAndFixIfSQLServerFunctionCall(expressionText);
        expressionFieldInfo.m_Name = "expr1";

        // With no tables the generated SELECT would have no FROM source; for Oracle and DB2 a
        // system table is added to supply one, while other drivers get the expression with no
        // table.
        if (tables.size() == 0) {
            String tableName = null;
            String qualifiedName = null;

            ServerDriverType driverType = jdbcConnection.GetVendorJDBCDriverType();

            if (driverType.isOracle()) {
                tableName = "ALL_USERS";
                qualifiedName = "SYS.ALL_USERS";
            } else if (driverType.isIBMDB2()) {
                tableName = "SYSDBAUTH";
                qualifiedName = "SYSIBM.SYSDBAUTH";
            }

            if (tableName != null && qualifiedName != null) {
                TableInfo tableInfo = new TableInfo();
                tableInfo.m_Name = tableName;
                tableInfo.m_Alias = tableName;
                tableInfo.m_QualifiedName = qualifiedName;

                // Adds to the caller's list, so the caller sees the extra table afterwards;
                // callers must pass a modifiable list.
                tables.add(tableInfo);
            }
        } else
        {
            // Duplicates are removed through TableInfo's equals and hashCode; HashSet keeps no
            // order, so the table order given to the builder can differ from the input.
            HashSet<TableInfo> tablesWithoutDuplicates = new HashSet<TableInfo>(tables);
            tables = new ArrayList<TableInfo>(tablesWithoutDuplicates);
        }

        // A fresh definition on the same connection holds only the expression field and the
        // tables, so this object's joins, filters, sorts and parameters do not leak into the parse
        // query.
        JDBCQueryDefinition queryDefinition = new JDBCQueryDefinition(jdbcConnection);
        List<FieldInfo> reqFields = new ArrayList<FieldInfo>();
        reqFields.add(expressionFieldInfo);
        queryDefinition.SetRequiredFields(reqFields);
        queryDefinition.SetRequiredTables(tables);

        Query query = new Query();
        try {
            queryBuilder.GenerateQuery(queryDefinition, extendableOptions, query);
        } catch (QueryBuilderException e) {
            throw new DBException("CRC00000225", "", JDBInterfaceResources.getFactory(), "FailedToParseExpression", e);
        }

        return query.getQuery(false);
    }

    /**
     * Generates SQL from the current state and runs it; every setter that should shape the query
     * must be called before this.
     */
    public JDBCResultSet Execute() throws DBException {

        CrystalAssert.ASSERT(requiredTables != null);


        String sqlCommand = BuildCommand();
        return Execute(sqlCommand);
    }

    /**
     * Only a String command is accepted; any other object, or null, ends in a DBException before
     * the database is touched.
     */
    public JDBCResultSet Execute(Object commandObject) throws DBException {
        String sqlCommand = null;

        if (commandObject instanceof String) {
            sqlCommand = (String) commandObject;
        }

        if (sqlCommand == null) {
            throw new DBException("CRC00000226", "", DatabaseConnectorResources.getFactory(),
                    "UnexpectedDatabaseConnectorError");
        }

        // Rewrites JDBC function escapes for SQL Server; for example "{fn NOW()}" becomes "{ fn
        // NOW()}", and other drivers get the text unchanged.
        sqlCommand = CheckAndFixIfSQLServerFunctionCall(sqlCommand);

        ResultSet resultSet = null;
        Statement statement = null;

        try {
            ServerDriverType driverType = jdbcConnection.GetVendorJDBCDriverType();

            // One-based index of the Oracle cursor out parameter, found below; it stays 1 on the
            // other paths, where it is not used.
            int cursorColumnID = 1;
            CallableStatement callableStatement = null;
            if (parameters != null && parameters.size() > 0) {
                callableStatement = jdbcConnection.PrepareCall(sqlCommand);
                
                statement = callableStatement;
                // Parameters are taken to belong to the first required table, so that table must
                // be the stored procedure being called.
                CrystalAssert.ASSERT(requiredTables.get(0).m_Type == TableType.storedProc,
                        "The first required table is not a stored procedure, but it should be. ");

                TableInfo tableInfo = requiredTables.get(0);

                JDBCTable storedProcedureTable = new JDBCTable(jdbcConnection, tableInfo);
                // Pairs each ParameterInfo with the SQL type the driver reports for it, giving the
                // list that SetStoredProcedureParameterValues walks next to this.parameters.
                List<JDBCParameterInfo> jdbcParameterInfoList = storedProcedureTable.GetParametersWithSQLType(parameters);

                // On Oracle the rows come back through a cursor out parameter, so its position
                // must be found and registered before binding the inputs.
                if (driverType.isOracle()) {
                    boolean isFound = false;
                    // The index rises only after a non-matching entry, because break skips the
                    // update; if the third parameter has type pointer, cursorColumnID ends at 3.
                    for (Iterator jdbcParameterInfoIterator = jdbcParameterInfoList.iterator(); jdbcParameterInfoIterator.hasNext(); cursorColumnID++) {
                        ParameterInfo parameterInfo = (JDBCParameterInfo) jdbcParameterInfoIterator.next();

                        if (parameterInfo.dataType == ValueType.pointer) {
                            isFound = true;
                            break;
                        }
                    }

                    if (!isFound) {
                        throw new DBException("CRC00000227", "", DatabaseConnectorResources.getFactory(),
                                "UnexpectedDatabaseConnectorError");
                    }
                    // -10 is the Oracle REF CURSOR SQL type
                    callableStatement.registerOutParameter(cursorColumnID, -10);
                    // Passing the cursor index makes the binder skip that position, so input
                    // values land on the positions around it.
                    SetStoredProcedureParameterValues(callableStatement, cursorColumnID, jdbcParameterInfoList);
                    callableStatement.execute();
                }
                else {
                    // -1 never equals a one-based index, so on non-Oracle drivers no position is
                    // skipped.
                    SetStoredProcedureParameterValues(callableStatement, -1, jdbcParameterInfoList);
                    callableStatement.execute();
                    statement = callableStatement;
                }
            } else if (needPrepareCallForNullParameterSP()) {
                callableStatement = jdbcConnection.PrepareCall(sqlCommand);
                callableStatement.execute();
                statement = callableStatement;
            } else {
                statement = jdbcConnection.CreateStatement();

                // execute returns false for an update count or no result; an update count of -1 as
                // well means nothing came back at all, so the query is rejected.
                if (!statement.execute(sqlCommand) && statement.getUpdateCount() == -1) {
                    throw new DBException("CRC00000228", "", JDBInterfaceResources.getFactory(),
                            "NoResultsReturnedByQuery");
                }
            }
            // Walks the results in order and stops at the first result set with at least one
            // column; empty sets and update counts are skipped.
            while (true) {
                // For Oracle procedures the cursor out parameter is the result set, read with
                // getObject at the index registered above.
                if (parameters != null && parameters.size() > 0 && driverType.isOracle()) {
                    resultSet = (ResultSet) callableStatement.getObject(cursorColumnID);
                } else {
                    resultSet = statement.getResultSet();
                }
                if (resultSet != null && resultSet.getMetaData().getColumnCount() > 0) {
                    break;
                }

                // getMoreResults moves to the next result; a true value or a remaining update
                // count means there is more to inspect, so the loop continues.
                if (statement.getMoreResults() || statement.getUpdateCount() != -1) {
                    continue;
                }

                // Reached when the results are exhausted without a result set that has columns.
                throw new DBException("CRC00000229", "", JDBInterfaceResources.getFactory(),
                        "NoResultsReturnedByQuery");
            }
            // On success the statement stays open; the wrapper reaches it through the result set
            // and closes it in its own close.
            return new JDBCResultSet(jdbcConnection, resultSet);
        } catch (DBException e) {
            try {
                if (statement != null) {
                    statement.close();
                }
            } catch (SQLException ex) {
                logger.error(ex.getLocalizedMessage(), ex);
            }
            throw e;
        } catch (SQLException e) {
            // The statement is closed, and the error is then reported as a DBException.
            try {
                if (statement != null) {
                    statement.close();
                }
            } catch (SQLException ex) {
                logger.error(ex.getLocalizedMessage(), ex);
            }
            throw new DBException("CRC00000230", "", DatabaseConnectorResources.getFactory(),
                    "UnexpectedDatabaseConnectorError", e);
        }
    }

    /**
     * Formats a value as an SQL literal in the builder's dialect by appending to a buffer;
     * quoteStringValues is passed on to decide whether strings get quotes.
     */
    public String ConvertValueToString(CrystalValue value, ValueType type, int attributes, boolean quoteStringValues)
            throws DBException {
        StringBuffer valueString = new StringBuffer();
        ExtendableOptions extendableOptions = jdbcConnection.GetExtendableOptions();
        QueryBuilder queryBuilder = jdbcConnection.GetQueryBuilder();

        try {
            queryBuilder.ConvertValueToString(type, attributes, value, quoteStringValues, extendableOptions,
                    valueString);
        } catch (QueryBuilderException e) {
            throw new DBException("CRC00000231", "", DatabaseConnectorResources.getFactory(),
                    "UnexpectedDatabaseConnectorError", e);
        }

        return valueString.toString();
    }

    /**
     * Passes this object to the builder as the definition, so the SQL reflects every field, table,
     * join, filter, sort and option set so far; getQuery(false) gives the text.
     */
    public String BuildCommand() throws DBException {
        Query query = new Query();

        try {
            ExtendableOptions extendableOptions = jdbcConnection.GetExtendableOptions();
            QueryBuilder queryBuilder = jdbcConnection.GetQueryBuilder();


            queryBuilder.GenerateQuery(this, extendableOptions, query);
        } catch (QueryBuilderException e) {
            throw new DBException("CRC00000232", "", DatabaseConnectorResources.getFactory(),
                    "UnexpectedDatabaseConnectorError", e);
        }

        return query.getQuery(false);
    }

    /**
     * Binds input values to the callable statement by position, pairing this.parameters with the
     * driver-typed list, and stops when either list runs out.
     */
    private void SetStoredProcedureParameterValues(CallableStatement callableStatement, int cursorColumnID,
                                                   List<JDBCParameterInfo> jdbcParameters) throws DBException, SQLException {
        Iterator<ParameterInfo> parametersIterator = this.parameters.iterator();
        Iterator<JDBCParameterInfo> jdbcParametersIterator = jdbcParameters.iterator();

        // One-based JDBC index of the position being bound; it rises once per pair, so skipped
        // entries still use up their position.
        int i = 0;
        while (parametersIterator.hasNext() && jdbcParametersIterator.hasNext()) {
            i++;
            // Steps over the cursor position; with cursorColumnID 2 the first pair binds at 1,
            // then i hits 2, moves to 3, one driver entry is dropped and the next pair binds at 3.
            if (i == cursorColumnID) {
                i++;
                jdbcParametersIterator.next();
                if (!jdbcParametersIterator.hasNext()) {
                    break;
                }
            }

            ParameterInfo parameterInfo = parametersIterator.next();
            JDBCParameterInfo jdbcParamterInfo = jdbcParametersIterator.next();

            // A null entry in either list is skipped, but its index and its partner entry are
            // already used up.
            if (parameterInfo == null || jdbcParamterInfo == null) {
                continue;
            }

            ValueType valueType = parameterInfo.dataType;
            CrystalValue parameterActualValue = parameterInfo.currentValue;

            // Output-only parameters get no value; their index still advances so later inputs keep
            // their positions.
            if (parameterInfo.parameterDirection != ParameterDirection.input
                    && parameterInfo.parameterDirection != ParameterDirection.inputOutput) {
                continue;
            }

            // A missing value is sent as SQL NULL of the driver-reported type, except on SQL
            // Server when the driver entry's m_Attributes is 1, where BINARY is used.
            if (parameterActualValue == null) {
                if (jdbcConnection.GetVendorJDBCDriverType().isSQLServer() && jdbcParamterInfo.m_Attributes == 1) {
                    callableStatement.setNull(i, Types.BINARY);
                } else {
                    callableStatement.setNull(i, jdbcParamterInfo.sqlType);
                }
            } else {
                // Each case casts the value to the class its setter needs; a value of a different
                // class fails with ClassCastException, and an unlisted type number reaches the
                // default case.
                switch (valueType.value()) {
                    case 8: {
                        boolean booleanValue = ((BooleanValue) parameterActualValue).getBoolean();
                        callableStatement.setBoolean(i, booleanValue);
                        break;
                    }
                    case 0:
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 5: {
                        // Every one of these type numbers is bound as an int, so values beyond int
                        // range depend on NumberValue.getInt's handling.
                        int intValue = ((NumberValue) (Object) parameterActualValue).getInt();
                        callableStatement.setInt(i, intValue);

                        break;
                    }

                    case 6: {
                        double doubleValue = ((NumberValue) (Object) parameterActualValue).getDouble();
                        callableStatement.setDouble(i, doubleValue);
                        break;
                    }

                    case 7:
                    case 16: {
                        String formatedValue = ((NumericValue) (Object) parameterActualValue).toString();
                        // Drops the first two characters and the last one of the value's text
                        // before parsing, so the rest must be a valid BigDecimal string or
                        // NumberFormatException follows.
                        String stringValue = formatedValue.substring(2, formatedValue.length() - 1);
                        callableStatement.setBigDecimal(i, new java.math.BigDecimal(stringValue));
                        break;
                    }

                    case 9: {
                        String dateString = ((DateValue) (Object) parameterActualValue).toString();
                        // Takes characters 2–5, 7–8 and 10–11 of the text and joins them with
                        // dashes into the yyyy-mm-dd form that java.sql.Date.valueOf requires.
                        String formattedDateStr = dateString.substring(2, 6) + '-' + dateString.substring(7, 9) + '-' + dateString.substring(10, 12);
                        callableStatement.setDate(i, java.sql.Date.valueOf(formattedDateStr));
                        break;
                    }

                    case 10: {
                        String timeString = ((TimeValue) (Object) parameterActualValue).toString();

                        // Takes characters 2–3, 5–6 and 8–9 and joins them with colons into the
                        // hh:mm:ss form that java.sql.Time.valueOf requires.
                        String formattedTimeStr = timeString.substring(2, 4) + ':' + timeString.substring(5, 7) + ':' + timeString.substring(8, 10);
                        callableStatement.setTime(i, java.sql.Time.valueOf(formattedTimeStr));
                        break;
                    }

                    case 15: {
                        String dateString = ((DateTimeValue) (Object) parameterActualValue).getDateValue().toString();
                        String timeString = ((DateTimeValue) (Object) parameterActualValue).getTimeValue().toString();

                        String formattedDateStr = dateString.substring(2, 6) + '-' + dateString.substring(7, 9) + '-' + dateString.substring(10, 12);
                        String formattedTimeStr = timeString.substring(2, 4) + ':' + timeString.substring(5, 7) + ':' + timeString.substring(8, 10);
                        // Joins the date and time parts and adds nine zero fraction digits, giving
                        // the yyyy-mm-dd hh:mm:ss.fffffffff form that Timestamp.valueOf accepts.
                        String formattedDateTimeStr = formattedDateStr + ' ' + formattedTimeStr
                                + ".000000000";

                        callableStatement.setTimestamp(i, java.sql.Timestamp.valueOf(formattedDateTimeStr));
                        break;
                    }
                    case 17:
                    case 18: {
                        long longValue = ((NumberValue) (Object) parameterActualValue).getLong();
                        callableStatement.setLong(i, longValue);
                        break;
                    }

                    case 11: {
                        ServerDriverType driverType = jdbcConnection.GetVendorJDBCDriverType();
                        // On SQL Server a string aimed at a binary parameter is read as base-16
                        // text and bound as a long; for example "1F" binds 31, and text that is
                        // not hex raises DBException.
                        if (driverType.isSQLServer()
                                && (jdbcParamterInfo.sqlType == Types.BINARY || jdbcParamterInfo.m_Attributes == 1)) {
                            try {
                                long parsedLongValue = Long.parseLong(
                                        ((StringValue) parameterActualValue).getString(), 16);
                                callableStatement.setLong(i, parsedLongValue);
                            } catch (NumberFormatException exp) {
                                throw new DBException("CRC00000233", "", JDBInterfaceResources.getFactory(),
                                        "InvalidParameterValue");
                            }
                        } else {
                            callableStatement.setString(i, ((StringValue) parameterActualValue).getString());
                        }
                        break;
                    }
                    // Type numbers with no case here are rejected, and binding stops with the
                    // earlier positions already set.
                    default: {
                        throw new DBException("CRC00000234", "", DatabaseConnectorResources.getFactory(),
                                "UnexpectedDatabaseConnectorError");
                    }
                }
            }
        }
    }

    /**
     * On SQL Server, every "{fn " escape opener is rewritten to "{ fn "; other drivers, and text
     * without that opener, come back unchanged.
     */
    private String CheckAndFixIfSQLServerFunctionCall(String expression) {
        if (jdbcConnection.GetVendorJDBCDriverType().isSQLServer()) {
            int funcStart = expression.indexOf("{fn ");
            if (funcStart >= 0) {
                // replaceAll takes a regular expression, so the brace is escaped to be matched
                // literally.
                return expression.replaceAll("\\{fn ", "{ fn ");
            }
        }
        return expression;
    }

    public void SetQueryType(QueryType queryType) {
        
    }

    /**
     * True only when the first required table is a stored procedure and the driver name contains
     * "jTDS"; Execute then uses prepareCall even without parameters.
     */
    private boolean needPrepareCallForNullParameterSP() {
        boolean needPrepareStatment = false;
        if (requiredTables.isEmpty() || requiredTables.get(0).m_Type != TableType.storedProc)
            return false;
        
        try {
            // A failure reading the driver name leaves the result false, so Execute falls back to
            // a plain statement.
            String jdbcDriverName = jdbcConnection.GetDatabaseMetaData().getDriverName();
            if (jdbcDriverName != null && !jdbcDriverName.equals("") 
                    && jdbcDriverName.indexOf("jTDS") >= 0 )
                needPrepareStatment = true;
        } catch (SQLException e) {
        }
         
        return needPrepareStatment;
    }
}
