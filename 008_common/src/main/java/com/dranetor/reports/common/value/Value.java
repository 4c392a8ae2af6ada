/*
 * Defines the abstract base for typed report values and the static routines that move them to and
 * from raw bytes. writeValue and readValue both switch on the ValueType's numeric code and pair
 * each code with a fixed little-endian width through LittleEndian. The legacyNumericEncoding flag
 * narrows codes 5, 6 and 7 to smaller encodings, so a reader must pass the same flag the writer
 * used. zeroValueOf folds a type into the number or string family, or keeps it, and asks
 * FormulaValue for its zero value. The comparison helpers return -1, 0 or 1 for subclasses to
 * reuse.
 */
package com.dranetor.reports.common.value;

import com.dranetor.reports.common.NotUndoableException;
import com.dranetor.reports.common.assertions.Assert;
import com.dranetor.reports.common.io.LittleEndian;
import com.dranetor.reports.common.io.ReaderState;

import java.io.IOException;
import java.text.ParseException;
import java.util.Comparator;
import java.util.Locale;

public abstract class Value implements ComparableWithComparator
{
    public abstract ValueType getValueType();

    public abstract int hashCode();

    public abstract String toString();

    public abstract boolean equals(Object obj);

    /**
     * compareValues calls this only when both sides are non-null.
     */
    public abstract int compareTo(Object obj, Comparator comp);

    /**
     * Null sorts before any value and two nulls are equal. (null, v) gives -1, and (v, null) gives
     * 1.
     */
    static int compareValues(Value v1, Value v2, Comparator comp)
    {
        if (v1 == null)
        {
            return v2 == null ? 0 : -1;
        }
        else
        {
            if (v2 == null)
            {
                return 1;
            }
            return v1.compareTo(v2, comp);
        }
    }

    /**
     * Returns exactly -1, 0 or 1 by direct comparison. This cannot overflow the way i1 - i2 would
     * for Integer.MIN_VALUE and 1.
     */
    static int compareInts(int i1, int i2)
    {
        if (i1 > i2)
        {
            return 1;
        }
        if (i1 < i2)
        {
            return -1;
        }
        return 0;
    }

    static int compareBooleans(boolean b1, boolean b2)
    {
        // Orders false before true, so (false, true) gives -1.
        return b1 == b2 ? 0 : b1 ? 1 : -1;
    }

    /**
     * Writes the value at offsetInBytes in the encoding chosen by its type code. The caller must
     * size bytes for that code's width, and the value's class must match the cast for its code or
     * a ClassCastException follows. Codes 0 and 1 take 1 byte; codes 2, 3 and 8 take 2; codes 4, 9
     * and 10 take 4; code 15 takes 8. For codes 5, 6 and 7 the width depends on
     * legacyNumericEncoding.
     */
    public static void writeValue(Value value, byte[] bytes, boolean legacyNumericEncoding, int offsetInBytes)
    {
        switch (value.getValueType().getTypeCode())
        {
            case 0:
                LittleEndian.writeByte(((NumberValue)value).getScaledInt(), bytes, offsetInBytes);
                break;

            case 1:
                LittleEndian.writeUnsignedByte(((NumberValue)value).getScaledInt(), bytes, offsetInBytes);
                break;

            case 2:
                LittleEndian.writeShortLE(((NumberValue)value).getScaledInt(), bytes, offsetInBytes);
                break;

            case 3:
                LittleEndian.writeUnsignedShortLE(((NumberValue)value).getScaledInt(), bytes, offsetInBytes);
                break;

            case 4:
                LittleEndian.writeIntLE(((NumberValue)value).getScaledInt(), bytes, offsetInBytes);
                break;

            case 5:
                if (legacyNumericEncoding)
                {
                    // The legacy form stores only two bytes of the scaled int, which matches the
                    // 2-byte length readValue asserts under the same flag.
                    LittleEndian.writeUnsignedShortLE(((NumberValue)value).getScaledInt(), bytes, offsetInBytes);
                }
                else
                {
                    // The cast keeps the low 32 bits. For example, 3,000,000,000 is written as the
                    // bit pattern of -1,294,967,296, and readValue reads it back through
                    // readUnsignedInt.
                    LittleEndian.writeIntLE((int)((NumberValue)value).getScaledLong(), bytes, offsetInBytes);
                }
                break;

            case 6:
                if (legacyNumericEncoding)
                {
                    double dnum = ((NumberValue)value).getScaledDouble();
                    // Rejects magnitudes above Float.MAX_VALUE, and nonzero magnitudes below
                    // Float.MIN_VALUE, which the float cast would turn into infinity or zero. For
                    // example, 1e39 and 1e-50 throw while 0 passes. NaN makes both tests false, so
                    // it is not rejected.
                    if (Math.abs(dnum) > (double)3.402823466E+038F || (dnum != 0 && Math.abs(dnum) < (double)1.401298E-045F))
                    {
                        throw new IllegalArgumentException();
                    }
                    LittleEndian.writeFloatLE((float)dnum, bytes, offsetInBytes);
                }
                else
                {
                    LittleEndian.writeDoubleLE(((NumberValue)value).getScaledDouble(), bytes, offsetInBytes);
                }
                break;

            case 7:
                if (legacyNumericEncoding)
                {
                    // Applies the same float range check as code 6 to the currency's scaled
                    // double.
                    double dnum = ((CurrencyValue)value).getScaledDouble();
                    if (Math.abs(dnum) > (double)3.402823466E+038F || (dnum != 0 && Math.abs(dnum) < (double)1.401298E-045F))
                    {
                        throw new IllegalArgumentException();
                    }
                    LittleEndian.writeFloatLE((float)dnum, bytes, offsetInBytes);
                }
                else
                {
                    LittleEndian.writeDoubleLE(((CurrencyValue)value).getScaledDouble(), bytes, offsetInBytes);
                }
                break;

            case 8:
                // Compares by reference, so only the TRUE instance writes 1 and any other object
                // writes 0.
                if (value == com.dranetor.reports.common.value.BooleanValue.TRUE)
                {
                    LittleEndian.writeShortLE(1, bytes, offsetInBytes);
                }
                else
                {
                    LittleEndian.writeShortLE(0, bytes, offsetInBytes);
                }
                break;

            case 9:
                LittleEndian.writeIntLE(((DateValue)value).getCRDate(), bytes, offsetInBytes);
                break;

            case 10:
                LittleEndian.writeIntLE(((TimeValue)value).getCRTime(), bytes, offsetInBytes);
                break;

            case 11:
                // Encoding is delegated to ReaderState. When decoding, readValue strips a trailing
                // two-byte zero if one is present.
                ReaderState.encodeUtf16LE(((StringValue)value).getString(), bytes, offsetInBytes);
                break;

            case 15:
                // Eight bytes in all: the date int comes first, then the time int at offsetInBytes
                // + 4. This is the same layout readValue expects for code 15.
                int datecrvalue = ((DateTimeValue)value).getDateValue().getCRDate();
                int timecrvalue = ((DateTimeValue)value).getTimeValue().getCRTime();
                LittleEndian.writeIntLE(datecrvalue, bytes, offsetInBytes);
                LittleEndian.writeIntLE(timecrvalue, bytes, offsetInBytes + 4);
                break;

            case 14:
            case 16:
            case 17:
            case 18:
            case 255:
                // These codes have no byte encoding and are rejected. A code not listed here at
                // all, such as 12 or 13, reaches default and throws IndexOutOfBoundsException
                // instead.
                throw new IllegalArgumentException();

            default:
                throw new IndexOutOfBoundsException();
        }
    }

    /**
     * Decodes one field of lengthInBytes bytes at offsetInBytes as type vt, mirroring writeValue.
     * For each fixed-width code, Assert checks that the length equals the width writeValue uses
     * with the same legacyNumericEncoding flag. Unlisted codes throw just as they do in
     * writeValue.
     */
    public static Value readValue(byte[] bytes, int offsetInBytes, int lengthInBytes, ValueType vt, boolean legacyNumericEncoding, ReaderState stringReaderState)
            throws IOException
    {
        Value value = null;
        switch (vt.getTypeCode())
        {
            case 0:
                Assert.assertTrue(lengthInBytes == 1);
                value = NumberValue.fromLong(LittleEndian.readByte(bytes, offsetInBytes));
                break;

            case 1:
                Assert.assertTrue(lengthInBytes == 1);
                value = NumberValue.fromLong(LittleEndian.readUnsignedByte(bytes, offsetInBytes));
                break;

            case 2:
                Assert.assertTrue(lengthInBytes == 2);
                value = NumberValue.fromLong(LittleEndian.readShort(bytes, offsetInBytes));
                break;

            case 3:
                Assert.assertTrue(lengthInBytes == 2);
                value = NumberValue.fromLong(LittleEndian.readUnsignedShort(bytes, offsetInBytes));
                break;

            case 4:
                Assert.assertTrue(lengthInBytes == 4);
                value = NumberValue.fromLong(LittleEndian.readInt(bytes, offsetInBytes));
                break;

            case 5:
                if (legacyNumericEncoding)
                {
                    Assert.assertTrue(lengthInBytes == 2);
                    value = NumberValue.fromLong(LittleEndian.readUnsignedShort(bytes, offsetInBytes));
                }
                else
                {
                    Assert.assertTrue(lengthInBytes == 4);
                    value = NumberValue.fromLong(LittleEndian.readUnsignedInt(bytes, offsetInBytes));
                }
                break;

            case 6:
                if (legacyNumericEncoding)
                {
                    Assert.assertTrue(lengthInBytes == 4);
                    value = NumberValue.fromScaledDouble(LittleEndian.readFloat(bytes, offsetInBytes));
                }
                else
                {
                    Assert.assertTrue(lengthInBytes == 8);
                    value = NumberValue.fromScaledDouble(LittleEndian.readDouble(bytes, offsetInBytes));
                }
                break;

            case 7:
                if (legacyNumericEncoding)
                {
                    Assert.assertTrue(lengthInBytes == 4);
                    value = CurrencyValue.fromScaledDouble(LittleEndian.readFloat(bytes, offsetInBytes));
                }
                else
                {
                    Assert.assertTrue(lengthInBytes == 8);
                    value = CurrencyValue.fromScaledDouble(LittleEndian.readDouble(bytes, offsetInBytes));
                }
                break;

            case 8:
                Assert.assertTrue(lengthInBytes == 2);
                if (LittleEndian.readShort(bytes, offsetInBytes) != 0)
                {
                    value = com.dranetor.reports.common.value.BooleanValue.TRUE;
                }
                else
                {
                    value = com.dranetor.reports.common.value.BooleanValue.FALSE;
                }
                break;

            case 9:
                // A length of 8 is also accepted, but only the first four bytes are read as the
                // date.
                Assert.assertTrue(lengthInBytes == 4 || lengthInBytes == 8);
                value = DateValue.fromCRDate(LittleEndian.readInt(bytes, offsetInBytes));
                break;

            case 10:
                Assert.assertTrue(lengthInBytes == 4);
                value = TimeValue.fromCRTime(LittleEndian.readInt(bytes, offsetInBytes));
                break;

            case 11:
                // drop a trailing two-byte null terminator, if present
                int trimBytes = offsetInBytes + lengthInBytes - 2;
                // lengthInBytes >= 2 is tested first, so a 0- or 1-byte field short-circuits
                // before trimBytes, which would point before the field, is used as an index. For
                // offset 10 and length 6, the test checks bytes[14] and bytes[15]; if both are
                // zero, the string decodes from 4 bytes.
                if (lengthInBytes >= 2 && bytes[trimBytes] == 0 && bytes[trimBytes + 1] == 0)
                {
                    lengthInBytes -= 2;
                }
                String s;
                // With no ReaderState, the static decoder runs with a null state; otherwise the
                // caller's state does the decoding.
                if (stringReaderState == null)
                {
                    s = ReaderState.decodeUtf16LE(bytes, offsetInBytes, lengthInBytes, null);
                }
                else
                {
                    s = stringReaderState.decode(bytes, offsetInBytes, lengthInBytes);
                }
                value = StringValue.fromString(s);
                break;

            case 15:
                Assert.assertTrue(lengthInBytes == 8);
                // The date int comes from the first four bytes and the time int from the next
                // four.
                value = DateTimeValue.fromDateAndTimeValues(DateValue.fromCRDate(LittleEndian.readInt(bytes, offsetInBytes)), TimeValue.fromCRTime(LittleEndian.readInt(bytes, offsetInBytes + 4)));
                break;

            case 14:
            case 16:
            case 17:
            case 18:
            case 255:
                throw new IllegalArgumentException();

            default:
                throw new IndexOutOfBoundsException();
        }
        return value;
    }


    /**
     * Code 14 gives null, and an unlisted code fails the assertion and gives null. Codes 6 to 11
     * and 15 keep valueType unchanged. Code 13 maps into the string family, and codes 0 to 5 and
     * 16 to 18 map into the number family, in both cases keeping the range and array shape. For
     * example, base code 3 with isArray true and isRangeArray false becomes numberArray.
     */
    public static Value zeroValueOf(ValueType valueType)
    {
        ValueType topElementType;
        switch (valueType.getBaseValueType().getTypeCode())
        {
            default:
                Assert.assertTrue(false, "Unexpected ValueType");
                return null;

            case 14:
                return null;

            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 15:
                topElementType = valueType;
                break;

            case 13:
                // isRangeArray is tested before isArray and isRange, so it takes precedence when
                // more than one of them is true.
                if (valueType.isRangeArray())
                    topElementType = ValueType.stringRangeArray;
                else
                if (valueType.isArray())
                    topElementType = ValueType.stringArray;
                else
                if (valueType.isRange())
                    topElementType = ValueType.stringRange;
                else
                    topElementType = ValueType.string;
                break;

            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 16:
            case 17:
            case 18:
                if (valueType.isRangeArray())
                    topElementType = ValueType.numberRangeArray;
                else
                if (valueType.isArray())
                    topElementType = ValueType.numberArray;
                else
                if (valueType.isRange())
                    topElementType = ValueType.numberRange;
                else
                    topElementType = ValueType.number;
                break;
        }
        // Every path that reaches here has assigned topElementType. It is converted to a
        // FormulaValueType before FormulaValue builds the zero.
        FormulaValueType fvt = FormulaValueType.fromValueType(topElementType);
        return com.dranetor.reports.common.value.FormulaValue.makeZeroValue(fvt);
    }

    /**
     * The base version always throws NotUndoableException without reading locale; subclasses can
     * override it to give a text form.
     */
    public String toValueString(Locale locale)
            throws NotUndoableException
    {
        throw new NotUndoableException();
    }

    /**
     * Throws NotUndoableException unconditionally, without reading either argument.
     */
    public static Value parseValue(Locale locale, String strValue)
            throws ParseException, NotUndoableException
    {
        throw new NotUndoableException();
    }
}
