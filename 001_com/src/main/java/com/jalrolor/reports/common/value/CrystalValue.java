package com.jalrolor.reports.common.value;

import com.jalrolor.reports.common.NotImplementedException;
import com.jalrolor.reports.common.archive.ArchiveException;
import com.jalrolor.reports.common.archive.IInputArchive;
import com.jalrolor.reports.common.archive.IOutputArchive;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.jalrolor.reports.common.filemanagement.ExtendedDataInput;
import com.jalrolor.reports.common.filemanagement.ExtendedDataInputStream;
import com.jalrolor.reports.common.filemanagement.ExtendedDataOutput;
import com.jalrolor.reports.common.filemanagement.ExtendedDataOutputStream;
import com.jalrolor.reports.common.filemanagement.LERawData;
import com.jalrolor.reports.common.filemanagement.LEStringEncoder;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.ParseException;
import java.util.Comparator;

/**
 * Base for report values. compareTo, store/load and the encoded-size methods must agree per
 * ValueType, because the static helpers here pick the decoder from the type alone.
 */
public abstract class CrystalValue implements CrystalComparable {

    public abstract ValueType getValueType();

    @Override
    public abstract int hashCode();

    @Override
    public abstract String toString();

    @Override
    public abstract boolean equals(Object obj);

    /**
     * @return &lt;0 if this is less than v &gt;0 if this is greater than v =0 if
     *         this and v are equal
     */
    @Override
    public abstract int compareTo(Object v, Comparator comparator);

    /**
     * Utility routine for comparing two CrystalValues that can be NULL. A NULL
     * value sorts before any non-NULL value.
     */
    static int compareNullable(final CrystalValue a, final CrystalValue b,
            final Comparator comparator) {
        if (a == null) {
            return (b == null ? 0 : -1);
        } else {
            if (b == null) {
                return 1;
            }
            return a.compareTo(b, comparator);
        }
    }

    /**
     * Utility routine that compares integers.
     */
    static int compareInts(int a, int b) {
        if (a > b) {
            return 1;
        }
        if (a < b) {
            return -1;
        }
        return 0;
    }

    /**
     * Utility routine that compares booleans; true sorts after false.
     */
    static int compareBooleans(boolean a, boolean b) {
        if (a == b) {
            return 0;
        }
        return a ? 1 : -1;
    }

    /**
     * Store the value into an output buffer
     * 
     * @param t
     *            the type of this value
     */
    public abstract void store(ValueType t, ExtendedDataOutput outputData)
            throws IOException;

    /**
     * Store the value into an IOutputArchive
     * 
     * @param t
     *            the type of this value
     */
    public abstract void storeToArchive(ValueType t,
            IOutputArchive archiveWriter) throws ArchiveException;

    /**
     * @return the size in bytes of the cached representation of this value as
     *         returned by store(ExtendedDataOutput)
     * @param t
     *            the type of this value
     */
    public abstract int getEncodedSize(ValueType t);

    /**
     * @return the size in bytes of the cached representation of this value as
     *         returned by storeToArchive(IOutputArchive)
     * @param t
     *            the type of this value
     */
    public abstract int getEncodedSizeForArchive(ValueType t);

    /**
     * Loads a value of the given type from the input.
     * 
     * @return a BinaryValue for blob types, otherwise a FormulaValue
     */
    public static CrystalValue loadValue(ValueType type,
            ExtendedDataInput inputData) throws IOException {
        CrystalValue retVal = null;
        if (type.isBlob())
            retVal = BinaryValue.loadFrom(inputData);
        else
            retVal = FormulaValue.Load(type, inputData);
        return retVal;
    }

    /**
     * Write the value. NULL means the value is NULL.
     * 
     * @throws ArchiveException
     */
    public static void writeValueToArchive(CrystalValue value, ValueType type,
            IOutputArchive archiveWriter) throws ArchiveException {
        // The layout is a boolean presence flag followed, only when it is true, by the payload.
        // loadValueFromArchive reads back in the same order.
        boolean notNull = value != null;
        archiveWriter.writeBoolean(notNull);
        if (notNull)
            value.storeToArchive(type, archiveWriter);
    }

    /**
     * Reads a value from an archive. NULL means the value is NULL.
     * 
     * @throws ArchiveException
     */
    public static CrystalValue loadValueFromArchive(ValueType type,
            IInputArchive archiveReader) throws ArchiveException {
        // is it NULL?
        boolean notNull = archiveReader.readBoolean();
        // A false flag means no payload follows, so nothing more is read for this value.
        if (!notNull)
            return null;

        // not NULL; decode the value
        CrystalValue r = null;
        if (type.isBlob())
            r = BinaryValue.loadFromArchive(archiveReader);
        else
            r = FormulaValue.LoadFromArchive(type, archiveReader);
        return r;
    }

    /**
     * Write the value. NULL means the value is NULL.
     */
    public static void writeValue(
            CrystalValue value,
            ValueType type,
            OutputStream outputStream)
            throws IOException {
        // The stream is wrapped only when it is not already an ExtendedDataOutput, so an existing
        // writer keeps its own state.
        ExtendedDataOutput outputData;
        if (outputStream instanceof ExtendedDataOutput) {
            outputData = (ExtendedDataOutput) outputStream;
        } else {
            outputData = new ExtendedDataOutputStream(outputStream);
        }
        // This is the same flag-then-payload layout as writeValueToArchive, read back by
        // readValue.
        boolean notNull = value != null;
        outputData.writeBoolean(notNull);
        if (notNull)
            value.store(type, outputData);
    }

    /**
     * Reads a value from the stream; NULL means the value is NULL.
     */
    public static CrystalValue readValue(
            ValueType type,
            InputStream inputStream)
            throws IOException {
        // The stream is wrapped only when needed, mirroring writeValue.
        ExtendedDataInput inputData;
        if (inputStream instanceof ExtendedDataInput) {
            inputData = (ExtendedDataInput) inputStream;
        } else {
            inputData = new ExtendedDataInputStream(inputStream);
        }
        // is it NULL?
        boolean notNULL = inputData.readBoolean();
        if (!notNULL)
            return null;

        // not NULL; decode the value
        return loadValue(type, inputData);
    }

    /**
     * Copies the binary format of the CrystalValue directly into a byte array.
     * 
     * @param val
     *            the value whose binary data is being written
     * @param dest
     *            the byte array to write into
     * @param isJavaRec
     *            selects the compact layout for the wider numeric types
     * @param offset
     *            the position within the byte array to start writing into
     */
    public static void writeRawBytes(final CrystalValue val,
            final byte dest[], final boolean isJavaRec, final int offset) {
        // The layout chosen here must match decodeValue for the same type code and isJavaRec flag.
        // For example, code 15 writes 8 bytes and decodeValue asserts len == 8.
        switch (val.getValueType().getCode()) {
            // Codes 0 to 4 write the scaled integer at widths of 1, 1, 2, 2 and 4 bytes
            // respectively.
            case 0:
                LERawData.putByte(((NumberValue) val).getScaledInt(), dest,
                        offset);
                break;
            case 1:
                LERawData.putUnsignedByte(((NumberValue) val).getScaledInt(),
                        dest, offset);
                break;
            case 2:
                LERawData
                        .putShort(((NumberValue) val).getScaledInt(), dest,
                                offset);
                break;
            case 3:
                LERawData.putUnsignedShort(((NumberValue) val).getScaledInt(),
                        dest, offset);
                break;
            case 4:
                LERawData.putInt(((NumberValue) val).getScaledInt(), dest,
                        offset);
                break;
            case 5:
                // With isJavaRec the value takes 2 bytes, otherwise 4. decodeValue expects the
                // same lengths.
                if (isJavaRec) {
                    LERawData.putUnsignedShort(
                            ((NumberValue) val).getScaledInt(), dest, offset);
                } else {
                    LERawData.putLongAsInt(
                            ((NumberValue) val).getScaledLong(), dest, offset);
                }
                break;
            case 6:
                if (isJavaRec) {
                    // The value is narrowed to a 4-byte float. Anything beyond ±Float.MAX_VALUE
                    // throws instead of becoming infinity.
                    final double rv = ((NumberValue) val).getScaledDouble();
                    if (rv > Float.MAX_VALUE || rv < -Float.MAX_VALUE) {
                        throw new IllegalArgumentException();
                    }
                    LERawData.putFloat((float) rv, dest, offset);
                } else {
                    // Without isJavaRec the full 8-byte double is kept.
                    LERawData.putDouble(((NumberValue) val).getScaledDouble(),
                            dest, offset);
                }
                break;
            case 7:
                if (isJavaRec) {
                    // Currency uses the same float or double choice as code 6, with the range
                    // check applied to the scaled amount.
                    final double rv = ((CurrencyValue) val).getScaledDouble();
                    if (rv > Float.MAX_VALUE || rv < -Float.MAX_VALUE) {
                        throw new IllegalArgumentException();
                    }
                    LERawData.putFloat((float) rv, dest, offset);
                } else {
                    LERawData.putDouble(((CurrencyValue) val).getScaledDouble(),
                            dest, offset);
                }
                break;
            case 8:
                // This is an identity test: only the shared BooleanValue.TRUE writes 1.
                // decodeValue turns any nonzero short back into TRUE.
                if (val == BooleanValue.TRUE) {
                    LERawData.putShort(1, dest, offset);
                } else {
                    LERawData.putShort(0, dest, offset);
                }
                break;
            case 9:
                LERawData.putInt(((DateValue) val).getCRDate(), dest, offset);
                break;
            case 10:
                LERawData.putInt(((TimeValue) val).getCRTime(), dest, offset);
                break;
            case 11:
                LEStringEncoder.encodeInto(((StringValue) val).getString(),
                        dest, offset);
                break;
            // These codes have no raw byte form and are rejected in both directions.
            case 14:
            case 16:
            case 17:
            case 18:
            case 255:
                throw new IllegalArgumentException();
            case 15:
                // The date goes in the first 4 bytes at offset and the time in the next 4 bytes at
                // offset + 4.
                final int date = ((DateTimeValue) val).getDateValue()
                        .getCRDate();
                final int time = ((DateTimeValue) val).getTimeValue()
                        .getCRTime();
                LERawData.putInt(date, dest, offset);
                LERawData.putInt(time, dest, offset + 4);
                break;
            // Any unlisted code, such as 12 or 13, throws here.
            default:
                throw new IndexOutOfBoundsException();
        }
    }

    /**
     * Decodes a CrystalValue from its binary format
     * 
     * @param buf
     *            the byte array with the data
     * @param off
     *            the position within the byte array where the data starts
     * @param len
     *            the length of the data
     * @param type
     *            the value type of the data
     * @param isJavaRec
     *            selects the compact layout for the wider numeric types
     * @param decoder
     *            string decoder, or null to use the default encoding
     * @throws IOException
     */
    public static CrystalValue decodeValue(final byte buf[],
            final int off, final int len, final ValueType type,
            final boolean isJavaRec, final LEStringEncoder decoder)
            throws IOException {
        CrystalValue v = null;
        // Each branch asserts the byte length that writeRawBytes produces for the same code and
        // flag.
        switch (type.getCode()) {
            case 0:
                CrystalAssert.assertTrue(len == 1);
                // Codes 0 to 4 each widen their stored integer to a long before
                // NumberValue.fromLong.
                v = NumberValue
                        .fromLong(LERawData.getByte(buf, off));
                break;
            case 1:
                CrystalAssert.assertTrue(len == 1);
                v = NumberValue.fromLong(LERawData
                        .getUnsignedByte(buf, off));
                break;
            case 2:
                CrystalAssert.assertTrue(len == 2);
                v = NumberValue.fromLong(LERawData
                        .getShort(buf, off));
                break;
            case 3:
                CrystalAssert.assertTrue(len == 2);
                v = NumberValue.fromLong(LERawData
                        .getUnsignedShort(buf, off));
                break;
            case 4:
                CrystalAssert.assertTrue(len == 4);
                v = NumberValue
                        .fromLong(LERawData.getInt(buf, off));
                break;
            case 5:
                if (isJavaRec) {
                    CrystalAssert.assertTrue(len == 2);
                    v = NumberValue.fromLong(LERawData
                            .getUnsignedShort(buf, off));
                } else {
                    CrystalAssert.assertTrue(len == 4);
                    v = NumberValue.fromLong(LERawData
                            .getUnsignedInt(buf, off));
                }
                break;
            case 6:
                if (isJavaRec) {
                    CrystalAssert.assertTrue(len == 4);
                    v = NumberValue.fromScaledDouble(LERawData
                            .getFloat(buf, off));
                } else {
                    CrystalAssert.assertTrue(len == 8);
                    v = NumberValue.fromScaledDouble(LERawData
                            .getDouble(buf, off));
                }
                break;
            case 7:
                if (isJavaRec) {
                    CrystalAssert.assertTrue(len == 4);
                    v = CurrencyValue.fromScaledDouble(LERawData.getFloat(buf,
                            off));
                } else {
                    CrystalAssert.assertTrue(len == 8);
                    v = CurrencyValue.fromScaledDouble(LERawData.getDouble(buf,
                            off));
                }
                break;
            case 8:
                CrystalAssert.assertTrue(len == 2);
                if (LERawData.getShort(buf, off) != 0) {
                    v = BooleanValue.TRUE;
                } else {
                    v = BooleanValue.FALSE;
                }
                break;
            case 9:
                // Both 4 and 8 are accepted, but only the first 4 bytes are read as the date.
                CrystalAssert.assertTrue(len == 4 || len == 8);
                final int date = LERawData.getInt(buf, off);
                v = DateValue.fromCRDate(date);
                break;
            case 10:
                CrystalAssert.assertTrue(len == 4);
                final int time = LERawData.getInt(buf, off);
                v = TimeValue.fromCRTime(time);
                break;
            case 11:
                // drop a trailing two-byte null terminator
                final int lastchar = off + len - 2;
                // Only one terminator pair is removed, and odd-length data is decoded as is.
                final boolean truncate = len >= 2 && buf[lastchar] == 0 && buf[lastchar + 1] == 0;
                final int nn = truncate ? len - 2 : len;
                final String s;
                if (decoder == null) {
                    // use the default encoding
                    s = LEStringEncoder.decodeChars(buf, off, nn, null);
                } else {
                    // use the supplied decoder
                    s = decoder.decodeRange(buf, off, nn);
                }
                v = StringValue.fromString(s);
                break;
            case 14:
            case 16:
            case 17:
            case 18:
            case 255:
                throw new IllegalArgumentException();
            case 15:
                CrystalAssert.assertTrue(len == 8);
                final DateValue d = DateValue.fromCRDate(LERawData
                        .getInt(buf, off));
                final TimeValue t = TimeValue.fromCRTime(LERawData
                        .getInt(buf, off + 4));
                v = DateTimeValue.fromDateAndTimeValues(d, t);
                break;
            default:
                throw new IndexOutOfBoundsException();
        }
        return v;
    }

    /**
     * The NULL value of a type. Values of this tree carry NULL as a Java null (see readValue and
     * writeValue), so every type yields null.
     */
    public static CrystalValue nullValueOf(ValueType tt) {
        return null;
    }

    /**
     * This builds the zero value for a type. The base code picks the family, and the range/array
     * shape of tt is kept.
     */
    public static CrystalValue zeroValueOf(ValueType tt) {
        ValueType ttbase = tt.getBaseType();
        FormulaValue formulaRetVal = null;
        // isRangeArray is tested first, so it wins over isArray and isRange.
        switch (ttbase.getCode()) {
            // These codes all map to the number family with the same shape. For example, an array
            // of code 2 becomes numberArrayType.
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 16:
            case 17:
            case 18:
                tt = tt.isRangeArray()
                        ? ValueType.numberRangeArrayType : tt.isArray()
                                ? ValueType.numberArrayType : tt.isRange()
                                        ? ValueType.numberRangeType
                                        : ValueType.numberType;
                break;
            // These codes keep tt unchanged.
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 15:
                break;
            // Code 13 maps to the string family with the same shape.
            case 13:
                tt = tt.isRangeArray()
                        ? ValueType.stringRangeArrayType : tt.isArray()
                                ? ValueType.stringArrayType : tt.isRange()
                                        ? ValueType.stringRangeType
                                        : ValueType.stringType;
                break;
            // Code 14 has no zero value, and callers get null.
            case 14:
                return null;
            default:
                CrystalAssert.assertTrue(false, "Unexpected ValueType");
                return null;
        }
        // tt now holds a type that FormulaValueType.fromValueType is given for every code that
        // reaches here.
        formulaRetVal = FormulaValue.makeZeroValue(FormulaValueType
                .fromValueType(tt));
        return formulaRetVal;
    }

    /**
     * Gets a string representation for this value.
     */
    public String toValueString() throws NotImplementedException {
        throw new NotImplementedException();
    }

    /**
     * Attempts to parse a string to create a Crystal value.
     * 
     * @throws ParseException
     * @throws NotImplementedException
     */
    public static CrystalValue parseValue(final String str)
            throws ParseException, NotImplementedException {
        throw new NotImplementedException();
    }

    /**
     * Returns a string representation of this value. If the value is null or
     * an instance of SpecialCrystalValue, an empty string is returned.
     */
    public static String formatValue(CrystalValue val) {
        if (val == null || val instanceof SpecialCrystalValue) {
            return "";
        }
        switch (val.getValueType().getCode()) {
            case 6:
                return Double.toString(((NumberValue) val).getDouble());
            case 7:
                return Double
                        .toString(((CurrencyValue) val).getDouble());
            case 8:
                return Boolean.toString(((BooleanValue) val).getBoolean());
            case 9:
                return ((DateValue) val).getJavaDate().toString();
            case 10:
                return ((TimeValue) val).getJavaDate().toString();
            case 11:
                return ((StringValue) val).getString();
            case 15:
                return ((DateTimeValue) val).getJavaDate().toString();
            default:
                return "";
        }
    }
}
