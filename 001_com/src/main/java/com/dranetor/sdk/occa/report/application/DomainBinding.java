package com.dranetor.sdk.occa.report.application;

import com.dranetor.client.helper.SDKResourceManager;
import com.dranetor.reports.common.data.CrystalResultSet;
import com.dranetor.reports.common.data.CrystalResultSetMetaData;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * An implementation of the <code>CrystalResultSet</code> interface that supplies data from
 * a list of objects.
 */
class DomainBinding implements CrystalResultSet {
    /**
     * Resource key for a <code>null</code> instance in the list of instances.
     * 
     * @param {1} the row number, 1 or greater
     * @see #getValue(int,int)
     */
    private static final String NULL_POJO_INSTANCE_KEY = "Error_NullPOJOInstance"; //$NON-NLS-1$

    /**
     * Resource key for a failure while reading a value from an instance.
     * 
     * @param {1} the qualified column name
     * @param {2} the row number, 1 or greater
     * @see #getValue(int,int)
     */
    private static final String EVALUATION_FAILED_KEY = "Error_EvaluationFailed"; //$NON-NLS-1$

    /**
     * Resource key for an instance that is not of the expected class.
     * 
     * @param {1} the row number, 1 or greater
     * @param {2} the instance class name
     * @param {3} the expected class name
     * @see #getValue(int,int)
     */
    private static final String INCOMPATIBLE_INSTANCE_KEY =
        "Error_IncompatibleInstance"; //$NON-NLS-1$

    /**
     * Resource key for a row number that is less than 1 or greater than the result of
     * #rowCount().
     * 
     * @param {1} the invalid row number
     * @see #getValue(int,int)
     */
    private static final String INVALID_ROW_KEY = "Error_InvalidRow"; //$NON-NLS-1$

    /**
     * Resource key for a member that evaluates to <code>null</code> where a value is
     * required.
     * 
     * @param {1} the qualified column name
     * @see #getTypedValue(int,Class,boolean)
     */
    private static final String UNEXPECTED_NULL_MEMBER_KEY =
        "Error_UnexpectedNullMember"; //$NON-NLS-1$

    /**
     * Resource key for a value that is not of the expected type.
     * 
     * @param {1} the qualified column name
     * @param {2} the class name of the value
     * @param {3} the expected class name
     * @see #getTypedValue(int,Class,boolean)
     */
    private static final String TYPE_MISMATCH_KEY = "Error_TypeMismatch"; //$NON-NLS-1$


    /**
     * Resource key for an <code>IOException</code> thrown while reading a column.
     * 
     * @param {1} the exception detail
     * @param {2} the qualified column name
     * @see #reportIOError(IOException,int)
     */
    private static final String UNEXPECTED_IO_ERROR_KEY =
        "Error_UnexpectedIOError"; //$NON-NLS-1$

    /**
     * Resource key for the error raised by {@link #getMappedValue(int, Map)}.
     */
    private static final String CUSTOM_MAPPING_NOT_SUPPORTED_KEY =
        "Error_CustomMappingNotSupported"; //$NON-NLS-1$

    /**
     * Resource key for unsupported features.
     * 
     * @see #getURL(int)
     * @see #getURL(String)
     */
    private static final String NOT_SUPPORTED_KEY = "Error_NotSupported"; //$NON-NLS-1$

    /**
     * All column metadata for the new instance.
     * 
     */
    private final DomainDescriptor metadata;

    /**
     * All POJOs to surface in the new instance.
     */
    private final List instances;

    /**
     * The substitution locale.
     * 
     */
    private Locale locale = Locale.getDefault();

    /**
     * One-based offset into #instances of the current row.
     * 
     */
    private int currentRow;

    /**
     * Set by {@link #getValue(int,int)} to whether the value read was <code>null</code>.
     * Its value is meant to be read through {@link #wasNull()}.
     * 
     */
    private boolean lastValueNull = false;

    /**
     * Constructor for a concrete implementation of the
     * <code>CrystalResultSet</code> interface that supplies values from a list of
     * objects.
     * 
     * @param metadata column metadata, which must not be <code>null</code>
     * @param instances list of objects from which to supply values, which must not be
     *        <code>null</code>
     * @param locale the substitution locale for any error message localizations
     * @throws IllegalArgumentException if <code>metadata</code> or
     *         <code>instances</code> is <code>null</code>
     */
    public DomainBinding(DomainDescriptor metadata, List instances, Locale locale) {
        // The assertions only run when assertions are enabled; the explicit check below still
        // rejects null arguments when they are disabled.
        assert metadata != null : "non-null meta data required"; //$NON-NLS-1$
        assert instances != null : "non-null instance list required"; //$NON-NLS-1$

        if (metadata == null || instances == null) {
            throw new IllegalArgumentException();
        }

        this.metadata = metadata;
        this.instances = instances;
        this.locale = locale;

        // Starts the cursor at row 0, before the first row, so the first next() moves to row 1.
        beforeFirst();
    }

    /**
     * {@inheritDoc}
     */
    public int rowCount() {
        // The list is kept by reference and its size is read on every call, so the row count
        // always follows the list's current size.
        return this.instances.size();
    }

    /**
     * Convenience method that ensures <code>columnIndex</code> is valid.
     * 
     * @param columnIndex offset of column in question
     * @return the {@link PropertyAccessor} of the column
     * @throws SQLException if <code>columnIndex</code> is invalid
     */
    public PropertyAccessor getColumn(int columnIndex) throws SQLException {
        return this.metadata.getColumn(columnIndex);
    }

    /**
     * Returns the value of the cell in the stated row for the stated column.
     * 
     * @param rowNumber number of the desired row, one-based
     * @param columnIndex offset of the desired column
     * @return the value, which may be <code>null</code>
     * @throws SQLException if <code>columnIndex</code> or <code>rowNumber</code> is
     *         invalid or the value cannot be read
     */
    public Object getValue(int rowNumber, int columnIndex) throws SQLException {
        // The column is looked up before the row is checked, so a bad column index is reported
        // ahead of a bad row number.
        PropertyAccessor accessor = getColumn(columnIndex);
        // Rows are one-based, so the valid range is 1 to rowCount(). An empty list rejects every
        // row, as does row 0 after beforeFirst().
        if (!(1 <= rowNumber && rowNumber <= rowCount())) {
            String[] params = {String.valueOf(rowNumber)};
            ReportSQLException.throwSqlError(SDKResourceManager.getStringWithParams(
                INVALID_ROW_KEY,
                this.locale,
                params));
        } else {
            // The list is zero-based, so row 1 reads element 0.
            Object instance = this.instances.get(rowNumber - 1);
            if (instance == null) {
                String[] params = {String.valueOf(rowNumber)};
                ReportSQLException.throwSqlError(SDKResourceManager.getStringWithParams(
                    NULL_POJO_INSTANCE_KEY,
                    this.locale,
                    params));
            } else if (!this.metadata.getPojoClass().isInstance(instance)) {
                // isInstance also accepts subclasses of the descriptor's class; any other class is
                // rejected before the accessor runs.
                String[] params = {String.valueOf(rowNumber),
                        instance.getClass().getName(),
                        this.metadata.getPojoClass().getName()};
                ReportSQLException.throwSqlError(SDKResourceManager.getStringWithParams(
                    INCOMPATIBLE_INSTANCE_KEY,
                    this.locale,
                    params));
            } else {
                try {
                    Object value = accessor.convertValue(instance);
                    // The null flag changes only on a successful read; a failed read leaves the
                    // previous flag for wasNull().
                    this.lastValueNull = value == null;
                    return value;
                } catch (Exception except) {
                    // Any exception from the accessor, including unchecked ones, is reported with
                    // the qualified column name and the row, and is passed on as the cause.
                    String[] params = {this.qualifiedColumnName(columnIndex),
                            String.valueOf(rowNumber)};
                    ReportSQLException.wrapSqlError(SDKResourceManager.getStringWithParams(
                        EVALUATION_FAILED_KEY,
                        this.locale,
                        params), except);
                }
            }
        }
        // Reached only after one of the fail calls above; the method still needs a return value on
        // those paths.
        return null;
    }

    /**
     * Returns the value of the cell in the current row for the stated column.
     * 
     * @param columnIndex offset of the desired column
     * @return the value, which may be <code>null</code>
     * @throws SQLException if <code>columnIndex</code> is invalid
     */
    public Object getCurrentValue(int columnIndex) throws SQLException {
        // Uses the cursor position, so a read before the first row or after the last one fails the
        // row check in getValue.
        return getValue(this.currentRow, columnIndex);
    }

    /**
     * Reports the value of the column for the current row.
     * 
     * @param columnName column name
     * @return the value, which may be <code>null</code>
     * @throws SQLException if <code>columnName</code> is not a valid column or if such a
     *         value fails to be read
     */
    public Object getValueByName(String columnName) throws SQLException {
        return getCurrentValue(findColumn(columnName));
    }

    /**
     * If the value returned by the last method was <code>NULL</code>, answers
     * <code>true</code>.
     * 
     */
    public boolean wasNull() {
        return this.lastValueNull;
    }

    /**
     * Builds the name used in error messages; for example, class name "Order" and member "total"
     * give "Order.total".
     */
    private String qualifiedColumnName(int columnIndex) throws SQLException {
        return this.metadata.getPojoClassName()
            + '.'
            + getColumn(columnIndex).getMemberName();
    }

    /**
     * Convenience method that ensures the value at <code>columnIndex</code> is of or
     * assignable to <code>type</code>. A <code>Date</code> is converted when a
     * <code>Timestamp</code> is expected.
     * 
     * @param columnIndex offset of the column in question
     * @param type the expected type of the value
     * @param nullable if <code>false</code>, <code>null</code> values trigger an error
     * @return the value at the offset, which is never <code>null</code> (unless
     *         <code>nullable</code> is <code>true</code>)
     * @throws SQLException if there is no such column or if an argument is illegal
     * @see #getRequiredValue(int,Class)
     */
    private Object getTypedValue(int columnIndex, Class type, boolean nullable)
        throws SQLException {
        // Stays null when the value is null and nullable is true.
        Object result = null;

        Object value = getCurrentValue(columnIndex);
        // A null value is an error only when nullable is false; otherwise it passes through as
        // null.
        if (value == null) {
            if (!nullable) {
                String[] params = {qualifiedColumnName(columnIndex)};
                ReportSQLException.throwSqlError(SDKResourceManager.getStringWithParams(
                    UNEXPECTED_NULL_MEMBER_KEY,
                    this.locale,
                    params));
            }
        } else if (type.isInstance(value)) {
            result = value;
        } else if (type.equals(Timestamp.class) && value instanceof Date) {
            // Reached only when a Timestamp is requested and the value is some other Date. The
            // millisecond time is kept, so a Date at 1500 ms becomes a Timestamp at 1500 ms.
            Date date = (Date)value;
            result = new Timestamp(date.getTime());
        } else {
            String[] params = {qualifiedColumnName(columnIndex),
                    value.getClass().getName(),
                    type.getName()};
            ReportSQLException.throwSqlError(SDKResourceManager.getStringWithParams(
                TYPE_MISMATCH_KEY,
                this.locale,
                params));
        }
        return result;
    }

    /**
     * Convenience method that ensures the value for <code>columnIndex</code> is of or
     * assignable to <code>type</code>.
     * 
     * @param columnIndex offset of the column in question
     * @param type the expected type of the value
     * @return the value at the offset, which may be <code>null</code>
     * @throws SQLException if the value is of another type or if an argument is
     *         illegal
     */
    private Object getRequiredValue(int columnIndex, Class type) throws SQLException {
        // Null passes through here; only the type is enforced.
        return getTypedValue(columnIndex, type, true);
    }

    /**
     * Convenience method that ensures the value for <code>columnIndex</code> is a
     * <code>Number</code> subclass.
     * 
     * @param columnIndex offset of the column in question
     * @return the numeric value at the offset, zero for <code>null</code> (wasNull() then answers
     *         <code>true</code>)
     * @throws SQLException if the value is not a <code>Number</code>
     */
    private Number getNumber(int columnIndex) throws SQLException {
        // A null numeric value yields zero, as a JDBC getter does; the reader asks wasNull() after it.
        Number value = (Number)getTypedValue(columnIndex, Number.class, true);
        return value == null ? Integer.valueOf(0) : value;
    }

    /**
     * Convenience method that reports the value at <code>columnIndex</code>, which must
     * be a <code>String</code>.
     * 
     * @param columnIndex offset of the column in question
     * @return the value, which may be <code>null</code>
     * @throws SQLException if the value is not a <code>String</code>
     * @see #getCharacterStream(int)
     */
    private String getStringValue(int columnIndex) throws SQLException {
        // Unlike getString(int), this requires an actual String and does not convert other values
        // with toString.
        return (String)getRequiredValue(columnIndex, String.class);
    }

    /**
     * Convenience method that treats a character stream as a byte stream.
     * 
     * @param reader character source
     * @param charsetName target encoding
     * @param columnIndex offset of the target column
     * @return a byte stream with the same contents of <code>reader</code>
     * @throws SQLException if the encoding is not supported
     */
    private InputStream toByteStream(Reader reader, String charsetName, int columnIndex)
        throws SQLException {
        // An unsupported encoding in the ReaderInputStream constructor is an IOException, and it
        // is reported as a SQLException for this column.
        if (reader == null) {
            return null;
        }
        try {
            return new ReaderInputStream(reader, charsetName);
        } catch (IOException except) {
            reportIOError(except, columnIndex);
            // Needed for the path after reportIOError, which ends in a fail call.
            return null;
        }
    }

    /**
     * Convenience method that reports <code>except</code> as a
     * <code>SQLException</code> whose message includes <code>except</code>, along with
     * the name of the column to which it applied.
     * 
     * @param except IOException on which to build the exception
     * @param columnIndex offset of the target column
     */
    private void reportIOError(IOException except, int columnIndex) throws SQLException {
        String[] params = {except.toString(), qualifiedColumnName(columnIndex)};
        ReportSQLException.throwSqlError(SDKResourceManager.getStringWithParams(
            UNEXPECTED_IO_ERROR_KEY,
            this.locale,
            params));
    }

    /**
     * {@inheritDoc}
     */
    public String getString(int columnIndex) throws SQLException {
        // Accepts a value of any type through toString, so Integer 42 gives "42"; null stays null.
        Object value = getCurrentValue(columnIndex);
        return value == null ? null : value.toString();
    }

    /**
     * {@inheritDoc}
     */
    public boolean getBoolean(int columnIndex) throws SQLException {
        // The value must be a Boolean; any other type raises an error, and a null value yields false
        // (wasNull() then answers true).
        return Boolean.TRUE.equals(getTypedValue(columnIndex, Boolean.class, true));
    }

    /**
     * {@inheritDoc}
     */
    public byte getByte(int columnIndex) throws SQLException {
        // Narrowing follows Number.byteValue, so Integer 300 gives 44.
        return getNumber(columnIndex).byteValue();
    }

    /**
     * {@inheritDoc}
     */
    public short getShort(int columnIndex) throws SQLException {
        return getNumber(columnIndex).shortValue();
    }

    /**
     * {@inheritDoc}
     */
    public int getInt(int columnIndex) throws SQLException {
        // A fractional value is truncated, so Double 2.9 gives 2.
        return getNumber(columnIndex).intValue();
    }

    /**
     * {@inheritDoc}
     */
    public long getLong(int columnIndex) throws SQLException {
        return getNumber(columnIndex).longValue();
    }

    /**
     * {@inheritDoc}
     */
    public float getFloat(int columnIndex) throws SQLException {
        return getNumber(columnIndex).floatValue();
    }

    /**
     * {@inheritDoc}
     */
    public double getDouble(int columnIndex) throws SQLException {
        return getNumber(columnIndex).doubleValue();
    }

    /**
     * {@inheritDoc}
     */
    public byte[] getBytes(int columnIndex) throws SQLException {
        // A Blob column yields its raw bytes. Any other column yields its String encoded as UTF-8
        // through getBinaryStream, so "é" gives two bytes.
        InputStream stream = getBinaryStream(columnIndex);
        if (stream == null) {
            return null;
        }
        ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
        try {
            byte[] buffer = new byte[4096];
            int read;
            // read returns -1 at the end of the stream; zero-length reads are skipped and the loop
            // continues.
            while ((read = stream.read(buffer)) >= 0) {
                if (read > 0) {
                    byteOut.write(buffer, 0, read);
                }
            }
            byteOut.close();
            stream.close();
            return byteOut.toByteArray();
        } catch (IOException except) {
            reportIOError(except, columnIndex);
        }
        // Needed for the path after reportIOError, which ends in a fail call.
        return null;
    }

    /**
     * {@inheritDoc}
     */
    public java.sql.Date getDate(int columnIndex) throws SQLException {
        return (java.sql.Date)getRequiredValue(columnIndex, java.sql.Date.class);
    }

    /**
     * {@inheritDoc}
     */
    public Time getTime(int columnIndex) throws SQLException {
        return (Time)getRequiredValue(columnIndex, Time.class);
    }

    /**
     * {@inheritDoc}
     */
    public Timestamp getTimestamp(int columnIndex) throws SQLException {
        return (Timestamp)getRequiredValue(columnIndex, Timestamp.class);
    }

    /**
     * {@inheritDoc}
     */
    public InputStream getAsciiStream(int columnIndex) throws SQLException {
        // The branch is chosen by the column's declared value type, not by the runtime value. Clob
        // columns use the Clob's own ASCII stream, and other columns encode their String as
        // US-ASCII.
        Class type = getColumn(columnIndex).getValueType();
        if (Clob.class.isAssignableFrom(type)) {
            Clob clob = getClob(columnIndex);
            return clob == null ? null : clob.getAsciiStream();
        }
        return toByteStream(
            getCharacterStream(columnIndex),
            "US-ASCII", //$NON-NLS-1$
            columnIndex);
    }

    /**
     * {@inheritDoc}
     */
    public InputStream getUnicodeStream(int columnIndex) throws SQLException {
        // Java's "UTF-16" encoder writes a two-byte byte-order mark first, so "AB" yields six
        // bytes.
        return toByteStream(
            getCharacterStream(columnIndex),
            "UTF-16", //$NON-NLS-1$
            columnIndex);
    }

    /**
     * {@inheritDoc}
     */
    public InputStream getBinaryStream(int columnIndex) throws SQLException {
        // Blob columns use the Blob's stream unchanged; other columns encode their String as
        // UTF-8.
        Class type = getColumn(columnIndex).getValueType();
        if (Blob.class.isAssignableFrom(type)) {
            Blob blob = getBlob(columnIndex);
            return blob == null ? null : blob.getBinaryStream();
        }
        return toByteStream(
            getCharacterStream(columnIndex),
            "UTF-8", //$NON-NLS-1$
            columnIndex);
    }

    /**
     * {@inheritDoc}
     */
    public String getString(String columnName) throws SQLException {
        return getString(findColumn(columnName));
    }

    /**
     * {@inheritDoc}
     */
    public boolean getBoolean(String columnName) throws SQLException {
        return getBoolean(findColumn(columnName));
    }

    /**
     * {@inheritDoc}
     */
    public byte getByte(String columnName) throws SQLException {
        return getByte(findColumn(columnName));
    }

    /**
     * {@inheritDoc}
     */
    public short getShort(String columnName) throws SQLException {
        return getShort(findColumn(columnName));
    }

    /**
     * {@inheritDoc}
     */
    public int getInt(String columnName) throws SQLException {
        return getInt(findColumn(columnName));
    }

    /**
     * {@inheritDoc}
     */
    public long getLong(String columnName) throws SQLException {
        return getLong(findColumn(columnName));
    }

    /**
     * {@inheritDoc}
     */
    public float getFloat(String columnName) throws SQLException {
        return getFloat(findColumn(columnName));
    }

    /**
     * {@inheritDoc}
     */
    public double getDouble(String columnName) throws SQLException {
        return getDouble(findColumn(columnName));
    }

    /**
     * {@inheritDoc}
     */
    public byte[] getBytes(String columnName) throws SQLException {
        return getBytes(findColumn(columnName));
    }

    /**
     * {@inheritDoc}
     */
    public java.sql.Date getDate(String columnName) throws SQLException {
        return getDate(findColumn(columnName));
    }

    /**
     * {@inheritDoc}
     */
    public Time getTime(String columnName) throws SQLException {
        return getTime(findColumn(columnName));
    }

    /**
     * {@inheritDoc}
     */
    public Timestamp getTimestamp(String columnName) throws SQLException {
        return getTimestamp(findColumn(columnName));
    }

    /**
     * {@inheritDoc}
     */
    public InputStream getAsciiStream(String columnName) throws SQLException {
        return getAsciiStream(findColumn(columnName));
    }

    /**
     * {@inheritDoc}
     */
    public InputStream getUnicodeStream(String columnName) throws SQLException {
        return getUnicodeStream(findColumn(columnName));
    }

    /**
     * {@inheritDoc}
     */
    public InputStream getBinaryStream(String columnName) throws SQLException {
        return getBinaryStream(findColumn(columnName));
    }

    /**
     * {@inheritDoc}
     */
    public SQLWarning getWarnings() {
        return null;
    }

    /**
     * {@inheritDoc}
     */
    public void clearWarnings() {
    }

    /**
     * {@inheritDoc}
     */
    public String getCursorName() {
        return ""; //$NON-NLS-1$
    }

    /**
     * {@inheritDoc}
     */
    public CrystalResultSetMetaData getMetaData() {
        // The descriptor itself serves as the result set metadata.
        return getColumnInfo();
    }

    /**
     * Returns the column metadata.
     */
    public DomainDescriptor getColumnInfo() {
        return this.metadata;
    }

    /**
     * {@inheritDoc}
     */
    public Object getObject(int columnIndex) throws SQLException {
        return getCurrentValue(columnIndex);
    }

    /**
     * {@inheritDoc}
     */
    public Object getObject(String columnName) throws SQLException {
        return getValueByName(columnName);
    }

    /**
     * {@inheritDoc}
     */
    public int findColumn(String columnName) throws SQLException {
        return this.metadata.findColumnIndex(columnName);
    }

    /**
     * {@inheritDoc}
     */
    public Reader getCharacterStream(int columnIndex) throws SQLException {
        // Clob columns are chosen by their declared type. Other columns must hold a String, and a
        // non-String value raises a type mismatch rather than being converted.
        Class type = getColumn(columnIndex).getValueType();
        if (Clob.class.isAssignableFrom(type)) {
            Clob clob = getClob(columnIndex);
            return clob == null ? null : clob.getCharacterStream();
        }
        String value = getStringValue(columnIndex);
        return value == null ? null : new StringReader(value);
    }

    /**
     * {@inheritDoc}
     */
    public Reader getCharacterStream(String columnName) throws SQLException {
        return getCharacterStream(findColumn(columnName));
    }

    /**
     * {@inheritDoc}
     */
    public BigDecimal getBigDecimal(int columnIndex, int scale) throws SQLException {
        // Rounds half up, so a BigDecimal 2.345 at scale 2 becomes 2.35 and 2.344 becomes 2.34. A
        // null value stays null.
        BigDecimal value = getBigDecimal(columnIndex);
        if (value != null) {
            value = value.setScale(scale, RoundingMode.HALF_UP);
        }
        return value;
    }

    /**
     * {@inheritDoc}
     */
    public BigDecimal getBigDecimal(String name, int scale) throws SQLException {
        return getBigDecimal(findColumn(name), scale);
    }

    /**
     * {@inheritDoc}
     */
    public BigDecimal getBigDecimal(int columnIndex) throws SQLException {
        // Unlike getNumber, null is allowed here and yields a null result.
        Number value = (Number)getTypedValue(columnIndex, Number.class, true);
        BigDecimal result;
        if (value == null) {
            result = null;
        } else if (value instanceof BigDecimal) {
            result = (BigDecimal)value;
        } else if (DomainClassInspector.isIntegralType(value.getClass())) {
            // Integral values convert exactly through long, so Long 7 gives 7 at scale 0.
            result = new BigDecimal(BigInteger.valueOf(value.longValue()));
        } else {
            // Other numbers convert through the exact binary value of the double, so Double 0.1
            // gives 0.1000000000000000055511151231257827021181583404541015625.
            result = new BigDecimal(value.doubleValue());
        }
        return result;
    }

    /**
     * {@inheritDoc}
     */
    public BigDecimal getBigDecimal(String columnName) throws SQLException {
        return getBigDecimal(findColumn(columnName));
    }

    /**
     * {@inheritDoc}
     */
    public boolean isBeforeFirst() {
        // With no rows, all four position tests answer false whatever the cursor holds.
        return 0 < rowCount() && this.currentRow < 1;
    }

    /**
     * {@inheritDoc}
     */
    public boolean isAfterLast() {
        return 0 < rowCount() && this.currentRow > rowCount();
    }

    /**
     * {@inheritDoc}
     */
    public boolean isFirst() {
        return 0 < rowCount() && this.currentRow == 1;
    }

    /**
     * {@inheritDoc}
     */
    public boolean isLast() {
        return 0 < rowCount() && this.currentRow == rowCount();
    }

    /**
     * {@inheritDoc}
     */
    public void beforeFirst() {
        absolute(0);
    }

    /**
     * {@inheritDoc}
     */
    public void afterLast() {
        // One past the count, so with 3 rows the cursor moves to 4.
        absolute(rowCount() + 1);
    }

    /**
     * {@inheritDoc}
     */
    public boolean first() {
        return absolute(1);
    }

    /**
     * {@inheritDoc}
     */
    public boolean last() {
        // With no rows this is absolute(0), which returns false and leaves the cursor before the
        // first row.
        return absolute(rowCount());
    }

    /**
     * {@inheritDoc}
     */
    public int getRow() {
        return this.currentRow;
    }

    /**
     * {@inheritDoc}
     */
    public boolean absolute(int row) {
        // A negative row counts from the end: with 5 rows, -1 gives 5, -5 gives 1 and -6 gives 0.
        // Positive values are stored without clamping, and the result tells whether the cursor is
        // on a row.
        int count = rowCount();
        if (row < 0) {
            row = count + row + 1;
        }
        this.currentRow = row;
        return 1 <= this.currentRow && this.currentRow <= count;
    }

    /**
     * {@inheritDoc}
     */
    public boolean relative(int rows) {
        // Moves from the stored position even when it lies off the rows; at 10 with 3 rows,
        // previous() moves to 9 and returns false.
        return absolute(this.currentRow + rows);
    }

    /**
     * {@inheritDoc}
     */
    public boolean previous() {
        return relative(-1);
    }

    /**
     * {@inheritDoc}
     */
    public boolean next() {
        return relative(1);
    }

    /**
     * {@inheritDoc}
     */
    public void close() {
        // Only resets the cursor to before the first row; the list and the descriptor stay
        // referenced.
        this.currentRow = 0;
    }

    /**
     * {@inheritDoc}
     */
    public void setFetchDirection(int direction) {
    }

    /**
     * {@inheritDoc}
     */
    public int getFetchDirection() {
        return ResultSet.FETCH_UNKNOWN;
    }

    /**
     * {@inheritDoc}
     */
    public void setFetchSize(int rows) {
    }

    /**
     * {@inheritDoc}
     */
    public int getFetchSize() {
        return 0;
    }

    /**
     * Returns {@link ResultSet#TYPE_SCROLL_INSENSITIVE}.
     */
    public int getType() {
        return ResultSet.TYPE_SCROLL_INSENSITIVE;
    }

    /**
     * {@inheritDoc}
     */
    public Statement getStatement() {
        return null;
    }

    /**
     * {@inheritDoc}
     */
    public Object getMappedValue(int columnIndex, Map map) throws SQLException {
        // Custom type maps are never supported; the map argument is ignored and the call always
        // fails.
        ReportSQLException.throwSqlError(SDKResourceManager.getString(CUSTOM_MAPPING_NOT_SUPPORTED_KEY, this.locale));
        return null;
    }

    /**
     * {@inheritDoc}
     */
    public Ref getRef(int columnIndex) throws SQLException {
        // The value must be a Ref; null passes through.
        return (Ref)getRequiredValue(columnIndex, Ref.class);
    }

    /**
     * {@inheritDoc}
     */
    public Blob getBlob(int columnIndex) throws SQLException {
        return (Blob)getRequiredValue(columnIndex, Blob.class);
    }

    /**
     * {@inheritDoc}
     */
    public Clob getClob(int columnIndex) throws SQLException {
        return (Clob)getRequiredValue(columnIndex, Clob.class);
    }

    /**
     * {@inheritDoc}
     */
    public Array getArray(int columnIndex) throws SQLException {
        return (Array)getRequiredValue(columnIndex, Array.class);
    }

    /**
     * {@inheritDoc}
     */
    public Object getMappedValueByName(String name, Map map) throws SQLException {
        return getMappedValue(findColumn(name), map);
    }

    /**
     * {@inheritDoc}
     */
    public Ref getRef(String name) throws SQLException {
        return getRef(findColumn(name));
    }

    /**
     * {@inheritDoc}
     */
    public Blob getBlob(String name) throws SQLException {
        return getBlob(findColumn(name));
    }

    /**
     * {@inheritDoc}
     */
    public Clob getClob(String name) throws SQLException {
        return getClob(findColumn(name));
    }

    /**
     * {@inheritDoc}
     */
    public Array getArray(String name) throws SQLException {
        return getArray(findColumn(name));
    }

    /**
     * {@inheritDoc}
     */
    public java.sql.Date getDate(int columnIndex, Calendar cal) throws SQLException {
        // The Calendar is ignored and the stored value is returned as is.
        return getDate(columnIndex);
    }

    /**
     * {@inheritDoc}
     */
    public java.sql.Date getDate(String columnName, Calendar cal) throws SQLException {
        return getDate(columnName);
    }

    /**
     * {@inheritDoc}
     */
    public Time getTime(int columnIndex, Calendar cal) throws SQLException {
        return getTime(columnIndex);
    }

    /**
     * {@inheritDoc}
     */
    public Time getTime(String columnName, Calendar cal) throws SQLException {
        return getTime(columnName);
    }

    /**
     * {@inheritDoc}
     */
    public Timestamp getTimestamp(int columnIndex, Calendar cal) throws SQLException {
        return getTimestamp(columnIndex);
    }

    /**
     * {@inheritDoc}
     */
    public Timestamp getTimestamp(String columnName, Calendar cal) throws SQLException {
        return getTimestamp(columnName);
    }

    /**
     * {@inheritDoc}
     */
    public URL getURL(int columnIndex) throws SQLException {
        // Always fails; URL values are not offered for any column.
        ReportSQLException.throwSqlError(SDKResourceManager.getString(NOT_SUPPORTED_KEY, this.locale));
        return null;
    }

    /**
     * {@inheritDoc}
     */
    public URL getURL(String columnName) throws SQLException {
        return getURL(findColumn(columnName));
    }
}
