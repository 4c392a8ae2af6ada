/*
 * Serves report rows from a java.sql.ResultSet, taken either straight from a logon property or
 * from calling a public method of a named Java class by reflection. logon builds a BeanSource
 * handle for one of those two paths. findTable, getParameters and getFields then describe the
 * method, or the supplied result set, as a stored-procedure table: the method's Java parameter
 * types become report parameters and the result set's column metadata becomes fields. executeQuery
 * gets rows through openResultSet, which converts parameter values to Java objects and invokes the
 * method; callers then bind columns with bindField, step with moveRowset and convert each JDBC
 * value with readValue. A result set supplied at logon is shared through the handle and survives
 * closeRowset, while one produced by invoking a method is closed there; table listing, SQL
 * building and several other driver calls return null or empty results.
 */
package com.jalrolor.reports.queryengine.driverImpl;

import com.jalrolor.reports.common.NotImplementedException;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.jalrolor.reports.common.classjail.ClassJail;
import com.jalrolor.reports.common.collection.ICollectionBase;
import com.jalrolor.reports.common.value.BinaryValue;
import com.jalrolor.reports.common.value.BooleanValue;
import com.jalrolor.reports.common.value.CrystalValue;
import com.jalrolor.reports.common.value.DateTimeValue;
import com.jalrolor.reports.common.value.DateValue;
import com.jalrolor.reports.common.value.FormulaValue;
import com.jalrolor.reports.common.value.FormulaValueType;
import com.jalrolor.reports.common.value.NumberValue;
import com.jalrolor.reports.common.value.StringValue;
import com.jalrolor.reports.common.value.TimeValue;
import com.jalrolor.reports.common.value.ValueType;
import com.jalrolor.reports.queryengine.Connection;
import com.jalrolor.reports.queryengine.DatabaseField;
import com.jalrolor.reports.queryengine.FetchTableOptions;
import com.jalrolor.reports.queryengine.FieldInfo;
import com.jalrolor.reports.queryengine.IParameter;
import com.jalrolor.reports.queryengine.IParameterValue;
import com.jalrolor.reports.queryengine.IProperty;
import com.jalrolor.reports.queryengine.IQueryInfo;
import com.jalrolor.reports.queryengine.ISession;
import com.jalrolor.reports.queryengine.ITable;
import com.jalrolor.reports.queryengine.MatchLogonInfoOptions;
import com.jalrolor.reports.queryengine.Parameter;
import com.jalrolor.reports.queryengine.ParameterDirection;
import com.jalrolor.reports.queryengine.QueryEngineException;
import com.jalrolor.reports.queryengine.QueryEngineResources;
import com.jalrolor.reports.queryengine.QueryInfo;
import com.jalrolor.reports.queryengine.QueryType;
import com.jalrolor.reports.queryengine.Session;
import com.jalrolor.reports.queryengine.Table;
import com.jalrolor.reports.queryengine.TableType;
import com.jalrolor.reports.queryengine.collections.IProperties;
import com.jalrolor.reports.queryengine.collections.ITables;
import com.jalrolor.reports.queryengine.collections.ParameterValues;
import com.jalrolor.reports.queryengine.driver.DbInfoType;
import com.jalrolor.reports.queryengine.driver.IDatabaseDriver;
import com.jalrolor.reports.queryengine.driver.LogonInfo;
import com.jalrolor.reports.queryengine.driver.LogonOptions;
import com.jalrolor.reports.queryengine.driver.StillExecutingException;
import com.jalrolor.reports.queryengine.driver.TableQualifierNode;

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
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

/**
 * Relies on the base class for the session field, getFieldByteLength, isBinarySqlType and the
 * JDBC-to-value-type mapping, overriding that mapping only for TINYINT.
 */
public class JResultSetDriver extends DatabaseDriverBase implements IDatabaseDriver
{
    /**
     * Passed to each Table that findTable creates; the session itself is taken from it once, in
     * the constructor.
     */
    protected Connection connection = null;

    /**
     * Constant for the hash key used to get the class name list
     */
    final String beanClassesProperty = "Java Bean Classes";

    /**
     * Constant for the hash key used to get the result sets used as logon parameter
     */
    final String resultSetProperty = "Java ResultSet";
    
    /**
     * Chunk length for the LONGVARBINARY byte reads and LONGVARCHAR char reads in readValue; a
     * fresh byte buffer is allocated for each binary chunk so stored chunks are not overwritten.
     */
    static final int bufferSize = 2048;

    /**
     * Creates a Bean Driver
     * 
     * @param connection use to access session
     */
    protected JResultSetDriver(Connection connection)
    {
        // The connection's session is cast to the concrete Session the base constructor takes, so
        // a session of another ISession class fails here with ClassCastException.
        super((Session) connection.getSession());
        this.connection = connection;
        return;
    }

    /**
     * Creates a Bean Driver for the given connection
     *
     * @param connection use to access session
     * @return the new driver
     */
    public static IDatabaseDriver create(Connection connection) throws QueryEngineException
    {
        // Performs no checks of its own; a null connection fails in the constructor when
        // getSession is called on it.
        return new JResultSetDriver(connection);
    }

    /**
     * {@inheritDoc}
     */
    public CrystalValue getDbInfo(Object handle, DbInfoType infoType)
        throws QueryEngineException
    {
        CrystalValue value;
        // Only codes 22 and 23 give TRUE; the listed cases and the default all give FALSE, so the
        // listed group behaves like any unlisted code. The handle is never consulted.
        switch (infoType.getValue()) {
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
            value = BooleanValue.FALSE;
            break;

        case 22:
        case 23:
            value = BooleanValue.TRUE;
            break;

        default:
            value = BooleanValue.FALSE;
            break;
        }

        return value;
    }

    /**
     * {@inheritDoc}
     */
    public String getDriverName() {
        return "Java Beans Connectivity";
    }

    /**
     * {@inheritDoc}
     */
    public String getServerName(Object handle) throws QueryEngineException {
        String tempString = null;

        if (handle == null)
        {
            CrystalAssert.assertTrue(false);
            return tempString;
        }

        // serverName is filled only on the result-set path of logon, so a handle built from a bean
        // class returns null here.
        BeanSource beanSource = (BeanSource) handle;
        tempString = beanSource.serverName;

        return tempString;
    }

    /**
     * {@inheritDoc}
     */
    public Object logon(
        LogonInfo requiredLogonInformation,
        LogonInfo reserved,
        LogonOptions logonOptions)
        throws QueryEngineException, StillExecutingException {

        Object returnValue = null;

        // Both logon info objects must be present even though only the required one's properties
        // are read.
        if (requiredLogonInformation == null || reserved == null)
        {
            CrystalAssert.assertTrue(false);
            return null;
        }

        IProperties logonInfoCollection = requiredLogonInformation.properties;

        // A result set in the properties takes priority; the class-name property is consulted only
        // when no result-set property exists.
        ResultSet resultSet = getResultSet(logonInfoCollection);
        if (resultSet != null)
        {
            BeanSource beanSource = new BeanSource();
            // The cursor is built with ownsResultSet set to true. closeRowset() then leaves this
            // result set open, and it is closed only through logoff() on the whole handle.
            beanSource.cursor = new ResultSetCursor(true);
            beanSource.cursor.resultSet = resultSet;
            // The server name is a localized default for the JVM's default locale, not something
            // read from the result set.
            beanSource.serverName =
                QueryEngineResources.loadString(
                    Locale.getDefault(),
                    "DataPushDownDefaultServerName");
            return beanSource;
        }

        // getBeanClassName returns an empty string, never null, when the class property is missing
        // or its text has two characters or fewer, so a logon offering neither a result set nor a
        // usable class name asserts here and returns null.
        String className = getBeanClassName(logonInfoCollection);
        if (className != null && className.length() == 0)
        {
            CrystalAssert.assertTrue(false);
            return null;
        }

        BeanSource beanSource = new BeanSource();
        try {
            // The class is looked up through ClassJail first; any Throwable there, not only a
            // missing class, sends the lookup to the fallback below.
            beanSource.beanClass = ClassJail.getDefault().loadClass(className);
        }

        catch (Throwable e)
        {
        	try 
        	{
        		// Class.forName uses this driver class's own loader; a failure other than
        		// ClassNotFoundException, such as a linkage error, propagates unchanged.
        		beanSource.beanClass = Class.forName(className);
        	}
        	catch (ClassNotFoundException ex2)
        	{
        		throw new QueryEngineException(QueryEngineResources.getFactory(), "ResultSetClassNotFound", className, ex2);
        	}
        }
        // A bean-class handle carries no cursor and no server name; each query against it gets its
        // own cursor from openResultSet.
        returnValue = beanSource;

        return returnValue;
    }

    /**
     * {@inheritDoc}
     */
    public void logoff(Object handle) throws QueryEngineException {

        if (handle == null)
        {
            CrystalAssert.assertTrue(false);
            return;
        }

        // Only a cursor stored in the handle is closed, and only the result-set path stores one,
        // so for a bean-class handle this releases nothing.
        closeBean((BeanSource) handle);
        return;
    }

    /**
     * {@inheritDoc}
     */
    public List fetchTables(
        Object handle,
        FetchTableOptions fetchTableOption,
        TableQualifierNode parentNode,
        boolean async)
        throws QueryEngineException
    {
        // Returns null: tables are not listed, and a table is reached only by name through
        // findTable.
        return null;
    }

    /**
     * {@inheritDoc}
     */
    public ITable findTable(Object handle, String table_name)
        throws QueryEngineException {

        Table tempTable = null;

        // A null handle or a null or empty name asserts and returns null without building a table.
        if (handle == null ||
            table_name == null ||
            table_name.length() == 0)
        {
            CrystalAssert.assertTrue(false);
            return null;
        }
        boolean validTable = false;

        BeanSource bean = (BeanSource) handle;
        // A result-set handle accepts any table name, since it has only one set of rows; a
        // bean-class handle needs a public method with exactly this name, case-sensitive. The
        // result-set test runs first because such a handle has no beanClass for findMethod to
        // search.
        if (bean.cursor!=null && bean.cursor.resultSet != null)
            validTable = true;
        else if (findMethod(bean, table_name) != null)
            validTable = true;

        // A name that passes neither test returns null. STORED_PROC is set because it is the only
        // type openResultSet accepts, which lets getFields and executeQuery use this table.
        if (validTable)
        {

            // create database table object
            tempTable = new Table(super.session, this.connection);

            // set database table name
            tempTable.setTableName(table_name);

            // set alias name
            tempTable.setAlias(table_name);

            // set table type
            tempTable.setTableType(TableType.STORED_PROC);

            // after properties are set, mark the table not loaded so its fields come from the
            // driver on demand
            tempTable.setLoaded(false);
        }

        return tempTable;
    }

    /**
     * {@inheritDoc}
     */
    public List getFields(
        Object handle,
        ITable table,
        ICollectionBase parameters)
        throws QueryEngineException {
        // For a bean class this invokes the method with the given parameter values just to read
        // column metadata; for a result-set handle it reuses the shared cursor without moving it.
        ResultSetCursor cursor = openResultSet(handle, table, parameters);
        if (cursor == null)
        {
            CrystalAssert.assertTrue(false);
            return null;
        }
        List fieldCollection = new ArrayList();
        DatabaseField newField = null;
        String fieldName = null;

        ValueType valueType;
        ResultSetMetaData metaData;
        try {
            // A null metadata object leaves the list empty rather than failing.
            metaData = cursor.resultSet.getMetaData();
        if(null != metaData)
        {
            int count = metaData.getColumnCount();
            for (int i = 1; i <= count; i++) {
                //create a new field
                newField = new DatabaseField(super.session, table);

                // set native COLUMN name
                fieldName = metaData.getColumnName(i);
                newField.setName(fieldName);

                newField.setName(fieldName);

                // get type
                int sqlType = metaData.getColumnType(i);
                // The JDBC column type goes through this class's override, so TINYINT columns are
                // reported as signed 8-bit.
                valueType = getValueTypeFromMetaData(sqlType, null);
                newField.setValueType(valueType);

                // Size comes from the column display size, counted as binary for binary SQL types.
                newField.setFieldSize(
                    getFieldByteLength(
                        valueType,
                        metaData.getColumnDisplaySize(i),
                        isBinarySqlType(sqlType)));

                // Attribute 2 marks string fields, the same bit getParameters sets for
                // string-typed parameters; every other type gets 0.
                newField.setAttributes(
                    valueType == ValueType.stringType
                        ? 2
                        : 0);

                fieldCollection.add(newField);
            }
        }
        }
        catch (SQLException e) {
                        throw new JdbcException(e);
                    }
        finally {
            // Runs even on failure: a cursor produced by invoking a method is closed here, while
            // the shared logon result set stays open for later reads.
            closeRowset(cursor);
        }
        return fieldCollection;
    }

    /**
     * {@inheritDoc}
     */
    public List getParameters(Object handle, ITable table)
        throws QueryEngineException {
        Parameter newParam = null;

        if (handle == null || table == null)
        {
            CrystalAssert.assertTrue(false);
            return null;
        }
        List collection = new ArrayList();

        BeanSource bean = (BeanSource) handle;
        // A result set supplied at logon takes no parameters, so an empty list is returned before
        // any method lookup.
        if (bean.cursor!=null && bean.cursor.resultSet != null)
            return collection;

        // find method to get types
        Method method = findMethod(bean, table.getTableName());
        // findMethod takes the first public method with this exact name; with overloads the choice
        // follows the unspecified getMethods order, while openResultSet later resolves the exact
        // signature from the parameter values.
        if (method == null)
        {
            throw new QueryEngineException(QueryEngineResources.getFactory(), "MatchedMethodNotFound");
        }

        // get types and fill up paramCollection
        Class paramTypes[] = method.getParameterTypes();
        // Parameters are named Parameter1, Parameter2 and so on by position, since reflection
        // gives only their types; each Java type name picks a JDBC type, which in turn picks the
        // value type.
        for (int paramCount = 0;
            paramCount < paramTypes.length;
            paramCount++)
        {
            // set a new parameter and its type
            newParam = new Parameter(super.session, table);
            Class paramType = paramTypes[paramCount];

            // name
            String paramName = "Parameter" + Integer.toString(paramCount + 1);
            newParam.setName(paramName);
            newParam.setName(paramName);

            // value type and field format
            int sqlType = getSqlType(paramType.getName());
            // Whether the type is primitive goes into the flags so toJavaClass can later rebuild
            // the same Java type from the parameter.
            boolean isPrimitive = paramType.isPrimitive();
            ValueType valueType = getValueTypeFromMetaData(sqlType, null);
            newParam.setValueType(valueType);
            // 255 stands in for the column display size that metadata would otherwise provide.
            newParam.setSize(
                getFieldByteLength(
                    valueType,
                    255,
                    isBinarySqlType(sqlType)));

            // field flags
            int fieldFlags = 0;
            // Bits: 2 string, 0x10 primitive string type, 8 FLOAT number, 4 non-primitive;
            // toJavaClass reads 4, 8 and 0x10 back. For example, a string-typed wrapper class gets
            // 2|4 = 6 and a primitive that is neither string-typed nor FLOAT gets 0.
            if (valueType == ValueType.stringType)
            {
                fieldFlags = 2;
                if (isPrimitive)
                    fieldFlags |= 0x10;
            }
            else if (
                valueType == ValueType.numberType && sqlType == Types.FLOAT)
            {
                fieldFlags |= 8;
            }
            if (!isPrimitive)
                fieldFlags |= 4;

            newParam.setAttributes(fieldFlags);

            // is collection parameter
            newParam.setAllowsMultipleValues(false);

            // parameter direction - setting default to InputParameter
            newParam.setDirection(ParameterDirection.input);

            // add parameter to parameter collection
            collection.add(newParam);
        }

        return collection;
    }

    /**
     * {@inheritDoc}
     */
    public List getIndexes(Object handle, ITable table) throws QueryEngineException {
        // no unique or primary keys are reported.
        return new ArrayList();
    }

    /**
     * {@inheritDoc}
     */
    public List getForeignKeys(
        Object handle,
        ITable table1,
        ITable table2)
        throws QueryEngineException {
        // Foreign keys are not reported; null is returned here, whereas getIndexes returns an
        // empty list.
        return null;
    }

    /**
     * {@inheritDoc}
     * @see IDatabaseDriver#getFieldInfo(Object, String, ITables)
     */
    public FieldInfo getFieldInfo(
        Object handle,
        String columnName,
        ITables tableCollection)
        throws QueryEngineException {
        // Column details by name are not supplied; null is returned for every column.
        return null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String buildSql(IQueryInfo queryInfo, boolean createCanonicalQuery_)
        throws QueryEngineException, NotImplementedException {
        // No SQL text is built; rows come from a method call or a supplied result set, not from a
        // query string.
        return null;
    }

    /* (non-Javadoc)
     * @see com.jalrolor.reports.queryengine.driver.IDatabaseDriver#attachToRowset(java.lang.Object)
     */
    @Override
    public AttachToRowsetResults attachToRowset(Object handle) throws QueryEngineException, NotImplementedException
    {
        // this db driver's rowsets cannot be attached
        return null;
    }

    /**
     * {@inheritDoc}
     */
    public Object executeQuery(
        Object handle,
        IQueryInfo queryInfo,
        QueryType queryType,
        String queryString,
        ICollectionBase subTableCollection)
        throws QueryEngineException {
        ITable executeTable = null;

        if (handle == null || queryInfo == null)
        {
            CrystalAssert.assertTrue(false);
            return null;
        }

        // get exec table name
        if (queryType == QueryType.OPEN_TABLE ||
            queryType == QueryType.STORED_PROCEDURE)
        {
            // get execute table
            Iterator iter = QueryInfo.collectTables(queryInfo, false).iterator();
            // Only the first table collected from the query is used; a query with no tables is an
            // error.
            if (!iter.hasNext())
            {
                throw new QueryEngineException(QueryEngineResources.getFactory(), "UnexpectedQueryEngineError");
            }
            executeTable = (ITable) iter.next();
            // A ROWSET_TABLE passes this check, but openResultSet accepts only STORED_PROC, so
            // such a table works only when the handle already holds a cursor.
            if (executeTable.getTableType() != TableType.STORED_PROC
                && executeTable.getTableType() != TableType.ROWSET_TABLE)
            {
                throw new QueryEngineException(QueryEngineResources.getFactory(), "UnsupportedTableType", Integer.toString(executeTable.getTableType().getCode()));
            }
        }
        else
        {
            // Any query type other than the two above is rejected, with the query type's code in
            // the message.
            throw new QueryEngineException(QueryEngineResources.getFactory(), "UnsupportedTableType", Integer.toString(queryType.getCode()));
        }
        ICollectionBase parameterCollection =
            queryInfo.getParameterValues();
        BeanSource bean = (BeanSource) handle;
        // With no shared cursor the bean method is invoked and a fresh cursor returned;
        // queryString and subTableCollection are not used on either path.
        if (bean.cursor==null)
            return openResultSet(handle, executeTable, parameterCollection);
        
        // reset the existing cursor rather than making a new one
        rewind(bean.cursor,true);
        // rewind returns false without moving a forward-only set, and the same cursor is returned
        // in that case too.
        return bean.cursor;
    }

    /**
     * {@inheritDoc}
     */
    public boolean rewind(Object cursorHandle, boolean force)
        throws QueryEngineException
    {
        // do not physically close connection & rowset.
        if (null==cursorHandle)
            return false;
        // cursorHandle must be a ResultSetCursor. It returns false and leaves the position alone
        // when there is no result set or the set is forward-only; otherwise it moves before the
        // first row and clears rowIndex so the next forward moveRowset calls first().
        ResultSetCursor cursor = (ResultSetCursor) cursorHandle;
        ResultSet resultSet = cursor.resultSet;
        if (resultSet==null)
            return false;
        try{
            int type = resultSet.getType();
            if (type == ResultSet.TYPE_FORWARD_ONLY)
                return false;
            resultSet.beforeFirst();
            cursor.rowIndex = 0;
        }
        catch (SQLException e) {
            throw new JdbcException(e);
        }
        return true;
    }

    /**
     * {@inheritDoc}
     */
    public void closeRowset(Object cursorHandle) throws QueryEngineException {

        // Only cursors with ownsResultSet false, the ones openResultSet creates, are closed;
        // closeCursor also clears their resultSet, so the cursor cannot be read again.
        ResultSetCursor cursor = (ResultSetCursor) cursorHandle;

        if (cursor.ownsResultSet)
        {
            return;
        }

        closeCursor(cursor);

        return;
    }

    /**
     * {@inheritDoc}
     */
    public List getFieldsFromRowset(Object queryHandle, Object cursorHandle)
        throws QueryEngineException {
        // Fields are described through getFields instead; null is returned here.
        return null;
    }

    /**
     * {@inheritDoc}
     */
    public Object bindField(Object handle, FieldBindingInfo fieldBindingInfo) throws QueryEngineException
    {
        // handle is a cursor from executeQuery or openResultSet. The binding records the column's
        // JDBC type at bind time, and readValue switches on that type rather than on the value
        // type the caller asks for.
        ResultSetCursor cursor = (ResultSetCursor) handle;
        if (cursor==null)
        {
        	CrystalAssert.assertTrue(false);
        	return null;
        }
        try{
	        ResultSetMetaData metaData = cursor.resultSet.getMetaData();
	        // Example: with columns ID, Name and NAME and the name "name", a case-insensitive
	        // search matches columns 2 and 3 and occurrence 0 binds column 2, while a
	        // case-sensitive search matches none and returns null.
	        if (fieldBindingInfo.byName)
	        {
	            int count = metaData.getColumnCount();
	            int iDupIdx = 0;
	            for (int i = 1;i<=count;i++)
	            {
	                String colName = metaData.getColumnName(i);
	                if (fieldBindingInfo.caseSensitive?
		                colName.equals(fieldBindingInfo.name):
		                colName.equalsIgnoreCase(fieldBindingInfo.name))
	                {
	                    // occurrence is zero-based and counts only the columns whose name
	                    // matches. An index of 1 binds the second column with that name. If no
	                    // such column exists, null is returned.
	                    if (iDupIdx==fieldBindingInfo.occurrence)
	                        return new ColumnBinding(i,metaData.getColumnType(i));
	                    else
	                    	++iDupIdx;
	                }
	            }
	            return null;
	        }
	        // By position, columnIndex is used directly as the 1-based JDBC index; an index
	        // outside the columns surfaces as whatever SQLException the driver raises, wrapped in
	        // JdbcException.
	        return new ColumnBinding(fieldBindingInfo.columnIndex,metaData.getColumnType(fieldBindingInfo.columnIndex));
        }
        catch (SQLException e) {
            throw new JdbcException(e);
        }
    }

    /**
     * {@inheritDoc}
     */
    public boolean moveRowset(Object cursorHandle, boolean forward)
        throws QueryEngineException {
        ResultSetCursor cursor = (ResultSetCursor) cursorHandle;
        if (cursor==null)
        {
            CrystalAssert.assertTrue(false);
            return false;
        }
        ResultSet resultSet = cursor.resultSet;
        boolean b = true;
        try {
            if (forward)
            {
                // rowIndex is 0 only before the first forward move or after rewind; it then
                // becomes 1 and is not advanced again, so it works as a started flag. A scrollable
                // set uses first(), which also lands on row 1 after a rewind.
                if (cursor.rowIndex==0)
                {
                    int type = resultSet.getType();
                    if (type == ResultSet.TYPE_FORWARD_ONLY)
                        b = resultSet.next();
                    else
                        b = resultSet.first();
                    cursor.rowIndex++;
                }
                else
                    b = resultSet.next();
            }
            else {
               // JDBC drivers throw SQLException for previous() on a forward-only set, which
               // reaches the caller as JdbcException.
               b = resultSet.previous();
            }
        }
        catch (SQLException e) {
            throw new JdbcException(e);
        }
        return b;
    }

    /**
     * {@inheritDoc}
     */
    public CrystalValue readValue(Object cursorHandle, Object fieldBinding, ValueType dbValueType)
        throws QueryEngineException
    {
        if (cursorHandle==null || fieldBinding==null)
        {
            CrystalAssert.assertTrue(false);
            return null;
        }
        CrystalValue value = null;
        ResultSet resultSet = ((ResultSetCursor) cursorHandle).resultSet;
        try {
            ColumnBinding colBinding = (ColumnBinding) fieldBinding;
            int colIndex = colBinding.columnIndex;
            // Each branch reads the column with the getter for its JDBC type and returns null for
            // SQL NULL, detected by wasNull after the read or by a null object, stream or LOB.
            switch (colBinding.sqlType) {
                case Types.TINYINT : {
                    // Can't determine signed or not use short
                    long l = resultSet.getShort(colIndex);
                    if (resultSet.wasNull())
                        return null;
                    // For an unsigned 8-bit request a negative value is reduced to its low byte:
                    // -56 & 0xFF = 200.
                    if (dbValueType == ValueType.int8uType && l < 0)
                    {
                        l &= 0xFFL;
                    }
                    value = NumberValue.fromLong(l);
                }
                    break;
                case Types.BIGINT : {
                    long l = resultSet.getLong(colIndex);
                    if (resultSet.wasNull())
                        return null;
                    // For an unsigned 64-bit request a negative long has 2^64 added and becomes a
                    // double: -1 becomes about 1.8446744073709552E19, losing precision beyond 53
                    // bits.
                    if (dbValueType == ValueType.int64uType)
                    {
                        if (l < 0)
                        {
                            value = NumberValue.fromDouble(l + 1.8446744073709552E19);
                            break;
                        }
                    }
                    value = NumberValue.fromLong(l);
                }
                    break;
                case Types.VARBINARY :
                case Types.BINARY :
                    // Code 11, the code coerceFormula and toJavaClass treat as string, reads the
                    // binary column as text through getString; any other requested type keeps the
                    // raw bytes.
                    if (dbValueType.getCode()==11)
                    {
                        value =
                            StringValue.fromString(
                                resultSet.getString(colIndex));
                    }
                    else
                    {
                        value =
                            BinaryValue.fromBytes(
                                resultSet.getBytes(colIndex));
                    }
                    if (resultSet.wasNull())
                        return null;
                    break;
                case Types.LONGVARBINARY :
                    InputStream inputStream = resultSet.getBinaryStream(colIndex);
                    // Reads in bufferSize chunks until read returns 0 or -1. If 5000 bytes arrive
                    // in full reads, the chunks are 2048, 2048 and 904 and n ends at 5000; an
                    // empty stream stores no chunks and gives null.
                    int n = 0;
                    if (inputStream == null)
                        return null;
                    Vector list = new Vector();
                    try {
                        byte[] buffer = new byte[bufferSize];
                        int read = inputStream.read(buffer);
                        while(read > 0)
                        {
                            list.add(Arrays.copyOf(buffer, read));
                            // total bytes read so far
                            n += read;
                            buffer = new byte[bufferSize];
                            read = inputStream.read(buffer);
                        }
                    } catch (IOException e) {
                        // IOException is wrapped as SQLException so the outer catch reports it as
                        // JdbcException like other read errors.
                        throw new SQLException(e);
                    } 
                    if (list.size()==0)
                        return null;
                	// The buffer size is the sum of the chunk lengths, since any read may return
                	// fewer bytes than the chunk size.
                	byte[] bytes = new byte[n];
                	int idx =0;
                	for(int i =0;i<list.size();i++){
                		byte[] chunk = (byte[])list.elementAt(i);
                		System.arraycopy(chunk, 0, bytes, idx, chunk.length);
                		idx += chunk.length;
                	}
					value = BinaryValue.fromBytes(bytes);
                	break;
                case Types.LONGVARCHAR :
                	// Unlike the binary stream branch, an empty reader yields an empty string
                	// here, not null.
                	Reader r = resultSet.getCharacterStream(colIndex);
	                if (r == null)
	                    return null;
	                StringBuilder str;
					try {
						str = new StringBuilder();
		                char[] charBuffer = new char[bufferSize];
		                int n2 = r.read(charBuffer);
		                while(n2 > 0)
		                {
		            		str.append(new String(charBuffer,0,n2));
		            		n2 = r.read(charBuffer);
		                }
					} catch (IOException e) {
						throw new SQLException(e);
					}
            		value = StringValue.fromString(str.toString());
                	break;
                case Types.NUMERIC :
                case Types.DECIMAL :
                    // The decimal is shifted two places before conversion: 12.345 becomes 1234.5,
                    // which is passed in that scaled form to fromScaledDouble.
                    BigDecimal decimal = resultSet.getBigDecimal(colIndex);
                    if (resultSet.wasNull())
                        return null;
                    value = NumberValue.fromScaledDouble(
                            decimal.movePointRight(2).doubleValue());
                    break;
                case Types.INTEGER :
                    long l = resultSet.getInt(colIndex);
                    if (resultSet.wasNull())
                        return null;
                    // For an unsigned 32-bit request a negative int keeps its low 32 bits: -1
                    // becomes 4294967295.
                    if (dbValueType == ValueType.int32uType
                        && (l < 0))
                    {
                        l &= 0xFFFFFFFFL;
                    }
                    value = NumberValue.fromLong(l);
                    break;
                case Types.SMALLINT :
                    l = resultSet.getShort(colIndex);
                    if (resultSet.wasNull())
                        return null;
                    // l is the variable declared in the INTEGER case, since all cases share the
                    // switch's scope. For an unsigned 16-bit request, -1 & 0xFFFF = 65535.
                    if (dbValueType == ValueType.int16uType
                        && (l < 0))
                    {
                        l &= 0x0000FFFF;
                    }
                    value = NumberValue.fromLong(l);
                    break;
                case Types.FLOAT :
                case Types.DOUBLE :
                case Types.REAL :
                    double dd = resultSet.getDouble(colIndex);
                    if (resultSet.wasNull())
                        return null;
                    // fromDouble is tried first. If it rejects the value and the value times 100
                    // overflows, the largest finite double of the same sign goes to
                    // fromScaledDouble instead; any other rejection is rethrown to the caller as
                    // is, since only SQLException is caught below.
                    try {
                        value = NumberValue.fromDouble(dd);
                    } catch (IllegalArgumentException iae) {
                        if (Double.isInfinite(dd * 100.0)) {
                            if (dd > 0)
                                value = NumberValue.fromScaledDouble(Double.MAX_VALUE);
                            else
                                value = NumberValue.fromScaledDouble(-Double.MAX_VALUE);
                        } else
                            throw iae;
                    }
                    break;
                case Types.BIT :
                case Types.BOOLEAN:
                    value = BooleanValue.fromBoolean(
                            resultSet.getBoolean(colIndex));
                    if (resultSet.wasNull())
                        return null;
                    break;
                case Types.STRUCT:
                case Types.REF:
                case Types.JAVA_OBJECT:
                case Types.DISTINCT:
                case Types.DATALINK:
                case Types.OTHER:
                case Types.ARRAY:
                    {
                        // Structured and driver-specific objects are reported as text from their
                        // toString.
                        Object obj = resultSet.getObject(colIndex);
                        if (obj==null)
                            return null;
                        value = StringValue.fromString(obj.toString());
                    }
                    break;
                case Types.NULL:
                    return null;
                case Types.BLOB :
                    Blob b = resultSet.getBlob(colIndex);
                    if (b == null)
                        return null;
                    // The buffer is sized from the BLOB length cast to int, so the reads fill
                    // at most that many bytes.
                    int nSize = (int) b.length();
                    byte[] buf = new byte[nSize];
                    inputStream = b.getBinaryStream();
                    if (inputStream == null)
                        return null;
                    // Reads loop because one read may return fewer bytes than asked; an
                    // IOException makes the whole value null instead of failing the row.
                    try {
                    	int off = 0;
                    	int got;
                    	while (off < nSize && (got = inputStream.read(buf, off, nSize - off)) > 0)
                    		off += got;
                    } catch (IOException e) {
                      return null;
                    }
                    value = BinaryValue.fromBytes(buf);

                    break;
                case Types.CLOB :
                    Clob c = resultSet.getClob(colIndex);
                    if (c == null)
                        return null;
                    // An empty CLOB (length 0) gives null, unlike an empty LONGVARCHAR, which
                    // gives an empty string.
                    int n3 = (int) c.length();
                    if (n3 <= 0)
                        return null;
                    Reader charStream = null;
                    try{
	                    charStream = c.getCharacterStream();
                    }
                    catch (Exception ex1)
                    {
                    	// When the character stream can't be obtained, the ASCII stream is read
                    	// into a buffer twice the CLOB length and decoded with the platform
                    	// default charset; the break leaves the switch from here, and any failure
                    	// on this path gives null.
                    	try{
		                    InputStream asciiStream = c.getAsciiStream();
		                    if (asciiStream == null)
		                        return null;
		                    buf = new byte[n3*2];
		                    int off = 0;
		                    int got;
		                    while (off < buf.length && (got = asciiStream.read(buf, off, buf.length - off)) > 0)
		                        off += got;
		                    value = StringValue.fromString(new String(buf, 0, off));
		                    break;
                    	}
                    	catch (Exception ex2){
                            return null;
                    	}
                    }
                    if (charStream == null)
                        return null;
                    // At most n3 chars are read, and the string is built only from the chars
                    // actually read.
                    char st[] = new char[n3];
                    int len = 0;
                    try {
                    	int got;
                    	while (len < n3 && (got = charStream.read(st, len, n3 - len)) > 0)
                    		len += got;
					} catch (IOException e) {
						return null;
					}
                    value = StringValue.fromString(String.copyValueOf(st, 0, len));

                    break;
                case Types.DATE :
                    java.sql.Date d = resultSet.getDate(colIndex);
                    if (resultSet.wasNull())
                        return null;
                    // Calendar.getInstance uses the JVM's default time zone, so the date fields
                    // reflect that zone.
                    Calendar cal = Calendar.getInstance();
                    cal.setTime(d);
                    value = DateValue.fromCalendar(cal);
                    break;
                case Types.TIME :
                	Time t = resultSet.getTime(colIndex);
	                if (resultSet.wasNull())
	                    return null;
                	cal = Calendar.getInstance();
	                cal.setTime(t);
	                value = TimeValue.fromCalendar(cal);
                	break;
                case Types.TIMESTAMP :
                    Timestamp ts = resultSet.getTimestamp(colIndex);
                    if (resultSet.wasNull())
                        return null;
                    cal = Calendar.getInstance();
                    cal.setTime(ts);
                    // Hour, minute and second come from the calendar, but the fraction comes from
                    // getNanos, keeping the nanosecond precision the calendar's milliseconds would
                    // drop: 10:15:30.123456789 passes 123456789.
                    int nanoSeconds = ts.getNanos();
                	value = DateTimeValue.fromDateAndTimeValues(
                		DateValue.fromCalendar(cal), 
						TimeValue.fromHMSN(cal.get(Calendar.HOUR_OF_DAY), 
								cal.get(Calendar.MINUTE), 
								cal.get(Calendar.SECOND), 
								nanoSeconds));
                    break;
                case Types.CHAR :
                case Types.VARCHAR :
                    value =
                        StringValue.fromString(
                            resultSet.getString(colIndex));
                    if (resultSet.wasNull())
                        return null;
                    break;
                default :
                	// For JDBC types not listed above, a getString failure yields null rather than
                	// an exception.
                	try{
	                    value =
	                        StringValue.fromString(
	                            resultSet.getString(colIndex));
                	}
                	catch (SQLException ex)
                	{
                        return null;
                	}
                    if (resultSet.wasNull())
                        return null;
                    break;
            }
            // coerce formula values to the requested value type
            if (value!=null && value instanceof FormulaValue)
                return coerceFormula((FormulaValue) value,
                    dbValueType);
        } catch (SQLException e) {
            throw new JdbcException(e);
        }
        return value;
    }

    /**
     * {@inheritDoc}
     */
    public List getHandleEntries(Object handle, int itemsNeeded)
        throws QueryEngineException {

        // sub-items are not supported
        return null;

    }

    /**
     * Two logons match only if both name the same bean class exactly (case-sensitive) and the new
     * name is non-empty. Two logons that each pass a result set and no class name both give empty
     * names and so do not match; a null collection on either side also gives false. The server
     * name and the reserved arguments are ignored.
     */
    public boolean matchLogonInfo(IProperties newLogonValues,
            IProperties savedLogonValues,
            String serverName,
            String reserved,
            byte[] reserved2,
            byte[] reserved3,
            MatchLogonInfoOptions reserved4)
    {
		if (newLogonValues != null && savedLogonValues != null) {
			boolean returnValue = false;
			String newClassName = getBeanClassName(newLogonValues);
			String savedClassName = getBeanClassName(savedLogonValues);

			if (newClassName != null && savedClassName != null
					&& newClassName.length() > 0) {
				returnValue = (newClassName.compareTo(savedClassName) == 0);
			}

			return returnValue;
		}

		return false;

    }

    /**
     * {@inheritDoc}
     */
    public void appendValue(
        ValueType colType,
        int length,
        CrystalValue value,
        boolean forSiebelServer,
        StringBuilder pOutput)
        throws QueryEngineException
    {
        // Writes nothing to pOutput, since this driver builds no SQL text.
        return;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ISession getSession()
    {
        // Returns null; the session handed to the constructor is reachable only through
        // super.session, which findTable uses.
        return null;
    }

    /**
     * {@inheritDoc}
     */
    public String quoteName(String identifier)
    {
        // Returns null for every identifier, since no SQL text is built.
        return null;
    }

    /* -------

       Private methods used for all operations

    -------*/

    /**
     * Internal use find method that matches method signature with table name
     * @param bean instance of a bean source
     * @param table_name name of bean method
     * @return Method matching the argument
     */
    private Method findMethod(BeanSource bean, String table_name)
    {
        // Names are compared exactly and case-sensitively; getMethods searches only public
        // methods, inherited ones included. Returns null when bean is null or no name matches.
        if (bean==null)
            return null;
            
        Method matchedMethod = null;
        Method[] methodCollection;

        // Get a collection of all methods implemented by the class
        methodCollection = bean.beanClass.getMethods();

        // Search through the Method Collection to find 'table_name'
        for (int methodCount = 0; methodCount < methodCollection.length; methodCount++)
        {
            Method method = methodCollection[methodCount];

            method.getName();
            if (table_name.compareTo(method.getName()) == 0)
            {
                matchedMethod = method;
                break;
            }
        }
        return matchedMethod;
    }

    /**
     * Internal use find method that matches method signature with table name and
     * arguments
     * @param bean Bean Source instance
     * @param parameters Parameter collection instance
     * @param tableName name of bean table
     * @return Method matching the argument
     */
    private Method findMethodWithArgs(
        BeanSource bean,
        ICollectionBase parameters,
        String tableName)
        throws QueryEngineException {
        // Each parameter value's parameter becomes a Java class through toJavaClass, in collection
        // order, and getMethod then needs a public method with exactly those types. With no
        // parameters paramTypes is null, which getMethod treats as an empty list, so a no-argument
        // method is sought. A null entry is skipped without filling its slot.
        if (bean==null)
            return null;
        Method matchedMethod = null;
        int totalParams = 0;

        // set up a collection of parameter types
        Iterator iter = parameters.iterator();
        int index = 0;
        totalParams = parameters.size();
        Class paramTypes[];
        if (totalParams > 0)
            paramTypes = new Class[totalParams];
        else
            paramTypes = null;
        while (iter.hasNext())
        {
            IParameterValue paramValue = (IParameterValue) iter.next();
            if (paramValue == null)
            {
                CrystalAssert.assertTrue(false);
                continue;
            }
            IParameter param = paramValue.getParameter();
            paramTypes[index] = toJavaClass(param);
            index++;
        }

        // A failed match is reported as MatchedMethodNotFound, so this method returns null only
        // when bean is null.
        try {
            // Get method using search criteria
            matchedMethod = bean.beanClass.getMethod(tableName, paramTypes);
        } catch (NoSuchMethodException e) {
            // No method could be found with the search criteria
            throw new QueryEngineException(QueryEngineResources.getFactory(), "MatchedMethodNotFound");
        }
        return matchedMethod;
    }

    /**
     * convert a Crystal parameter to java class.
     * @param param a Crystal parameter.
     * @return java class equivalent to the parameter Crystal type
     */
    Class toJavaClass(IParameter param)	{
        Class paramType = null;
        ValueType pType = param.getValueType();
        int fieldFlags = param.getAttributes();
        switch (pType.getCode())
        {
            // Flag 4, set by getParameters for non-primitive types, picks the wrapper class;
            // without it the primitive type is used.
            case 8:
                paramType = (fieldFlags & 4) == 0 ? boolean.class : Boolean.class;
                break;
            case 6:
                // Flag 8, set for FLOAT-typed numbers, picks float over double.
                if ((fieldFlags & 8) != 0)
                    paramType =
                        (fieldFlags & 4) == 0
                            ? float.class : Float.class;
                else
                    paramType =
                        (fieldFlags & 4) == 0
                            ? double.class : Double.class;
                break;
            case 11:
                // Flag 0x10, set for a primitive string-typed parameter, picks char; otherwise
                // String.
                paramType =
                    (fieldFlags & 0x10) != 0
                        ? char.class : String.class;
                break;
            case 2:
                paramType =
                    (fieldFlags & 4) == 0
                        ? short.class : Short.class;
                break;
            case 17:
                paramType =
                    (fieldFlags & 4) == 0
                        ? long.class : Long.class;
                break;
            case 4:
                paramType =
                    (fieldFlags & 4) == 0
                        ? int.class : Integer.class;
                break;
            // Date, time, datetime and decimal codes ignore the flags, since these classes have no
            // primitive form.
            case 9:
                paramType = Date.class;
                break;
            case 10:
                paramType = Time.class;
                break;
            case 15:
                paramType = Timestamp.class;
                break;
            case 16:
                paramType = BigDecimal.class;
                break;
            case 0:
                paramType =
                    (fieldFlags & 4) == 0
                        ? byte.class : Byte.class;
                break;
            default :
                // Unmapped codes assert and return null, leaving a null slot in the types
                // findMethodWithArgs searches with.
                CrystalAssert.assertTrue(false);
                break;
        }

        return paramType;
    }

    /**
     * Convert from CrystalValue to a Java class.
     * @param cValue source CrystalValue.
     * @param param destination Java class type.
     * @return a Java class object representing the CrystalValue
     */
    private Object toJavaObject(
            CrystalValue cValue,
            Class param)
    {
        // The value's own type picks the branch and the declared parameter class picks the
        // conversion; the casts assume the value's class fits the parameter type, and an unmatched
        // parameter class asserts and returns null.
        Object retObject = null;
        ValueType vType = cValue.getValueType();
        String paramStr = param.getName();
        // if type is numeric there is no implicit cast
        if (vType.isNumeric())
        {
            NumberValue numValue = (NumberValue) cValue;
            // Integer types narrow through getInt: 300 for a byte parameter becomes (byte) 300 =
            // 44. float comes from getDouble narrowed by the Float constructor, and BigDecimal is
            // built from the double, so 0.1 becomes its exact binary expansion.
            if (paramStr.compareTo("int") == 0
                || paramStr.compareTo("java.lang.Integer") == 0)
                retObject = new Integer(numValue.getInt());
            else if (
                paramStr.compareTo("double") == 0
                    || paramStr.compareTo("java.lang.Double") == 0)
                retObject = new Double(numValue.getDouble());
            else if (
                paramStr.compareTo("byte") == 0
                    || paramStr.compareTo("java.lang.Byte") == 0)
                retObject =
                    new Byte(new Integer(numValue.getInt()).byteValue());
            else if (
                paramStr.compareTo("short") == 0
                    || paramStr.compareTo("java.lang.Short") == 0)
                retObject =
                    new Short(
                        new Integer(numValue.getInt()).shortValue());
            else if (
                paramStr.compareTo("long") == 0
                    || paramStr.compareTo("java.lang.Long") == 0)
                retObject = new Long(numValue.getLong());
            else if (
                paramStr.compareTo("float") == 0
                    || paramStr.compareTo("java.lang.Float") == 0)
                retObject = new Float(numValue.getDouble());
            else if (paramStr.compareTo("java.math.BigDecimal") == 0)
                retObject = new BigDecimal(numValue.getDouble());
            else
                CrystalAssert.assertTrue(false);
        }
        else
        {
            if (paramStr.compareTo("boolean") == 0
                || paramStr.compareTo("java.lang.Boolean") == 0)
            {
                BooleanValue booleanValue = (BooleanValue) cValue;
                retObject = new Boolean(booleanValue.getBoolean());
            }
            else if (paramStr.compareTo("java.sql.Timestamp") == 0)
            {
                DateTimeValue dateTimeValue = (DateTimeValue) cValue;
                retObject = new Timestamp(dateTimeToMillis(dateTimeValue));
            }
            else if (paramStr.compareTo("java.sql.Date") == 0)
            {
                DateValue dateValue = (DateValue) cValue;
                retObject = new java.sql.Date(dateToMillis(dateValue));
            }
            else if (paramStr.compareTo("java.sql.Time") == 0)
            {
                // Example: 13:30:00 adds 48,600,000 ms to that local midnight.
                TimeValue timeValue = (TimeValue) cValue;
                // The time of day is anchored to local midnight of 1 January 1970, as Time expects.
                retObject = new java.sql.Time(dateToMillis(DateValue.fromYMD(1970, 1, 1))
                    + timeToMillis(timeValue));
            }
            else if (paramStr.compareTo("java.lang.String") == 0)
            {
                StringValue stringValue = (StringValue) cValue;
                retObject = stringValue.getString();
            }
            else if (paramStr.compareTo("char") == 0)
            {
                StringValue stringValue = (StringValue) cValue;
                // Only the first character is passed; an empty string has no first character and
                // charAt throws StringIndexOutOfBoundsException.
                retObject = new Character(stringValue.getString().charAt(0));
            }
            else
                CrystalAssert.assertTrue(false);
        }
        return retObject;
    }

    /**
     * Get the sql type corresponding to the java class name.
     * 
     * @param paramStr a string representing the java class name.
     * @return the corresponding java.sql.Types int constant.
     */
    private int getSqlType(String paramStr)
    {
        // Matches exact Java class names, primitives and wrappers alike; anything else asserts and
        // returns 0, the value of Types.NULL.
        int returnInt = 0;
        if (paramStr.compareTo("int") == 0
            || paramStr.compareTo("java.lang.Integer") == 0)
            returnInt = Types.INTEGER;
        else
            if (
                paramStr.compareTo("double") == 0
                    || paramStr.compareTo("java.lang.Double") == 0)
            returnInt = Types.DOUBLE;
        else
            if (
                paramStr.compareTo("byte") == 0
                    || paramStr.compareTo("java.lang.Byte") == 0)
            returnInt = Types.TINYINT;
        else
            if (
                paramStr.compareTo("short") == 0
                    || paramStr.compareTo("java.lang.Short") == 0)
            returnInt = Types.SMALLINT;
        else
            if (
                paramStr.compareTo("long") == 0
                    || paramStr.compareTo("java.lang.Long") == 0)
            returnInt = Types.BIGINT;
        else
            if (
                paramStr.compareTo("float") == 0
                    || paramStr.compareTo("java.lang.Float") == 0)
            returnInt = Types.FLOAT;
        else
            if (paramStr.compareTo("java.math.BigDecimal") == 0)
            returnInt = Types.DECIMAL;
        else
            if (
                paramStr.compareTo("boolean") == 0
                    || paramStr.compareTo("java.lang.Boolean") == 0)
            returnInt = Types.BOOLEAN;
        else
            if (paramStr.compareTo("java.sql.Timestamp") == 0)
            returnInt = Types.TIMESTAMP;
        else
            if (paramStr.compareTo("java.sql.Date") == 0)
            returnInt = Types.DATE;
        else
            if (paramStr.compareTo("java.sql.Time") == 0)
            returnInt = Types.TIME;
        else
            if (paramStr.compareTo("java.lang.String") == 0)
            returnInt = Types.VARCHAR;
        else
            if (paramStr.compareTo("char") == 0)
            returnInt = Types.CHAR;
        else
            CrystalAssert.assertTrue(false);

        return returnInt;
    }

    /**
     * Convert a DateValue to milliseconds
     * @param dateValue the date value.
     * @return the corresponding number of milliseconds.
     */
    private long dateToMillis(DateValue dateValue)
    {
        // clear() zeroes the time fields, so the result is midnight in the default time zone. The
        // -1 turns the value's month into Calendar's 0-based month: 2000-03-15 sets month index 2.
        Calendar calendarDate = Calendar.getInstance();
        calendarDate.clear();
        calendarDate.set(
            dateValue.getYear(),
            dateValue.getMonth() - 1,
            dateValue.getDay());
        return calendarDate.getTimeInMillis();
    }

    /**
     * Convert a timeValue to milliseconds
     * @param timeValue the time value.
     * @return the corresponding number of milliseconds.
     */
    private long timeToMillis(TimeValue timeValue)
    {
        // Integer division truncates: 1,999,999 ns gives 1 ms.
        return (timeValue.getTimeInNs() / 1000000);
    }

    /**
     * Convert a dateTimeValue to milliseconds
     * @param dateTimeValue the DateTime value.
     * @return the corresponding number of milliseconds.
     */
    private long dateTimeToMillis(DateTimeValue dateTimeValue)
    {
        DateValue dateValue = dateTimeValue.getDateValue();
        TimeValue timeValue = dateTimeValue.getTimeValue();
        // Local midnight of the date plus the time of day: 2000-03-15 10:00 gives that midnight
        // plus 36,000,000 ms.
        return (dateToMillis(dateValue) + timeToMillis(timeValue));
    }

    /**
     * get java bean class name
     * @param collection IProperties collection instance
     * @return java bean class name
     */
    private String getBeanClassName(IProperties collection) {
        // Starts empty, which is what is returned when no property matches or every matching one
        // has a null value.
        String classNameString = "";
        try {
            Iterator iter = collection.iterator();
            while(iter.hasNext())
            {
                // get property entry
                IProperty collectionEntry = (IProperty) iter.next();
                if (collectionEntry == null)
                    continue;

                if (collectionEntry.getName().equalsIgnoreCase(
                    beanClassesProperty))
                {
                    // get the property value
                    CrystalValue classValue = collectionEntry.getValue();
                    if (classValue != null)
                    {
                        // The value text loses its first two characters and its last one: a
                        // 12-character text yields characters 2 to 10, nine in all; a text of two
                        // characters or fewer gives the empty string. The first matching property
                        // with a non-null value ends the search.
                        classNameString = classValue.toString();
                        if (classNameString != null
                            && classNameString.length() > 2)
                        {
                            classNameString =
                                classNameString.substring(
                                    2,
                                    classNameString.length() - 1);
                        }
                        else
                        {
                            // A list of classes is required
                            classNameString = "";
                        }
                        break;
                    }
                }
            }
        } 
        catch (QueryEngineException e) {
            // reading the logon properties is not expected to fail
            CrystalAssert.assertTrue(false);
        }
        return classNameString;
    }

    private ResultSet getResultSet(IProperties collection)
        throws QueryEngineException {
        ResultSet result = null;
        // The property is found by name, and its tag, not its value, must hold the ResultSet; a
        // tag of any other type, null included, is an error. A missing property gives null, and
        // logon then tries the class-name path.
        IProperty hashElement = (IProperty) collection.getByName(resultSetProperty);
        if (hashElement!=null)
        {
            Object obj= hashElement.getTag();
            if (obj instanceof ResultSet)
                result = (ResultSet) obj;
            else {
                CrystalAssert.assertTrue(false);
                throw new QueryEngineException(QueryEngineResources.getFactory(), "UnexpectedQueryEngineError");
            }
        }
        return result;
    }

    private ResultSetCursor openResultSet(
            Object handle,
            ITable table,
            ICollectionBase parameters)
        throws QueryEngineException
    {
        // All three arguments are required; an empty parameter collection is accepted but null is
        // not.
        if (handle == null
            || table == null
            || parameters == null)
        {
            CrystalAssert.assertTrue(false);
            return null;
        }
        // Only STORED_PROC tables, the type findTable assigns, are accepted, and this check runs
        // even when the handle already holds a cursor.
        if (table.getTableType() != TableType.STORED_PROC)
            {
                throw new QueryEngineException(QueryEngineResources.getFactory(), "UnsupportedTableType");
            }
        String tableName = table.getTableName();
        ResultSetCursor cursor = null;
        BeanSource bean = (BeanSource) handle;
        // A result-set handle returns its shared, owning cursor, so the parameters are ignored and
        // closeRowset leaves it open.
        if (bean.cursor!=null)
            return bean.cursor;
        // A new non-owning cursor is made on each call and not stored in the handle, so the caller
        // releases it through closeRowset.
        cursor = new ResultSetCursor(false);
        try {
            ResultSet resultSet;
            // find method to obtain resultSet
            // find method - which finds the method that matches the
            // method name and parameter types (in that order)
            Method method = findMethodWithArgs(bean,parameters, tableName);
            if (method == null)
            {
                throw new QueryEngineException(QueryEngineResources.getFactory(), "MatchedMethodNotFound");
            }
            // A fresh instance is created on every call through the public no-argument
            // constructor, even for a static method, so the bean class needs such a constructor.
            Object newObjInst = bean.beanClass.newInstance();
            Object innerClassArgArray[] = null;
            Iterator iter = parameters.iterator();
            // size the argument array to the parameter count
            int totalParams = parameters.size();
            if (totalParams > 0)
                innerClassArgArray = new Object[totalParams];
            int index=0;
            Class modelClasses[] = method.getParameterTypes();
            while (iter.hasNext())
            {
                IParameterValue paramValue = (IParameterValue)iter.next();
                if (paramValue == null)
                {
                    CrystalAssert.assertTrue(false);
                    continue;
                }
                // Values are converted to the declared parameter types by position: for
                // getRows(int, String) with values 5 and "x", the arguments become Integer 5 and
                // "x". A null value is passed as null, which reflection rejects for a primitive
                // parameter with IllegalArgumentException.
                CrystalValue val = paramValue.getValue();
                if (val == null) 
                    innerClassArgArray[index] = val;
                else 
                {
                    innerClassArgArray[index] = toJavaObject(val, modelClasses[index]);
                }
                index++;
            }
            // The method's return is cast to ResultSet, so another return type fails with
            // ClassCastException; a null return leaves the cursor without a result set.
            resultSet =
                (java.sql.ResultSet) method.invoke(newObjInst, innerClassArgArray);
            cursor.resultSet = resultSet;
        } catch (IllegalAccessException e) {
            // Reflection failures are reported by message key only; the original exception,
            // including the bean method's own exception inside InvocationTargetException, is not
            // attached.
            throw new QueryEngineException(QueryEngineResources.getFactory(), "IllegalAccessException");
        } catch (InvocationTargetException e) {
            throw new QueryEngineException(QueryEngineResources.getFactory(), "InvocationTargetException");
        } catch (InstantiationException e) {
            throw new QueryEngineException(QueryEngineResources.getFactory(), "InstantiationException");
        }
        return cursor;
    }
    

    
    /**
     * Closes the result set and clears the reference, so a second call returns early; a
     * SQLException from close is ignored and the reference is still cleared.
     */
    private void closeCursor(ResultSetCursor cursor)
    {
        if (cursor==null)
            return;
        ResultSet resultSet = cursor.resultSet;
        if (resultSet==null)
            return;
        try {
            resultSet.close();
        } catch (SQLException e) {
        }
        cursor.resultSet = null;
    }
    
    private void closeBean(BeanSource bean)
    {
        if (bean==null)
            return;
        closeCursor(bean.cursor);     
    }

    /**
     * Logon handle. The result-set path fills serverName and cursor, the class path fills only
     * beanClass, and openResultSet never writes cursor, so cursor is non-null only for the
     * result-set path.
     */
    private class BeanSource
    {
        String serverName;
        Class beanClass;
        ResultSetCursor cursor;
    }

    /**
     * Pairs a result set with the ownership flag that closeRowset checks and the rowIndex that
     * moveRowset and rewind keep.
     */
    private class ResultSetCursor
    {
        /**
         * Constructor
         *
         * @param ownsResultSet whether the cursor shares the resultset with the connection or not
         */
        ResultSetCursor(boolean ownsResultSet) {
            this.ownsResultSet = ownsResultSet;
        }

        ResultSet resultSet = null;
        boolean ownsResultSet = false;
        /**
         * 0 until the first forward move and again after rewind; 1 afterwards.
         */
        int rowIndex;
	}

    /**
     * Made by bindField and read by readValue, which switches on sqlType to choose the JDBC
     * getter.
     */
    private class ColumnBinding
    {

        /**
         * @param columnIndex (1-based index) of column
         * @param sqlType type of the column
         */
        ColumnBinding(int columnIndex, int sqlType) {
            this.columnIndex = columnIndex;
            this.sqlType = sqlType;
        }
        final int columnIndex;
		final int sqlType;
    }

    /**
     * Maps the requested value-type code to a formula type: 8 bool, 9 date, 15 dateTime, 10 time,
     * 7 currency, 11 string, and 0, 1, 2, 3, 4, 5, 6, 16, 17 and 18 number; any other code returns
     * the value unchanged.
     */
    FormulaValue coerceFormula(
        FormulaValue value,
        ValueType valueType)
    {
        switch (valueType.getCode())
        {
            case 8:
                return FormulaValue.coerce(
                    value,
                    FormulaValueType.bool);
            case 9:
                return FormulaValue.coerce(
                    value,
                    FormulaValueType.date);
            case 15:
                return FormulaValue.coerce(
                    value,
                    FormulaValueType.dateTime);
            case 6:
            case 4:
            case 17:
            case 2:
            case 16:
            case 0:
                return FormulaValue.coerce(
                    value,
                    FormulaValueType.number);
            case 7:
                return FormulaValue.coerce(
                    value,
                    FormulaValueType.currency);
            case 11:
                return FormulaValue.coerce(
                    value,
                    FormulaValueType.string);
            case 10:
                return FormulaValue.coerce(
                    value,
                    FormulaValueType.time);
            case 1:
            case 3:
            case 5:
            case 18:
                return FormulaValue.coerce(
                    value,
                    FormulaValueType.number);
                // Other types simply return value
            default :
                return value;
        }
    }

    /**
     * TINYINT is reported as signed 8-bit, so readValue does unsigned masking only when the caller
     * asks for int8uType; every other JDBC type uses the base mapping.
     */
    @Override
    protected ValueType getValueTypeFromMetaData(int sqlType, Object map)
    {
        if (sqlType == Types.TINYINT)
            return ValueType.int8sType;
        return super.getValueTypeFromMetaData(sqlType, map);
    }

	/**
	 * Returns null; parameters are described per table through getParameters.
	 */
	public List getParameterList(
		Object handle,
		GetParameterOptions options)
		throws QueryEngineException {
		return null;
	}

	/**
	 * Does nothing; parameter values reach the bean method only through the query info given to
	 * executeQuery.
	 */
	public void setParameterValues(
		Object handle,
		ParameterValues values)
		throws QueryEngineException {

	}

}
