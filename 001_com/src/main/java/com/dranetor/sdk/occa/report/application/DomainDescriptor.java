package com.dranetor.sdk.occa.report.application;

import com.dranetor.client.helper.SDKResourceManager;
import com.dranetor.reports.common.data.CrystalResultSetMetaData;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.List;
import java.util.Locale;

class DomainDescriptor implements CrystalResultSetMetaData
{
	/**
	* constructor
	* @param helper the domain whose properties are to be layed bare
	* @param columns the list of columns to survey
	* @param locale needed for error messages
	*/
public DomainDescriptor( DomainClassInspector helper
				       , List columns
					   , Locale locale
                       )
{
	// Only a null helper or a null column list is rejected at run time; an empty list is caught
	// only when assertions are enabled.
	assert (helper != null) : "null helper";
	assert (columns != null && columns.size() > 0): "null or empty pojo column list";
	
	if( helper == null || columns == null )
		throw new IllegalArgumentException();
	
	this.helper  = helper;
	this.columns = columns;
	// Overwrites the default-locale initializer, so a null locale argument is stored as null.
	this.locale  = locale;
}
/**
* @return The class of the target POJO
*/
public Class getPojoClass()
{
	return this.helper.getDomainClass();
}
/**
* @return The simple class name of the target POJO
*/
public String getPojoClassName()
{
	return DomainClassInspector.getSimpleName(this.getPojoClass());
}
/**
* @param p_Column the index of the column to access
* @return The corresponding POJO property as a column
*/
public PropertyAccessor getColumn( int p_Column ) throws SQLException
{
	PropertyAccessor l_prop;
	if( 1 <= p_Column && p_Column <= this.getColumnCount())
	{
		// Every list element is expected to be a PropertyAccessor; anything else throws
		// ClassCastException here.
		l_prop = (PropertyAccessor)this.columns.get(p_Column-1);
	}
	else
	{
		String[] l_args = {String.valueOf(p_Column)};
		ReportSQLException.throwSqlError(SDKResourceManager.getStringWithParams(invalidColumnKey, this.locale, l_args));
		l_prop = null;
	}
	return l_prop;
}
/**
 * Returns the 1-based index of the first column whose name matches ignoring case. For example,
 * "name" matches a column "Name" at list position 2 and returns 3. A null name skips the search
 * and is reported as not found.
 */
public int findColumnIndex( String p_Name ) throws SQLException
{
	int l_Idx = -1;
	if( p_Name != null)
	{
		for( int i = 0; i < this.columns.size(); i++ )
		{
			PropertyAccessor l_prop = (PropertyAccessor)this.columns.get(i);
			if( p_Name.equalsIgnoreCase(l_prop.getStringValue())) 
			{
				l_Idx = i + 1; // java Idx --> Cr Idx
				break;
			}
		}
	}
	if( l_Idx < 0 )
	{
		String[] l_args = {p_Name, this.getPojoClassName() }; 
			ReportSQLException.throwSqlError(SDKResourceManager.getStringWithParams(
					DomainDescriptor.columnNotFoundKey, this.locale, l_args));
	}
	return l_Idx;
}
public PropertyAccessor getColumn( String columnName ) throws SQLException
{
	return this.getColumn(this.findColumnIndex(columnName));
}
/* (non-Javadoc)
 * @see com.dranetor.reports.common.data.CrystalResultSetMetaData#getColumnCount()
 */
public int getColumnCount()
{
	return this.columns.size();
}
/* (non-Javadoc)
 * @see com.dranetor.reports.common.data.CrystalResultSetMetaData#isAutoIncrement(int)
 */
public boolean isAutoIncrement(int column)
{
	return false;
}

/* (non-Javadoc)
 * @see com.dranetor.reports.common.data.CrystalResultSetMetaData#isCaseSensitive(int)
 */
public boolean isCaseSensitive(int column)
{
	return true;
}

/* (non-Javadoc)
 * @see com.dranetor.reports.common.data.CrystalResultSetMetaData#isSearchable(int)
 */
public boolean isSearchable(int column)
{
	return true;
}

/* (non-Javadoc)
 * @see com.dranetor.reports.common.data.CrystalResultSetMetaData#isCurrency(int)
 */
public boolean isCurrency(int column) throws SQLException
{
	return this.getColumn(column).getBooleanValue(); 
}

/* (non-Javadoc)
 * @see com.dranetor.reports.common.data.CrystalResultSetMetaData#isNullable(int)
 */
public int isNullable(int column) throws SQLException
{
	// A primitive-typed property can never hold null, so it is reported as columnNoNulls; object
	// types are columnNullable.
	return this.getColumn(column).getValueType().isPrimitive() ? ResultSetMetaData.columnNoNulls : ResultSetMetaData.columnNullable;
}

/* (non-Javadoc)
 * @see com.dranetor.reports.common.data.CrystalResultSetMetaData#isSigned(int)
 */
public boolean isSigned(int column) throws SQLException
{
	// Signed exactly when the property type counts as a number for DomainClassInspector.
	return DomainClassInspector.isNumber(this.getColumn(column).getValueType());
}

/* (non-Javadoc)
 * @see com.dranetor.reports.common.data.CrystalResultSetMetaData#getColumnDisplaySize(int)
 */
public int getColumnDisplaySize(int column) throws SQLException
{
	return this.getColumn(column).getIntValue();
}

/* (non-Javadoc)
 * @see com.dranetor.reports.common.data.CrystalResultSetMetaData#getColumnLabel(int)
 */
public String getColumnLabel(int column) throws SQLException
{
	return this.getColumn(column).getLocalizedStringValue();
}

/* (non-Javadoc)
 * @see com.dranetor.reports.common.data.CrystalResultSetMetaData#getColumnName(int)
 */
public String getColumnName(int column) throws SQLException
{
	return this.getColumn(column).getStringValue();
}

/* (non-Javadoc)
 * @see com.dranetor.reports.common.data.CrystalResultSetMetaData#getSchemaName(int)
 */
public String getSchemaName(int column)
{
	return ""; // no schema name for a pojo domain
}

/* (non-Javadoc)
 * @see com.dranetor.reports.common.data.CrystalResultSetMetaData#getPrecision(int)
 */
public int getPrecision(int column) throws SQLException
{
	return this.getColumn(column).getSizeValue();
}

/* (non-Javadoc)
 * @see com.dranetor.reports.common.data.CrystalResultSetMetaData#getScale(int)
 */
public int getScale(int column) throws SQLException
{
	return this.getColumn(column).getOffsetValue();
}

/* (non-Javadoc)
 * @see com.dranetor.reports.common.data.CrystalResultSetMetaData#getTableName(int)
 */
public String getTableName(int column)
{
	// Every column belongs to the single domain table, so the column argument is ignored.
	return this.helper.getDomainName();
}

/* (non-Javadoc)
 * @see com.dranetor.reports.common.data.CrystalResultSetMetaData#getCatalogName(int)
 */
public String getCatalogName(int column)
{
	return ""; // no catalog for pojos
}

/* (non-Javadoc)
 * @see com.dranetor.reports.common.data.CrystalResultSetMetaData#getColumnType(int)
 */
public int getColumnType(int column) throws SQLException
{
	return this.getColumn(column).getDefaultSize();
}

/* (non-Javadoc)
 * @see com.dranetor.reports.common.data.CrystalResultSetMetaData#getColumnTypeName(int)
 */
public String getColumnTypeName(int column) throws SQLException
{
	// The type name is the fully qualified class name of the property type, the same as
	// getColumnClassName.
	return this.getColumnClassName(column);
}

/* (non-Javadoc)
 * @see com.dranetor.reports.common.data.CrystalResultSetMetaData#isReadOnly(int)
 */
public boolean isReadOnly(int column)
{
	return true;
}

/* (non-Javadoc)
 * @see com.dranetor.reports.common.data.CrystalResultSetMetaData#isWritable(int)
 */
public boolean isWritable(int column)
{
	return false;
}

/* (non-Javadoc)
 * @see com.dranetor.reports.common.data.CrystalResultSetMetaData#isDefinitelyWritable(int)
 */
public boolean isDefinitelyWritable(int column)
{
	return false;
}

/* (non-Javadoc)
 * @see com.dranetor.reports.common.data.CrystalResultSetMetaData#getColumnClassName(int)
 */
public String getColumnClassName(int column) throws SQLException
{
	return this.getColumn(column).getValueType().getName();
}
private static final String invalidColumnKey = "Error_InvalidColumn";
private static final String columnNotFoundKey = "Error_ColumnNotFound";


private final DomainClassInspector 		helper;		// the domain to survey
private final List 			        columns;	// the list of columns
private Locale  locale = Locale.getDefault();	// needed for error messages
}
