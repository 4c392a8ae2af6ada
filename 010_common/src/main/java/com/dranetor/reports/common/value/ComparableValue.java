/*
 * Base type for the typed report values: each subclass reports its ValueType and defines equality,
 * hashing, text and an ordering that takes an external Comparator, which string values use for
 * their text. The package-level helpers give subclasses a null-aware comparison and three-way
 * comparisons of ints and booleans, which RangeValue uses for its endpoints and include flags.
 * zeroValueFor turns a ValueType into the zero value built by FormulaValue.makeZeroValue.
 * fromBytes decodes a little-endian field of a given type code into a concrete value, asserting
 * that its byte length fits that code.
 */
package com.dranetor.reports.common.value;

import com.dranetor.reports.common.diagnostics.Assertions;
import com.dranetor.reports.common.encoding.LittleEndianBytes;
import com.dranetor.reports.common.encoding.StringCodec;

import java.io.IOException;
import java.util.Comparator;

public abstract class ComparableValue implements ValueComparable
{
    public abstract ValueType getValueType();

    public abstract boolean equals(Object obj);
    public abstract int hashCode();
    public abstract String toString();

    /**
     * StringValue, RangeValue and TimeValue cast the argument to their own class, so a value of
     * another class makes them throw ClassCastException.
     */
    public abstract int compareTo(Object objToCompareTo, Comparator comparator);

    // null sorts before any other value
    static int compareValues(ComparableValue value1, ComparableValue value2, Comparator comparator)
    {
       // Two nulls count as equal; only when both are non-null is the first value's own compareTo
       // called, with the comparator passed through for any text comparison.
       if (value1 == null)
       {
          return value2 == null ? 0 : -1;
       }
       if (value2 == null)
       {
          return 1;
       }
       return value1.compareTo(value2, comparator);
    }

    /**
     * Returns exactly -1, 0 or 1; comparing directly rather than subtracting cannot overflow, as
     * it would for Integer.MIN_VALUE against 1.
     */
    static int compareInts(int int1, int int2)
    {
       if (int1 > int2)
       {
          return 1;
       }
       else if (int1 < int2)
       {
          return -1;
       }
       else
       {
          return 0;
       }
    }

    /**
     * Orders false before true: compareBooleans(true, false) is 1, and equal flags give 0.
     */
    static int compareBooleans(boolean boolean1, boolean boolean2)
    {
       if (boolean1 == boolean2)
       {
          return 0;
       }
       else if (boolean1)
       {
          return 1;
       }
       else
       {
          return -1;
       }
    }

    /**
     * Switches on the base type's code but keeps the shape (plain, range, array or range array) of
     * the requested type; code 14 yields null and an unlisted code fails the assertion.
     */
    public static ComparableValue zeroValueFor(ValueType valueType)
    {
        ComparableValue result = null;

        switch (valueType.getBaseType().getTypeCode())
        {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 16:
            case 17:
            case 18:
                // Every code of this group is rewritten to the number family of the same shape and
                // then falls into the shared call below; range array is tested first, so it wins
                // even if isArray or isRange would also be true.
                valueType = (valueType.isRangeArray() ? ValueType.numberRangeArray :
                             valueType.isArray()      ? ValueType.numberArray :
                             valueType.isRange()      ? ValueType.numberRange :
                                                        ValueType.number);
                //fall through
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 15:
                result = FormulaValue.makeZeroValue(FormulaValueType.fromValueType(valueType));
                break;
            case 13:
                valueType = (valueType.isRangeArray() ? ValueType.stringRangeArray :
                             valueType.isArray()      ? ValueType.stringArray :
                             valueType.isRange()      ? ValueType.stringRange :
                                                        ValueType.string);
                result = FormulaValue.makeZeroValue(FormulaValueType.fromValueType(valueType));
                break;
            case 14:
                break;
            default:
               //should never get here
               Assertions.checkWithMessage(false,"Unexpected ValueType");
        }

        return result;
    }

    /**
     * Each branch asserts that length equals the width it reads, and compact picks the narrower
     * encoding for codes 5, 6 and 7.
     */
    public static ComparableValue fromBytes(byte[] buffer, int offset, int length, ValueType valueType, boolean compact)
       throws IOException
    {
       ComparableValue result = null;
       // Decode the bytes according to the value type code
       switch (valueType.getTypeCode())
       {
          case 0:
             Assertions.check(length == 1);
             // Signed and unsigned reads both widen into an int before NumberValue.fromLong, so
             // the unsigned codes keep high values positive: byte 0xFF gives 255 under code 1 but
             // -1 under code 0.
             int signedResultB = LittleEndianBytes.readByte(buffer, offset);
             result = NumberValue.fromLong(signedResultB);
             break;
          case 1:
             Assertions.check(length == 1);
             int unsignedResultC = LittleEndianBytes.readUnsignedByte(buffer, offset);
             result = NumberValue.fromLong(unsignedResultC);
             break;
          case 2:
             Assertions.check(length == 2);
             int signedResultD = LittleEndianBytes.readShort(buffer, offset);
             result = NumberValue.fromLong(signedResultD);
             break;
          case 3:
             Assertions.check(length == 2);
             int unsignedResultE  = LittleEndianBytes.readUnsignedShort(buffer, offset);
             result = NumberValue.fromLong(unsignedResultE);
             break;
          case 4:
             Assertions.check(length == 4);
             int signedResultQ = LittleEndianBytes.readInt(buffer, offset);
             result = NumberValue.fromLong(signedResultQ);
             break;
          case 5:
             if (compact)
             {
                Assertions.check(length == 2);
                int unsignedResultStar = LittleEndianBytes.readUnsignedShort(buffer, offset);
                result = NumberValue.fromLong(unsignedResultStar);
             }
             else
             {
                Assertions.check(length == 4);
                // An unsigned 32-bit value can exceed Integer.MAX_VALUE, so it is read into a long
                // here, unlike the 2-byte compact form.
                long unsignedResultStar = LittleEndianBytes.readUnsignedInt(buffer, offset);
                result = NumberValue.fromLong(unsignedResultStar);
             }
             break;
          case 6:
             if (compact)
             {
                Assertions.check(length == 4);
                double scaledFloat = (double)LittleEndianBytes.readFloat(buffer, offset);
                result = NumberValue.fromScaledDouble(scaledFloat);
             }
             else
             {
                Assertions.check(length == 8);
                double scaledDouble = LittleEndianBytes.readDouble(buffer, offset);
                result = NumberValue.fromScaledDouble(scaledDouble);
             }
             break;
          case 7:
             if (compact)
             {
                Assertions.check(length == 4);
                double centsFloat = (double)LittleEndianBytes.readFloat(buffer, offset);
                result = CurrencyValue.fromScaledDouble(centsFloat);
             }
             else
             {
                Assertions.check(length == 8);
                double centsDouble = LittleEndianBytes.readDouble(buffer, offset);
                result = CurrencyValue.fromScaledDouble(centsDouble);
             }
             break;
          case 8:
             Assertions.check(length == 2);
             int boolValue = LittleEndianBytes.readShort(buffer, offset);
             // Any non-zero short counts as true, and the shared BooleanValue constants are
             // returned rather than new objects.
             result = (boolValue != 0) ? (ComparableValue)BooleanValue.TRUE : (ComparableValue)BooleanValue.FALSE;
             break;
          case 9:
             Assertions.check(length == 4 || length == 8);
             // Both 4- and 8-byte fields are accepted, but only the first 4 bytes are read as the
             // date.
             int crDateValue = LittleEndianBytes.readInt(buffer, offset);
             result = DateValue.fromCRDate(crDateValue);
             break;
          case 10:
             Assertions.check(length == 4);
             int crTimeValue = LittleEndianBytes.readInt(buffer, offset);
             result = TimeValue.fromCRTime(crTimeValue);
             break;
          case 11:
             // The whole length is decoded as UTF-16 and then trimmed, so spaces around the text
             // do not reach the StringValue.
             String string = StringCodec.decodeUtf16(buffer, offset, length, null);
             result = StringValue.fromString(string.trim());
             break;
          case 14:
          case 16:
          case 17:
          case 18:
          case 255:
             // These codes are rejected with IllegalArgumentException, while a code missing from
             // every case reaches the default and throws IndexOutOfBoundsException instead.
             throw new IllegalArgumentException();
          case 15:
             Assertions.check(length == 8);
             // The date comes from the first 4 bytes and the time from the next 4;
             // TimeValue.fromCRTime returns null for -1, and that null is what DateTimeValue
             // receives.
             crDateValue = LittleEndianBytes.readInt(buffer, offset);
             int crTimeValue2 = LittleEndianBytes.readInt(buffer, offset + 4);
             DateValue dateValue = DateValue.fromCRDate(crDateValue);
             TimeValue timeValue = TimeValue.fromCRTime(crTimeValue2);
             result = DateTimeValue.fromDateAndTimeValues(dateValue, timeValue);
             break;
          default:
             throw new IndexOutOfBoundsException();
       }
       return result;
    }
}
