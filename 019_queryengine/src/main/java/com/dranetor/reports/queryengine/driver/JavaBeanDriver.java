package com.dranetor.reports.queryengine.driver;

import com.dranetor.reports.common.NotSupportedException;
import com.dranetor.reports.common.collection.ICollectionBase;
import com.dranetor.reports.common.assertions.Assert;
import com.dranetor.reports.common.value.BooleanValue;
import com.dranetor.reports.common.value.BytesValue;
import com.dranetor.reports.common.value.DateTimeValue;
import com.dranetor.reports.common.value.DateValue;
import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.common.value.FormulaValueType;
import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.common.value.StringValue;
import com.dranetor.reports.common.value.TimeValue;
import com.dranetor.reports.common.value.Value;
import com.dranetor.reports.common.value.ValueType;
import com.dranetor.reports.queryengine.FieldDefinition;
import com.dranetor.reports.queryengine.FieldDefinition2;
import com.dranetor.reports.queryengine.FieldRef;
import com.dranetor.reports.queryengine.FilterFactory;
import com.dranetor.reports.queryengine.QueryContext;
import com.dranetor.reports.queryengine.QueryEngineException;
import com.dranetor.reports.queryengine.QueryEngineHost;
import com.dranetor.reports.queryengine.QueryEngineResources;
import com.dranetor.reports.queryengine.QueryField;
import com.dranetor.reports.queryengine.QueryOptions2;
import com.dranetor.reports.queryengine.QueryParameters;
import com.dranetor.reports.queryengine.QuerySession;
import com.dranetor.reports.queryengine.CachedRecord;
import com.dranetor.reports.queryengine.Binding;
import com.dranetor.reports.queryengine.ResultCursor;
import com.dranetor.reports.queryengine.ColumnKind;
import com.dranetor.reports.queryengine.BoundaryKind;
import com.dranetor.reports.queryengine.SelectQuery;
import com.dranetor.reports.queryengine.QueryType;
import com.dranetor.reports.queryengine.TableAttribute;
import com.dranetor.reports.queryengine.metadata.ResultTable;
import com.dranetor.reports.queryengine.metadata.Resettable;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.sql.Date;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * Driver that reads report data from the ResultSets returned by public methods
 * of Java Bean classes. Each method of the bean class is exposed as a stored
 * procedure whose parameters are the method's parameters.
 */
public class JavaBeanDriver extends JdbcMetaDataDriver implements DriverRowset
{
	 /**
     * context this driver was created for
     */
    protected CachedRecord context               = null;

    /**
     * This text must stay the same as the attribute name looked up in getBeanClassName.
     */
    final String GROUP_NAME = "Java Bean Classes";
	
	/**
	 * bufSize used to retrieve both LONGVARCHAR and LONGVARBINARY columns.
	 */
	static final int BUFFER_SIZE = 2048;

    /**
     * cached classes used to match bean method parameter types
     */
    static Class longClass = null;
    /**
     * These class caches are filled lazily by toJavaClass on first use.
     */
    static Class integerClass = null;
    static Class shortClass = null;
    static Class byteClass = null;
    static Class floatClass = null;
    static Class doubleClass = null;
    static Class booleanClass = null;
    static Class stringClass = null;
    static Class timestampClass = null;
    static Class dateClass = null;
    static Class timeClass = null;
    static Class bigDecimalClass = null;


    /**
     * Construct a new Java Beans driver for use in a given query.
     *
     * @param  context the context whose session the driver uses
     */
    protected JavaBeanDriver(CachedRecord context)
    {
        super((QuerySession)context.getSession());
        this.context = context;
    }

    /**
     * Factory method to create a new Java Beans driver for use in a given query.
     *
     * @param  context the context whose session the driver uses
     * @exception QueryEngineException thrown if an unexpected error occurs
     */
    public static DriverRowset create(CachedRecord context) throws QueryEngineException
    {
        return new JavaBeanDriver(context);
    }

    /**
     * Reports whether the given connection capability is supported.
     * @param  value unused
     * @param  capability capability to be checked
     * @return boolean value
     * @exception QueryEngineException serious error occurred
     */
    public Value convertValue(Object value, ConnectionCapability capability)
        throws QueryEngineException
    {
        BooleanValue result;
        switch (capability.getCode())
        {
            // unsupported capabilities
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
            case 23:
            case 24:
            case 26:
                result = BooleanValue.FALSE; break;

            // Only code 22 reports TRUE. The listed codes and every code not listed report FALSE.
            case 22:
                result = BooleanValue.TRUE;
            break;

            default: result = BooleanValue.FALSE; break;
        }
        return result;
    }

    /**
     * Returns the friendly name of this driver
     * @return drivername never <CODE>null</CODE>
     */
    public String getDriverName()
    {
        return("Java Beans Connectivity");
    }
    /**
     * Returns the bean class name held by the given handle.
     * @param   handle bean handle returned by queryRow
     * @return class name of the handle
     * @exception QueryEngineException serious error occurred
     */
    public String formatObject(Object handle)
    throws QueryEngineException
    {
        if ( handle == null)
        {
			Assert.assertTrue(false);
            return null;
        }
        BeanHandle beanHndl = (BeanHandle) handle;
        return(beanHndl.className);
    }
	/**
	 * Loads the bean class named in the descriptor of the first key.
	 *
	 * @return  the bean handle, or null if no class name is given
     * @throws  QueryEngineException thrown if the bean class cannot be found.
     */
	public Object queryRow(BinaryValue skipKey, BinaryValue endKey, Option option) throws QueryEngineException, DriverException
	{
		// Both keys must be present, but only the descriptor of skipKey names the class.
		if ( !(skipKey != null && endKey != null))
		{
			Assert.assertTrue(false);
			return null;
		}
		
		String className = getBeanClassName(skipKey.descriptor);
		if ( className != null && className.length() == 0)
		{
			Assert.assertTrue(false);
			return null;
		}
		
		BeanHandle beanHandle = new BeanHandle();		
		try
		{
			// The one-argument Class.forName loads through this driver's class loader, so the bean
			// class must be visible to it.
			beanHandle.beanClass = Class.forName(className);
			beanHandle.className = className;
		}
		catch(ClassNotFoundException ex)
		{
			throw new QueryEngineException(QueryEngineResources.getFactory(), "ResultSetClassNotFound", className, ex);
		}
		return beanHandle;
	}
    

	/**
	 * Does nothing for this driver.
	 *
	 * @param  nativeHnd The handle/resource to close returned in some earlier query.
     * @throws  QueryEngineException thrown if an unexpected error occurs
     */
    public void closeResource(Object nativeHnd)
		throws QueryEngineException
	{
	}

	/**
	 * Not supported by this driver.
	 *
	 * @return always null
     * @throws  QueryEngineException thrown if an unexpected error occurs
     */
    public List fetchRows(Object sourceHnd, QueryOptions2 qOpt, QueryNode node, boolean clearCache)
		throws QueryEngineException
	{
		return null;
	}

    /**
     * Looks up the bean method named by the table name. When found, a cursor
     * describing it as a stored procedure is built.
     *
     * @param  parent the bean handle.
     * @param  qualifiedTableName        the method name within the bean class.
     * @return the table describing the method, or null if no method matches
     * @exception QueryEngineException serious error occurred
     */
    public com.dranetor.reports.queryengine.FieldRef findTable(Object parent, String qualifiedTableName) throws QueryEngineException
    {
        if ( !(parent != null && qualifiedTableName != null && qualifiedTableName.length() != 0) )
		{
			Assert.assertTrue(false);
			return null;
		}
		
		BeanHandle beanHnd = (BeanHandle) parent;

		Method method = findMethod(beanHnd, qualifiedTableName );
		
		if ( method == null)
			return null;

		ResultCursor cursor =  new ResultCursor(session, context);
        cursor.setTableName(qualifiedTableName);
        cursor.setQualifiedName(qualifiedTableName);
        cursor.setTableType(ColumnKind.STORED_PROC);
		cursor.setLinkable(false);
        return cursor;
    }

    /**
     * Invokes the bean method for the table and returns a field for each column
     * of the ResultSet it returns.
     *
     * @param  parent the bean handle.
     * @param  table        the table representing a bean method.
     * @param  params the parameters passed to the bean method.
     * @return list of fields
     * @exception QueryEngineException serious error occurred
     */
    public List listColumns(Object parent, FieldRef table, ICollectionBase params)
		throws QueryEngineException
    {
		// Describing the columns runs the bean method with the given parameters, because the
		// metadata comes from the returned ResultSet.
		ResultSetHandle rsHandle =  invokeQuery(parent, table, params);

		if ( rsHandle == null)
		{
			Assert.assertTrue(false);
			return null;
		} 

		List list = new ArrayList(); 
		try
		{
			ResultSetMetaData metaData = rsHandle.resultSet.getMetaData();

			// Missing metadata yields an empty column list rather than an error.
			if ( metaData == null )
				return list;

			int max = metaData.getColumnCount();
			// JDBC column indexes are one-based.
			for ( int col = 1; col <= max; col++)
			{
				
				FieldDefinition2 field = new FieldDefinition2(this.session);

                String  name = metaData.getColumnName(col);
				field.setName(name);
                field.setDescription(name);
		
		        int sqlType     = metaData.getColumnType(col);

				ValueType fieldType = toCrystalType(sqlType, null);
				field.setDataType(fieldType);
				int maxLen = metaData.getColumnDisplaySize(col);
				int dataLen =  getMaxLength(fieldType, maxLen, isBinaryType(sqlType));
				field.setFieldSize(dataLen);
				// String columns get attribute 2, the same value listIndexes gives string
				// parameters.
				int flags = (fieldType == ValueType.STRING 
							? 2 
							: 0);
				field.setAttributes(flags);
				list.add(field);
			}
			return list;
		}
		catch (SQLException ex)
		{
			throw new JdbcException(ex);
		}
		finally
		{
			releaseStatement(rsHandle);
		}
	}

	/**
	 * Returns a field for each parameter of the bean method named by the table.
	 *
	 * @param  parent the bean handle.
	 * @param  table the table representing a bean method.
	 * @return list of parameter fields
	 * @exception QueryEngineException serious error occurred
	 */
	public List listIndexes(Object parent, FieldRef table)
		throws QueryEngineException
	{
        if ( !(parent != null && table != null))
		{
			Assert.assertTrue(false);
			return null;
		}

		BeanHandle beanHnd = (BeanHandle) parent;
		Class [] paramArray = findMethod(beanHnd, table.getFieldName()).getParameterTypes();

		List list = new ArrayList();
		
		int max = paramArray.length;

		for ( int i=0; i < max; i++)
		{
			FieldDefinition field = new FieldDefinition(table);
			Class paramType = paramArray[i];
			// Parameter names are one-based: Parameter1, Parameter2, and so on.
			String paramName = "Parameter" + Integer.toString(i+1);
			field.setName(paramName);
            field.setDescription(paramName);
			
			int sqlType = toSqlType(paramType.getName());
			boolean isPrimitive = paramType.isPrimitive();
			
			ValueType fieldType = toCrystalType(sqlType, null);

			field.setValueType(fieldType);
			// Parameters have no JDBC metadata, so a fixed limit of 255 is passed in.
			int maxLen = 255;
			int dataLen =  getMaxLength(fieldType, maxLen, isBinaryType(sqlType));
			field.setFieldSize(dataLen);

			// 0x10: primitive char, 8: float, 4: wrapper object
			int flags = 0;
			if ( fieldType == ValueType.STRING )
			{
				flags = 2;
				if ( isPrimitive )
					flags |= 0x10;
			}
			else if ( fieldType == ValueType.NUMBER && sqlType == Types.FLOAT)
				flags |= 8;
			if ( !isPrimitive )
				flags |= 4;
			field.setAttributes(flags);

			field.setNullable(false);
			field.setDirection(BoundaryKind.ONE);

			list.add(field);
		}
		return list;
	}
	
	/**
	 * Not supported by this driver.
	 *
	 * @return always null
	 * @exception QueryEngineException serious error occurred
	 */
	public List listKeys(Object parent, FieldRef table)
	throws QueryEngineException
	{
		return(null);
	}

	/**
	 * Not supported by this driver.
	 *
	 * @return always null
	 * @exception QueryEngineException serious error occurred
	 */
	public List listLinks(Object parent, FieldRef pkTable, FieldRef fkTable)
	throws QueryEngineException
	{
		return(null);
	}

	/**
	 * Not supported by this driver.
	 *
	 * @return always null
	 * @throws QueryEngineException
	 */
	public QueryParameters openTable(Object parent, String tableName, Resettable offset )
	throws QueryEngineException
	{
		return null;
	}

    /**
     * Not supported by this driver.
     *
     * @return always null
     * @throws QueryEngineException thrown if an unexpected error occurs
     */
	public String buildSql(QueryContext queryContext, boolean describeOnly)
		throws QueryEngineException, NotSupportedException
	{
		return null;
	}


	public DriverHandle describeRow(Object rowHnd)
		throws QueryEngineException, NotSupportedException
	{
		return null;
	}
	
    /**
     * Invokes the bean method of the first table of the query.
     *
     * @param  parent the bean handle.
     * @param  context the query to run
     * @param  queryType must be a procedure
     * @param  Sql unused
     * @param  params unused, the parameters are taken from the context
     * @return handle of the returned ResultSet
     * @throws QueryEngineException thrown if an unexpected error occurs
     *          when querying the tables.
     */
    public Object executeStatement(Object parent, QueryContext context, QueryType queryType, String Sql,ICollectionBase params)
		throws QueryEngineException
    {
        if ( !( parent != null && context != null) )
		{
			Assert.assertTrue(false);
			return null;
		}

		if ( queryType != QueryType.PROCEDURE )
			throw new QueryEngineException( QueryEngineResources.getFactory(), "UnsupportedTableType", Integer.toString(queryType.getCode()));

		// Only the first collected entry is used as the table; its bean method supplies the whole
		// result.
		Iterator iter = SelectQuery.collectColumns(context, false).iterator();
		if ( !iter.hasNext() )
			throw new QueryEngineException( QueryEngineResources.getFactory(), "UnexpectedQueryEngineError");

		FieldRef table = (FieldRef) iter.next();

		if ( table.getFieldType() != ColumnKind.STORED_PROC)
			throw new QueryEngineException( QueryEngineResources.getFactory(), "UnsupportedTableType", Integer.toString(table.getFieldType().getValue() ));

		// The bean parameters come from the context's label list, not from params.
		return invokeQuery(parent, table, context.getLabel() );
	}

    /**
     * Always returns <CODE>false</CODE>.
     *
     * @exception QueryEngineException serious error occurred
     */
    public boolean isEnabled(Object handle, boolean mode)
		throws QueryEngineException
    {
        return false;
    }

    /**
     * Release the specified native result set handle.
     *
     * @param  handle handle to resultset.
	 *		ResultSetHandle
     * @exception QueryEngineException serious error occurred
     */
    public void releaseStatement(Object handle)
    throws QueryEngineException
    {
        ResultSetHandle cursorHandle = (ResultSetHandle)handle;
        if ( cursorHandle == null)
        {
			Assert.assertTrue(false);
            return;
        }
		try
		{
			if (cursorHandle.resultSet != null) 
			{
				// Only the result set is closed here.
				cursorHandle.resultSet.close();
	    	}
	    }
	    catch (SQLException ex) 
	    {
			throw new JdbcException(ex);
	    }
    }

    /**
     * Not supported by this driver.
     *
     * @return always null
     * @exception QueryEngineException serious error occurred
     */
    public List fetchColumnNames(Object parent, Object queryContext)
		throws QueryEngineException
    {
		return null;
	}
	
	/**
	 * Locates the requested column, either by name (and occurrence) or by index.
	 *
	 * @return the column reference, or null if no column matches
	 * @exception QueryEngineException serious error occurred
	 */
	public Object applyOptions(Object parent, DriverFetchRequest options)
	throws QueryEngineException
	{
		ResultSetHandle rsHandle = (ResultSetHandle) parent;

		if ( rsHandle == null)
		{
			Assert.assertTrue(false);
			return null;
		} 
		
		try
		{
			ResultSetMetaData metaData = rsHandle.resultSet.getMetaData();

			if ( options.enabled )
			{
				int max = metaData.getColumnCount();
				int found = 0;
				for ( int col = 1; col <= max; col++)
				{
					String columnName = metaData.getColumnName(col);
					// The operands of && are evaluated left to right, so found counts only columns
					// whose name matches. options.retries is therefore a zero-based occurrence
					// number: with two columns named "ID" and retries 1, the second one is
					// returned. options.cancelled selects exact-case matching over
					// case-insensitive matching.
					if ( (options.cancelled ?  
							columnName.equals(options.message) :
							columnName.equalsIgnoreCase(options.message) ) &&
						found++ == options.retries ) 
						return new ColumnRef(col, metaData.getColumnType(col));
				}

			}
			else
			{
				// Here options.mode is used directly as the one-based JDBC column index.
				return new ColumnRef(options.mode, metaData.getColumnType(options.mode));
			}
		}
		catch (SQLException ex)
		{
			throw new JdbcException(ex);
		}
		return null;
	}


	/**
	 * Moves the cursor one row forward or backward.
	 *
	 * @param  nativeHnd the result set handle
	 * @param  forward      direction to move in
	 * @return true if the cursor is on a row
	 * @exception QueryEngineException serious error occurred
	 */
	public boolean commitChanges(Object nativeHnd, boolean forward)
		throws QueryEngineException
	{
        ResultSetHandle cursorHandle = (ResultSetHandle)nativeHnd;
        if ( cursorHandle == null)
        {
			Assert.assertTrue(false);
            return false;
        }
		
		ResultSet resultSet = cursorHandle.resultSet;

		try
		{
			if ( forward )
			{
				if ( cursorHandle.rowIndex == 0 )
				{
					// The first forward move uses first() and marks the handle, so later forward
					// moves use next(). In JDBC, first() and previous() need a scrollable result
					// set; a forward-only set raises SQLException, which is rethrown as
					// JdbcException.
					boolean first = resultSet.first();
					cursorHandle.rowIndex++;
					return first;
				}
				else
					return resultSet.next();
			}
			else
			{
				return resultSet.previous();
			}
		}
		catch (SQLException ex)
		{
			throw new JdbcException(ex);
		}		
	}

	/**
	 * Retrieves the value for a specified column for the current row. The valueType
	 * specifies the actual type expected for the return value.
	 *
	 * @param  nativeHnd the result set handle positioned on the row
	 * @param  nativeOpt the column reference returned by applyOptions
	 * @param valueType the expected type of the value
	 * @return the value, or null for SQL NULL
	 * @exception QueryEngineException serious error occurred
	 */
	public Value computeValue(Object nativeHnd, Object nativeOpt, ValueType valueType)
		throws QueryEngineException
	{
		if ( !(nativeHnd != null && nativeOpt != null) )
		{
			Assert.assertTrue(false);
			return null;
		}

        ResultSet resultSet = ((ResultSetHandle)nativeHnd).resultSet;
		Object value = null;

		try
		{

			ColumnRef column =	(ColumnRef)nativeOpt;		
			int index = column.index;
			
			switch (column.sqlType)
			{
				case Types.BIT: 
				case Types.BOOLEAN: 		{ 
												boolean temp = resultSet.getBoolean(index);
												// In JDBC, wasNull reports on the last column read,
												// so it must follow the getter. A primitive getter
												// returns false or 0 for SQL NULL.
												if (resultSet.wasNull() ) { value = null; break; }
												else                      { value = BooleanValue.fromBoolean(temp); break; }}

				case Types.NUMERIC:
				case Types.DECIMAL:			{ 
												// The decimal is shifted two places right before it
												// becomes a double, so 12.34 is passed to
												// fromScaledDouble as 1234.0.
												BigDecimal temp = resultSet.getBigDecimal(index);
												if (resultSet.wasNull() ) { value = null; break; }
												else                      { value = NumberValue.fromScaledDouble(temp.movePointRight(2).doubleValue()); break; }}  

				case Types.TINYINT:			{
												// TINYINT is read through getShort. An UNSIGNED_BYTE
												// request masks a negative result with 0xFF, so -56
												// becomes 200. Signed requests keep the value as
												// read.
												long temp = resultSet.getShort(index);
												if (resultSet.wasNull() ) { value = null; break; }
												// unsigned values come back sign-extended
												if ( valueType == ValueType.UNSIGNED_BYTE && temp < 0 )
													temp &= 0xFFL;
												value    = NumberValue.fromLong(temp);
												break; }

				case Types.SMALLINT:		{ 
												long temp = resultSet.getShort(index);
												if (resultSet.wasNull() ) { value = null; break; }
												// An UNSIGNED_SHORT arrives sign-extended from
												// getShort, so masking with 0xFFFF restores it: -1
												// becomes 65535. Signed requests keep the negative
												// value.
												if ( valueType == ValueType.UNSIGNED_SHORT && temp < 0 )
													temp &= 0xFFFFL;
												value = NumberValue.fromLong(temp);
												break; }

				case Types.INTEGER: 
				{ 
												long temp = resultSet.getInt(index);
												if (resultSet.wasNull() ) { value = null; break; }
												// The mask is the long literal 0xFFFFFFFFL. An int
												// 0xFFFFFFFF is -1 and would sign-extend, leaving
												// the value unchanged. With the long mask, -1 read
												// for an UNSIGNED_INT column becomes 4294967295.
												// That is why temp is a long and not an int.
												if ( valueType == ValueType.UNSIGNED_INT && temp < 0 )
													temp &= 0xFFFFFFFFL;
												value    = NumberValue.fromLong(temp);
												break; }

				case Types.BIGINT: 
				{ 
												long temp = resultSet.getLong(index);
												if (resultSet.wasNull() ) { value = null; break; }
												// an unsigned long beyond Long.MAX_VALUE is returned as a double
												if ( valueType == ValueType.UNSIGNED_LONG && temp < 0 )
												{
													double unsignedLong = temp + 1.8446744073709552E19;
													value = NumberValue.fromDouble(unsignedLong);
												}
												else
												{
													value    = NumberValue.fromLong(temp);
												}
												break;
				}
				case Types.LONGVARBINARY: { 
				                                InputStream inputStream = resultSet.getBinaryStream(index);
				                                if (inputStream == null)                          { value = null; break; }
				                                // get each chunk of BUFFER_SIZE bytes and add them to vector "dataParts"
				                                Vector dataParts = new Vector();
				                                int nRead, nLastRead = 0;
				                                byte[] buf = new byte[BUFFER_SIZE];
				                                try
				                                {
					                                nRead = readFully(inputStream, buf);
					                                // InputStream.read returns -1 at end of stream. The
					                                // loop also stops on 0, so a read that returns
					                                // nothing ends the column.
					                                while (nRead > 0)
					                                {
						                                dataParts.add(buf);
						                                nLastRead = nRead;
						                                // Each chunk needs its own array because the vector
						                                // stores references, not copies. Refilling the same
						                                // buf would make every stored part the same array
						                                // holding only the last chunk.
						                                buf = new byte[BUFFER_SIZE];
						                                nRead = readFully(inputStream, buf);
					                                }
				                                }
				                                catch (IOException ex)
				                                {
				                                	throw new QueryEngineException( QueryEngineResources.getFactory(), "UnexpectedQueryEngineError");
				                                }
				
				                                // copy all chunks into one byte array
				                                int nPartsCount = dataParts.size();
				                                // A stream that yields no bytes produces a null
				                                // value, not an empty byte array.
				                                if ( nPartsCount == 0)
				                                	{ value = null; break; }
				                                // The total counts every part except the last as a
				                                // full BUFFER_SIZE, plus nLastRead for the final
				                                // one. For example, 5000 bytes read as 2048, 2048
				                                // and 904 give 3 parts and 2 * 2048 + 904 = 5000.
				                                // The sizing relies on each earlier read having
				                                // filled the whole buffer.
				                                byte[] bytes = new byte[(nPartsCount-1) * BUFFER_SIZE + nLastRead];
				                                int nDestPos = 0;
				                                for (int i=0; i < nPartsCount - 1; i++)
				                                {
					                                byte[] part = (byte[])dataParts.elementAt(i);
					                                System.arraycopy(part, 0, bytes, nDestPos, BUFFER_SIZE);
					                                nDestPos += BUFFER_SIZE;
				                                }
				                                System.arraycopy(dataParts.elementAt(nPartsCount-1), 0, bytes, nDestPos, nLastRead);
				                                value = BytesValue.fromBytes(bytes);
				                                break;
											}
				case Types.VARBINARY:
				case Types.BINARY: 			{ 
												// Type code 11 is the string type in toJavaClass and
												// coerceFormulaValue. A binary column requested as a
												// string is therefore read with getString instead of
												// getBytes.
												if ( valueType.getTypeCode() == 11)
													value = StringValue.fromString(resultSet.getString(index));
												else	
												value = BytesValue.fromBytes(resultSet.getBytes(index));
												if (resultSet.wasNull() ) 
													{ value = null; break; }
												else
													break;
											}
				case Types.VARCHAR: 		{ 
												value = StringValue.fromString(resultSet.getString(index));
												if (resultSet.wasNull() ) 
													{ value = null; break; }
												else
													break;

											}

				case Types.CHAR:			{ 
												value = StringValue.fromString(resultSet.getString(index));
												if (resultSet.wasNull() ) 
													{ value = null; break; }
												else
													break;

											}

				case Types.LONGVARCHAR: 	{ 
				                                Reader inputStr = resultSet.getCharacterStream(index);
				                                if (inputStr == null) { value = null; break; }
				                                StringBuffer sb = new StringBuffer();
				                                int nRead;
				                                char[] buf = new char[BUFFER_SIZE];
				                                try 
				                                {
				                                	nRead = inputStr.read(buf);
					                                while (nRead > 0)
					                                {
						                                String tempStr = new String(buf, 0, nRead);
						                                sb.append(tempStr);
						                                nRead = inputStr.read(buf);
					                                }
				                                }
				                                catch (IOException ex)
				                                {
				                                	throw new QueryEngineException( QueryEngineResources.getFactory(), "UnexpectedQueryEngineError");
				                                }
				                                String longStr = sb.toString();
				                                value = StringValue.fromString(longStr);
				                                break;
											}
				case Types.DATE: 			{ 
												java.sql.Date temp = resultSet.getDate(index);
												if (resultSet.wasNull() ) { value = null; break; }
												else                      { 
									                    					// The Calendar uses the default time zone, so the
									                    					// fields reflect the JVM's zone.
									                    					Calendar cal = Calendar.getInstance();
									                    					cal.setTime(temp);
									                    					value = DateValue.fromCalendar(cal); 
									                    					break; }}

				case Types.TIME:			{ 
												Time temp = resultSet.getTime(index);
												if (resultSet.wasNull() ) { value = null; break; }
												else                      { 
									                    					Calendar cal = Calendar.getInstance();
									                    					cal.setTime(temp);
									                    					value = TimeValue.fromCalendar(cal); 
									                    					break; }}

				case Types.TIMESTAMP:		{ 
												java.sql.Timestamp temp = resultSet.getTimestamp(index);
												if (resultSet.wasNull() ) { value = null; break; }
												else                      { 
									                    					Calendar cal = Calendar.getInstance();
									                    					cal.setTime(temp);
									                    					// Calendar only carries milliseconds, so the
									                    					// nanoseconds are taken from the Timestamp itself.
									                    					// This keeps sub-millisecond precision in the time
									                    					// part.
									                    					int nanos = temp.getNanos();
									                    					value = DateTimeValue.fromDateAndTimeValues(
									                    						DateValue.fromCalendar(cal),
									                    						TimeValue.fromHMSN(
									                    							cal.get(Calendar.HOUR_OF_DAY),
									                    							cal.get(Calendar.MINUTE),
									                    							cal.get(Calendar.SECOND),
									                    							nanos)); 
				                    										break; }}

				case Types.BLOB: 			{ 
				                                java.sql.Blob blob = (java.sql.Blob)resultSet.getBlob(index);
				                                if (blob == null) { value = null; break; }
				                                // The array is sized from the BLOB's length cast to
				                                // int, and is filled by reading the stream until it is full.
				                                byte [] temp = new byte [(int) blob.length()];
				                                InputStream binStream = blob.getBinaryStream();
				                                if (binStream == null) { value = null; break; }
				                                try
				                                {
				                                	readFully(binStream, temp);
				                                }
				                                catch (IOException ex)
				                                {
				                                	throw new QueryEngineException( QueryEngineResources.getFactory(), "UnexpectedQueryEngineError");
				                                }
				                                value = BytesValue.fromBytes(temp);
				                                break;
				                            }                             
				case Types.CLOB: 			{ 
				                                java.sql.Clob clob       = (java.sql.Clob)resultSet.getClob(index);
				                                if ( clob == null ) { value = null; break; }
				                                int clobLength = (int)clob.length();
				                                // A CLOB whose length is zero or less gives a null
				                                // value, not an empty string.
				                                if ( clobLength <= 0 ) { value = null; break; }
				
				                                String  temp   = null;
				                                
				                                Reader   clobReader  = null;
				                                try
				                                {
				                                    // If the character stream cannot be obtained, the
				                                    // ASCII stream is tried instead. Any failure on that
				                                    // path leaves the value null.
				                                    clobReader = clob.getCharacterStream();
				                                }
				                                catch ( Exception ex ) 
				                                {
													try 
													{
						                                InputStream clobStream = clob.getAsciiStream();
						                                if ( clobStream == null ) { value = null; break; }
						                                byte []  clobStr  = new byte[clobLength*2];     // double size of original size because using ASCII
						                                int nAscii = readFully( clobStream, clobStr );
						                                temp   = new String( clobStr, 0, Math.max( nAscii, 0 ) );
						                                value  = StringValue.fromString(temp);
						
						                                break;
													}
													catch ( Exception nextEx ) 
													{ 
													} 
					                                value = null; 
					                                break;
												}
						
						                        if ( clobReader == null ) { value = null; break; }
						                        char []   clobStr = new char[clobLength];
						                        int nChars = 0;
						                        try
						                        {
						                        nChars = readFully( clobReader, clobStr );
						                        } 
				                                catch ( IOException ex )
				                                {
				                                	throw new QueryEngineException( QueryEngineResources.getFactory(), "UnexpectedQueryEngineError");
				                                }
				                                temp = String.copyValueOf( clobStr, 0, Math.max( nChars, 0 ) );
				                                value = StringValue.fromString(temp);
	        			                        break;

											}
				case Types.REAL: 			{ 	
				    								double temp = resultSet.getDouble(index);
													if (resultSet.wasNull() ) { value = null; break; }
													else                      { value    = NumberValue.fromDouble(temp);   break; }}

												
				case Types.FLOAT:
				case Types.DOUBLE: 			{ 
												double temp = resultSet.getDouble(index);
												if (resultSet.wasNull() ) { value = null; break; }
												else                      { value    = NumberValue.fromDouble(temp);   break; }}
												
				case Types.NULL:			{
												value = null; 
												break; 
											}
												
				case Types.DATALINK:
				case Types.OTHER:			
				case Types.JAVA_OBJECT:
				case Types.DISTINCT:
				case Types.STRUCT: 
				case Types.ARRAY:
				case Types.REF:				{							// returned as the object's string form
												Object temp = resultSet.getObject(index);
												if (temp == null) { value = null; break; }
												value = StringValue.fromString(temp.toString());
												break;
											}

				default:                                 
        			{											// If this is unknown,  use getString() to get Java String
				    						  value = null;
				    						  try 
				    						  	{ value = StringValue.fromString(resultSet.getString(index)); } 
											  catch ( SQLException ex ) { value = null; break; } 
				    						  if (resultSet.wasNull() ) { value = null; break; }
        		                      		break; }
			}
			// The raw value is coerced to the formula type that matches the requested valueType
			// before it is returned.
			if ( value != null && value instanceof FormulaValue)
				return this.coerceFormulaValue((FormulaValue) value, valueType);
			return (Value) value;
		}
		catch (SQLException ex)
		{
			throw new JdbcException(ex);
		}
    }

	/**
	 * Not supported by this driver.
	 *
	 * @return always null
	 * @exception QueryEngineException serious error occurred
	 */
	public List fetchPage(Object handle, int offset)
		throws QueryEngineException
	{
		return null;
	}

	/**
	 * Determines if the two tables use the same bean class.
	 *
	 * @return true if both tables name the same, non-empty bean class
	 */
	public boolean compareKeys(ResultTable table0, ResultTable table1, String alias0, String key0, byte[] param0, byte[] param1, Binding binding)
	{
		
		if ( !(table0 != null && table1 != null))
			return false;
		boolean match = false;
		// find out what java class was used to describe each table,
		// looking for the field named "Java Bean Classes".

		String beanClass0 = getBeanClassName(table0);
		
		String beanClass1 = getBeanClassName(table1);
		// compareTo == 0 is exact, case-sensitive equality. An empty first name never matches, so
		// two tables without a bean class are not considered the same.
		if ( beanClass0 != null && beanClass1 != null && beanClass0.length() > 0)
			match = (beanClass0.compareTo(beanClass1) == 0);

		return match;
	}
	/**
	 * Does nothing for this driver.
	 *
	 * @throws QueryEngineException
	 */
	public void appendValue(ValueType returnType, int columnIndex, Value constant, boolean valuesAreStrings, StringBuffer sb) throws QueryEngineException
	{

	}
	
	public QueryEngineHost getSession()
	{
		return null;
	}

	//
	//  Private Classes
	//
    private class ResultSetHandle
    {
        ResultSet resultSet  = null;
		/**
		 * Zero until the first forward move, which then uses first() instead of next().
		 */
		int 	  rowIndex	 =  0;		// indicates if on first row.
    }
    private class ColumnRef
    {
		ColumnRef(int index, int sqlType)
		{
			this.index = index;
			this.sqlType = sqlType;
		}
        final int index;
		final int sqlType;
    }
    private class BeanHandle
    {
    	String className;
    	Class beanClass;
    }
    
	//
	//  Private Methods
	//
    /**
     * Locates a given method given that the table name is the actual method name.
     */
    private Method findMethod(BeanHandle beanHnd, String name)
    {
		if ( beanHnd == null)
			return null;
		// getMethods returns public methods, including inherited ones, in no particular order. The
		// first method with the name wins, so among overloads the choice is not fixed.
		Method [] methodArray = beanHnd.beanClass.getMethods();
		
		for ( int i=0 ; i < methodArray.length; i++)
		{
			Method method = methodArray[i];
			
			method.getName();
			// Method names are matched case-sensitively.
			if ( name.compareTo(method.getName() ) == 0)
				return method;
		}
		return null;
    }

    /**
     * Locates a given method based on the table name and the set of input params.
     */
    private Method findMatchingMethod(BeanHandle beanHnd, ICollectionBase params, String tableName) throws QueryEngineException
    {
		if ( beanHnd == null)
			return null;
			
		Iterator iter = params.iterator();
		
		int count =  params.size();
		
        Class [] types = null;
        // With no parameters, types stays null. Class.getMethod treats a null parameter array as
        // no parameters.
        if ( count > 0)
        {
            types = new Class[count];
        }
		
		FilterFactory param = null;
		
		int index = 0;
		
		while (iter.hasNext())
        {
            param = (FilterFactory) iter.next();
            if (param == null)
            {
				Assert.assertTrue(false);
            	continue;
			}
			QueryField field = param.getField();
			// Types are collected in params order, which must be the declared parameter order of
			// the bean method.
			types[index++] = toJavaClass(field);
		}
		
		Method method = null;
		try
		{
			// getMethod matches the parameter types exactly, so int and Integer are different
			// signatures. That is why toJavaClass chooses between primitive and wrapper classes by
			// flag.
			method = beanHnd.beanClass.getMethod(tableName, types);
		}
		catch(NoSuchMethodException ex)
		{
			throw new QueryEngineException( QueryEngineResources.getFactory(), "MatchedMethodNotFound");
		}
		return method;
    }
    
    /**
     * Converts a given field to a Java Class/Primitive type.
     * Flag 4 selects the wrapper class instead of the primitive type.
     */
    Class toJavaClass(QueryField field)
    {
    	Class c = null;
    	ValueType type = field.getValueType();
    	int flags = field.getFlags();
    	
    	switch(type.getTypeCode())
    	{
    		case 8:		// boolean
    			if ( (flags & 4)== 0)
    				c = boolean.class;
    			else if (booleanClass == null)
    				c = booleanClass = lookupClass("java.lang.Boolean");
    			else
    				c = booleanClass;
    			break;
    		case 0:		// byte
    			if ( (flags & 4)== 0)
    				c = byte.class;
    			else if (byteClass == null)
    				c = byteClass = lookupClass("java.lang.Byte");
    			else
    				c = byteClass;
    			break;
    		case 2:		// short
    			if ( (flags & 4)== 0)
    				c = short.class;
    			else if (shortClass == null)
    				c = shortClass = lookupClass("java.lang.Short");
    			else
    				c = shortClass;
    			break;
    		case 4:		// int
    			if ( (flags & 4)== 0)
    				c = int.class;
    			else if (integerClass == null)
    				c = integerClass = lookupClass("java.lang.Integer");
    			else
    				c = integerClass;
    			break;
    		case 17:	// long
    			if ( (flags & 4)== 0)
    				c = long.class;
    			else if (longClass == null)
    				c = longClass = lookupClass("java.lang.Long");
    			else
    				c = longClass;
    			break;
    		case 6:		// float or double
    			// Flag 8 picks float over double, and flag 4 then picks the wrapper class over the
    			// primitive.
    			if ( (flags & 8)!= 0)
    			{
    				if ( (flags & 4)== 0)
    					c = float.class;
    				else if (floatClass == null)
    					c = floatClass = lookupClass("java.lang.Float");
    				else
    					c = floatClass;
    			}
    			else
    			{
    				if ( (flags & 4)== 0)
    					c = double.class;
    				else if (doubleClass == null)
    					c = doubleClass = lookupClass("java.lang.Double");
    				else
    					c = doubleClass;
    			}
    			break;
    		case 11:		// String
				// Flag 0x10 picks primitive char. Otherwise String is used, whatever flag 4 says,
				// because String has no primitive form.
				if ( (flags & 0x10)!= 0)
					c = char.class;
				else if (stringClass == null)
					c = stringClass = lookupClass("java.lang.String");
				else
					c = stringClass;
				break;
    		case 15:	// Timestamp
    			// Timestamp, Date, Time and BigDecimal have no primitive form, so the flags are
    			// ignored for them.
    			if (timestampClass == null)
    				c = timestampClass = lookupClass("java.sql.Timestamp");
				else
					c = timestampClass;
    			break;
    		case 9:		// Date
				if (dateClass == null)
					c = dateClass = lookupClass("java.sql.Date");
				else
					c = dateClass;
    			break;
    		case 10: // Time
				if (timeClass == null)
					c = timeClass = lookupClass("java.sql.Time");
				else
					c = timeClass;
    			break;
    		case 16:
				if (bigDecimalClass == null)
					c = bigDecimalClass = lookupClass("java.math.BigDecimal");
				else
					c = bigDecimalClass;
    			break;
    		// An unknown type code leaves c null.
    		default:
    			Assert.assertTrue(false);
    	}
    	return c;
    }
    /**
     * Converts a given value to a given Java type
     */
    private Object toJavaValue(Value value, Class c)
    {
    	Object object = null;
    	ValueType type = value.getValueType();
    	String className = c.getName();
    	if ( type.isNumeric() )
    	{
    		NumberValue numberValue = (NumberValue) value;

    		// Class.getName returns "int" for a primitive and "java.lang.Integer" for its wrapper,
    		// so both spellings are tested.
    		if ( (className.compareTo("int") == 0) || (className.compareTo("java.lang.Integer") == 0))
			{
				object =  new Integer(numberValue.getInt());
			}
			else if ( (className.compareTo("double") == 0) || (className.compareTo("java.lang.Double") == 0))
			{
				double dValue = numberValue.getDouble();

				object = new Double(dValue);
			}
			else if ( (className.compareTo("byte") == 0) || (className.compareTo("java.lang.Byte") == 0))
			{
				Integer i =  new Integer(numberValue.getInt());
				
				// Narrowing keeps only the low 8 bits, so 300 becomes 44.
				object = new Byte(i.byteValue());

			}
			else if ( (className.compareTo("short") == 0) || (className.compareTo("java.lang.Short") == 0))
			{
				Integer i =  new Integer(numberValue.getInt());
				
				// Narrowing keeps only the low 16 bits, so 70000 becomes 4464.
				object = new Short(i.shortValue());
			}
			else if ( (className.compareTo("long") == 0) || (className.compareTo("java.lang.Long") == 0))
			{
				object = new Long(numberValue.getLong() );
			}
			else if ( (className.compareTo("float") == 0) || (className.compareTo("java.lang.Float") == 0))
			{
				 // The double is narrowed to float, keeping about 7 significant digits.
				 object = new Float(numberValue.getDouble());
			}
			else
			{
				if ( (className.compareTo("java.math.BigDecimal") == 0) )
					object = new BigDecimal(numberValue.getDouble());
				else
					Assert.assertTrue(false);
			}
    	}
		else
		{
			 if ( (className.compareTo("boolean") == 0) || (className.compareTo("java.lang.Boolean") == 0))
			 {
				BooleanValue booleanValue = (BooleanValue) value;

				object = new Boolean(booleanValue.getBoolean());
			 }
			 else if ( className.compareTo("java.sql.Timestamp") == 0  )
			 {
				DateTimeValue dateTimeValue = (DateTimeValue) (Object) value;
 
				long millis = dateTimeToMillis(dateTimeValue);
					
				object = new Timestamp(millis);
			 }
			 else if ( className.compareTo("java.sql.Date") == 0  )
			 {
				DateValue dateValue = (DateValue) (Object) value;
 
				long millis = dateToMillis(dateValue);
					
				object = new Date(millis);
			 }
			 else if ( className.compareTo("java.sql.Time") == 0  )
			 {
				TimeValue timeValue = (TimeValue) (Object) value;
 
				long millis = timeToMillis(timeValue);
					
				object = new Time(millis);
			 }
			 else if ( className.compareTo("java.lang.String") == 0  )
			 {
				StringValue stringValue = (StringValue) value;
 
				object = new String(stringValue.getString());
			 }
			 else if ( className.compareTo("char") == 0  )
			 {
				StringValue stringValue = (StringValue) value;
 
				// Only the first character is passed. An empty string throws
				// StringIndexOutOfBoundsException.
				object = new Character(stringValue.getString().charAt(0));
			 }
			 else
				Assert.assertTrue(false);
		}
		return object;
    }
    /**
     * Maps a Java class name to a java.sql.Types code
     */
    private int toSqlType(String className)
    {
    	// A class name that matches no branch leaves Types.NULL.
    	int sqlType = Types.NULL;

		 if ( (className.compareTo("int") == 0) || (className.compareTo("java.lang.Integer") == 0))
		 {
		 	 sqlType = Types.INTEGER;
		 }
		 else if ( (className.compareTo("double") == 0) || (className.compareTo("java.lang.Double") == 0))
		 {
			sqlType = Types.DOUBLE;
		 }
		 else if ( (className.compareTo("byte") == 0) || (className.compareTo("java.lang.Byte") == 0))
		 {
			sqlType = Types.TINYINT;
		 }
		 else if ( (className.compareTo("short") == 0) || (className.compareTo("java.lang.Short") == 0))
		 {
			sqlType = Types.SMALLINT;
		 }
		 else if ( (className.compareTo("long") == 0) || (className.compareTo("java.lang.Long") == 0))
		 {
			sqlType = Types.BIGINT;
		 }
		 else if ( (className.compareTo("float") == 0) || (className.compareTo("java.lang.Float") == 0))
		 {
			sqlType = Types.FLOAT;
		 }
		 else if ( (className.compareTo("java.math.BigDecimal") == 0) )
		 {
		 	 sqlType = Types.DECIMAL;
		 }
		 else if ( (className.compareTo("boolean") == 0) || (className.compareTo("java.lang.Boolean") == 0))
		 {
		 	sqlType = Types.BOOLEAN;
		 }
		 else if ( className.compareTo("java.sql.Timestamp") == 0 )
		 {
		 	 sqlType = Types.TIMESTAMP;
		 }
		 else if ( className.compareTo("java.sql.Date") == 0 )
		 {
		 	 sqlType = Types.DATE;
		 }
		 else if ( className.compareTo("java.sql.Time") == 0 )
		 {
		 	 sqlType = Types.TIME;
		 }
		 else if ( className.compareTo("java.lang.String") == 0)
		 {
			sqlType = Types.VARCHAR;
		 }
		 else if ( className.compareTo("char") == 0)
		 {
			sqlType = Types.CHAR;
		 }
		 else
			Assert.assertTrue(false);

		return sqlType;
    }

    
    /**
     * Converts a DateValue instance to a long
     */
	private long dateToMillis(DateValue dateValue)
	{
		Calendar calendar = Calendar.getInstance();
		// Calendar.getInstance starts at the current time, and set(year, month, day) leaves the
		// hour, minute, second and millisecond fields alone. clear() zeroes them, so the result is
		// midnight of the date in the default time zone.
		calendar.clear();
		int month = dateValue.getMonth();
		// DateValue months are one-based, but Calendar months are zero-based, so March (3) becomes
		// 2.
		month--;
		calendar.set(dateValue.getYear(), month, dateValue.getDay());
		return calendar.getTimeInMillis();
	}
	
    /**
     * converts a TimeValue instance to a long
     */
	private long timeToMillis(TimeValue timeValue)
	{
		// Nanoseconds are turned into milliseconds by integer division, which drops anything below
		// a millisecond. For example, 1,500,999,999 ns becomes 1500 ms.
		return(timeValue.getTimeInNs() / 1000000);
	}
	
    /**
     * converts a DateTimeValue instance to a long
     */
	private long dateTimeToMillis(DateTimeValue dateTimeValue)
	{
		DateValue dateValue = dateTimeValue.getDateValue();
		TimeValue timeValue = dateTimeValue.getTimeValue();
		// This is local midnight of the date plus the time of day as an offset. For example, noon
		// adds 43,200,000 ms to the midnight value.
		return dateToMillis(dateValue) + timeToMillis(timeValue);
	}

	private String getBeanClassName(ResultTable table)
	{
		// Returns "" when no attribute carries a class name, and queryRow and compareKeys treat
		// the empty name as no class.
		String beanClassName = "";
		
		try
		{
			Iterator iter = table.iterator();
	
			while (iter.hasNext())
			{
				TableAttribute field = (TableAttribute) iter.next();
				if ( field == null )
					continue;
				if ( field.getName().equalsIgnoreCase("Java Bean Classes") )
				{
					Value result = field.getDefaultValue();
	
					if ( result != null )
					{
						String text = result.toString();
						// drop the two leading characters and the trailing one
						if ( text != null && text.length() > 2)
							{
								// Two characters are dropped from the front and one from the end.
								// A text of length 10 keeps indices 2 to 8, which is 7 characters.
								// Text of 2 characters or fewer leaves the name empty.
								beanClassName = text.substring(2, text.length()-1);
							}
						// The search stops only on an attribute with a non-null default value;
						// otherwise later attributes are still examined.
						break;
					}
				}
			}
		}
		catch( QueryEngineException ex)
		{
			Assert.assertTrue(false);
		}
		return beanClassName;
	}
	
    private ResultSetHandle invokeQuery(Object bHnd, FieldRef table, ICollectionBase params)
    throws QueryEngineException
   {
		if ( !(bHnd != null && table != null && params != null) )
		{
			Assert.assertTrue(false);
			return null;
		}

		if ( table.getFieldType() != ColumnKind.STORED_PROC)
			throw new QueryEngineException( QueryEngineResources.getFactory(), "UnsupportedTableType");

		String tableName = table.getFieldName();

    	BeanHandle beanHnd = (BeanHandle) bHnd;
		
		ResultSetHandle rsHandle =  new ResultSetHandle();

		try
		{
			Method method = findMatchingMethod(beanHnd, params, tableName);

			if ( method == null )
			throw new QueryEngineException( QueryEngineResources.getFactory(), "MatchedMethodNotFound");

			// Each query builds a new bean through its no-argument constructor. A missing or
			// inaccessible constructor surfaces as the InstantiationException or
			// IllegalAccessException mapped below.
			Object object = beanHnd.beanClass.newInstance();

			Iterator iter = params.iterator();

			int count =  params.size();

			Object [] values = null;

			// With no parameters, values stays null. Method.invoke treats a null argument array as
			// no arguments.
			if ( count > 0)
			   values = new Object [count];

			FilterFactory param = null;

			Value value;

			int index = 0;

			Class [] paramTypes = method.getParameterTypes();

			while (iter.hasNext())
			  {
				  param = (FilterFactory) iter.next();
				  if (param == null)
				  {
					  Assert.assertTrue(false);
					  continue;
				  }

				  value = param.getValue();

				  // Bean parameters may not be null; this matches setNullable(false) in
				  // listIndexes.
				  if (value == null)
					  throw new QueryEngineException( QueryEngineResources.getFactory(), "NullParameterValue");

				  // Values are converted in the same order as params, and paramTypes comes from a
				  // method looked up with types built from that same order. The nth parameter
				  // value therefore matches the nth Java parameter type.
				  values[index] = toJavaValue(value, paramTypes[index]);
				  index++;
			  }
			// The bean method must return a ResultSet, because its result is cast here. The handle
			// keeps that ResultSet until releaseStatement closes it.
			rsHandle.resultSet = (ResultSet) method.invoke(object, values);
		}
		catch(  IllegalAccessException ex)
		{
			throw new QueryEngineException( QueryEngineResources.getFactory(), "IllegalAccessException");
		}
		catch(  InvocationTargetException ex)
		{
			// InvocationTargetException wraps whatever the bean method itself threw.
			throw new QueryEngineException( QueryEngineResources.getFactory(), "InvocationTargetException");
		}
		catch(  InstantiationException ex)
		{
			throw new QueryEngineException( QueryEngineResources.getFactory(), "InstantiationException");
		}

		return rsHandle;
    }
    
    /**
     * Coerces a value to the formula type matching the given value type.
     */
    FormulaValue coerceFormulaValue(FormulaValue value, ValueType valueType)
    {
    	switch (valueType.getTypeCode())
    	{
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
        		return FormulaValue.coerce(value, FormulaValueType.number);
        	case 7:
        		return FormulaValue.coerce(value, FormulaValueType.currency);
        	case 8:
        		return FormulaValue.coerce(value, FormulaValueType.bool);
        	case 15:
        		return FormulaValue.coerce(value, FormulaValueType.dateTime);
			case 9:
        		return FormulaValue.coerce(value, FormulaValueType.date); 
			case 10:
        		return FormulaValue.coerce(value, FormulaValueType.time);
        	case 11:
        		return FormulaValue.coerce(value, FormulaValueType.string); 
        	// Type codes not listed return the value unchanged.
        	default:
        }
    	return value;
    }
    
	private static int readFully(InputStream in, byte[] buf) throws IOException
	{
		int total = 0;
		while (total < buf.length)
		{
			int n = in.read(buf, total, buf.length - total);
			if (n <= 0)
				break;
			total += n;
		}
		return (total == 0) ? -1 : total;
	}

	private static int readFully(Reader in, char[] buf) throws IOException
	{
		int total = 0;
		while (total < buf.length)
		{
			int n = in.read(buf, total, buf.length - total);
			if (n <= 0)
				break;
			total += n;
		}
		return (total == 0) ? -1 : total;
	}

	static Class lookupClass(String className)
	{
		try
		{
			Class c = Class.forName(className);
			return c;
		}
		catch (ClassNotFoundException cnfe)
		{
			// NoClassDefFoundError is unchecked, so callers need not declare a failed lookup.
			throw new NoClassDefFoundError(cnfe.getMessage());
		}
	}
}
