/*
 * Holds the parts of one report query and turns them into JDBC work on a JDBCConnection: required
 * fields and tables, a join tree, record and group filters, group and sort fields,
 * stored-procedure parameters and options. Setters copy incoming lists into lists this object
 * owns, and getters return those same lists. The connection's QueryBuilder reads this object
 * through those getters when BuildCommand generates SQL. Execute runs either that SQL or a given
 * string, then walks the results until one with columns appears. ParseExpression builds SQL
 * through a temporary definition and learns an expression's type from statement metadata.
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

import java.math.BigDecimal;
import java.sql.CallableStatement;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public class JDBCQueryDefinition implements IQueryDefinition, IQueryJoins, IQueryRecordFilters, IQueryGroupFilters, IQuerySorts,
        IParameters, IQueryExpressions, IQueryBuild
{
    /**
     * Supplies statements, the driver type, the query builder and options; every execute, build
     * and parse path goes through it.
     */
    private JDBCConnection            connection      = null;

    /**
     * Fields and tables the generated query must cover. When parameters are set, Execute also
     * treats the first table as the stored procedure to call.
     */
    private ArrayList<FieldInfo>      requiredFields  = new ArrayList<FieldInfo>();
    private ArrayList<TableInfo>      requiredTables  = new ArrayList<TableInfo>();
    /**
     * Join tree, stored as given and not copied; it stays null until SetJoins is called.
     */
    private JoinNode                  joins           = null;

    /**
     * Record and group filter trees are both kept by reference; the matching Unsupported getters
     * always return null.
     */
    private RangeInfoNodeJDB          recordFilters   = null;

    private List<FieldInfo>           groupFields     = new ArrayList<FieldInfo>();
    private RangeInfoNodeJDB          groupFilters    = null;

    private List<SortFieldInfo>       sortFields      = new ArrayList<SortFieldInfo>();

    /**
     * Stored-procedure parameters; a non-empty list sends Execute down the CallableStatement path,
     * where they are paired by position with the procedure's JDBC parameters.
     */
    private List<ParameterInfo>       parameters      = new ArrayList<ParameterInfo>();

    /**
     * Starts as a fresh QueryOptions; SetQueryOptions replaces the reference outright, so passing
     * null there leaves it null.
     */
    private QueryOptions              queryOptions    = new QueryOptions();

    public JDBCQueryDefinition(JDBCConnection con)
    {
        connection = con;
    }

    //
    // Required fields, tables and joins
    //

    public void SetRequiredFields(List<FieldInfo> fields)
    {
        // Clearing first means a null or empty argument leaves no required fields; duplicates in
        // the argument are kept as given.
        requiredFields.clear();
        if (fields != null)
        {
            // copy each field into our own list
            for (FieldInfo field : fields)
            {
                requiredFields.add(field);
            }
        }
    }

    public List<FieldInfo> GetRequiredFields()
    {
        // Returns the internal list itself, so edits made by a caller show up in later builds.
        return requiredFields;
    }

    public void SetRequiredTables(List<TableInfo> tables)
    {
        // Same replace-all rule as the fields: null clears the list, and duplicates survive until
        // buildExpressionQuery, which is the only place that removes them.
        requiredTables.clear();
        if (tables != null)
        {
            // copy each table into our own list
            for (TableInfo table : tables)
            {
                requiredTables.add(table);
            }
        }
    }

    public List<TableInfo> GetRequiredTables()
    {
        return requiredTables;
    }

    public void SetJoins(JoinNode joinsTree)
    {
        joins = joinsTree;
    }

    public JoinNode GetJoins()
    {
        return joins;
    }

    public void SetEnforceLinkOrder(boolean enforce)
    {
        // ignored
    }
    
    //
    // Implementation of IQueryRecordFilters
    //

    public void SetRecordFilters(RangeInfoNodeJDB filters)
    {
        recordFilters = filters;
    }

    public RangeInfoNodeJDB GetRecordFilters()
    {
        return recordFilters;
    }

    public RangeInfoNodeJDB GetUnsupportedRecordFilters()
    {
        return null;
    }

    //
    // Implementation of IQueryGroupFilters
    //

    public void SetGroupFields(List<FieldInfo> fields)
    {
        // Null clears the group fields; otherwise the elements are copied in order.
        groupFields.clear();
        if (fields != null)
        {
            // loop through the list of fields adding to our list 
            for (FieldInfo groupField : fields)
            {
                groupFields.add(groupField);
            }
        }
    }

    public List<FieldInfo> GetGroupFields()
    {
        return groupFields;
    }

    public void SetGroupFilters(RangeInfoNodeJDB filters)
    {
        groupFilters = filters;
    }

    public RangeInfoNodeJDB GetGroupFilters()
    {
        return groupFilters;
    }

    public RangeInfoNodeJDB GetUnsupportedGroupFilters()
    {
        return null;
    }

    //
    // Implementation of IQuerySorts
    //

    public void SetSortFields(List<SortFieldInfo> fields)
    {
        // Null clears the sort fields; otherwise the order of the argument is preserved, which is
        // the sort order the builder sees.
        sortFields.clear();
        if (fields != null)
        {
            // loop through the list of fields adding to our list 
            for (SortFieldInfo field : fields)
            {
                sortFields.add(field);
            }
        }
    }

    public List<SortFieldInfo> GetSortFields()
    {
        return sortFields;
    }

    //
    // Implementation of IParameters
    //

    public void setParameters(List<ParameterInfo> parameters)
    {
        // Null clears the parameters, which makes Execute use a plain Statement unless the jTDS
        // procedure check applies.
        this.parameters.clear();
        if (parameters != null)
        {
            // loop through the list of parameters adding to our list 
            for (ParameterInfo parameter : parameters)
            {
                this.parameters.add(parameter);
            }
        }
    }

    public List<ParameterInfo> getParameters()
    {
        return parameters;
    }


    //
    // Query options
    //
    public QueryOptions GetQueryOptions()
    {
        return queryOptions;
    }

    public void SetQueryOptions(QueryOptions options)
    {
        queryOptions = options;
    }
    
    //
    // Implementation for IQueryExpressions
    //

    public FieldInfo ParseExpression(String formula, List<TableInfo> tables) throws DBException
    {
        PreparedStatement stmt = null;
        ResultSetMetaData rsmd = null;
        
        try
        {
            // Builds a SELECT of just this expression over the given tables, so the prepared
            // statement describes exactly one column.
            String query = buildExpressionQuery(formula, tables);

            stmt = connection.PrepareStatement(query);

            // Try to get the metadata - this may or may not work depending on the driver used
            try
            {
                rsmd = stmt.getMetaData();
            }
            catch (Throwable th)
            {
                // Some drivers only provide the metadata after the statement
                // has been executed.
                try
                {
                    // Fallback that runs the statement; any failure here leaves rsmd null, which
                    // is turned into the parse error below.
                    stmt.execute();
                    rsmd = stmt.getMetaData();
                }
                catch (Throwable th1)
                {
                    rsmd = null;
                }
            }

            // if at this point we don't have the ResultSetMetaData, we have a problem.
            if (rsmd == null)
            {
                closeQuietly(stmt);
                throw new DBException("RCICRC99999999", "", JDBInterfaceResources.getFactory(), "FailedToParseExpression");
            }

            // Wraps the JDBC metadata so ResultSetReader can map each column to a FieldInfo using
            // this connection's driver type.
            JdbcCrystalResultSetMetaData crsmd = new JdbcCrystalResultSetMetaData(rsmd);
            
            List<FieldInfo> resultList = ResultSetReader.GetFieldsFromResultSetMetaData(crsmd, connection.GetVendorJDBCDriverType());

            // close the prepared statement, ignoring any failure
            try
            {
                stmt.close();
            }
            catch (SQLException e)
            {
                // just eat this exception
            }

            // should give us one field back exactly
            CrystalAssert.ASSERT(resultList.size() == 1);

            // The assertion only flags a count other than one. An empty list must still be turned
            // into a DBException here, and when there are several columns the first one is
            // returned.
            if (resultList.isEmpty())
            {
                throw new DBException("RCICRC99999999", "", JDBInterfaceResources.getFactory(), "FailedToParseExpression");
            }

            // Reached only on success; every failure path above throws before this point.
            connection.commitIfNeeded();

            return resultList.get(0);
        }
        catch (SQLException ex)
        {
            // Any SQLException from preparing the statement or reading its metadata is reported as
            // the same FailedToParseExpression error.
            closeQuietly(stmt);
            throw new DBException("RCICRC99999999", "", JDBInterfaceResources.getFactory(), "FailedToParseExpression");
        }
    }

    /**
     * Helper for ParseExpression that names the expression expr1 and generates its SQL through a
     * temporary JDBCQueryDefinition, so this instance's own state is not touched.
     */
    String buildExpressionQuery(String formula, List<TableInfo> tables) throws DBException
    {
        ExtendableOptions extOpts = connection.GetExtendableOptions();
        QueryBuilder qb = connection.GetQueryBuilder();
        ExpressionFieldInfo expFld = null;

        expFld = new ExpressionFieldInfo();
        // The expression text gets the same SQL Server escape rewrite that commands passed to
        // Execute receive.
        expFld.expressionText = fixFunctionEscapes(formula);
        expFld.m_Name = "expr1";

        // With no tables, Oracle and DB2 get a system table added to the caller's list; any other
        // driver builds the query with no table.
        if (tables.size() == 0)
        {
            // with no tables, select from a system table that is always
            // present on Oracle and DB2 so that the query is valid.
            String simpleName = null;
            String qualifiedName = null;
            ServerDriverType driverType = connection.GetVendorJDBCDriverType();
            
            if (driverType.isOracle())
            {
                simpleName = "ALL_USERS";
                qualifiedName = "SYS.ALL_USERS";
            }
            else if (driverType.isIBMDB2())
            {
                simpleName = "SYSDBAUTH";
                qualifiedName = "SYSIBM.SYSDBAUTH";
            }

            if (simpleName != null && qualifiedName != null)
            {
                TableInfo expTbl = new TableInfo();
                expTbl.m_Name = simpleName;
                expTbl.m_Alias = simpleName;
                expTbl.m_QualifiedName = qualifiedName;
                tables.add(expTbl);
            }
        }
        else
        {
            // remove duplicate tables
            HashSet<TableInfo> uniqueTables = new HashSet<TableInfo>(tables);
            // Duplicates are removed through TableInfo's equals and hashCode. The new list
            // replaces only the local reference, so the caller's list is unchanged, but HashSet
            // order may reorder the tables.
            tables = new ArrayList(uniqueTables);
        }

        // create an empty query definition that we will
        // set the tables, etc on, similar to BuildCommand().
        JDBCQueryDefinition qd = new JDBCQueryDefinition(connection);

        List<FieldInfo> fields = new ArrayList<FieldInfo>();

        fields.add(expFld);

        // The temporary definition carries only this field and the tables, so no joins, filters,
        // sorts or parameters enter the SQL.
        qd.SetRequiredFields(fields);

        qd.SetRequiredTables(tables);

        Query query = new Query();

        try
        {
            // use qb to generate a query from qd
            qb.GenerateQuery(qd, extOpts, query);
        }
        catch (QueryBuilderException e)
        {
            throw new DBException("RCICRC99999999", "", JDBInterfaceResources.getFactory(), "FailedToParseExpression", e);
        }
        
        return query.getQuery(false);
    }

    //
    // Implementation for IQueryBuild
    // 

    public JDBCResultSet Execute() throws DBException
    {
        // Generates SQL from the current state and runs it through the String overload.
        CrystalAssert.ASSERT(requiredTables != null);
        
        // just call the execute that takes a query string
        return Execute(BuildCommand());
    }

    public JDBCResultSet Execute(Object cmd) throws DBException
    {
        // the command is passed in as an object
        String querystr = null;
        // Only a String command is accepted; any other object, or null, fails as an unexpected
        // connector error.
        if (cmd instanceof String)
        {
            querystr = (String) cmd;
        }
        
        if (querystr == null)
        {
            throw new DBException("RCICRC99999999", "", DatabaseConnectorResources.getFactory(), "UnexpectedDatabaseConnectorError");
        }

        // Applies the SQL Server escape rewrite here too, so a command passed in directly is
        // handled the same way as a built one.
        querystr = fixFunctionEscapes(querystr);

        Statement stmt = null;

        try
        {
            ServerDriverType driverType = connection.GetVendorJDBCDriverType();

            CallableStatement callableStmt = null;
            ResultSet retrs = null;
            // 1-based position of the Oracle cursor OUT parameter; the loop below advances it once
            // for each parameter before the first pointer-typed one.
            int paramIndex = 1;

            // bind parameters to our filter command
            if (parameters != null && parameters.size() > 0)
            {
                // build a CallableStatement from our command String
                callableStmt = connection.PrepareCall(querystr);

                // This implies we have a SPROC, and the first required
                // table listed is the sproc in question.
                CrystalAssert.ASSERT(requiredTables.get(0).m_Type == TableType.storedProc,
                        "The first required table is not a stored procedure, but it should be. ");

                // get the parameter info in terms of correct SQLTypes
                TableInfo procTable = requiredTables.get(0);

                JDBCTable tbl = new JDBCTable(connection, procTable);
                // Resolves each report parameter to its JDBC SQL type from the procedure;
                // bindParameters pairs this list with parameters by position.
                List<JDBCParameterInfo> jdbcParams = tbl.GetParametersWithSQLType(parameters);

                if (driverType.isOracle())
                {
                    // find the pointer parameter that returns the result set
                    boolean found = false;
                    
                    // Example: JDBC parameters typed number, string, pointer leave paramIndex at
                    // 3, which is registered as the cursor and skipped during binding.
                    for (JDBCParameterInfo pInfo : jdbcParams)
                    {
                        if (pInfo.dataType == ValueType.pointer)
                        {
                            found = true;
                            break;
                        }

                        paramIndex++;
                    }

                    if (!found)
                    {
                        // we needed a pointer type - if not throw exception
                        closeQuietly(callableStmt);
                        throw new DBException("RCICRC99999999", "", DatabaseConnectorResources.getFactory(),
                                "UnexpectedDatabaseConnectorError");
                    }

                    // -10 is Oracle's cursor type
                    callableStmt.registerOutParameter(paramIndex, -10);

                    bindParameters(callableStmt, paramIndex, jdbcParams);

                    callableStmt.execute();
                }
                else
                {
                    // -1 never matches a bind position, because positions start at 1, so every
                    // input parameter is bound in order.
                    bindParameters(callableStmt, -1, jdbcParams);

                    callableStmt.execute();

                    // Only the non-Oracle and jTDS paths set stmt; the Oracle path reads its
                    // result from the cursor parameter instead.
                    stmt = callableStmt;
                }
            }
            else if (isJtdsProcedureCall())
            {
                // A jTDS stored-procedure call runs as a CallableStatement even when there is
                // nothing to bind.
                callableStmt = connection.PrepareCall(querystr);
                
                callableStmt.execute();

                stmt = callableStmt;
            }
            else
            {
                // Regular SQL statement, just create the statement and execute it
                stmt = connection.CreateStatement();

                // execute returns false when the first result is an update count. Only a count of
                // -1, meaning no result at all, fails here; otherwise the loop below moves past
                // the update count.
                if (!stmt.execute(querystr))
                {
                    // no result set and no update count: nothing to return
                    if (stmt.getUpdateCount() == -1)
                    {
                        closeQuietly(stmt);
                        throw new DBException("RCICRC99999999", "", JDBInterfaceResources.getFactory(), "NoResultsReturnedByQuery");
                    }
                }
            }
            // Walks the results until one has at least one column; a null result or a zero-column
            // set is skipped.
            while (true)
            {
                // get rs to return.
                if (parameters != null && parameters.size() > 0 && driverType.isOracle())
                {
                    retrs = (ResultSet) callableStmt.getObject(paramIndex);
                }
                else
                {
                    retrs = stmt.getResultSet();
                }

                // is there a resultset that got returned?  see if it has columns or not.
                if (retrs == null || retrs.getMetaData().getColumnCount() <= 0)
                {
                    // move on to the next result, if there is one
                    if (stmt.getMoreResults() || stmt.getUpdateCount() != -1)
                    {
                        // Under JDBC the results are finished only when getMoreResults is false
                        // and the update count is -1; anything else is another result to inspect.
                        continue;
                    }

                    if (driverType.isSQLServer())
                    {
                        // For SQL Server, when nothing is left, the command is run again through
                        // executeUpdate and the loop checks this statement's results once more.
                        stmt.executeUpdate(querystr);
                        continue;
                    }

                    closeQuietly(stmt);
                    throw new DBException("RCICRC99999999", "", JDBInterfaceResources.getFactory(), "NoResultsReturnedByQuery");
                }

                // The ResultSet is handed to JDBCResultSet, and the statement is not closed on
                // this path.
                return new JDBCResultSet(connection, retrs);
            }

        }
        catch (SQLException e)
        {
            // On any SQL error, stmt is closed if it was set, and the SQLException is attached as
            // the cause of the connector error.
            try
            {
                if (stmt != null)
                {
                    stmt.close();
                }
            }
            catch (SQLException ex1)
            {
                // ignore
            }

            throw new DBException("RCICRC99999999", "", DatabaseConnectorResources.getFactory(),
                    "UnexpectedDatabaseConnectorError", e);
        }
    }

    /**
     * Converts the <code>value</code> to a text value using the connection's query builder.
     */
    public String ConvertValueToString(CrystalValue value, ValueType ft, int length, boolean isUnicodeNeededForTextField)
            throws DBException
    {
        // Fills ret through the connection's QueryBuilder; a QueryBuilderException becomes a
        // DBException that carries it as the cause.
        StringBuffer ret = new StringBuffer();
        ExtendableOptions extOpts = connection.GetExtendableOptions();
        QueryBuilder qb = connection.GetQueryBuilder();

        try
        {
            qb.ConvertValueToString(ft, length, value, isUnicodeNeededForTextField, extOpts, ret);
        }
        catch (QueryBuilderException qbex)
        {
            throw new DBException("RCICRC99999999", "", qbex);
        }

        return ret.toString();
    }

    public String BuildCommand() throws DBException
    {
        Query query = new Query();

        try
        {
            ExtendableOptions extOpts = connection.GetExtendableOptions();
            QueryBuilder qb = connection.GetQueryBuilder();

            // let QueryBuilder take us from a QueryDefinition to a String in
            // SQL format.
            qb.GenerateQuery(this, extOpts, query);
        }
        catch (QueryBuilderException e)
        {
            throw new DBException("RCICRC99999999", "", DatabaseConnectorResources.getFactory(),
                    "UnexpectedDatabaseConnectorError", e);
        }

        return query.getQuery(false);
    }

    /**
     * Binds input parameters by position, walking the report parameters and the JDBC parameters
     * together until either list runs out. paramIndex names one position to leave unbound, and -1
     * skips none.
     */
    private void bindParameters(CallableStatement callableStmt, int paramIndex, List<JDBCParameterInfo> jdbcParams)
            throws DBException, SQLException
    {
        Iterator<ParameterInfo> sqlParamItr = parameters.iterator();
        Iterator<JDBCParameterInfo> jdbcParmItr = jdbcParams.iterator();

        // bind IN parameters in order, skipping the index given by paramIndex
        int passedParamIndex = 0;

        while (sqlParamItr.hasNext() && jdbcParmItr.hasNext())
        {
            // Example with paramIndex 2: the first pair binds at 1; on the next pass the counter
            // jumps to 3 and one JDBC entry is passed over, so the following pair binds at 3.
            if (++passedParamIndex == paramIndex)
            {
                // bump up param index once more
                passedParamIndex++;

                // advance jdbcParmItr by one too to keep in synch
                jdbcParmItr.next();

                // if nothing else to process, return to caller.
                if (!jdbcParmItr.hasNext())
                {
                    break;
                }
            }

            ParameterInfo sqlParam = sqlParamItr.next();
            JDBCParameterInfo jdbcParm = jdbcParmItr.next();

            // A null entry in either list skips that slot, but its position number has already
            // been used.
            if (sqlParam == null || jdbcParm == null)
            {
                continue;
            }

            ValueType dataType = sqlParam.dataType;
            CrystalValue theValue = sqlParam.currentValue;

            // Only input parameters are bound; parameters with other directions keep their
            // position but get no value.
            if (sqlParam.parameterDirection == ParameterDirection.input)
            {
                if (theValue == null)
                {
                    // On SQL Server, a parameter with m_Attributes 1 gets a BINARY null; every
                    // other null uses the SQL type resolved for that parameter.
                    if (connection.GetVendorJDBCDriverType().isSQLServer()
                            && jdbcParm.m_Attributes == 1)
                    {
                        callableStmt.setNull(passedParamIndex, Types.BINARY);
                    }
                    else
                    {
                        callableStmt.setNull(passedParamIndex, jdbcParm.sqlType);
                    }
                }
                else
                {
                    // check against the Crystal data type
                    switch (dataType.value())
                    {
                    case 0:
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                        callableStmt.setInt(passedParamIndex, ((NumberValue) theValue).getInt());
                        break;
                    case 6:
                        callableStmt.setDouble(passedParamIndex, ((NumberValue) theValue).getDouble());
                        break;
                    case 7:
                    case 16:
                        // strip the leading and trailing punctuation from the text form
                        String bd = ((NumericValue) theValue).toString();
                        bd = bd.substring(2, bd.length() - 1);
                        callableStmt.setBigDecimal(passedParamIndex, new BigDecimal(bd));
                        break;
                    case 8:
                        callableStmt.setBoolean(passedParamIndex, ((BooleanValue) theValue).getBoolean());
                        break;
                    case 9:
                        // Takes year, month and day from offsets 2–5, 7–8 and 10–11 of the value's
                        // text and joins them as yyyy-mm-dd for Date.valueOf.
                        String dateValue = ((DateValue) theValue).toString();
                        callableStmt.setDate(passedParamIndex,
                                Date.valueOf(dateValue.substring(2, 6) + "-" + dateValue.substring(7, 9) + "-"
                                        + dateValue.substring(10, 12)));
                        break;
                    case 10:
                        // Takes hours, minutes and seconds from offsets 2–3, 5–6 and 8–9 of the
                        // text and joins them as hh:mm:ss for Time.valueOf.
                        String timeValue = ((TimeValue) theValue).toString();
                        callableStmt.setTime(passedParamIndex,
                                Time.valueOf(timeValue.substring(2, 4) + ":" + timeValue.substring(5, 7) + ":"
                                        + timeValue.substring(8, 10)));
                        break;
                    case 15:
                        // Combines the same date and time offsets into yyyy-mm-dd hh:mm:ss with
                        // zero nanoseconds, the form Timestamp.valueOf accepts.
                        String dateValue2 = ((DateTimeValue) theValue).getDateValue().toString();
                        String timeValue2 = ((DateTimeValue) theValue).getTimeValue().toString();
                        String tStampValue = dateValue2.substring(2, 6) + "-" + dateValue2.substring(7, 9) + "-"
                                + dateValue2.substring(10, 12) + " " + timeValue2.substring(2, 4) + ":"
                                + timeValue2.substring(5, 7) + ":" + timeValue2.substring(8, 10) + ".000000000";
                        callableStmt.setTimestamp(passedParamIndex, Timestamp.valueOf(tStampValue));
                        break;
                    case 17:
                    case 18:
                        callableStmt.setLong(passedParamIndex, ((NumberValue) theValue).getLong());
                        break;
                    // Text is bound as a string, except for SQL Server parameters that are BINARY
                    // or have m_Attributes 1.
                    case 11:
                        if (connection.GetVendorJDBCDriverType().isSQLServer())
                        {
                            // binary parameters arrive as hex strings
                            if (jdbcParm.sqlType == Types.BINARY
                                    || jdbcParm.m_Attributes == 1)
                            {
                                try
                                {
                                    // The text is parsed as base 16 into a long, for example "1F"
                                    // binds 31; non-hex text or a value above Long.MAX_VALUE fails
                                    // as InvalidParameterValue.
                                    String hexVal = ((StringValue) theValue).getString();
                                    long binVal = Long.parseLong(hexVal, 16);
                                    callableStmt.setLong(passedParamIndex, binVal);
                                }
                                catch (NumberFormatException nfe)
                                {
                                    throw new DBException("RCICRC99999999", "", JDBInterfaceResources.getFactory(),
                                            "InvalidParameterValue");
                                }
                            }
                            else
                            {
                                callableStmt.setString(passedParamIndex, ((StringValue) theValue).getString());
                            }
                        }
                        else
                        {
                            callableStmt.setString(passedParamIndex, ((StringValue) theValue).getString());
                        }
                        break;

                    // Any other type code is rejected rather than bound.
                    default:
                        throw new DBException("RCICRC99999999", "", DatabaseConnectorResources.getFactory(),
                                "UnexpectedDatabaseConnectorError");
                    }
                }
            }
        }
    }

    //
    // private routines
    //

    /**
     * Closes the given statement, if any, ignoring any failure.
     */
    private void closeQuietly(Statement s)
    {
        try
        {
            if (s != null)
            {
                s.close();
            }
        }
        catch (SQLException e)
        {
            // ignore
        }
    }

    /**
     * Rewrites the SQL Server function escape "{fn " as "{ fn " in the given command string.
     */
    private String fixFunctionEscapes(String stringToProcess)
    {
        String realString = stringToProcess;

        // Rewrites only for SQL Server, and only when the escape first appears after position 0;
        // other drivers get the string unchanged.
        if (connection.GetVendorJDBCDriverType().isSQLServer() && stringToProcess.indexOf("{fn ") > 0)
        {
            // The brace is escaped because replaceAll treats its first argument as a regular
            // expression; every occurrence is rewritten.
            realString = stringToProcess.replaceAll("\\{fn ", "{ fn ");
        }

        return realString;
    }

    /**
     * True only when the first required table is a stored procedure and the driver name from the
     * database metadata contains jTDS; a SQLException while reading the metadata gives false.
     */
    private boolean isJtdsProcedureCall()
    {
        boolean isJtds = false;

        if (!requiredTables.isEmpty() && requiredTables.get(0).m_Type == TableType.storedProc)
        {
            try
            {
                String drivName = connection.GetDatabaseMetaData().getDriverName();
                if (drivName != null && !drivName.equals(""))
                {
                    if (drivName.indexOf("jTDS") >= 0)
                    {
                        isJtds = true;
                    }
                }
            }
            catch (SQLException ex)
            {
                return false;
            }
        }

        return isJtds;
    }
}
