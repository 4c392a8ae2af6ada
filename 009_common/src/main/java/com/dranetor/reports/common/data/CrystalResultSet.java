/*
 * Declares the contract a report uses to read rows. It has a cursor that next and the positioning
 * methods move, column getters by 1-based index or by name, warnings, fetch hints, and column
 * metadata through CrystalResultSetMetaData. A caller reads a row's columns only after a move such
 * as next has put the cursor on a row. It checks wasNull after a getter that returns a primitive.
 * JdbcCrystalResultSet meets the contract by passing each call to a JDBC ResultSet, and
 * CrystalResultSets.toCrystalResultSet chooses that wrapper for a JDBC ResultSet that is not
 * already a CrystalResultSet.
 */
package com.dranetor.reports.common.data;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.Ref;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Map;

/**
 * Rows a report reads: the read and cursor side of JDBC's ResultSet, so that a JDBC result set
 * (see {@link JdbcCrystalResultSet}) and other row sources (such as a list of beans) are read the
 * same way. Column indexes are 1-based as in JDBC.
 */
public interface CrystalResultSet
{
    /**
     * As with ResultSet, moves to the following row and returns false once it passes the last one.
     * A fresh set needs one call before any getter.
     */
    boolean next() throws SQLException;

    void close() throws SQLException;

    /**
     * Refers to the column read last. A primitive getter gives 0 or false for SQL NULL, so this is
     * the only way to tell that apart from a real zero.
     */
    boolean wasNull() throws SQLException;

    String getString(int columnIndex) throws SQLException;

    boolean getBoolean(int columnIndex) throws SQLException;

    byte getByte(int columnIndex) throws SQLException;

    short getShort(int columnIndex) throws SQLException;

    int getInt(int columnIndex) throws SQLException;

    long getLong(int columnIndex) throws SQLException;

    float getFloat(int columnIndex) throws SQLException;

    double getDouble(int columnIndex) throws SQLException;

    /**
     * The scale is the number of digits kept after the decimal point. The one-argument form
     * further down keeps the column's own scale.
     */
    BigDecimal getBigDecimal(int columnIndex, int scale) throws SQLException;

    byte[] getBytes(int columnIndex) throws SQLException;

    Date getDate(int columnIndex) throws SQLException;

    Time getTime(int columnIndex) throws SQLException;

    Timestamp getTimestamp(int columnIndex) throws SQLException;

    InputStream getAsciiStream(int columnIndex) throws SQLException;

    InputStream getUnicodeStream(int columnIndex) throws SQLException;

    InputStream getBinaryStream(int columnIndex) throws SQLException;

    /**
     * The by-name getters mirror the index getters above, and findColumn gives the index that a
     * name resolves to.
     */
    String getString(String columnName) throws SQLException;

    boolean getBoolean(String columnName) throws SQLException;

    byte getByte(String columnName) throws SQLException;

    short getShort(String columnName) throws SQLException;

    int getInt(String columnName) throws SQLException;

    long getLong(String columnName) throws SQLException;

    float getFloat(String columnName) throws SQLException;

    double getDouble(String columnName) throws SQLException;

    BigDecimal getBigDecimal(String columnName, int scale) throws SQLException;

    byte[] getBytes(String columnName) throws SQLException;

    Date getDate(String columnName) throws SQLException;

    Time getTime(String columnName) throws SQLException;

    Timestamp getTimestamp(String columnName) throws SQLException;

    InputStream getAsciiStream(String columnName) throws SQLException;

    InputStream getUnicodeStream(String columnName) throws SQLException;

    InputStream getBinaryStream(String columnName) throws SQLException;

    SQLWarning getWarnings() throws SQLException;

    void clearWarnings() throws SQLException;

    String getCursorName() throws SQLException;

    /**
     * The JDBC wrapper returns null here when its driver gives no metadata, so callers must allow
     * for null.
     */
    CrystalResultSetMetaData getMetaData() throws SQLException;

    Object getObject(int columnIndex) throws SQLException;

    Object getObject(String columnName) throws SQLException;

    int findColumn(String columnName) throws SQLException;

    Reader getCharacterStream(int columnIndex) throws SQLException;

    Reader getCharacterStream(String columnName) throws SQLException;

    BigDecimal getBigDecimal(int columnIndex) throws SQLException;

    BigDecimal getBigDecimal(String columnName) throws SQLException;

    /**
     * These position checks and moves follow ResultSet's cursor model. Backward or absolute moves
     * need a set whose type, from getType, is not forward-only.
     */
    boolean isBeforeFirst() throws SQLException;

    boolean isAfterLast() throws SQLException;

    boolean isFirst() throws SQLException;

    boolean isLast() throws SQLException;

    void beforeFirst() throws SQLException;

    void afterLast() throws SQLException;

    boolean first() throws SQLException;

    boolean last() throws SQLException;

    /**
     * Row numbers start at 1, and 0 means the cursor is on no row.
     */
    int getRow() throws SQLException;

    /**
     * A negative row counts back from the end, so -1 is the last row. relative moves by an offset
     * from the current row instead.
     */
    boolean absolute(int row) throws SQLException;

    boolean relative(int rows) throws SQLException;

    boolean previous() throws SQLException;

    /**
     * Direction and fetch size are hints about how rows will be read. They do not change which
     * rows are returned.
     */
    void setFetchDirection(int direction) throws SQLException;

    int getFetchDirection() throws SQLException;

    void setFetchSize(int rows) throws SQLException;

    int getFetchSize() throws SQLException;

    int getType() throws SQLException;

    Statement getStatement() throws SQLException;

    /** The value of the column, with the SQL user-defined types mapped through the given map. */
    Object getMappedValue(int columnIndex, Map map) throws SQLException;

    Ref getRef(int columnIndex) throws SQLException;

    Blob getBlob(int columnIndex) throws SQLException;

    Clob getClob(int columnIndex) throws SQLException;

    Array getArray(int columnIndex) throws SQLException;

    /** The value of the named column, with the SQL user-defined types mapped through the map. */
    Object getMappedValueByName(String columnName, Map map) throws SQLException;

    Ref getRef(String columnName) throws SQLException;

    Blob getBlob(String columnName) throws SQLException;

    Clob getClob(String columnName) throws SQLException;

    Array getArray(String columnName) throws SQLException;

    /**
     * The calendar supplies the time zone used to build the value when the stored value carries
     * none.
     */
    Date getDate(int columnIndex, Calendar cal) throws SQLException;

    Date getDate(String columnName, Calendar cal) throws SQLException;

    Time getTime(int columnIndex, Calendar cal) throws SQLException;

    Time getTime(String columnName, Calendar cal) throws SQLException;

    Timestamp getTimestamp(int columnIndex, Calendar cal) throws SQLException;

    Timestamp getTimestamp(String columnName, Calendar cal) throws SQLException;

    URL getURL(int columnIndex) throws SQLException;

    URL getURL(String columnName) throws SQLException;
}
