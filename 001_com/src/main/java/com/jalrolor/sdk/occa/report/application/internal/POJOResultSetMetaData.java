package com.jalrolor.sdk.occa.report.application.internal;

import com.jalrolor.client.helper.SDKResourceManager;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.List;
import java.util.Locale;

/*
 *  Describe the metadata for a POJOResultSet.  This class is a dictionary
 *  of column number (one-based) and the corresponding POJO mappings that
 *  the parent POJOResultSet is a part of.
 */
public class POJOResultSetMetaData implements java.sql.ResultSetMetaData
{

    /**
     * Columns are numbered from 1 in the order of the list, which is held by reference rather than
     * copied.
     */
    private final POJOResultSetHelper helper;
    private final List columns;

    private Locale locale = Locale.getDefault();
    private static final String invalidColumnKey = "Error_InvalidColumn";
    private static final String columnNotFoundKey = "Error_ColumnNotFound";

    /**
     *  Create a POJOResultSetMetaData object.
     *
     *  @param helper The POJOResultSetHelper that is associated with thie meta data.
     *  @param columnList The subset of enumerated POJO field and methods that are to be treated as report fields.
     */
    public POJOResultSetMetaData(POJOResultSetHelper helper, List columnList, Locale loc)
    {
        assert helper != null : "null helper";
        assert columnList != null && columnList.size() > 0 : "null or empty pojo column list";
        // An empty list passes this check; only the assert rejects it.
        if ((helper == null || columnList == null))
        {
            throw new IllegalArgumentException();
        }
        this.helper = helper;
        this.columns = columnList;
        // The locale is used only for error messages.
        this.locale = loc;
    }

    public Class domainClass()
    {
        return this.helper.getDomainClass();
    }

    public String domainClassName()
    {
        return POJOResultSetHelper.simpleNameOf(domainClass());
    }

    /**
     *  Gets the column object from the meta data for the specified column number (first column is 1)
     *  @param col The column number (from 1 to n)
     */
    public POJOResultSetColumn columnAt(int col)
            throws SQLException
    {
        // Valid numbers run from 1 to the list size; 0 and negatives are rejected like numbers
        // past the end.
        if (1 <= col && col <= getColumnCount())
        {
            return (POJOResultSetColumn) (this.columns.get(col - 1));
        }
        else
        {
            String[] args = {String.valueOf(col)};
            POJOResultSetException.throwPOJOResultSetException(SDKResourceManager.getStringWithParams(POJOResultSetMetaData.invalidColumnKey, locale, args));
        }
        return null;
    }

    /**
     *  Find the offset of the first index for a column with the given name.
     *  if no such name can be found then an exception is thrown.
     */
    public int findColumn(String columnName)
            throws SQLException
    {

        // Matching ignores case, and the first match wins when names repeat. A null name never
        // matches, so it reports column-not-found. The result is 1-based.
        int result = -1;
        if (columnName != null)
        {
            for (int i = 0; i < this.columns.size(); ++i)
            {
                String name = ((POJOResultSetColumn) (this.columns.get(i))).getName();
                if (columnName.equalsIgnoreCase(name))
                {
                    result = i + 1;
                    break;
                }
            }
        }
        if (result < 0)
        {
            String[] args = {columnName, domainClassName()};
            POJOResultSetException.throwPOJOResultSetException(SDKResourceManager.getStringWithParams(POJOResultSetMetaData.columnNotFoundKey, locale, args));
        }
        return result;
    }

    /**
     *  Returns the column object with the specified name.
     */
    public POJOResultSetColumn columnWith(String columnName)
            throws SQLException
    {
        // findColumn returns only an index it found, so columnAt gets a number in range.
        return columnAt(findColumn(columnName));
    }

    /**
     * What is the number of columns in the ResultSet?
     *
     * @return the number of columns
     */

    public int getColumnCount()
    {
        return this.columns.size();
    }

    /**
     * Indicates whether the designated column is automatically numbered.
     *
     * @param column the first column is 1, the second is 2, ...
     * @return true if so
     */

    public boolean isAutoIncrement(int column)
    {
        return false;
    }

    /**
     * Indicates whether a column's case matters.
     *
     * @param column the first column is 1, the second is 2...
     * @return true if so
     */

    public boolean isCaseSensitive(int column)
    {
        return true;
    }

    /**
     * Indicates whether the designated column can be used in a where clause.
     *
     * @param column the first column is 1, the second is 2, ...
     * @return true if so
     */

    public boolean isSearchable(int column)
    {
        return true;
    }

    /**
     * Indicates whether the designated column is a currency value.
     *
     * @param column the first column is 1, the second is 2, ...
     * @return true if so
     */

    public boolean isCurrency(int column)
            throws SQLException
    {
        return columnAt(column).isCurrency();
    }

    /**
     * Indicates the nullability of values in the designated column.
     *
     * @param column the first column is 1, the second is 2, ...
     * @return one of ResultSetMetaData.columnNoNulls or ResultSetMetaData.columnNullable
     */

    public int isNullable(int column)
            throws SQLException
    {
        // Primitive members cannot hold null; wrapper and reference types can.
        boolean primitive = columnAt(column).getJavaType().isPrimitive();
        return primitive ? ResultSetMetaData.columnNoNulls : ResultSetMetaData.columnNullable;
    }

    /**
     * Indicates whether values in the designated column are signed numbers.
     *
     * @param column the first column is 1, the second is 2, ...
     * @return true if so
     */

    public boolean isSigned(int column)
            throws SQLException
    {
        // True for numeric primitives and all Number subclasses, BigDecimal included. It is false
        // for char and boolean.
        return POJOResultSetHelper.isNumberType(columnAt(column).getJavaType());
    }

    /**
     * What's the column's normal max width in chars?
     *
     * @param column the first column is 1, the second is 2, ...
     * @return max width
     */

    public int getColumnDisplaySize(int column)
            throws SQLException
    {
        return columnAt(column).getDisplaySize();
    }

    /**
     * What's the suggested column title for use in printouts and
     * displays?
     *
     * @param column the first column is 1, the second is 2, ...
     * @return column label
     */

    public String getColumnLabel(int column)
            throws SQLException
    {
        return columnAt(column).getLabel();
    }

    /**
     * What's a column's name?
     *
     * @param column the first column is 1, the second is 2, ...
     * @return column name
     */

    public String getColumnName(int column)
            throws SQLException
    {
        return columnAt(column).getName();
    }

    /**
     * What's a column's table's schema?
     *
     * @param column the first column is 1, the second is 2, ...
     * @return schema name or ""
     */

    public String getSchemaName(int column)
    {
        return "";
    }

    /**
     * What's a column's number of decimal digits
     *
     * @param column the first column is 1, the second is 2, ...
     * @return precision
     */

    public int getPrecision(int column)
            throws SQLException
    {
        return columnAt(column).getPrecision();
    }

    /**
     * What's a column's number of digits to right of the decimal
     *
     * @param column the first column is 1, the second is 2, ...
     * @return scale
     */

    public int getScale(int column)
            throws SQLException
    {
        return columnAt(column).getScale();
    }

    /**
     * What's a column's table name?
     *
     * @param column the first column is 1, the second is 2, ...
     * @return table name
     */

    public String getTableName(int column)
    {
        // Every column reports the helper's single table name, whatever index is passed.
        return this.helper.getTableName();
    }

    /**
     * What's a column's table's catalog name?
     *
     * @param column the first column is 1, the second is 2, ...
     * @return ""
     */

    public String getCatalogName(int column)
    {
        return "";
    }

    /**
     * What's a column's SQL Type?
     *
     * @param column the first column is 1, the second is 2, ...
     * @return sql type
     * @see java.sql.Types
     */

    public int getColumnType(int column)
            throws SQLException
    {
        return columnAt(column).getSqlType();
    }

    /**
     * What's a column's data source specific type name?
     *
     * @param column the first column is 1, the second is 2, ...
     * @return type name
     */

    public String getColumnTypeName(int column)
            throws SQLException
    {
        // The type name is the Java class name, for example "java.lang.String", or "int" for a
        // primitive.
        return getColumnClassName(column);
    }

    /**
     * Is a column definitely not writable?
     *
     * @param column the first column is 1, the second is 2, ...
     * @return true - column is read-only
     */

    public boolean isReadOnly(int column)
    {
        return true;
    }

    /**
     * Is it possible for a write on the column to succeed?
     *
     * @param column the first column is 1, the second is 2, ...
     * @return false - column is not writable
     */

    public boolean isWritable(int column)
    {
        return false;
    }

    /**
     * Will a write on the column definitely succeed?
     *
     * @param column the first column is 1, the second is 2, ...
     * @return false - column is not writable
     */

    public boolean isDefinitelyWritable(int column)
    {
        return false;
    }

    /**
     * What's a column's class type?
     *
     * @param column the first column is 1, the second is 2, ...
     * @return fully-qualified type name
     */

    public String getColumnClassName(int column)
            throws SQLException
    {
        return columnAt(column).getJavaType().getName();
    }

    public <T> T unwrap(Class<T> iface)
            throws SQLException
    {
        if (iface.isInstance(this))
        {
            return iface.cast(this);
        }
        throw new POJOResultSetException("Not a wrapper for " + iface.getName());
    }

    public boolean isWrapperFor(Class<?> iface)
    {
        return iface.isInstance(this);
    }
}
