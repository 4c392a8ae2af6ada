/*
 * Describes the columns of a row source: their count, names and labels, SQL types, sizes and
 * flags. Each is asked for by a column number from 1 to getColumnCount, as in JDBC metadata.
 */
package com.dranetor.reports.common.data;

import java.sql.SQLException;

/**
 * Column descriptions of a {@link CrystalResultSet}: the read side of JDBC's ResultSetMetaData.
 * Column indexes are 1-based as in JDBC.
 */
public interface CrystalResultSetMetaData
{
    int getColumnCount() throws SQLException;

    boolean isAutoIncrement(int column) throws SQLException;

    boolean isCaseSensitive(int column) throws SQLException;

    boolean isSearchable(int column) throws SQLException;

    boolean isCurrency(int column) throws SQLException;

    /**
     * Returns one of ResultSetMetaData's codes columnNoNulls, columnNullable or
     * columnNullableUnknown, not a boolean.
     */
    int isNullable(int column) throws SQLException;

    boolean isSigned(int column) throws SQLException;

    int getColumnDisplaySize(int column) throws SQLException;

    String getColumnLabel(int column) throws SQLException;

    String getColumnName(int column) throws SQLException;

    String getSchemaName(int column) throws SQLException;

    int getPrecision(int column) throws SQLException;

    int getScale(int column) throws SQLException;

    String getTableName(int column) throws SQLException;

    String getCatalogName(int column) throws SQLException;

    /**
     * Returns a java.sql.Types code, and getColumnTypeName gives the source's own name for that
     * type.
     */
    int getColumnType(int column) throws SQLException;

    String getColumnTypeName(int column) throws SQLException;

    boolean isReadOnly(int column) throws SQLException;

    boolean isWritable(int column) throws SQLException;

    boolean isDefinitelyWritable(int column) throws SQLException;

    String getColumnClassName(int column) throws SQLException;
}
