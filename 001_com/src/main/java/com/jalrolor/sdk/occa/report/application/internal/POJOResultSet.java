/*
 * Presents a list of domain objects as a read-only, scrollable JDBC result set. Each object is one
 * row, and the metadata maps a column index or label to a column object whose getValue reads that
 * row's field or method. One cursor field holds the position, and every move goes through moveTo,
 * which clamps it between before-first and after-last. All typed getters share one path: value()
 * fetches the raw object for the current row and records whether it was null, then a static
 * converter shapes it to the requested type. Every update method throws.
 */
package com.jalrolor.sdk.occa.report.application.internal;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * A read-only, scrollable java.sql.ResultSet over a list of domain objects: each object is a row
 * and each column of the metadata reads one field or method of it. Values are read when asked for,
 * so the list and its objects are used as they are at that time.
 */
public class POJOResultSet implements ResultSet
{
    /**
     * Supplies the column objects that value() reads through and resolves labels for findColumn.
     * getMetaData hands out this same instance, so callers see exactly the columns the getters
     * use.
     */
    private final POJOResultSetMetaData metaData;
    /**
     * Held by reference: rows.size() is read again on every move and read, so if the list grows or
     * shrinks later, the reachable positions and the row each position names change with it.
     */
    private final List rows;
    /**
     * Only returned by getLocale; none of the conversions below consult it, so text, numbers and
     * dates are produced the same way for any locale.
     */
    private final Locale locale;

    /** 0 before the first row, 1 to rows.size() on a row, rows.size() + 1 after the last. */
    private int cursor = 0;
    /**
     * Set by every value() read, including reads made through getObject and the typed getters, so
     * wasNull always answers for the latest column read. A primitive getter returns 0 or false for
     * null, and this flag is the only way to tell that apart from a real 0 or false.
     */
    private boolean lastWasNull = false;
    /**
     * Once true, checkOpen makes most methods throw. close, isClosed, getLocale, unwrap,
     * isWrapperFor, getCursorName and the update methods do not test it, and nothing sets it back
     * to false.
     */
    private boolean closed = false;
    /**
     * Only stored and returned: the rows are already in memory, so the size changes nothing about
     * how values are read.
     */
    private int fetchSize = 0;

    /**
     * The cursor starts at 0, before the first row, so a caller must call next or another move
     * before any getter; otherwise value() throws "No current row".
     */
    public POJOResultSet(POJOResultSetMetaData metaData, List rows, Locale locale)
    {
        this.metaData = metaData;
        this.rows = rows;
        this.locale = locale;
    }

    public Locale getLocale()
    {
        return this.locale;
    }

    private void checkOpen()
            throws SQLException
    {
        if (this.closed)
        {
            throw new POJOResultSetException("ResultSet is closed");
        }
    }

    private static SQLException readOnly()
    {
        return new SQLFeatureNotSupportedException("POJOResultSet is read-only");
    }

    /**
     * The single read path behind every getter. It gets the row as rows.get(cursor - 1) because
     * the cursor is one-based: cursor 3 reads list element 2. No range check is made on
     * columnIndex here; it goes to metaData.columnAt as it stands.
     */
    private Object value(int columnIndex)
            throws SQLException
    {
        checkOpen();
        // Before-first (0), after-last (size + 1), or a cursor left past the end after the list
        // shrank: in each case there is no row to read.
        if (this.cursor < 1 || this.cursor > this.rows.size())
        {
            throw new POJOResultSetException("No current row");
        }
        Object value = this.metaData.columnAt(columnIndex).getValue(this.rows.get(this.cursor - 1));
        // Recorded before the value is returned, so wasNull already reflects this read even if the
        // caller's conversion then throws.
        this.lastWasNull = value == null;
        return value;
    }

    private Object value(String columnLabel)
            throws SQLException
    {
        // Label reads resolve the index through findColumn, which runs checkOpen first, so a
        // closed set fails before the label is looked up.
        return value(findColumn(columnLabel));
    }

    /**
     * Shared by every primitive numeric getter and by toBoolean. Null becomes 0, as JDBC's
     * primitive getters expect; a Boolean maps to 1 or 0, and a Character to its char code. Any
     * other value is parsed from its trimmed toString as a BigDecimal: " 12.5 " gives 12.5, which
     * getInt then truncates to 12 through intValue.
     */
    private static Number toNumber(Object value)
            throws SQLException
    {
        if (value == null)
        {
            return Integer.valueOf(0);
        }
        if (value instanceof Number)
        {
            // A Number is returned unchanged, so narrowing happens in the caller: getByte on a
            // Long 300 yields 44 through byteValue's wrap-around, with no error.
            return (Number) value;
        }
        if (value instanceof Boolean)
        {
            return Integer.valueOf(((Boolean) value).booleanValue() ? 1 : 0);
        }
        if (value instanceof Character)
        {
            return Integer.valueOf(((Character) value).charValue());
        }
        try
        {
            // Trimming lets padded text such as " 42 " parse. Non-numeric text such as "abc" ends
            // in the exception below, with the offending value in its message.
            return new BigDecimal(value.toString().trim());
        }
        catch (NumberFormatException e)
        {
            throw new POJOResultSetException("Not a number: " + value, e);
        }
    }

    /**
     * Unlike toNumber, null stays null here, so getBigDecimal returns null for a null member
     * instead of 0.
     */
    private static BigDecimal toBigDecimal(Object value)
            throws SQLException
    {
        if (value == null)
        {
            return null;
        }
        if (value instanceof BigDecimal)
        {
            return (BigDecimal) value;
        }
        // Other values go through toNumber and then its decimal string, so a Double 0.1 becomes
        // 0.1 rather than the long binary expansion that new BigDecimal(double) would give. A
        // Boolean true becomes 1.
        return new BigDecimal(toNumber(value).toString());
    }

    /**
     * Null reads as false. Text equal to "true" or "false", ignoring case and surrounding spaces,
     * maps directly. Any other value must parse as a number, and a nonzero number is true: "2" and
     * "-0.5" give true, "0.0" gives false, and "yes" throws from toNumber.
     */
    private static boolean toBoolean(Object value)
            throws SQLException
    {
        if (value == null)
        {
            return false;
        }
        if (value instanceof Boolean)
        {
            return ((Boolean) value).booleanValue();
        }
        if (value instanceof String)
        {
            String text = ((String) value).trim();
            if (text.equalsIgnoreCase("true"))
            {
                return true;
            }
            if (text.equalsIgnoreCase("false"))
            {
                return false;
            }
        }
        return toNumber(value).doubleValue() != 0;
    }

    private static String toText(Object value)
    {
        // Null stays null; anything else is rendered by its own toString, so an Integer 7 gives
        // "7" and a date prints in its class's default format.
        return value == null ? null : value.toString();
    }

    /**
     * Null passes for any type, so a null member reaches the caller as null. Otherwise only an
     * instance of the requested type is accepted, with no conversion, and anything else throws an
     * exception naming both classes.
     */
    private static <T> T cast(Object value, Class<T> type)
            throws SQLException
    {
        if (value == null || type.isInstance(value))
        {
            return type.cast(value);
        }
        throw new POJOResultSetException("Cannot convert " + value.getClass().getName() + " to " + type.getName());
    }

    private static Date toDate(Object value)
            throws SQLException
    {
        // A java.sql.Date, or null, is returned as is. Any other java.util.Date, including a
        // Timestamp or Time, is rebuilt from its millisecond value.
        if (value == null || value instanceof Date)
        {
            return (Date) value;
        }
        if (value instanceof java.util.Date)
        {
            return new Date(((java.util.Date) value).getTime());
        }
        // Reached only for a non-null value that is not a date, which cast then rejects: date text
        // such as a String is not parsed and throws.
        return cast(value, Date.class);
    }

    private static Time toTime(Object value)
            throws SQLException
    {
        // Same order as toDate: a Time or null passes through, another java.util.Date is rebuilt
        // from its milliseconds, and anything else fails in cast.
        if (value == null || value instanceof Time)
        {
            return (Time) value;
        }
        if (value instanceof java.util.Date)
        {
            return new Time(((java.util.Date) value).getTime());
        }
        return cast(value, Time.class);
    }

    private static Timestamp toTimestamp(Object value)
            throws SQLException
    {
        if (value == null || value instanceof Timestamp)
        {
            // Same order again. Only a value that is already a Timestamp keeps any sub-millisecond
            // part; a rebuilt value carries only getTime's milliseconds.
            return (Timestamp) value;
        }
        if (value instanceof java.util.Date)
        {
            return new Timestamp(((java.util.Date) value).getTime());
        }
        return cast(value, Timestamp.class);
    }

    private static byte[] toBytes(Object value)
            throws SQLException
    {
        // Text becomes its UTF-8 bytes, so "é" gives two bytes. A byte[] passes through cast as
        // the same array, null gives null, and any other type throws.
        if (value instanceof String)
        {
            return ((String) value).getBytes(StandardCharsets.UTF_8);
        }
        return cast(value, byte[].class);
    }

    private static InputStream toStream(Object value)
            throws SQLException
    {
        // A Blob yields its own binary stream. Otherwise the bytes come from toBytes, so text
        // streams as UTF-8, a byte[] is wrapped without copying, and null gives a null stream.
        if (value instanceof Blob)
        {
            return ((Blob) value).getBinaryStream();
        }
        byte[] bytes = toBytes(value);
        return bytes == null ? null : new ByteArrayInputStream(bytes);
    }

    private static Reader toReader(Object value)
            throws SQLException
    {
        // A Clob yields its own character stream. Any other non-null value is read through its
        // toString, so a number 5 streams as "5".
        if (value instanceof Clob)
        {
            return ((Clob) value).getCharacterStream();
        }
        return value == null ? null : new StringReader(value.toString());
    }

    /**
     * Backs getObject(column, type). Null, or an instance of the target type, passes through
     * untouched. The boxed-number targets reuse toNumber's rules, so Integer from text "3.9" gives
     * 3, and Boolean uses toBoolean. Date, Time and Timestamp use the date converters above. Any
     * other target falls to cast, which needs an exact instance.
     */
    private static <T> T convert(Object value, Class<T> type)
            throws SQLException
    {
        if (value == null || type.isInstance(value))
        {
            return type.cast(value);
        }
        // Checked before the number branches, so any value at all, a date included, can be asked
        // for as text through its toString.
        if (type == String.class)
        {
            return type.cast(value.toString());
        }
        if (type == Boolean.class)
        {
            return type.cast(Boolean.valueOf(toBoolean(value)));
        }
        if (type == Byte.class)
        {
            // Narrows through byteValue after toNumber, so text "300" parses to 300 and comes back
            // as the Byte 44 rather than failing.
            return type.cast(Byte.valueOf(toNumber(value).byteValue()));
        }
        if (type == Short.class)
        {
            return type.cast(Short.valueOf(toNumber(value).shortValue()));
        }
        if (type == Integer.class)
        {
            return type.cast(Integer.valueOf(toNumber(value).intValue()));
        }
        if (type == Long.class)
        {
            return type.cast(Long.valueOf(toNumber(value).longValue()));
        }
        if (type == Float.class)
        {
            return type.cast(Float.valueOf(toNumber(value).floatValue()));
        }
        if (type == Double.class)
        {
            return type.cast(Double.valueOf(toNumber(value).doubleValue()));
        }
        if (type == BigDecimal.class)
        {
            return type.cast(toBigDecimal(value));
        }
        if (type == Date.class)
        {
            return type.cast(toDate(value));
        }
        if (type == Time.class)
        {
            return type.cast(toTime(value));
        }
        if (type == Timestamp.class)
        {
            return type.cast(toTimestamp(value));
        }
        return cast(value, type);
    }

    // ----------------------------------------------------------------------
    // Cursor
    // ----------------------------------------------------------------------

    private boolean moveTo(int position)
            throws SQLException
    {
        checkOpen();
        int count = this.rows.size();
        // Clamping keeps the cursor between 0 and count + 1, so a move far past either end lands
        // just before first or just after last. With 5 rows, absolute(9) sets 6 and returns false,
        // and a following previous() lands on row 5.
        this.cursor = Math.max(0, Math.min(count + 1, position));
        // True only when the clamped position is on a row. An empty list has count 0, so every
        // move on it returns false.
        return this.cursor >= 1 && this.cursor <= count;
    }

    public boolean next()
            throws SQLException
    {
        // From after-last, the clamp keeps the cursor at size + 1, so repeated next() calls keep
        // returning false without moving further.
        return moveTo(this.cursor + 1);
    }

    public boolean previous()
            throws SQLException
    {
        // From before-first, the clamp keeps the cursor at 0, so previous() there returns false
        // and stays put.
        return moveTo(this.cursor - 1);
    }

    public boolean first()
            throws SQLException
    {
        return moveTo(1);
    }

    public boolean last()
            throws SQLException
    {
        // On an empty list this moves to 0, before first, and returns false.
        return moveTo(this.rows.size());
    }

    public void beforeFirst()
            throws SQLException
    {
        moveTo(0);
    }

    public void afterLast()
            throws SQLException
    {
        moveTo(this.rows.size() + 1);
    }

    /**
     * absolute(0) moves before the first row. With 5 rows, absolute(-2) targets row 4, and
     * absolute(-7) targets -1, which clamps to 0 and returns false.
     */
    public boolean absolute(int row)
            throws SQLException
    {
        // A negative row counts back from the end: -1 is the last row.
        return moveTo(row >= 0 ? row : this.rows.size() + 1 + row);
    }

    public boolean relative(int rows)
            throws SQLException
    {
        // relative(-2) from row 3 lands on row 1. relative(0) leaves the cursor where it is and
        // reports whether it is on a row.
        return moveTo(this.cursor + rows);
    }

    public boolean isBeforeFirst()
            throws SQLException
    {
        checkOpen();
        // These position tests report false when there are no rows, hence the emptiness check.
        // With rows present, cursor 0 means before the first.
        return this.cursor == 0 && !this.rows.isEmpty();
    }

    public boolean isAfterLast()
            throws SQLException
    {
        checkOpen();
        // Uses > rather than ==, so a cursor left beyond size + 1 after the list shrank still
        // counts as after last.
        return this.cursor > this.rows.size() && !this.rows.isEmpty();
    }

    public boolean isFirst()
            throws SQLException
    {
        checkOpen();
        return this.cursor == 1 && !this.rows.isEmpty();
    }

    public boolean isLast()
            throws SQLException
    {
        checkOpen();
        // On an empty list, cursor 0 equals size 0, so only the emptiness check keeps isLast false
        // there.
        return this.cursor == this.rows.size() && !this.rows.isEmpty();
    }

    public int getRow()
            throws SQLException
    {
        checkOpen();
        // Returns 0 whenever the cursor is off a row, including when the list has shrunk below the
        // cursor.
        return (this.cursor >= 1 && this.cursor <= this.rows.size()) ? this.cursor : 0;
    }

    // ----------------------------------------------------------------------
    // Result set state
    // ----------------------------------------------------------------------

    public void close()
    {
        // Only sets the flag that checkOpen tests; the list and the cursor are left as they are,
        // and a second call changes nothing more.
        this.closed = true;
    }

    public boolean isClosed()
    {
        return this.closed;
    }

    public boolean wasNull()
            throws SQLException
    {
        checkOpen();
        // Answers for the most recent value() read, whichever getter made it. Before any read it
        // is false.
        return this.lastWasNull;
    }

    public ResultSetMetaData getMetaData()
            throws SQLException
    {
        checkOpen();
        // The same metadata the getters read through, so its column count and names match what
        // value() resolves.
        return this.metaData;
    }

    public int findColumn(String columnLabel)
            throws SQLException
    {
        checkOpen();
        // Matching rules for labels, and what happens for an unknown label, are whatever the
        // metadata's findColumn does.
        return this.metaData.findColumn(columnLabel);
    }

    public SQLWarning getWarnings()
            throws SQLException
    {
        checkOpen();
        // No warnings are ever gathered in this class, so an open set always returns null.
        return null;
    }

    public void clearWarnings()
            throws SQLException
    {
        checkOpen();
    }

    public String getCursorName()
            throws SQLException
    {
        throw new SQLFeatureNotSupportedException("POJOResultSet has no cursor name");
    }

    public Statement getStatement()
            throws SQLException
    {
        checkOpen();
        // No Statement produced this result set, so an open set returns null.
        return null;
    }

    public void setFetchDirection(int direction)
            throws SQLException
    {
        checkOpen();
        // The hint is validated but not stored: a valid direction is accepted and dropped, and
        // getFetchDirection still reports forward.
        if (direction != FETCH_FORWARD && direction != FETCH_REVERSE && direction != FETCH_UNKNOWN)
        {
            throw new POJOResultSetException("Invalid fetch direction: " + direction);
        }
    }

    public int getFetchDirection()
            throws SQLException
    {
        checkOpen();
        return FETCH_FORWARD;
    }

    public void setFetchSize(int rows)
            throws SQLException
    {
        checkOpen();
        // Zero is accepted and a negative size is rejected; the stored value is only reported back
        // by getFetchSize.
        if (rows < 0)
        {
            throw new POJOResultSetException("Invalid fetch size: " + rows);
        }
        this.fetchSize = rows;
    }

    public int getFetchSize()
            throws SQLException
    {
        checkOpen();
        return this.fetchSize;
    }

    public int getType()
            throws SQLException
    {
        checkOpen();
        // Reported as scrollable both ways, which next, previous, absolute and relative all
        // support through moveTo.
        return TYPE_SCROLL_INSENSITIVE;
    }

    public int getConcurrency()
            throws SQLException
    {
        checkOpen();
        return CONCUR_READ_ONLY;
    }

    public int getHoldability()
            throws SQLException
    {
        checkOpen();
        return HOLD_CURSORS_OVER_COMMIT;
    }

    public <T> T unwrap(Class<T> iface)
            throws SQLException
    {
        // Only this object itself can be unwrapped, since there is no wrapped delegate. Any
        // interface it does not implement throws, and a closed set can still be unwrapped.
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

    // ----------------------------------------------------------------------
    // Getters
    // ----------------------------------------------------------------------

    public String getString(int columnIndex)
            throws SQLException
    {
        // Any non-null value is rendered by its toString, so a date prints in its own class's
        // format, not one based on the locale field.
        Object v = value(columnIndex);
        return toText(v);
    }

    public String getString(String columnLabel)
            throws SQLException
    {
        Object v = value(columnLabel);
        return toText(v);
    }

    public String getNString(int columnIndex)
            throws SQLException
    {
        Object v = value(columnIndex);
        return toText(v);
    }

    public String getNString(String columnLabel)
            throws SQLException
    {
        Object v = value(columnLabel);
        return toText(v);
    }

    public boolean getBoolean(int columnIndex)
            throws SQLException
    {
        Object v = value(columnIndex);
        // Follows toBoolean: a null member reads as false and sets wasNull, so a false here needs
        // wasNull to tell it from a real false.
        return toBoolean(v);
    }

    public boolean getBoolean(String columnLabel)
            throws SQLException
    {
        Object v = value(columnLabel);
        return toBoolean(v);
    }

    public byte getByte(int columnIndex)
            throws SQLException
    {
        Object v = value(columnIndex);
        // Narrowing follows Number.byteValue: a value of 200 returns -56, and text "1.9" returns
        // 1. Null returns 0 and sets wasNull.
        return toNumber(v).byteValue();
    }

    public byte getByte(String columnLabel)
            throws SQLException
    {
        Object v = value(columnLabel);
        return toNumber(v).byteValue();
    }

    public short getShort(int columnIndex)
            throws SQLException
    {
        Object v = value(columnIndex);
        return toNumber(v).shortValue();
    }

    public short getShort(String columnLabel)
            throws SQLException
    {
        Object v = value(columnLabel);
        return toNumber(v).shortValue();
    }

    public int getInt(int columnIndex)
            throws SQLException
    {
        Object v = value(columnIndex);
        // A Long beyond the int range wraps through intValue rather than failing: 4294967297 reads
        // as 1.
        return toNumber(v).intValue();
    }

    public int getInt(String columnLabel)
            throws SQLException
    {
        Object v = value(columnLabel);
        return toNumber(v).intValue();
    }

    public long getLong(int columnIndex)
            throws SQLException
    {
        Object v = value(columnIndex);
        // A Double 2.7 reads as 2, because longValue truncates toward zero; text is parsed as a
        // BigDecimal first, so "2.7" also gives 2.
        return toNumber(v).longValue();
    }

    public long getLong(String columnLabel)
            throws SQLException
    {
        Object v = value(columnLabel);
        return toNumber(v).longValue();
    }

    public float getFloat(int columnIndex)
            throws SQLException
    {
        Object v = value(columnIndex);
        return toNumber(v).floatValue();
    }

    public float getFloat(String columnLabel)
            throws SQLException
    {
        Object v = value(columnLabel);
        return toNumber(v).floatValue();
    }

    public double getDouble(int columnIndex)
            throws SQLException
    {
        Object v = value(columnIndex);
        // A Boolean true reads as 1.0 and a Character as its char code, both through toNumber.
        return toNumber(v).doubleValue();
    }

    public double getDouble(String columnLabel)
            throws SQLException
    {
        Object v = value(columnLabel);
        return toNumber(v).doubleValue();
    }

    public BigDecimal getBigDecimal(int columnIndex)
            throws SQLException
    {
        Object v = value(columnIndex);
        // Unlike the primitive getters, this returns null for a null member rather than 0.
        return toBigDecimal(v);
    }

    public BigDecimal getBigDecimal(String columnLabel)
            throws SQLException
    {
        Object v = value(columnLabel);
        return toBigDecimal(v);
    }

    @Deprecated
    public BigDecimal getBigDecimal(int columnIndex, int scale)
            throws SQLException
    {
        BigDecimal v = getBigDecimal(columnIndex);
        // Rounds half up to the requested scale: 2.345 at scale 2 gives 2.35. A negative scale
        // rounds to the left of the decimal point.
        return v == null ? null : v.setScale(scale, java.math.RoundingMode.HALF_UP);
    }

    @Deprecated
    public BigDecimal getBigDecimal(String columnLabel, int scale)
            throws SQLException
    {
        BigDecimal v = getBigDecimal(columnLabel);
        return v == null ? null : v.setScale(scale, java.math.RoundingMode.HALF_UP);
    }

    public byte[] getBytes(int columnIndex)
            throws SQLException
    {
        Object v = value(columnIndex);
        // A byte[] member comes back as the same array the column returned, not a copy.
        return toBytes(v);
    }

    public byte[] getBytes(String columnLabel)
            throws SQLException
    {
        Object v = value(columnLabel);
        return toBytes(v);
    }

    public Date getDate(int columnIndex)
            throws SQLException
    {
        Object v = value(columnIndex);
        return toDate(v);
    }

    public Date getDate(String columnLabel)
            throws SQLException
    {
        Object v = value(columnLabel);
        return toDate(v);
    }

    public Date getDate(int columnIndex, Calendar cal)
            throws SQLException
    {
        // The Calendar is ignored: the value is returned as the column holds it, with no time-zone
        // adjustment. The Calendar forms of getTime and getTimestamp below do the same.
        return getDate(columnIndex);
    }

    public Date getDate(String columnLabel, Calendar cal)
            throws SQLException
    {
        return getDate(columnLabel);
    }

    public Time getTime(int columnIndex)
            throws SQLException
    {
        Object v = value(columnIndex);
        return toTime(v);
    }

    public Time getTime(String columnLabel)
            throws SQLException
    {
        Object v = value(columnLabel);
        return toTime(v);
    }

    public Time getTime(int columnIndex, Calendar cal)
            throws SQLException
    {
        return getTime(columnIndex);
    }

    public Time getTime(String columnLabel, Calendar cal)
            throws SQLException
    {
        return getTime(columnLabel);
    }

    public Timestamp getTimestamp(int columnIndex)
            throws SQLException
    {
        Object v = value(columnIndex);
        return toTimestamp(v);
    }

    public Timestamp getTimestamp(String columnLabel)
            throws SQLException
    {
        Object v = value(columnLabel);
        return toTimestamp(v);
    }

    public Timestamp getTimestamp(int columnIndex, Calendar cal)
            throws SQLException
    {
        return getTimestamp(columnIndex);
    }

    public Timestamp getTimestamp(String columnLabel, Calendar cal)
            throws SQLException
    {
        return getTimestamp(columnLabel);
    }

    public InputStream getAsciiStream(int columnIndex)
            throws SQLException
    {
        Object v = value(columnIndex);
        // Text is encoded as US-ASCII here, so characters outside ASCII become '?'. Other values
        // fall to toStream, where text would have been UTF-8 instead.
        return v instanceof String ? new ByteArrayInputStream(((String) v).getBytes(StandardCharsets.US_ASCII)) : toStream(v);
    }

    public InputStream getAsciiStream(String columnLabel)
            throws SQLException
    {
        Object v = value(columnLabel);
        return v instanceof String ? new ByteArrayInputStream(((String) v).getBytes(StandardCharsets.US_ASCII)) : toStream(v);
    }

    @Deprecated
    public InputStream getUnicodeStream(int columnIndex)
            throws SQLException
    {
        Object v = value(columnIndex);
        // Text is encoded as big-endian UTF-16 with no byte-order mark, two bytes per character of
        // the basic plane: "A" gives 0x00 0x41.
        return v instanceof String ? new ByteArrayInputStream(((String) v).getBytes(StandardCharsets.UTF_16BE)) : toStream(v);
    }

    @Deprecated
    public InputStream getUnicodeStream(String columnLabel)
            throws SQLException
    {
        Object v = value(columnLabel);
        return v instanceof String ? new ByteArrayInputStream(((String) v).getBytes(StandardCharsets.UTF_16BE)) : toStream(v);
    }

    public InputStream getBinaryStream(int columnIndex)
            throws SQLException
    {
        Object v = value(columnIndex);
        // Goes through toStream: a Blob gives its own stream, text gives UTF-8 bytes, and a byte[]
        // is wrapped. Any other type throws from cast.
        return toStream(v);
    }

    public InputStream getBinaryStream(String columnLabel)
            throws SQLException
    {
        Object v = value(columnLabel);
        return toStream(v);
    }

    public Reader getCharacterStream(int columnIndex)
            throws SQLException
    {
        Object v = value(columnIndex);
        return toReader(v);
    }

    public Reader getCharacterStream(String columnLabel)
            throws SQLException
    {
        Object v = value(columnLabel);
        return toReader(v);
    }

    public Reader getNCharacterStream(int columnIndex)
            throws SQLException
    {
        Object v = value(columnIndex);
        // Identical to getCharacterStream: national character data is read the same way as
        // ordinary text.
        return toReader(v);
    }

    public Reader getNCharacterStream(String columnLabel)
            throws SQLException
    {
        Object v = value(columnLabel);
        return toReader(v);
    }

    public Object getObject(int columnIndex)
            throws SQLException
    {
        // Returns the raw member value without conversion, so a java.util.Date stays a
        // java.util.Date rather than becoming a Timestamp.
        return value(columnIndex);
    }

    public Object getObject(String columnLabel)
            throws SQLException
    {
        return value(columnLabel);
    }

    public Object getObject(int columnIndex, Map<String, Class<?>> map)
            throws SQLException
    {
        // The type map is ignored; no user-defined type mapping is applied, and the raw value is
        // returned.
        return getObject(columnIndex);
    }

    public <T> T getObject(int columnIndex, Class<T> type)
            throws SQLException
    {
        // Converts according to convert: getObject(1, Long.class) on an Integer 5 yields 5L, and
        // on the text "5" it parses the text to 5L.
        return convert(value(columnIndex), type);
    }

    public Object getObject(String columnLabel, Map<String, Class<?>> map)
            throws SQLException
    {
        return getObject(columnLabel);
    }

    public <T> T getObject(String columnLabel, Class<T> type)
            throws SQLException
    {
        return convert(value(columnLabel), type);
    }

    public Ref getRef(int columnIndex)
            throws SQLException
    {
        Object v = value(columnIndex);
        // The structured getters from here down do no conversion: the value must already be an
        // instance of the JDBC type, or null, or cast throws.
        return cast(v, Ref.class);
    }

    public Ref getRef(String columnLabel)
            throws SQLException
    {
        Object v = value(columnLabel);
        return cast(v, Ref.class);
    }

    public Blob getBlob(int columnIndex)
            throws SQLException
    {
        Object v = value(columnIndex);
        // A byte[] member is not wrapped into a Blob; it fails the cast, and getBytes or
        // getBinaryStream is the way to read it.
        return cast(v, Blob.class);
    }

    public Blob getBlob(String columnLabel)
            throws SQLException
    {
        Object v = value(columnLabel);
        return cast(v, Blob.class);
    }

    public Clob getClob(int columnIndex)
            throws SQLException
    {
        Object v = value(columnIndex);
        return cast(v, Clob.class);
    }

    public Clob getClob(String columnLabel)
            throws SQLException
    {
        Object v = value(columnLabel);
        return cast(v, Clob.class);
    }

    public NClob getNClob(int columnIndex)
            throws SQLException
    {
        Object v = value(columnIndex);
        return cast(v, NClob.class);
    }

    public NClob getNClob(String columnLabel)
            throws SQLException
    {
        Object v = value(columnLabel);
        return cast(v, NClob.class);
    }

    public Array getArray(int columnIndex)
            throws SQLException
    {
        Object v = value(columnIndex);
        return cast(v, Array.class);
    }

    public Array getArray(String columnLabel)
            throws SQLException
    {
        Object v = value(columnLabel);
        return cast(v, Array.class);
    }

    public java.net.URL getURL(int columnIndex)
            throws SQLException
    {
        Object v = value(columnIndex);
        // A String holding a URL is not parsed; only a java.net.URL instance, or null, passes.
        return cast(v, java.net.URL.class);
    }

    public java.net.URL getURL(String columnLabel)
            throws SQLException
    {
        Object v = value(columnLabel);
        return cast(v, java.net.URL.class);
    }

    public RowId getRowId(int columnIndex)
            throws SQLException
    {
        Object v = value(columnIndex);
        return cast(v, RowId.class);
    }

    public RowId getRowId(String columnLabel)
            throws SQLException
    {
        Object v = value(columnLabel);
        return cast(v, RowId.class);
    }

    public SQLXML getSQLXML(int columnIndex)
            throws SQLException
    {
        Object v = value(columnIndex);
        return cast(v, SQLXML.class);
    }

    public SQLXML getSQLXML(String columnLabel)
            throws SQLException
    {
        Object v = value(columnLabel);
        return cast(v, SQLXML.class);
    }

    // ----------------------------------------------------------------------
    // Updates: the result set is read-only
    // ----------------------------------------------------------------------

    public void cancelRowUpdates()
            throws SQLException
    {
        // Thrown even on a closed set, since the update methods never call checkOpen.
        throw readOnly();
    }

    public void deleteRow()
            throws SQLException
    {
        throw readOnly();
    }

    public void insertRow()
            throws SQLException
    {
        throw readOnly();
    }

    public void moveToCurrentRow()
            throws SQLException
    {
        // Grouped with the updates: there is no insert row to leave, so even moving back to the
        // current row is refused.
        throw readOnly();
    }

    public void moveToInsertRow()
            throws SQLException
    {
        throw readOnly();
    }

    public void refreshRow()
            throws SQLException
    {
        throw readOnly();
    }

    public boolean rowDeleted()
            throws SQLException
    {
        checkOpen();
        // No row can ever be changed, so this and the two other row-change tests below always
        // report false on an open set.
        return false;
    }

    public boolean rowInserted()
            throws SQLException
    {
        checkOpen();
        return false;
    }

    public boolean rowUpdated()
            throws SQLException
    {
        checkOpen();
        return false;
    }

    public void updateArray(String columnLabel, java.sql.Array x)
            throws SQLException
    {
        // Each update method throws the same read-only exception before looking at its arguments,
        // so column indexes and labels are never checked on this path.
        throw readOnly();
    }

    public void updateArray(int columnIndex, java.sql.Array x)
            throws SQLException
    {
        throw readOnly();
    }

    public void updateAsciiStream(String columnLabel, java.io.InputStream x)
            throws SQLException
    {
        throw readOnly();
    }

    public void updateAsciiStream(String columnLabel, java.io.InputStream x, int length)
            throws SQLException
    {
        throw readOnly();
    }

    public void updateAsciiStream(String columnLabel, java.io.InputStream x, long length)
            throws SQLException
    {
        throw readOnly();
    }

    public void updateAsciiStream(int columnIndex, java.io.InputStream x)
            throws SQLException
    {
        throw readOnly();
    }

    public void updateAsciiStream(int columnIndex, java.io.InputStream x, int length)
            throws SQLException
    {
        throw readOnly();
    }

    public void updateAsciiStream(int columnIndex, java.io.InputStream x, long length)
            throws SQLException
    {
        throw readOnly();
    }

    public void updateBigDecimal(String columnLabel, java.math.BigDecimal x)
            throws SQLException
    {
        throw readOnly();
    }

    public void updateBigDecimal(int columnIndex, java.math.BigDecimal x)
            throws SQLException
    {
        throw readOnly();
    }

    public void updateBinaryStream(String columnLabel, java.io.InputStream x)
            throws SQLException
    {
        throw readOnly();
    }

    public void updateBinaryStream(String columnLabel, java.io.InputStream x, int length)
            throws SQLException
    {
        throw readOnly();
    }

    public void updateBinaryStream(String columnLabel, java.io.InputStream x, long length)
            throws SQLException
    {
        throw readOnly();
    }

    public void updateBinaryStream(int columnIndex, java.io.InputStream x)
            throws SQLException
    {
        throw readOnly();
    }

    public void updateBinaryStream(int columnIndex, java.io.InputStream x, int length)
            throws SQLException
    {
        throw readOnly();
    }

    public void updateBinaryStream(int columnIndex, java.io.InputStream x, long length)
            throws SQLException
    {
        throw readOnly();
    }

    public void updateBlob(String columnLabel, java.io.InputStream inputStream)
            throws SQLException
    {
        throw readOnly();
    }

    public void updateBlob(String columnLabel, java.io.InputStream inputStream, long length)
            throws SQLException
    {
        throw readOnly();
    }

    public void updateBlob(String columnLabel, java.sql.Blob x)
            throws SQLException
    {
        throw readOnly();
    }

    public void updateBlob(int columnIndex, java.io.InputStream inputStream)
            throws SQLException
    {
        throw readOnly();
    }

    public void updateBlob(int columnIndex, java.io.InputStream inputStream, long length)
            throws SQLException
    {
        throw readOnly();
    }

    public void updateBlob(int columnIndex, java.sql.Blob x)
            throws SQLException
    {
        throw readOnly();
    }

    public void updateBoolean(String columnLabel, boolean x)
            throws SQLException
    {
        throw readOnly();
    }

    public void updateBoolean(int columnIndex, boolean x)
            throws SQLException
    {
        throw readOnly();
    }

    public void updateByte(String columnLabel, byte x)
            throws SQLException
    {
        throw readOnly();
    }

    public void updateByte(int columnIndex, byte x)
            throws SQLException
    {
        throw readOnly();
    }

    public void updateBytes(String columnLabel, byte[] x)
            throws SQLException
    {
        throw readOnly();
    }

    public void updateBytes(int columnIndex, byte[] x)
            throws SQLException
    {
        throw readOnly();
    }

    public void updateCharacterStream(String columnLabel, java.io.Reader x)
            throws SQLException
    {
        throw readOnly();
    }

    public void updateCharacterStream(String columnLabel, java.io.Reader x, int length)
            throws SQLException
    {
        throw readOnly();
    }

    public void updateCharacterStream(String columnLabel, java.io.Reader x, long length)
            throws SQLException
    {
        throw readOnly();
    }

    public void updateCharacterStream(int columnIndex, java.io.Reader x)
            throws SQLException
    {
        throw readOnly();
    }

    public void updateCharacterStream(int columnIndex, java.io.Reader x, int length)
            throws SQLException
    {
        throw readOnly();
    }

    public void updateCharacterStream(int columnIndex, java.io.Reader x, long length)
            throws SQLException
    {
        throw readOnly();
    }

    public void updateClob(String columnLabel, java.io.Reader reader)
            throws SQLException
    {
        throw readOnly();
    }

    public void updateClob(String columnLabel, java.io.Reader reader, long length)
            throws SQLException
    {
        throw readOnly();
    }

    public void updateClob(String columnLabel, java.sql.Clob x)
            throws SQLException
    {
        throw readOnly();
    }

    public void updateClob(int columnIndex, java.io.Reader reader)
            throws SQLException
    {
        throw readOnly();
    }

    public void updateClob(int columnIndex, java.io.Reader reader, long length)
            throws SQLException
    {
        throw readOnly();
    }

    public void updateClob(int columnIndex, java.sql.Clob x)
            throws SQLException
    {
        throw readOnly();
    }

    public void updateDate(String columnLabel, java.sql.Date x)
            throws SQLException
    {
        throw readOnly();
    }

    public void updateDate(int columnIndex, java.sql.Date x)
            throws SQLException
    {
        throw readOnly();
    }

    public void updateDouble(String columnLabel, double x)
            throws SQLException
    {
        throw readOnly();
    }

    public void updateDouble(int columnIndex, double x)
            throws SQLException
    {
        throw readOnly();
    }

    public void updateFloat(String columnLabel, float x)
            throws SQLException
    {
        throw readOnly();
    }

    public void updateFloat(int columnIndex, float x)
            throws SQLException
    {
        throw readOnly();
    }

    public void updateInt(String columnLabel, int x)
            throws SQLException
    {
        throw readOnly();
    }

    public void updateInt(int columnIndex, int x)
            throws SQLException
    {
        throw readOnly();
    }

    public void updateLong(String columnLabel, long x)
            throws SQLException
    {
        throw readOnly();
    }

    public void updateLong(int columnIndex, long x)
            throws SQLException
    {
        throw readOnly();
    }

    public void updateNCharacterStream(String columnLabel, java.io.Reader x)
            throws SQLException
    {
        throw readOnly();
    }

    public void updateNCharacterStream(String columnLabel, java.io.Reader x, long length)
            throws SQLException
    {
        throw readOnly();
    }

    public void updateNCharacterStream(int columnIndex, java.io.Reader x)
            throws SQLException
    {
        throw readOnly();
    }

    public void updateNCharacterStream(int columnIndex, java.io.Reader x, long length)
            throws SQLException
    {
        throw readOnly();
    }

    public void updateNClob(String columnLabel, java.io.Reader reader)
            throws SQLException
    {
        throw readOnly();
    }

    public void updateNClob(String columnLabel, java.io.Reader reader, long length)
            throws SQLException
    {
        throw readOnly();
    }

    public void updateNClob(String columnLabel, java.sql.NClob nClob)
            throws SQLException
    {
        throw readOnly();
    }

    public void updateNClob(int columnIndex, java.io.Reader reader)
            throws SQLException
    {
        throw readOnly();
    }

    public void updateNClob(int columnIndex, java.io.Reader reader, long length)
            throws SQLException
    {
        throw readOnly();
    }

    public void updateNClob(int columnIndex, java.sql.NClob nClob)
            throws SQLException
    {
        throw readOnly();
    }

    public void updateNString(String columnLabel, String nString)
            throws SQLException
    {
        throw readOnly();
    }

    public void updateNString(int columnIndex, String nString)
            throws SQLException
    {
        throw readOnly();
    }

    public void updateNull(String columnLabel)
            throws SQLException
    {
        // Nulls cannot be written either; no update method in this class touches the domain
        // objects or the list.
        throw readOnly();
    }

    public void updateNull(int columnIndex)
            throws SQLException
    {
        throw readOnly();
    }

    public void updateObject(String columnLabel, Object x)
            throws SQLException
    {
        throw readOnly();
    }

    public void updateObject(String columnLabel, Object x, int scaleOrLength)
            throws SQLException
    {
        throw readOnly();
    }

    public void updateObject(int columnIndex, Object x)
            throws SQLException
    {
        throw readOnly();
    }

    public void updateObject(int columnIndex, Object x, int scaleOrLength)
            throws SQLException
    {
        throw readOnly();
    }

    public void updateRef(String columnLabel, java.sql.Ref x)
            throws SQLException
    {
        throw readOnly();
    }

    public void updateRef(int columnIndex, java.sql.Ref x)
            throws SQLException
    {
        throw readOnly();
    }

    public void updateRow()
            throws SQLException
    {
        // There are never pending changes to push, so updateRow refuses just like the
        // single-column updates.
        throw readOnly();
    }

    public void updateRowId(String columnLabel, java.sql.RowId x)
            throws SQLException
    {
        throw readOnly();
    }

    public void updateRowId(int columnIndex, java.sql.RowId x)
            throws SQLException
    {
        throw readOnly();
    }

    public void updateSQLXML(String columnLabel, java.sql.SQLXML xmlObject)
            throws SQLException
    {
        throw readOnly();
    }

    public void updateSQLXML(int columnIndex, java.sql.SQLXML xmlObject)
            throws SQLException
    {
        throw readOnly();
    }

    public void updateShort(String columnLabel, short x)
            throws SQLException
    {
        throw readOnly();
    }

    public void updateShort(int columnIndex, short x)
            throws SQLException
    {
        throw readOnly();
    }

    public void updateString(String columnLabel, String x)
            throws SQLException
    {
        throw readOnly();
    }

    public void updateString(int columnIndex, String x)
            throws SQLException
    {
        throw readOnly();
    }

    public void updateTime(String columnLabel, java.sql.Time x)
            throws SQLException
    {
        throw readOnly();
    }

    public void updateTime(int columnIndex, java.sql.Time x)
            throws SQLException
    {
        throw readOnly();
    }

    public void updateTimestamp(String columnLabel, java.sql.Timestamp x)
            throws SQLException
    {
        throw readOnly();
    }

    public void updateTimestamp(int columnIndex, java.sql.Timestamp x)
            throws SQLException
    {
        // Like every update above, this throws SQLFeatureNotSupportedException, which a caller can
        // catch to detect that the set cannot be written.
        throw readOnly();
    }

}
