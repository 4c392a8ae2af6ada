/*
 * Adapts a JDBC ResultSet to CrystalResultSet by handing each call, with its arguments unchanged,
 * to the wrapped result set, and returning its result or letting its SQLException pass. The
 * wrapper keeps no state beyond the delegate reference. The cursor position, the wasNull flag,
 * warnings and the closed state all live in the delegate, so calls through this class and through
 * getResultSet act on one cursor. getMetaData wraps the JDBC metadata, and the two getMappedValue
 * methods map onto ResultSet's getObject overloads that take a type map.
 * CrystalResultSets.toCrystalResultSet creates one of these for a JDBC ResultSet that is not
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
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Map;

/**
 * A JDBC ResultSet read as a {@link CrystalResultSet}: every call goes straight to the wrapped
 * result set, and its metadata is handed out as a {@link JdbcCrystalResultSetMetaData}.
 */
public class JdbcCrystalResultSet implements CrystalResultSet
{
    /**
     * Set once and never replaced, so one wrapper always reads the same cursor.
     */
    private final ResultSet delegate;

    /**
     * A null is not rejected here; the first forwarded call on such a wrapper would then throw
     * NullPointerException. CrystalResultSets returns null for a null input instead of building a
     * wrapper.
     */
    public JdbcCrystalResultSet(ResultSet delegate)
    {
        this.delegate = delegate;
    }

    /**
     * The wrapped JDBC result set.
     */
    public ResultSet getResultSet()
    {
        // Returns the same object, not a copy, so moving or closing it moves or closes this
        // wrapper's rows too.
        return delegate;
    }

    public boolean next() throws SQLException
    {
        // Advancing happens only in the delegate. A second wrapper around the same ResultSet would
        // share this position.
        return delegate.next();
    }

    public void close() throws SQLException
    {
        // Closes the JDBC result set itself. Further calls through the wrapper reach a closed
        // ResultSet, which throws SQLException.
        delegate.close();
    }

    public boolean wasNull() throws SQLException
    {
        // Answers for the column read last on the delegate, even if that read went through
        // getResultSet rather than this wrapper.
        return delegate.wasNull();
    }

    public String getString(int columnIndex) throws SQLException
    {
        return delegate.getString(columnIndex);
    }

    public boolean getBoolean(int columnIndex) throws SQLException
    {
        return delegate.getBoolean(columnIndex);
    }

    public byte getByte(int columnIndex) throws SQLException
    {
        return delegate.getByte(columnIndex);
    }

    public short getShort(int columnIndex) throws SQLException
    {
        return delegate.getShort(columnIndex);
    }

    public int getInt(int columnIndex) throws SQLException
    {
        return delegate.getInt(columnIndex);
    }

    public long getLong(int columnIndex) throws SQLException
    {
        return delegate.getLong(columnIndex);
    }

    public float getFloat(int columnIndex) throws SQLException
    {
        return delegate.getFloat(columnIndex);
    }

    public double getDouble(int columnIndex) throws SQLException
    {
        return delegate.getDouble(columnIndex);
    }

    public BigDecimal getBigDecimal(int columnIndex, int scale) throws SQLException
    {
        // Passes the scale straight on, so rounding is whatever the driver does for this overload.
        return delegate.getBigDecimal(columnIndex, scale);
    }

    public byte[] getBytes(int columnIndex) throws SQLException
    {
        return delegate.getBytes(columnIndex);
    }

    public Date getDate(int columnIndex) throws SQLException
    {
        return delegate.getDate(columnIndex);
    }

    public Time getTime(int columnIndex) throws SQLException
    {
        return delegate.getTime(columnIndex);
    }

    public Timestamp getTimestamp(int columnIndex) throws SQLException
    {
        return delegate.getTimestamp(columnIndex);
    }

    public InputStream getAsciiStream(int columnIndex) throws SQLException
    {
        return delegate.getAsciiStream(columnIndex);
    }

    public InputStream getUnicodeStream(int columnIndex) throws SQLException
    {
        // Forwarded like the other stream getters; the stream comes from the delegate and is read
        // before the cursor moves on.
        return delegate.getUnicodeStream(columnIndex);
    }

    public InputStream getBinaryStream(int columnIndex) throws SQLException
    {
        return delegate.getBinaryStream(columnIndex);
    }

    public String getString(String columnName) throws SQLException
    {
        // Name lookup is the driver's: case rules and the choice among duplicate column names
        // follow the delegate.
        return delegate.getString(columnName);
    }

    public boolean getBoolean(String columnName) throws SQLException
    {
        return delegate.getBoolean(columnName);
    }

    public byte getByte(String columnName) throws SQLException
    {
        return delegate.getByte(columnName);
    }

    public short getShort(String columnName) throws SQLException
    {
        return delegate.getShort(columnName);
    }

    public int getInt(String columnName) throws SQLException
    {
        return delegate.getInt(columnName);
    }

    public long getLong(String columnName) throws SQLException
    {
        return delegate.getLong(columnName);
    }

    public float getFloat(String columnName) throws SQLException
    {
        return delegate.getFloat(columnName);
    }

    public double getDouble(String columnName) throws SQLException
    {
        return delegate.getDouble(columnName);
    }

    public BigDecimal getBigDecimal(String columnName, int scale) throws SQLException
    {
        return delegate.getBigDecimal(columnName, scale);
    }

    public byte[] getBytes(String columnName) throws SQLException
    {
        return delegate.getBytes(columnName);
    }

    public Date getDate(String columnName) throws SQLException
    {
        return delegate.getDate(columnName);
    }

    public Time getTime(String columnName) throws SQLException
    {
        return delegate.getTime(columnName);
    }

    public Timestamp getTimestamp(String columnName) throws SQLException
    {
        return delegate.getTimestamp(columnName);
    }

    public InputStream getAsciiStream(String columnName) throws SQLException
    {
        return delegate.getAsciiStream(columnName);
    }

    public InputStream getUnicodeStream(String columnName) throws SQLException
    {
        return delegate.getUnicodeStream(columnName);
    }

    public InputStream getBinaryStream(String columnName) throws SQLException
    {
        return delegate.getBinaryStream(columnName);
    }

    public SQLWarning getWarnings() throws SQLException
    {
        // Warnings build up in the delegate until clearWarnings is called through this wrapper or
        // on the delegate.
        return delegate.getWarnings();
    }

    public void clearWarnings() throws SQLException
    {
        delegate.clearWarnings();
    }

    public String getCursorName() throws SQLException
    {
        return delegate.getCursorName();
    }

    public CrystalResultSetMetaData getMetaData() throws SQLException
    {
        // Asked for on each call, so every call returns a new wrapper. Two results compare unequal
        // by identity even for the same delegate.
        ResultSetMetaData metaData = delegate.getMetaData();
        // A null from the driver stays null rather than being wrapped, so CrystalResultSetMetaData
        // callers see the same absence as JDBC callers.
        return metaData == null ? null : new JdbcCrystalResultSetMetaData(metaData);
    }

    public Object getObject(int columnIndex) throws SQLException
    {
        return delegate.getObject(columnIndex);
    }

    public Object getObject(String columnName) throws SQLException
    {
        return delegate.getObject(columnName);
    }

    public int findColumn(String columnName) throws SQLException
    {
        // Returns the 1-based index the delegate resolves the name to, or its SQLException when
        // there is none.
        return delegate.findColumn(columnName);
    }

    public Reader getCharacterStream(int columnIndex) throws SQLException
    {
        return delegate.getCharacterStream(columnIndex);
    }

    public Reader getCharacterStream(String columnName) throws SQLException
    {
        return delegate.getCharacterStream(columnName);
    }

    public BigDecimal getBigDecimal(int columnIndex) throws SQLException
    {
        return delegate.getBigDecimal(columnIndex);
    }

    public BigDecimal getBigDecimal(String columnName) throws SQLException
    {
        return delegate.getBigDecimal(columnName);
    }

    public boolean isBeforeFirst() throws SQLException
    {
        // These position checks and the moves below pass on any SQLException unchanged, such as
        // the one a forward-only delegate throws for a backward or absolute move.
        return delegate.isBeforeFirst();
    }

    public boolean isAfterLast() throws SQLException
    {
        return delegate.isAfterLast();
    }

    public boolean isFirst() throws SQLException
    {
        return delegate.isFirst();
    }

    public boolean isLast() throws SQLException
    {
        return delegate.isLast();
    }

    public void beforeFirst() throws SQLException
    {
        delegate.beforeFirst();
    }

    public void afterLast() throws SQLException
    {
        delegate.afterLast();
    }

    public boolean first() throws SQLException
    {
        return delegate.first();
    }

    public boolean last() throws SQLException
    {
        return delegate.last();
    }

    public int getRow() throws SQLException
    {
        // Returns 0 when the delegate is on no row, for instance before the first next.
        return delegate.getRow();
    }

    public boolean absolute(int row) throws SQLException
    {
        // Follows ResultSet.absolute. With 10 rows, absolute(-1) lands on row 10, and absolute(11)
        // goes past the end and returns false.
        return delegate.absolute(row);
    }

    public boolean relative(int rows) throws SQLException
    {
        // The offset counts from the current row. relative(-2) from row 5 lands on row 3.
        return delegate.relative(rows);
    }

    public boolean previous() throws SQLException
    {
        return delegate.previous();
    }

    public void setFetchDirection(int direction) throws SQLException
    {
        // Only a hint to the delegate; the rows delivered do not depend on it.
        delegate.setFetchDirection(direction);
    }

    public int getFetchDirection() throws SQLException
    {
        return delegate.getFetchDirection();
    }

    public void setFetchSize(int rows) throws SQLException
    {
        delegate.setFetchSize(rows);
    }

    public int getFetchSize() throws SQLException
    {
        return delegate.getFetchSize();
    }

    public int getType() throws SQLException
    {
        // The delegate's TYPE_ constant, which shows whether the positioning methods above can be
        // used.
        return delegate.getType();
    }

    public Statement getStatement() throws SQLException
    {
        // Can be null when the delegate was not produced by a Statement, as JDBC allows.
        return delegate.getStatement();
    }

    public Object getMappedValue(int columnIndex, Map map) throws SQLException
    {
        // Maps to ResultSet.getObject with a type map, whose keys are SQL type names and whose
        // values are the Java classes to build. The raw Map is passed without a check.
        return delegate.getObject(columnIndex, map);
    }

    public Ref getRef(int columnIndex) throws SQLException
    {
        return delegate.getRef(columnIndex);
    }

    public Blob getBlob(int columnIndex) throws SQLException
    {
        return delegate.getBlob(columnIndex);
    }

    public Clob getClob(int columnIndex) throws SQLException
    {
        return delegate.getClob(columnIndex);
    }

    public Array getArray(int columnIndex) throws SQLException
    {
        return delegate.getArray(columnIndex);
    }

    public Object getMappedValueByName(String columnName, Map map) throws SQLException
    {
        // The by-name counterpart, forwarded to the getObject overload that takes a column name
        // and the same kind of type map.
        return delegate.getObject(columnName, map);
    }

    public Ref getRef(String columnName) throws SQLException
    {
        return delegate.getRef(columnName);
    }

    public Blob getBlob(String columnName) throws SQLException
    {
        return delegate.getBlob(columnName);
    }

    public Clob getClob(String columnName) throws SQLException
    {
        return delegate.getClob(columnName);
    }

    public Array getArray(String columnName) throws SQLException
    {
        return delegate.getArray(columnName);
    }

    public Date getDate(int columnIndex, Calendar cal) throws SQLException
    {
        // The calendar is handed on unchanged; the driver uses its time zone when the stored value
        // has none.
        return delegate.getDate(columnIndex, cal);
    }

    public Date getDate(String columnName, Calendar cal) throws SQLException
    {
        return delegate.getDate(columnName, cal);
    }

    public Time getTime(int columnIndex, Calendar cal) throws SQLException
    {
        return delegate.getTime(columnIndex, cal);
    }

    public Time getTime(String columnName, Calendar cal) throws SQLException
    {
        return delegate.getTime(columnName, cal);
    }

    public Timestamp getTimestamp(int columnIndex, Calendar cal) throws SQLException
    {
        return delegate.getTimestamp(columnIndex, cal);
    }

    public Timestamp getTimestamp(String columnName, Calendar cal) throws SQLException
    {
        return delegate.getTimestamp(columnName, cal);
    }

    public URL getURL(int columnIndex) throws SQLException
    {
        // The driver builds the URL, so a malformed value fails in the delegate with its
        // SQLException.
        return delegate.getURL(columnIndex);
    }

    public URL getURL(String columnName) throws SQLException
    {
        return delegate.getURL(columnName);
    }
}
