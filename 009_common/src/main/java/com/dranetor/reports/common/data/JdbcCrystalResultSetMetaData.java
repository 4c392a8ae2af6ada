/*
 * Adapts a JDBC ResultSetMetaData to CrystalResultSetMetaData by forwarding each call, with the
 * same column index, to the wrapped object and returning its answer unchanged. No state is kept
 * beyond that final reference, and any SQLException from the driver reaches the caller as is.
 */
package com.dranetor.reports.common.data;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;

public class JdbcCrystalResultSetMetaData implements CrystalResultSetMetaData
{
    /**
     * Wrapped object.
     */
    private final ResultSetMetaData delegate;
    
    /**
     * The reference is stored as given and can never be replaced, since the field is final.
     */
    public JdbcCrystalResultSetMetaData(ResultSetMetaData delegate)
    {
        this.delegate = delegate;
    }

    /* (non-Javadoc)
     * @see java.sql.ResultSetMetaData#getCatalogName(int)
     */
    public String getCatalogName(int column) throws SQLException
    {
        return delegate.getCatalogName(column);
    }

    /* (non-Javadoc)
     * @see java.sql.ResultSetMetaData#getColumnClassName(int)
     */
    public String getColumnClassName(int column) throws SQLException
    {
        // Per JDBC, this is the fully qualified class name of the objects that ResultSet.getObject
        // returns for the column.
        return delegate.getColumnClassName(column);
    }

    /* (non-Javadoc)
     * @see java.sql.ResultSetMetaData#getColumnCount()
     */
    public int getColumnCount() throws SQLException
    {
        // Column indexes passed to the other methods are 1-based, so valid values run from 1 to
        // this count; for three columns they are 1, 2 and 3.
        return delegate.getColumnCount();
    }

    /* (non-Javadoc)
     * @see java.sql.ResultSetMetaData#getColumnDisplaySize(int)
     */
    public int getColumnDisplaySize(int column) throws SQLException
    {
        // JDBC gives the normal maximum width of the column in characters.
        return delegate.getColumnDisplaySize(column);
    }

    /* (non-Javadoc)
     * @see java.sql.ResultSetMetaData#getColumnLabel(int)
     */
    public String getColumnLabel(int column) throws SQLException
    {
        // JDBC defines the label as the SQL AS title when one is given, and otherwise usually the
        // column name.
        return delegate.getColumnLabel(column);
    }

    /* (non-Javadoc)
     * @see java.sql.ResultSetMetaData#getColumnName(int)
     */
    public String getColumnName(int column) throws SQLException
    {
        return delegate.getColumnName(column);
    }

    /* (non-Javadoc)
     * @see java.sql.ResultSetMetaData#getColumnType(int)
     */
    public int getColumnType(int column) throws SQLException
    {
        // The value is one of the java.sql.Types constants, for example Types.VARCHAR.
        return delegate.getColumnType(column);
    }

    /* (non-Javadoc)
     * @see java.sql.ResultSetMetaData#getColumnTypeName(int)
     */
    public String getColumnTypeName(int column) throws SQLException
    {
        return delegate.getColumnTypeName(column);
    }

    /* (non-Javadoc)
     * @see java.sql.ResultSetMetaData#getPrecision(int)
     */
    public int getPrecision(int column) throws SQLException
    {
        // For numeric columns JDBC reports the total digit count here and the digits after the
        // decimal point through getScale; for DECIMAL(10,2) that is 10 and 2.
        return delegate.getPrecision(column);
    }

    /* (non-Javadoc)
     * @see java.sql.ResultSetMetaData#getScale(int)
     */
    public int getScale(int column) throws SQLException
    {
        return delegate.getScale(column);
    }

    /* (non-Javadoc)
     * @see java.sql.ResultSetMetaData#getSchemaName(int)
     */
    public String getSchemaName(int column) throws SQLException
    {
        return delegate.getSchemaName(column);
    }

    /* (non-Javadoc)
     * @see java.sql.ResultSetMetaData#getTableName(int)
     */
    public String getTableName(int column) throws SQLException
    {
        return delegate.getTableName(column);
    }

    /* (non-Javadoc)
     * @see java.sql.ResultSetMetaData#isAutoIncrement(int)
     */
    public boolean isAutoIncrement(int column) throws SQLException
    {
        // JDBC defines such columns as numbered automatically by the database.
        return delegate.isAutoIncrement(column);
    }

    /* (non-Javadoc)
     * @see java.sql.ResultSetMetaData#isCaseSensitive(int)
     */
    public boolean isCaseSensitive(int column) throws SQLException
    {
        return delegate.isCaseSensitive(column);
    }

    /* (non-Javadoc)
     * @see java.sql.ResultSetMetaData#isCurrency(int)
     */
    public boolean isCurrency(int column) throws SQLException
    {
        return delegate.isCurrency(column);
    }

    /* (non-Javadoc)
     * @see java.sql.ResultSetMetaData#isDefinitelyWritable(int)
     */
    public boolean isDefinitelyWritable(int column) throws SQLException
    {
        // isDefinitelyWritable promises that a write will succeed, while isWritable below only
        // says that one may.
        return delegate.isDefinitelyWritable(column);
    }

    /* (non-Javadoc)
     * @see java.sql.ResultSetMetaData#isNullable(int)
     */
    public int isNullable(int column) throws SQLException
    {
        // Returns an int, not a boolean: columnNoNulls, columnNullable or columnNullableUnknown.
        return delegate.isNullable(column);
    }

    /* (non-Javadoc)
     * @see java.sql.ResultSetMetaData#isReadOnly(int)
     */
    public boolean isReadOnly(int column) throws SQLException
    {
        return delegate.isReadOnly(column);
    }

    /* (non-Javadoc)
     * @see java.sql.ResultSetMetaData#isSearchable(int)
     */
    public boolean isSearchable(int column) throws SQLException
    {
        // True when the column may be used in a SQL WHERE clause.
        return delegate.isSearchable(column);
    }

    /* (non-Javadoc)
     * @see java.sql.ResultSetMetaData#isSigned(int)
     */
    public boolean isSigned(int column) throws SQLException
    {
        return delegate.isSigned(column);
    }

    /* (non-Javadoc)
     * @see java.sql.ResultSetMetaData#isWritable(int)
     */
    public boolean isWritable(int column) throws SQLException
    {
        return delegate.isWritable(column);
    }
    
}
