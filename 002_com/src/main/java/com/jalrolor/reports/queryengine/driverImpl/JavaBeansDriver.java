/*
 * Exposes the public methods of a Java class, or a JDBC ResultSet handed in through a data
 * binding, as stored-procedure tables for the report query engine. openSource builds a BeanSource
 * that either wraps a pushed-down ResultSet or holds the class named by the bean-class binding.
 * createTable and readParameters describe a method-table from its name and signature, and
 * openTable and readColumns reach invokeResultSetMethod, which creates an instance, converts the
 * query parameters into Java arguments and calls the method to get a ResultSet. Callers then pass
 * the returned ResultSetState handle to findColumn for a ColumnRef, to moveCursor to advance, and
 * to readValue to turn the current row's column into an engine value. A ResultSetState marked
 * pushedDown is shared across opens and is never closed by this driver; all others are closed
 * through closeIfOwned.
 */
package com.jalrolor.reports.queryengine.driverImpl;

import com.dranetor.reports.common.value.BinaryValue;
import com.dranetor.reports.common.value.BooleanValue;
import com.dranetor.reports.common.value.CrystalValue;
import com.dranetor.reports.common.value.DateTimeValue;
import com.dranetor.reports.common.value.DateValue;
import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.common.value.FormulaValueType;
import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.common.value.StringValue;
import com.dranetor.reports.common.value.TimeValue;
import com.dranetor.reports.common.value.ValueType;
import com.jalrolor.reports.util.DriverIOException;
import com.jalrolor.reports.util.collections.ParameterList;
import com.jalrolor.reports.util.diagnostics.Assert;
import com.jalrolor.reports.util.loader.ClassLoaderService;
import com.jalrolor.reports.queryengine.data.BindingCollection;
import com.jalrolor.reports.queryengine.data.ColumnList;
import com.jalrolor.reports.queryengine.data.SchemaName;
import com.jalrolor.reports.queryengine.Capabilities;
import com.jalrolor.reports.queryengine.DataBinding;
import com.jalrolor.reports.queryengine.ColumnDefinition;
import com.jalrolor.reports.queryengine.ErrorMessages;
import com.jalrolor.reports.queryengine.DatabaseTable;
import com.jalrolor.reports.queryengine.ColumnType;
import com.jalrolor.reports.queryengine.TableKind;
import com.jalrolor.reports.queryengine.CommandType;
import com.jalrolor.reports.queryengine.ColumnInfo;
import com.jalrolor.reports.queryengine.JoinInfo;
import com.jalrolor.reports.queryengine.ColumnKind;
import com.jalrolor.reports.queryengine.ComparisonOptions;
import com.jalrolor.reports.queryengine.CommandInfo;
import com.jalrolor.reports.queryengine.ProcedureMeta;
import com.jalrolor.reports.queryengine.QueryEngineException;
import com.jalrolor.reports.queryengine.QueryParameter;
import com.jalrolor.reports.queryengine.QuerySession;
import com.jalrolor.reports.queryengine.QueryContext;
import com.jalrolor.reports.queryengine.Query;
import com.jalrolor.reports.queryengine.TableDescriptor;
import com.jalrolor.reports.queryengine.driver.DatasourceOption;
import com.jalrolor.reports.queryengine.driver.QueryDriver;
import com.jalrolor.reports.queryengine.driver.SourceOpenException;
import com.jalrolor.reports.queryengine.driver.SourceProperties;
import com.jalrolor.reports.queryengine.driver.TableList;
import com.jalrolor.reports.queryengine.driver.UserCredential;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

import org.apache.log4j.Logger;

public class JavaBeansDriver extends com.jalrolor.reports.queryengine.driverImpl.BaseDriver implements QueryDriver {
    /**
     * Used only by closeResultSet, to record a failure to close a ResultSet.
     */
    private static final Logger logger = Logger.getLogger(JavaBeansDriver.class);

    /**
     * Kept from the constructor and handed to each DatabaseTable that createTable builds.
     */
    protected QueryContext queryContext = null;

    /**
     * Label of the data binding that holds the name of the bean class.
     */
    final String beanClassesLabel = "Java Bean Classes";

    /**
     * Label of the data binding that holds an existing java.sql.ResultSet.
     */
    final String resultSetLabel = "Java ResultSet";

    /**
     * Buffer size used to move data between an input stream and a buffer.
     */
    static final int BUFFER_SIZE = 2048;

    /**
     * Persistent access information
     */
    private class BeanSource {
        /**
         * Set only for a pushed-down source, from a localized message; for a bean-class source it
         * stays null, so getServerName returns null for it.
         */
        String serverName;
        /**
         * Loaded by openSource for bean-class sources and searched by findMethodByName and
         * findMethod; it is null for a pushed-down source, and createTable and readParameters
         * check resultSetState first so that no lookup runs on it.
         */
        Class beanClass;
        /**
         * Non-null only for a pushed-down source; invokeResultSetMethod and openTable then return
         * this one shared state instead of invoking any bean method.
         */
        ResultSetState resultSetState;
    }
    
    /**
     * Maintain a record of the current row number and whether the resultSet was pushed down by the client.
     * rowIndex should be initialized to 0
    */
    private class ResultSetState {
        /**
         * pushedDown decides ownership: closeIfOwned and closeBeanSource close the ResultSet only
         * when it is false.
         */
        ResultSetState(boolean pushedDown) {
            this.pushedDown = pushedDown;
        }
        /**
         * Cleared to null by closeResultSet after closing, so a second close of the same state
         * returns early.
         */
        ResultSet resultSet = null;
        boolean pushedDown = false;
        /**
         * Works as a flag rather than a count: moveCursor raises it from 0 to 1 on the first
         * forward move and never further, and resetCursor puts it back to 0 after a successful
         * rewind.
         */
        int rowIndex = 0;
    }
    
    /**
     * Cache id that findColumn returns and readValue receives back; readValue switches on sqlType
     * to choose the JDBC getter and the conversion.
     */
    private class ColumnRef {
        /**
         * A 1-based JDBC column index, as ResultSet and ResultSetMetaData methods expect.
         */
        final int columnIndex;
        /**
         * JDBC type code from ResultSetMetaData.getColumnType, captured once when the column is
         * found so readValue needs no metadata call per row.
         */
        final int sqlType;

        ColumnRef(int columnIndex, int sqlType) {
            this.columnIndex = columnIndex;
            this.sqlType = sqlType;
        }
    }

    /**
     * The cast requires the context's session to be a QuerySession, otherwise a ClassCastException
     * is thrown; the session goes to BaseDriver and is the session used when building tables and
     * columns.
     */
    protected JavaBeansDriver(QueryContext info) {
        super((QuerySession) info.getSession());
        queryContext = info;
    }

    /**
     * Factory that only constructs the driver; no source is opened until openSource is called.
     */
    public static QueryDriver create(QueryContext info) throws QueryEngineException {
        return new JavaBeansDriver(info);
    }

    /**
     * Find out whether the driver supports an action/feature. 
     */
    public CrystalValue supportsOption(Object driverHandle, DatasourceOption datasourceOption) throws QueryEngineException {
        CrystalValue answer = null;
        // Only option ids 22 and 23 answer TRUE; every other id, whether listed explicitly or
        // reaching the default, answers FALSE, and driverHandle is not read.
        switch (datasourceOption.getId()) {
            case 22:
            case 23:
                answer = BooleanValue.TRUE;
                break;
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 24:
            case 26:
                answer = BooleanValue.FALSE;
                break;
            default:
                answer = BooleanValue.FALSE;
        }
        return answer;
    }

    /**
     * Gets the name of driver if subsequently referencing the driver.
     */
    public String getDriverName() {
        return "Java Beans Connectivity";
    }

    /**
     * Retrieves the name of the source server (database) as a string.
     */
    public String getServerName(Object in_dataSource) throws QueryEngineException {
        // A null handle asserts and yields null instead of throwing; any other handle must be a
        // BeanSource or the cast fails.
        if (in_dataSource == null) {
            Assert.check(false);
            return null;
        }
        BeanSource bs = (BeanSource) in_dataSource;
        return bs.serverName;
    }

    /**
     * Opens the Bean datasource for subsequent access. Loads the Bean class for
     * later invocation.
     */
    public Object openSource(SourceProperties properties, SourceProperties params,
            UserCredential in_userCredential) throws QueryEngineException,
            SourceOpenException {
        // Both property sets must be non-null, otherwise the method asserts and returns null
        // rather than throwing; only properties.bindings is read, while params is only
        // null-checked and in_userCredential is unused.
        if (properties != null && params != null) {
            // Look for any data pushdowns. If the data has already been
            // retrieved by the client, then the databinding with the name
            // "Java ResultSet" will contain the ResultSet.
            BindingCollection bindingCollection = properties.bindings;
            // getPushedResultSet throws if the pushdown binding exists but holds something other
            // than a ResultSet, so a malformed pushdown stops the open here before the bean-class
            // path is tried.
            ResultSet resultSet = getPushedResultSet(bindingCollection);
            if (resultSet != null) {
                BeanSource bs2 = new BeanSource();
                // Marked pushedDown so the driver never closes the client's ResultSet; rowIndex
                // starts at 0, so the first forward moveCursor positions on the first row.
                bs2.resultSetState = new ResultSetState(true);
                bs2.resultSetState.resultSet = resultSet;
                bs2.serverName = ErrorMessages.getMessage(Locale.getDefault(), "DataPushDownDefaultServerName");
                return bs2;
            }

            // getBeanClassName returns an empty string, never null, when no binding matches, so
            // the empty-length test is what catches a missing class name; the open then returns
            // null after an assert instead of throwing.
            String beanClassName = getBeanClassName(bindingCollection);
            if (beanClassName != null && beanClassName.length() == 0) {
                Assert.check(false);
                return null;
            }
            BeanSource bs2 = new BeanSource();
            try {
                // The class loader service is tried first; any Throwable from it, errors included,
                // falls back to Class.forName with this class's loader. Only a
                // ClassNotFoundException from the fallback is wrapped in QueryEngineException;
                // other failures there, such as linkage errors, propagate unchanged.
                bs2.beanClass = ClassLoaderService.getInstance().loadClass(beanClassName);
            } catch (Throwable exObj) {
                try {
                    bs2.beanClass = Class.forName(beanClassName);
                } catch (ClassNotFoundException exObj2) {
                    throw new QueryEngineException(ErrorMessages.getResources(),
                            "ResultSetClassNotFound", beanClassName, exObj2);
                }
            }
            // Returned with resultSetState null, which later calls read as "invoke a bean method"
            // rather than "reuse pushed data".
            return bs2;
        }
        Assert.check(false);
        return null;
    }

    /**
     * Frees the Bean datasource.
     */
    public void closeSource(Object in_dataSource) throws QueryEngineException {
        // A null handle asserts and returns without effect.
        if (in_dataSource == null) {
            Assert.check(false);
            return;
        }
        BeanSource bs = (BeanSource) in_dataSource;
        // Delegates to closeBeanSource, which leaves a pushed-down ResultSet open for its client.
        closeBeanSource(bs);
    }

    /**
     * Joins are not supported; returns null.
     */
    public List listJoins(Object in_dataSource, JoinInfo in_table,
            TableList in_fromTables,
            boolean in_addSubquery) throws QueryEngineException {
        return null;
    }

    /**
     * Creates an object representing the structure of a table.
     */
    public TableDescriptor createTable(Object in_dataSource, String in_tableName)
            throws QueryEngineException {
        DatabaseTable table = null;
        // check that the source is not null and table name is not empty
        if (in_dataSource == null || in_tableName == null || in_tableName.length() == 0) {
            // A null source or a null or empty name asserts and yields null, the same result as a
            // name with no matching method.
            Assert.check(false);
            return null;
        }
        boolean methodFound = false;
        BeanSource bs = (BeanSource) in_dataSource;
        // With pushed-down data any non-empty table name is accepted, since there is no bean class
        // to check the name against.
        if (bs.resultSetState != null && bs.resultSetState.resultSet != null) {
            methodFound = true;
        } else {
            // Attempt to find matching method
            Method method = findMethodByName(bs, in_tableName);
            // Matched by name only; parameter types are checked later, when findMethod resolves
            // the exact signature before invocation.
            if (method != null) {
                methodFound = true;
            }
        }
        if (methodFound == true) {
            // set the table
            table = new DatabaseTable(session, queryContext);
            table.setTableName(in_tableName);
            table.setQualifiedName(in_tableName);
            // Marked STORED_PROCEDURE because invokeResultSetMethod rejects every other table
            // kind; it is also not linkable, and listJoins and readRelations return null for this
            // driver.
            table.setTableType(TableKind.STORED_PROCEDURE);
            table.setLinkable(false);
        }
        // Null when no public method has that name, with no assert or exception.
        return table;
    }

    /**
     * Lists all the columns in the table, via the source handle.
     */
    public List readColumns(Object in_handle, TableDescriptor in_table,
            ParameterList in_parameterList)
            throws QueryEngineException {
        // For a bean source this invokes the bean method with in_parameterList just to get
        // metadata, so the method really runs; for a pushed-down source it returns the shared
        // state with no call.
        ResultSetState rss = invokeResultSetMethod(in_handle, in_table, in_parameterList);
        if (rss == null) {
            Assert.check(false);
            return null;
        }
        List tempList = new ArrayList();
        try {
            // Column names, types and display sizes come from the ResultSet metadata, not from the
            // bean class, so the columns are known only after the method has returned.
            ResultSetMetaData rsmd = rss.resultSet.getMetaData();
            if (rsmd != null) {
                // JDBC columns are 1-based, so the loop runs from 1 to colCount inclusive; a
                // ResultSet with no columns yields an empty list.
                int colCount = rsmd.getColumnCount();
                for (int i = 1; i <= colCount; i++) {
                    ColumnInfo columnInfo = new ColumnInfo(session, in_table);
                    String columnName = rsmd.getColumnName(i);
                    columnInfo.setName(columnName);
                    columnInfo.setQualifiedName(columnName);
                    int sqlType = rsmd.getColumnType(i);
                    // set column type, width and options
                    ValueType vt = mapSqlType(sqlType, null);
                    // Typed through this class's mapSqlType, so a TINYINT column becomes int16s
                    // here, while readParameters gives a byte parameter int8s.
                    columnInfo.setValueType(vt);
                    columnInfo.setTypeInfo(createTypeInfo(vt, rsmd.getColumnDisplaySize(i),
                            getTypeDetail(sqlType)));
                    // Option bit 2 marks string columns, the same bit readParameters sets on
                    // string parameters.
                    columnInfo.setOptions(vt == ValueType.string ? 2
                            : 0);
                    tempList.add(columnInfo);
                }
            }
        } catch (SQLException ex) {
            // The SQLException is wrapped in DriverException; the finally block still runs, so an
            // owned ResultSet is closed even on failure.
            throw new DriverException(ex);
        } finally {
            // A bean-produced ResultSet is closed as soon as its metadata is read, so openTable
            // must invoke the method again to read rows; a pushed-down ResultSet stays open.
            closeIfOwned(rss);
        }
        // return the list
        return tempList;
    }

    /**
     * Return all the parameters accepted by a table.
     */
    public List readParameters(Object in_dataSource, TableDescriptor in_table)
            throws QueryEngineException {
        // A null source or table asserts and yields null instead of an empty list.
        if (in_dataSource == null || in_table == null) {
            Assert.check(false);
            return null;
        }
        List colDefList = new ArrayList();
        BeanSource bs = (BeanSource) in_dataSource;
        // A pushed-down source takes no parameters, so an empty list is returned.
        if (bs.resultSetState != null && bs.resultSetState.resultSet != null) {
            return colDefList;
        } else {
            // Takes the first public method with the table name; with overloads, which one is seen
            // depends on the order from getMethods, and none found throws MatchedMethodNotFound.
            Method method = findMethodByName(bs, in_table.getTableName());
            if (method == null) {
                throw new QueryEngineException(ErrorMessages.getResources(),
                        "MatchedMethodNotFound");
            }
            // Reflection gives only parameter types here, so parameters are named by position: a
            // method taking (int, String) yields Parameter1 and Parameter2.
            Class[] javaParams = method.getParameterTypes();
            for (int i = 0; i < javaParams.length; i++) {
                ColumnDefinition parameter = new ColumnDefinition(session, in_table);
                Class javaParam = javaParams[i];
                String paramName = "Parameter" + Integer.toString(i + 1);
                parameter.setName(paramName);
                parameter.setQualifiedName(paramName);
                // The JDBC type comes from the parameter's class name; a class toSqlType does not
                // know asserts and gives Types.NULL.
                int sqlType = toSqlType(javaParam.getName());
                boolean isPrimitive = javaParam.isPrimitive();
                // TINYINT maps to int8s directly, bypassing this class's mapSqlType, which would
                // give int16s; so a byte parameter keeps an 8-bit type while a TINYINT result
                // column is widened.
                ValueType vt = sqlType == Types.TINYINT ? ValueType.int8s : mapSqlType(sqlType, null);
                parameter.setValueType(vt);
                // Every parameter gets a fixed width of 255, as there is no metadata giving a real
                // size.
                parameter.setTypeInfo(createTypeInfo(vt, 255, getTypeDetail(sqlType)));
                // option flags: 2 string, 0x10 char, 8 float, 4 boxed (nullable)
                int out_options = 0;
                if (vt == ValueType.string) {
                    out_options = 2;
                    if (isPrimitive) {
                        out_options |= 0x10;
                    }
                } else if (vt == ValueType.number && sqlType == 6) {
                    out_options |= 8;
                }
                // Bit 4 marks a boxed class: java.lang.Integer gives options 4 and int gives 0,
                // and toJavaClass reads the bit back to choose Integer.class or Integer.TYPE; a
                // primitive char gets 0x10 so toJavaClass picks char over String.
                if (!isPrimitive) {
                    out_options |= 4;
                }
                parameter.setOptions(out_options);
                // No parameter is required, so the engine may leave any of them unset, and
                // invokeResultSetMethod passes an unset value as null.
                parameter.setRequired(false);
                parameter.setColumnKind(ColumnKind.PARAMETER);
                colDefList.add(parameter);
            }
        }
        return colDefList;
    }

    /**
     * Keys are not supported; returns an empty list.
     */
    public List readKeys(Object in_dataSource, TableDescriptor in_table)
            throws QueryEngineException {
        return new ArrayList();
    }

    /**
     * Relations are not supported; returns null.
     */
    public List readRelations(Object in_dataSource, TableDescriptor in_primaryTable,
            TableDescriptor in_foreignTable) throws QueryEngineException {
        return null;
    }

    /**
     * Procedures are not supported; returns null.
     */
    public ProcedureMeta findProcedure(Object in_connection, String in_name, SchemaName in_schemaName)
            throws QueryEngineException {
        return null;
    }

    /**
     * Not used by this driver; returns null.
     */
    @Override
    public String buildQuery(Query in_query, boolean in_disableToysl) throws QueryEngineException,
            DriverIOException {
        return null;
    }

    /**
     * Not supported by this driver; returns null.
     */
    @Override
    public QueryDriver.DriverResultInfo
            createCursorInfo(Object dataSource) throws QueryEngineException, DriverIOException {
        return null;
    }

    /**
     * Gets a handle to the specified table.
     */
    public Object openTable(Object in_dataSource, Query in_query, CommandType in_tableType,
            String in_tableName, ParameterList in_parameterList)
            throws QueryEngineException {
        // A null source or query asserts and yields null; the command type is checked next and
        // anything but TABLE or PROCEDURE throws.
        if (in_dataSource == null || in_query == null) {
            Assert.check(false);
            return null;
        }
        // Only command types TABLE or PROCEDURE are supported
        if ((in_tableType != CommandType.TABLE)
                && (in_tableType != CommandType.PROCEDURE)) {
            throw new QueryEngineException(ErrorMessages.getResources(),
                    "UnsupportedTableType", Integer.toString(in_tableType.getValue()));
        }
        TableDescriptor table = null;
        // Only the first table listed by the query is used; a query that lists no tables is
        // reported as an internal error.
        Iterator itrTables = CommandInfo.listTables(in_query, false).iterator();
        if (itrTables.hasNext()) {
            table = (TableDescriptor) itrTables.next();
        } else {
            throw new QueryEngineException(ErrorMessages.getResources(),
                    "UnexpectedQueryEngineError");
        }
        // COMMAND tables pass this check, but for a bean source invokeResultSetMethod accepts only
        // STORED_PROCEDURE and throws UnsupportedTableType for them.
        if (table.getTableType() == TableKind.STORED_PROCEDURE
                || table.getTableType() == TableKind.COMMAND) {
            // The query's own parameters replace in_parameterList, so whatever list the caller
            // passed is ignored from here on.
            in_parameterList = in_query.getParameters();
            BeanSource bs = (BeanSource) in_dataSource;
            if (bs.resultSetState == null) {
                // Each open invokes the bean method again and returns a new ResultSetState that
                // the caller owns; it is not stored in bs, so later opens do not reuse it.
                return invokeResultSetMethod(in_dataSource, table, in_parameterList);
            } else {
                // The shared pushed-down state is rewound for reuse; the boolean result is
                // ignored, so a forward-only set that cannot rewind is returned at its current
                // position.
                resetCursor(bs.resultSetState, true);
                return bs.resultSetState;
            }
        } else {
            throw new QueryEngineException(ErrorMessages.getResources(),
                    "UnsupportedTableType", Integer.toString(table.getTableType()
                            .getValue()));
        }
    }

    /**
     * Resets the cursor associated with the table handle.
     */
    public boolean resetCursor(Object table, boolean in_forward)
            throws QueryEngineException {
        // A null handle, or a state whose ResultSet has been closed and cleared, reports false
        // instead of throwing.
        if (table == null) {
            return false;
        }
        ResultSetState rss = (ResultSetState) table;
        ResultSet rs = rss.resultSet;
        if (rs == null) {
            return false;
        }
        // A forward-only result set cannot be rewound
        try {
            // For a forward-only set rowIndex is left unchanged, so after an earlier read the next
            // moveCursor calls next() rather than starting over.
            if (rs.getType() == ResultSet.TYPE_FORWARD_ONLY) {
                return false;
            }
            rs.beforeFirst();
            // Cleared only after beforeFirst succeeds, so the next forward moveCursor takes its
            // first-row path.
            rss.rowIndex = 0;
            return true;
        } catch (SQLException ex) {
            throw new DriverException(ex);
        }
    }

    /**
     * Frees the table handle and associated cursor.
     */
    public void closeIfOwned(Object in_handle) throws QueryEngineException {
        // The handle must be a ResultSetState; a null handle throws NullPointerException on the
        // pushedDown read.
        ResultSetState rss = (ResultSetState) in_handle;
        // If we get a ResultSet pushed down from the client we don't want to
        // close it
        if (!rss.pushedDown) {
            closeResultSet(rss);
        }
    }

    /**
     * Sub tables are not supported; returns null.
     */
    public List listSubTables(Object in_dataSource, Object in_table)
            throws QueryEngineException {
        return null;
    }

    /**
     * Find a table column, returning an object to later read the column value.
     */
    public Object findColumn(Object tableHandle, QueryDriver.ColumnQuery columnQuery)
            throws QueryEngineException {
        // The handle is the ResultSetState from openTable; a null handle asserts and yields null.
        ResultSetState rss = (ResultSetState) tableHandle;
        if (rss == null) {
            Assert.check(false);
            return null;
        }
        try {
            ResultSetMetaData rsmd = rss.resultSet.getMetaData();
            // By name, the scan compares every column and counts same-name matches; by index, the
            // given position is used as is.
            if (columnQuery.byName) {
                // look for the column
                int colCount = rsmd.getColumnCount();
                int matchCount = 0;
                for (int i = 1; i <= colCount; i++) {
                    String columnName = rsmd.getColumnName(i);
                    if ((columnQuery.caseSensitive ? columnName.equals(columnQuery.name)
                            : columnName.equalsIgnoreCase(columnQuery.name))) {
                        // occurrence is zero-based among same-name columns: with columns ID, Name,
                        // id and a case-insensitive search for "id", occurrence 0 returns column 1
                        // and occurrence 1 returns column 3.
                        if (matchCount == columnQuery.occurrence) {
                            return new ColumnRef(i, rsmd.getColumnType(i));
                        }
                        ++matchCount;
                    }
                }
                // No column, or fewer matches than occurrence + 1, gives null rather than an
                // error.
                return null;
            } else {
                // The index is used as given, so it must already be 1-based; an out-of-range index
                // makes getColumnType throw SQLException, which is wrapped in DriverException.
                return new ColumnRef(columnQuery.index, rsmd
                        .getColumnType(columnQuery.index));
            }
        } catch (SQLException ex) {
            throw new DriverException(ex);
        }
    }

    /**
     * Move the cursor.
     */
    public boolean moveCursor(Object in_handle, boolean in_forward)
            throws QueryEngineException {
        ResultSetState rss = (ResultSetState) in_handle;
        if (rss == null) {
            Assert.check(false);
            return false;
        }
        ResultSet resultSet = rss.resultSet;
        boolean output = false;
        try {
            if (in_forward) {
                // The first forward move uses first() on a scrollable set, which lands on row 1
                // wherever the cursor sits, even if a client moved a pushed-down set; a
                // forward-only set cannot call first(), so next() is used instead.
                if (rss.rowIndex == 0) // if first row
                {
                    if (resultSet.getType() == ResultSet.TYPE_FORWARD_ONLY) {
                        output = resultSet.next();
                    } else {
                        output = resultSet.first();
                    }

                    // Raised only on the first forward move, so every later forward move takes the
                    // plain next() branch until resetCursor clears it.
                    ++rss.rowIndex;
                } else {
                    output = resultSet.next();
                }
            } else {
                // Backward moves call previous(), which a forward-only ResultSet rejects with
                // SQLException, surfacing as DriverException.
                output = resultSet.previous();
            }
        } catch (SQLException ex) {
            throw new DriverException(ex);
        }
        return output;
    }

    /**
     * Read a column value from a cursor position.
     */
    public CrystalValue readValue(Object in_handle, Object in_cacheId,
            ValueType in_requestedType) throws QueryEngineException {
        // A null handle or cache id asserts and yields null, the same result as a SQL NULL value.
        if (in_handle == null || in_cacheId == null) {
            Assert.check(false);
            return null;
        }
        ResultSetState rss = (ResultSetState) in_handle;
        ResultSet resultSet = rss.resultSet;

        CrystalValue v = null;
        try {
            // in_cacheId must be the ColumnRef that findColumn returned for this same ResultSet,
            // otherwise the cast fails or the wrong column is read.
            ColumnRef columnRef = (ColumnRef) in_cacheId;
            int columnIndex = columnRef.columnIndex;
            switch (columnRef.sqlType) {
                // Types not listed below are read through getString; an SQLException from
                // getString gives null here, while in the other cases it propagates as
                // DriverException.
                default:
                    // Read any other type as a string
                    try {
                        v = StringValue.fromString(resultSet.getString(columnIndex));
                    } catch (SQLException exSQL) {
                        return null;
                    }
                    // wasNull reports on the getter just called, so each case checks it right
                    // after its read and returns null for SQL NULL.
                    if (resultSet.wasNull()) {
                        return null;
                    }
                    break;

                case Types.BIT:
                case Types.BOOLEAN:
                    v = BooleanValue
                            .fromBoolean(resultSet.getBoolean(columnIndex));
                    if (resultSet.wasNull()) {
                        return null;
                    }
                    break;

                case Types.TINYINT:
                    // TINYINT is read with getShort, so values outside the signed byte range
                    // survive the read before any masking.
                    long i8 = (long) resultSet.getShort(columnIndex);
                    if (resultSet.wasNull()) {
                        return null;
                    }
                    // A negative value is masked only when int8u is requested: -1 becomes 255 and
                    // -128 becomes 128; other requested types keep the signed value.
                    if (in_requestedType == ValueType.int8u)
                        if (i8 < 0L)
                            i8 = i8 & 0xFFL; // read as unsigned
                    v = NumberValue.fromLong(i8);
                    break;

                case Types.SMALLINT:
                    long i16 = (long) resultSet.getShort(columnIndex);
                    if (resultSet.wasNull()) {
                        return null;
                    }
                    // With int16u requested, -2 becomes 65534; the value is held in a long, so the
                    // masked result cannot overflow.
                    if (in_requestedType == ValueType.int16u) {
                        if (i16 < 0L)
                            i16 &= 0xFFFFL; // read as unsigned
                    }
                    v = NumberValue.fromLong(i16);
                    break;

                case Types.INTEGER:
                    long int32u = resultSet.getInt(columnIndex);
                    if (resultSet.wasNull()) {
                        return null;
                    }
                    // With int32u requested, -1 becomes 4294967295, which fits because the value
                    // is held in a long.
                    if (in_requestedType == ValueType.int32u) {
                        if (int32u < 0L)
                            int32u &= 0xFFFFFFFFL;
                    }
                    v = NumberValue.fromLong(int32u);
                    break;

                case Types.BIGINT:
                    long i64 = resultSet.getLong(columnIndex);
                    if (resultSet.wasNull()) {
                        return null;
                    }
                    // A negative BIGINT requested as int64u cannot fit in a long, so it becomes a
                    // double: -1 gives 2^64 - 1, rounded to double precision.
                    if (in_requestedType == ValueType.int64u) {
                        if (i64 < 0L) {
                            // Adding 2^64 gives the unsigned value
                            v = NumberValue.fromDouble(((double) i64) + 18446744073709551616.0D);
                            break;
                        }
                    }
                    v = NumberValue.fromLong(i64);
                    break;

                case Types.REAL:
                case Types.FLOAT:
                case Types.DOUBLE:
                    // REAL, FLOAT and DOUBLE all go through getDouble, so a REAL's float value is
                    // widened before conversion.
                    double dRet = resultSet.getDouble(columnIndex);

                    if (resultSet.wasNull()) {
                        return null;
                    }

                    // fromDouble may reject the value with IllegalArgumentException; the value
                    // times 100 is then tested, and if that overflows to infinity, as 1e307 gives
                    // 1e309, the result is clamped to plus or minus Double.MAX_VALUE as a scaled
                    // value; any other rejection is rethrown.
                    try {
                        v = NumberValue.fromDouble(dRet);
                    } catch (IllegalArgumentException exc) {
                        double dummy = dRet * 100.0D;

                        if (Double.isInfinite(dummy)) {
                            if (dRet > 0.0D) {
                                // use max value
                                v = NumberValue
                                        .fromScaledDouble(Double.MAX_VALUE);
                            } else {
                                // use most negative value
                                v = NumberValue
                                        .fromScaledDouble(-Double.MAX_VALUE);
                            }
                        } else {
                            throw exc;
                        }
                    }
                    break;

                case Types.NUMERIC:
                case Types.DECIMAL: {
                    // getBigDecimal keeps the exact decimal: 12.34 becomes 1234.0 after the point
                    // moves two places right, and that product is passed as an already scaled
                    // number.
                    BigDecimal bd = resultSet.getBigDecimal(columnIndex);
                    if (resultSet.wasNull()) {
                        return null;
                    }

                    // Scaled numbers are held multiplied by 100
                    double realValue = bd.movePointRight(2).doubleValue();
                    v = NumberValue.fromScaledDouble(realValue);
                }
                    break;

                case Types.DATE:
                    Date date = resultSet.getDate(columnIndex);
                    if (resultSet.wasNull()) {
                        return null;
                    }
                    // Calendar.getInstance uses the default time zone, so the year, month and day
                    // that DateValue reads are local.
                    Calendar dcal = Calendar.getInstance();
                    dcal.setTime(date);
                    v = DateValue.fromCalendar(dcal);
                    break;

                case Types.TIME:
                    // The time is read through a local-zone Calendar, the same way as the date
                    // case, so TimeValue sees local clock fields.
                    Time time = resultSet.getTime(columnIndex);
                    if (resultSet.wasNull()) {
                        return null;
                    }
                    Calendar tcal = Calendar.getInstance();
                    tcal.setTime(time);
                    v = TimeValue.fromCalendar(tcal);
                    break;

                case Types.TIMESTAMP:
                    Timestamp ts = resultSet.getTimestamp(columnIndex);
                    if (resultSet.wasNull()) {
                        return null;
                    }
                    Calendar cal = Calendar.getInstance();
                    cal.setTime(ts);

                    // getNanos holds the whole fractional second, milliseconds included, so a
                    // value at 10:15:30.250 passes hour 10, minute 15, second 30 and 250000000
                    // nanoseconds.
                    int temp = ts.getNanos();
                    v = DateTimeValue.fromDateAndTimeValues(
                            DateValue.fromCalendar(cal), TimeValue
                                    .fromHMSN(cal.get(Calendar.HOUR_OF_DAY), cal
                                            .get(Calendar.MINUTE), cal
                                            .get(Calendar.SECOND), temp));
                    break;

                case Types.LONGVARBINARY: {
                    // A null stream is how the driver reports SQL NULL here, so no wasNull check
                    // follows.
                    InputStream binaryStream = resultSet.getBinaryStream(columnIndex);
                    if (binaryStream == null) {
                        return null;
                    }
                    // Read the stream in chunks of BUFFER_SIZE, then join them
                    Vector chunks = new Vector();
                    // Bytes in the final, possibly partial chunk; earlier chunks are assumed full
                    // when the array is sized.
                    int lastChunkSize = 0;
                    try {
                        byte[] chunk = new byte[BUFFER_SIZE];
                        // The inner loop fills each chunk to BUFFER_SIZE unless the stream ends,
                        // so every chunk but the last is full and the total is (chunks - 1) *
                        // BUFFER_SIZE + lastChunkSize.
                        for (int bytesRead = binaryStream.read(chunk); bytesRead > 0; bytesRead = binaryStream.read(chunk)) {
                            while (bytesRead < BUFFER_SIZE) {
                                int more = binaryStream.read(chunk, bytesRead, BUFFER_SIZE - bytesRead);
                                if (more <= 0) {
                                    break;
                                }
                                bytesRead += more;
                            }
                            chunks.add(chunk);
                            lastChunkSize = bytesRead;
                            chunk = new byte[BUFFER_SIZE];
                        }
                    } catch (IOException e) {
                        return null;
                    }
                    // An empty stream gives null rather than an empty binary value.
                    if (chunks.size() == 0) {
                        return null;
                    }
                    // For 5000 bytes the chunks hold 2048, 2048 and 904, so the array is 2 * 2048
                    // + 904 = 5000 bytes, copied full chunks first and the last one by
                    // lastChunkSize.
                    byte[] bytes = new byte[(chunks.size() - 1) * BUFFER_SIZE + lastChunkSize];
                    int offset = 0;
                    for (int c = 0; c < chunks.size() - 1; c++) {
                        System.arraycopy((byte[]) chunks.elementAt(c), 0, bytes, offset, BUFFER_SIZE);
                        offset += BUFFER_SIZE;
                    }
                    System.arraycopy((byte[]) chunks.elementAt(chunks.size() - 1), 0, bytes, offset, lastChunkSize);
                    v = BinaryValue.fromByteArray(bytes);
                }
                    break;

                case Types.VARBINARY:
                case Types.BINARY:
                    if (in_requestedType.value() == 11) {
                        // requested as a string
                        v = StringValue.fromString(resultSet.getString(columnIndex));
                    } else {
                        // otherwise, get the binary as, well, binary.
                        v = BinaryValue.fromByteArray(resultSet.getBytes(columnIndex));
                    }

                    // wasNull is checked after the value is built, so a NULL column returns null
                    // whichever getter ran.
                    if (resultSet.wasNull()) {
                        return null;
                    }

                    break;

                case Types.LONGVARCHAR:
                    try {
                        // The whole character stream is read in BUFFER_SIZE pieces until read
                        // returns -1; a null reader means SQL NULL and an IOException gives null.
                        Reader reader = resultSet.getCharacterStream(columnIndex);
                        if (reader == null) {
                            return null;
                        }
                        StringBuilder longString = new StringBuilder();
                        char[] chars = new char[BUFFER_SIZE];
                        for (int charsRead = reader.read(chars); charsRead > 0; charsRead = reader.read(chars)) {
                            longString.append(new String(chars, 0, charsRead));
                        }
                        v = StringValue.fromString(longString.toString());
                        break;
                    } catch (IOException e) {
                        return null;
                    }

                // A column typed NULL always yields null without reading.
                case Types.NULL:
                    return null;

                case Types.BLOB: {
                    Blob blob = resultSet.getBlob(columnIndex);
                    if (blob == null) {
                        return null;
                    }
                    // The array is sized from blob.length() cast to int, so the blob must fit in
                    // one int-sized array; readFully then fills it from the stream.
                    byte[] bytes = new byte[(int) blob.length()];
                    InputStream binaryStream = blob.getBinaryStream();
                    if (binaryStream == null) {
                        return null;
                    }

                    try {
                        readFully(binaryStream, bytes);
                    } catch (IOException e) {
                        return null;
                    }

                    v = BinaryValue.fromByteArray(bytes);
                }
                    break;

                case Types.CLOB: {
                    Clob clob = resultSet.getClob(columnIndex);
                    if (clob == null) {
                        return null;
                    }
                    int byteLng = (int) clob.length();
                    // An empty CLOB gives null, not an empty string, and its length also sizes the
                    // buffers below.
                    if (byteLng <= 0) {
                        return null;
                    }

                    Reader reader = null;
                    try {
                        // Any exception from getCharacterStream switches to the ASCII stream
                        // rather than failing.
                        reader = clob.getCharacterStream();
                    } catch (Exception e) {
                        // fall back to the ASCII stream
                        try {
                            java.io.InputStream asciiStream = clob
                                    .getAsciiStream();
                            if (asciiStream == null) {
                                return null;
                            }
                            // The buffer is twice the CLOB length and the bytes are decoded with
                            // the platform default charset; readFully's count limits the string to
                            // the bytes actually read.
                            byte[] tempBytes = new byte[byteLng * 2];
                            int byteCount = readFully(asciiStream, tempBytes);

                            v = StringValue.fromString(new String(tempBytes, 0, byteCount));
                            // The break leaves the switch with v set, skipping the reader path
                            // below.
                            break;
                        } catch (Exception e1) {
                            return null;
                        }
                    }
                    if (reader == null) {
                        return null;
                    }

                    // One char per CLOB character, since Clob.length() counts characters; a
                    // shorter read is trimmed by charCount.
                    char[] charArray = new char[byteLng];
                    int charCount;
                    try {
                        charCount = readFully(reader, charArray);
                    } catch (IOException e) {
                        return null;
                    }

                    v = StringValue.fromString(String.copyValueOf(charArray, 0, charCount));
                }
                    break;

                case Types.CHAR:
                case Types.VARCHAR:
                    v = StringValue.fromString(resultSet.getString(columnIndex));

                    if (resultSet.wasNull()) {
                        return null;
                    }
                    break;

                case Types.DATALINK:
                case Types.DISTINCT:
                case Types.JAVA_OBJECT:
                case Types.OTHER:
                case Types.REF:
                case Types.STRUCT:
                case Types.ARRAY: {
                    // Structured and driver-specific values are turned into text through toString;
                    // a null object means SQL NULL.
                    Object otherObj = resultSet.getObject(columnIndex);
                    if (otherObj == null) {
                        return null;
                    }
                    v = StringValue.fromString(otherObj.toString());
                }
                    break;
            }
            if (v != null) {
                // coerce formula values to the requested type
                if (v instanceof FormulaValue) {
                    // Only FormulaValue results are coerced, with the requested type choosing the
                    // formula type in coerceFormulaValue; other values return as built.
                    return coerceFormulaValue((FormulaValue) v, in_requestedType);
                }
            }
            return v;
        } catch (SQLException ex) {
            throw new DriverException(ex);
        }
    }

    /**
     * Block reads are not supported; returns null.
     */
    public List readBlock(Object table, int in_rowsToGet)
            throws QueryEngineException {
        return null;
    }

    /**
     * Two data sources match when they name the same, non-empty bean class.
     */
    public boolean compareSources(BindingCollection
            launchDataSource, BindingCollection
            replaceDataSource, String launchQuery,
            String replaceQuery, byte[] launchName, byte[] replaceName,
            ComparisonOptions options) {
        // Either collection null means no match; the query strings, names and options are not
        // compared.
        if (launchDataSource == null || replaceDataSource == null)
            return false;
        boolean matchFound = false;
        String beanClassName1 = getBeanClassName(launchDataSource);
        String beanClassName2 = getBeanClassName(replaceDataSource);
        // getBeanClassName never returns null, so the length test decides: two empty names do not
        // match, while equal non-empty names, compared case-sensitively with compareTo, do.
        if (beanClassName1 != null && beanClassName2 != null) {
            if (beanClassName1.length() > 0) {
                matchFound = (beanClassName1.compareTo(beanClassName2) == 0) ? true
                        : false;
            }
        }
        return matchFound;
    }

    /**
     * Appends nothing to io_sb for any input.
     */
    public void appendLiteral(ValueType in_dataType, int in_style,
            CrystalValue in_value, boolean in_usLocale, StringBuilder io_sb)
            throws QueryEngineException {
    }

    /**
     * This driver reports no capabilities; returns null.
     */
    @Override
    public Capabilities getCapabilities() {
        return null;
    }

    /**
     * Names are not translated; returns null.
     */
    public String translateName(String in_name) {
        return null;
    }

    /**
     * Finds the public bean method whose name matches the table name.
     */
    private Method findMethodByName(BeanSource in_beanSource, String in_methodName) {
        if (in_beanSource == null) {
            return null;
        }
        // getMethods returns public methods, inherited ones included, in no defined order, so with
        // overloads the first match here is not predictable; beanClass must be non-null, which
        // holds for bean-class sources only.
        Method[] methods = in_beanSource.beanClass.getMethods();
        for (int i = 0; i < methods.length; i++) {
            Method method = methods[i];
            String name = method.getName();
            // The comparison is exact and case-sensitive, so a table name differing in case from
            // the method finds nothing.
            if (in_methodName.compareTo(method.getName()) == 0) {
                return method;
            }
        }
        return null;
    }

    /**
     * Finds the bean method with the given name whose parameter types match the
     * parameter list.
     */
    private Method findMethod(BeanSource in_beanSource,
            ParameterList in_parameterList, String in_methodName)
            throws QueryEngineException {
        if (in_beanSource == null) {
            return null;
        }
        // Builds the exact parameter class array from each parameter's column type through
        // toJavaClass; getMethod then needs an exact signature, so a method taking int does not
        // match a boxed Integer type.
        Iterator paramItr = in_parameterList.iterator();
        int n = in_parameterList.size();
        Class[] javaParams = null;
        // With no parameters javaParams stays null, which getMethod treats as an empty array,
        // selecting the no-argument method.
        if (n > 0) {
            javaParams = new Class[n];
        }
        int i = 0;
        while (paramItr.hasNext()) {
            QueryParameter param = (QueryParameter) paramItr.next();
            if (param == null) {
                Assert.check(false);
                continue;
            }
            javaParams[i] = toJavaClass(param.getColumnType());
            i++;
        }
        Method method;
        try {
            method = in_beanSource.beanClass.getMethod(in_methodName, javaParams);
        } catch (NoSuchMethodException nsmex) {
            // NoSuchMethodException is reported with the same message key that readParameters uses
            // for a missing method.
            throw new QueryEngineException(ErrorMessages.getResources(),
                    "MatchedMethodNotFound");
        }
        return method;
    }

    /*
     * Maps a column type to the Java class of a bean method parameter.
     * Option flag 4 selects the boxed class, 8 selects float, 0x10 selects char.
     */
    Class toJavaClass(ColumnType colType) {
        Class javaClass = null;
        int flags = 0;
        ValueType vt = colType.getValueType();
        flags = colType.getOptions();
        // Switches on the value type's numeric code and, for most codes, uses option bit 4 to pick
        // the boxed class over the primitive; codes not listed assert and return null.
        switch (vt.value()) {
            case 0:
                javaClass = (flags & 4) == 0 ? Byte.TYPE
                        : Byte.class;
                break;
            case 2:
                javaClass = (flags & 4) == 0 ? Short.TYPE
                        : Short.class;
                break;
            case 4:
                javaClass = (flags & 4) == 0 ? Integer.TYPE
                        : Integer.class;
                break;
            case 6: {
                // Float only when bit 8 is set: options 12 (8 | 4) give Float.class, 8 gives
                // float, 0 gives double and 4 gives Double.class.
                if ((flags & 8) != 0)
                    javaClass = (flags & 4) == 0 ? Float.TYPE
                            : Float.class;
                else
                    javaClass = (flags & 4) == 0 ? Double.TYPE
                            : Double.class;
                break;
            }
            case 8:
                javaClass = (flags & 4) == 0 ? Boolean.TYPE
                        : Boolean.class;
                break;
            // Codes 9, 10, 15 and 16 map to fixed classes without reading the flags, so the boxed
            // bit has no effect on them.
            case 9:
                javaClass = java.sql.Date.class;
                break;
            case 10:
                javaClass = java.sql.Time.class;
                break;
            case 11:
                // Bit 0x10 selects the primitive char; otherwise the parameter is a String.
                javaClass = (flags & 0x10) != 0 ? Character.TYPE
                        : String.class;
                break;
            case 15:
                javaClass = java.sql.Timestamp.class;
                break;
            case 16:
                javaClass = BigDecimal.class;
                break;
            case 17:
                javaClass = (flags & 4) == 0 ? Long.TYPE
                        : Long.class;
                break;
            default:
                Assert.check(false);
        }
        return javaClass;
    }

    /**
     * The target class name drives the conversion: any numeric value takes the numeric branch, and
     * a non-numeric value is cast to the value class the parameter expects, so a mismatch throws
     * ClassCastException.
     */
    private Object toJavaValue(CrystalValue in_oVal, Class in_javaParam) {
        Object javaValue = null;
        ValueType vt = in_oVal.getValueType();
        String paramClassName = in_javaParam.getName();
        if (vt.isNumeric()) {
            NumberValue nval = (NumberValue) in_oVal;
            if (paramClassName.compareTo("int") == 0
                    || paramClassName.compareTo("java.lang.Integer") == 0) {
                javaValue = new Integer(nval.getInt());
            } else if (paramClassName.compareTo("double") == 0
                    || paramClassName.compareTo("java.lang.Double") == 0) {
                javaValue = new Double(nval.getDouble());
            } else if (paramClassName.compareTo("byte") == 0
                    || paramClassName.compareTo("java.lang.Byte") == 0) {
                // Byte and short go through int and then narrow, so 300 becomes the byte 44 and
                // 70000 the short 4464.
                javaValue = new Integer(nval.getInt());
                javaValue = new Byte(((Integer) javaValue).byteValue());
            } else if (paramClassName.compareTo("short") == 0
                    || paramClassName.compareTo("java.lang.Short") == 0) {
                javaValue = new Integer(nval.getInt());
                javaValue = new Short(((Integer) javaValue).shortValue());
            } else if (paramClassName.compareTo("long") == 0
                    || paramClassName.compareTo("java.lang.Long") == 0) {
                javaValue = new Long(nval.getLong());
            } else if (paramClassName.compareTo("float") == 0
                    || paramClassName.compareTo("java.lang.Float") == 0) {
                // The double is narrowed to float, so digits beyond float precision are lost.
                javaValue = new Float(nval.getDouble());
            } else if (paramClassName.compareTo("java.math.BigDecimal") == 0) {
                // new BigDecimal(double) keeps the binary value exactly, so 0.1 becomes
                // 0.1000000000000000055511151231257827021181583404541015625.
                javaValue = new BigDecimal(nval.getDouble());
            } else {
                Assert.check(false);
            }
        } else if (paramClassName.compareTo("boolean") == 0
                || paramClassName.compareTo("java.lang.Boolean") == 0) {
            BooleanValue bval = (BooleanValue) in_oVal;
            javaValue = new Boolean(bval.getBoolean());
        } else if (paramClassName.compareTo("java.sql.Timestamp") == 0) {
            DateTimeValue dtval = (DateTimeValue) in_oVal;
            javaValue = new java.sql.Timestamp(dateTimeToMillis(dtval));
        } else if (paramClassName.compareTo("java.sql.Date") == 0) {
            DateValue dval = (DateValue) in_oVal;
            javaValue = new java.sql.Date(dateToMillis(dval));
        } else if (paramClassName.compareTo("java.sql.Time") == 0) {
            TimeValue tval = (TimeValue) in_oVal;
            javaValue = new java.sql.Time(timeToMillis(tval));
        } else if (paramClassName.compareTo("java.lang.String") == 0) {
            StringValue sval = (StringValue) in_oVal;
            javaValue = sval.getString();
        } else if (paramClassName.compareTo("char") == 0) {
            StringValue sval = (StringValue) in_oVal;
            String str = sval.getString();
            // Only the first character is passed; an empty string throws
            // StringIndexOutOfBoundsException.
            javaValue = new Character(str.charAt(0));
        } else {
            Assert.check(false);
        }
        return javaValue;
    }

    /**
     * Uses the same class names as toJavaValue, primitive and boxed alike; an unknown class
     * asserts and gives Types.NULL, which the base mapping then receives.
     */
    private int toSqlType(String javaPrimitiveType) {
        int sqlType = java.sql.Types.NULL;
        if (javaPrimitiveType.compareTo("int") == 0
                || javaPrimitiveType.compareTo("java.lang.Integer") == 0) {
            sqlType = java.sql.Types.INTEGER;
        } else if (javaPrimitiveType.compareTo("double") == 0
                || javaPrimitiveType.compareTo("java.lang.Double") == 0) {
            sqlType = java.sql.Types.DOUBLE;
        } else if (javaPrimitiveType.compareTo("byte") == 0
                || javaPrimitiveType.compareTo("java.lang.Byte") == 0) {
            sqlType = java.sql.Types.TINYINT;
        } else if (javaPrimitiveType.compareTo("short") == 0
                || javaPrimitiveType.compareTo("java.lang.Short") == 0) {
            sqlType = java.sql.Types.SMALLINT;
        } else if (javaPrimitiveType.compareTo("long") == 0
                || javaPrimitiveType.compareTo("java.lang.Long") == 0) {
            sqlType = java.sql.Types.BIGINT;
        } else if (javaPrimitiveType.compareTo("float") == 0
                || javaPrimitiveType.compareTo("java.lang.Float") == 0) {
            sqlType = java.sql.Types.FLOAT;
        } else if (javaPrimitiveType.compareTo("java.math.BigDecimal") == 0) {
            sqlType = java.sql.Types.DECIMAL;
        } else if (javaPrimitiveType.compareTo("boolean") == 0
                || javaPrimitiveType.compareTo("java.lang.Boolean") == 0) {
            sqlType = java.sql.Types.BOOLEAN;
        } else if (javaPrimitiveType.compareTo("java.sql.Timestamp") == 0) {
            sqlType = java.sql.Types.TIMESTAMP;
        } else if (javaPrimitiveType.compareTo("java.sql.Date") == 0) {
            sqlType = java.sql.Types.DATE;
        } else if (javaPrimitiveType.compareTo("java.sql.Time") == 0) {
            sqlType = java.sql.Types.TIME;
        } else if (javaPrimitiveType.compareTo("java.lang.String") == 0) {
            sqlType = java.sql.Types.VARCHAR;
        } else if (javaPrimitiveType.compareTo("char") == 0) {
            sqlType = java.sql.Types.CHAR;
        } else {
            Assert.check(false);
        }
        return sqlType;
    }

    private long dateToMillis(DateValue in_dateValue) {
        Calendar calendar = Calendar.getInstance();
        // clear() zeroes the hour, minute, second and millisecond, so the result is local midnight
        // of that day.
        calendar.clear();
        int year = in_dateValue.getYear();
        int month = in_dateValue.getMonth() - 1; // Calendar month is zero based
        int day = in_dateValue.getDay();
        calendar.set(year, month, day);
        return calendar.getTimeInMillis();
    }

    private long timeToMillis(TimeValue in_timeValue) {
        // For 1:30 the value is 5,400,000,000,000 ns, giving 5,400,000 ms added to the anchor;
        // nanoseconds below a millisecond are truncated.
        long timeInNs = in_timeValue.getTimeInNs();
        // Our time values are actually in nanoseconds
        long millis = timeInNs / 1000000;
        // Anchor the time of day to local midnight of 1 January 1970
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(1970, Calendar.JANUARY, 1);
        return calendar.getTimeInMillis() + millis;
    }

    private long dateTimeToMillis(DateTimeValue in_dateTimeValue) {
        DateValue date = in_dateTimeValue.getDateValue();
        TimeValue time = in_dateTimeValue.getTimeValue();
        long millis = dateToMillis(date);
        // Sub-millisecond nanoseconds are dropped here, and since the Timestamp is built from
        // millis they are not carried into its nanos.
        millis += time.getTimeInNs() / 1000000;
        return millis;
    }

    private String getBeanClassName(BindingCollection
            in_bindings) {
        // Starts empty rather than null, so callers get an empty name whenever no usable binding
        // is found.
        String beanClassName = "";
        try {
            // A QueryEngineException raised while iterating is caught and asserted, leaving
            // whatever name was set so far.
            for (DataBinding dataBinding : (Iterable<DataBinding>) in_bindings) {
                if ((dataBinding != null)) {
                    String beanLabel = dataBinding.getName();
                    if (beanLabel.equalsIgnoreCase(beanClassesLabel)) {
                        CrystalValue classValue = dataBinding.getValue();
                        if ((classValue != null)) {
                            String classStr = classValue.toString();
                            // The name is cut from index 2 up to, but not including, the last
                            // character; a value string of length 3 yields an empty name, and
                            // length 2 or less leaves the empty default.
                            if (classStr != null && classStr.length() > 2) {
                                beanClassName = classStr.substring(2,
                                        classStr.length() - 1);
                            }
                            // The first binding with the label and a non-null value ends the
                            // search, even if it yields an empty name.
                            break;
                        }
                    }
                }
            }
        } catch (QueryEngineException ex) {
            Assert.check(false);
        }
        return beanClassName;
    }

    /**
     * Get data pushed down by the client.
     */
    private ResultSet getPushedResultSet(
            BindingCollection in_bindings)
            throws QueryEngineException {
        ResultSet resultSet = null;
        Object resultSetObj = null;
        // Looked up by the fixed ResultSet label; the binding's object, not its value, carries the
        // ResultSet.
        DataBinding dataBinding = (DataBinding) in_bindings
                .find(resultSetLabel);
        if ((dataBinding != null)) {
            resultSetObj = dataBinding.getObject();
            if (resultSetObj instanceof ResultSet) {
                resultSet = (ResultSet) resultSetObj;
            } else {
                // A binding with that label holding anything else asserts and throws instead of
                // falling back to the bean class.
                Assert.check(false);
                throw new QueryEngineException(ErrorMessages.getResources(),
                        "UnexpectedQueryEngineError");
            }
        }
        // Null when there is no such binding, which openSource takes as "load a bean class".
        return resultSet;
    }

    /**
     * Creates an instance of the bean class and invokes the method named by the table,
     * returning the resulting ResultSet.
     */
    private ResultSetState invokeResultSetMethod(Object in_dataSource,
            TableDescriptor in_table, ParameterList in_parameterList)
            throws QueryEngineException {
        // Null arguments assert and yield null, so readColumns then asserts again and returns
        // null.
        if (in_dataSource == null || in_table == null
                || in_parameterList == null) {
            Assert.check(false);
            return null;
        }
        // Only STORED_PROCEDURE tables are accepted, the kind createTable assigns.
        if (in_table.getTableType() != TableKind.STORED_PROCEDURE) {
            throw new QueryEngineException(ErrorMessages.getResources(),
                    "UnsupportedTableType");
        }
        String methodName = in_table.getTableName();
        BeanSource bs = (BeanSource) in_dataSource;
        // Since we already have it, no need to call method:
        if (bs.resultSetState != null) {
            return bs.resultSetState;
        }
        // A new state, not pushed down, owned by the caller: readColumns closes it at once through
        // closeIfOwned, while openTable hands it back as the table handle.
        ResultSetState rss = new ResultSetState(false);
        try {
            Method method = findMethod(bs, in_parameterList, methodName);
            if (method == null) {
                throw new QueryEngineException(ErrorMessages.getResources(),
                        "MatchedMethodNotFound");
            }
            // newInstance needs an accessible no-argument constructor, and a fresh instance is
            // created on every invocation.
            Object beanInstance = bs.beanClass.newInstance();
            Object[] params = null;
            // Loop to get parameters and convert them to invocation args.
            Iterator paramItr = in_parameterList.iterator();
            int n = in_parameterList.size();
            if (n > 0) {
                params = new Object[n];
            }
            int i = 0;
            // Argument i is converted to the type of parameter i of the resolved method, so list
            // order must match the signature order.
            Class[] javaParams = method.getParameterTypes();
            while (paramItr.hasNext()) {
                QueryParameter param = (QueryParameter) paramItr.next();
                if (param == null) {
                    Assert.check(false);
                    continue;
                }
                CrystalValue oVal = param.getValue();
                Object javaValue = null;
                // A null value is passed as null; for a primitive parameter Method.invoke then
                // throws IllegalArgumentException, which is not caught here.
                if (oVal == null) {
                    javaValue = oVal;
                } else {
                    javaValue = toJavaValue(oVal, javaParams[i]);
                }
                params[i] = javaValue;
                i++;
            }
            // The return value is cast to ResultSet, so a method returning another type throws
            // ClassCastException, and one returning null leaves resultSet null.
            rss.resultSet = (ResultSet) method.invoke(beanInstance, params);
        } catch (IllegalAccessException iaex) {
            // Each reflection failure is reported under its own message key rather than as a
            // generic engine error.
            throw new QueryEngineException(ErrorMessages.getResources(),
                    "IllegalAccessException");
        } catch (InvocationTargetException iteex) {
            throw new QueryEngineException(ErrorMessages.getResources(),
                    "InvocationTargetException");
        } catch (InstantiationException inex) {
            throw new QueryEngineException(ErrorMessages.getResources(),
                    "InstantiationException");
        }
        return rss;
    }

    /**
     * Coerces a FormulaValue to the formula type matching the requested value type.
     *
     * @param val
     *            the value being coerced
     * @param type
     *            the requested value type
     * @return the coerced value, or the value unchanged for other types
     */
    FormulaValue coerceFormulaValue(FormulaValue val, ValueType type) {
        // Switches on the requested type's numeric code: a group of codes coerces to number and
        // the others one-to-one to currency, bool, date, time, string and dateTime; unlisted codes
        // return the value unchanged.
        switch (type.value()) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 16:
            case 17:
            case 18:
                val = FormulaValue.coerce(val, FormulaValueType.number);
                break;
            case 7:
                val = FormulaValue.coerce(val, FormulaValueType.currency);
                break;
            case 8:
                val = FormulaValue.coerce(val, FormulaValueType.bool);
                break;
            case 9:
                val = FormulaValue.coerce(val, FormulaValueType.date);
                break;
            case 10:
                val = FormulaValue.coerce(val, FormulaValueType.time);
                break;
            case 11:
                val = FormulaValue.coerce(val, FormulaValueType.string);
                break;
            case 15:
                val = FormulaValue.coerce(val, FormulaValueType.dateTime);
                break;
            default:
                break;
        }
        return val;
    }

    /**
     * TINYINT columns are mapped to signed 16-bit values.
     */
    protected ValueType mapSqlType(int in_sqlType, HashMap in_typeCache) {
        // The override affects readColumns, which widens TINYINT columns to int16s, in line with
        // readValue reading TINYINT through getShort; readParameters bypasses it for parameters.
        if (in_sqlType == Types.TINYINT) {
            return ValueType.int16s;
        } else {
            return super.mapSqlType(in_sqlType, in_typeCache);
        }
    }

    /**
     * Returns null for any handle and name source.
     */
    public List readProcedureParams(Object handle, QueryDriver.FieldNameSource nameSource)
            throws QueryEngineException {
        return null;
    }

    /**
     * Applies nothing for any handle or column list.
     */
    public void applyOptions(Object odbcHandle, ColumnList resultColumns)
            throws QueryEngineException {
    }

    private void closeBeanSource(BeanSource in_beanSource) {
        if (in_beanSource == null) {
            return;
        }
        // Only a state the driver owns is closed; a pushed-down ResultSet belongs to its client
        // and is left open.
        if (in_beanSource.resultSetState != null && !in_beanSource.resultSetState.pushedDown) {
            this.closeResultSet(in_beanSource.resultSetState);
        }
    }

    private void closeResultSet(ResultSetState in_resultSource) {
        if (in_resultSource == null) {
            return;
        }
        ResultSet rs = in_resultSource.resultSet;
        if (rs == null) {
            return;
        }
        try {
            // A close failure is logged, and resultSet is still cleared, so the state counts as
            // closed either way.
            rs.close();
        } catch (SQLException e) {
            // Log the failure and continue
            logger.error("[JLin]", e);
        }
        // Clearing the reference makes later closes and resetCursor see no ResultSet and return
        // early.
        in_resultSource.resultSet = null;
    }

    /**
     * Loops because one read may return fewer bytes than asked; it stops when the buffer is full
     * or read returns 0 or -1, and returns the count, so a 10-byte stream into a 16-byte buffer
     * returns 10.
     */
    private static int readFully(InputStream in, byte[] buf) throws IOException {
        int off = 0;
        while (off < buf.length) {
            int n = in.read(buf, off, buf.length - off);
            if (n <= 0) {
                break;
            }
            off += n;
        }
        return off;
    }

    /**
     * Same loop for characters; the returned count lets the CLOB case build a string of only the
     * characters actually read.
     */
    private static int readFully(Reader in, char[] buf) throws IOException {
        int off = 0;
        while (off < buf.length) {
            int n = in.read(buf, off, buf.length - off);
            if (n <= 0) {
                break;
            }
            off += n;
        }
        return off;
    }
}
