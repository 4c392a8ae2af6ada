/*
 * Maps integer type codes for report values to one shared, immutable ValueType instance per code,
 * and converts codes and names back and forth. The low 12 bits (typeMaskCode) hold a base kind,
 * and two flag bits above them mark range and array forms, so for example dateRangeArrayCode is 9
 * | 0x1000 | 0x2000 = 0x3009. The static factories forCode and forName hand out the shared
 * constants, and the instance methods mask or set the flag bits and go back through forCode. Since
 * equals is not overridden, two ValueType objects compare equal only when they are the same
 * instance, which works for every code forCode lists.
 */
package com.jalrolor.reports.common.value;

import com.jalrolor.reports.common.asserts.CrystalAssert;

/**
 * <p>ValueType wraps primitive ReportValue type code as a simple class.</p> 
 * 
 */
public final class ValueType
{

    /**
     * Integer base codes come in signed/unsigned pairs; the 64-bit pair takes codes 17 and 18, not
     * the next free numbers after 5, so do not assume the integer codes form one contiguous run.
     */
    public static final int int8sCode = 0;
    public static final int int8uCode = 1;
    public static final int int16sCode = 2;
    public static final int int16uCode = 3;
    public static final int int32sCode = 4;
    public static final int int32uCode = 5;
    public static final int int64sCode = 17;
    public static final int int64uCode = 18;

    /**
     * decimalCode (16) sits apart from numberCode (6), so every switch below has to name both
     * explicitly.
     */
    public static final int decimalCode = 16;
    public static final int numberCode = 6;
    public static final int currencyCode = 7;

    public static final int booleanCode = 8;

    /**
     * Code 12 is not defined anywhere in this class, so isKnownCode(12) is false and forCode(12)
     * takes its default branch.
     */
    public static final int dateCode = 9;
    public static final int timeCode = 10;
    public static final int dateTimeCode = 15;
    public static final int stringCode = 11;
    public static final int memoCode = 13;
    public static final int blobCode = 14;

    /**
     * These base codes lie well above the other base codes but still fit in typeMaskCode, so
     * masking leaves them unchanged (for example 255 & 0x0fff = 255).
     */
    public static final int voidCode = 100;
    public static final int variantCode = 101;
    public static final int sentinelCode = 250;
    public static final int unknownCode = 255;

    /**
     * The spare codes are private and get no instance of their own; isKnownCode accepts them and
     * forCode maps each one to blobType.
     */
    private static final int spareCode20 = 20;
    private static final int spareCode21 = 21;
    private static final int spareCode22 = 22;
    private static final int spareCode23 = 23;
    private static final int spareCode24 = 24;

    public static final int memberCode = 26;

    /**
     * Bit layout of a code: bits 0–11 are the base kind and bit 12 (0x1000) is the range flag. Bit
     * 13 (0x2000) is the array flag, and a code with both flags is a range array.
     */
    public static final int typeMaskCode = 0x0fff;
    public static final int rangeFlag = 0x1000;
    public static final int arrayFlag = 0x2000;
    /**
     * Equals 0x3000; isRangeArray needs both bits set, and asRangeArray sets both at once.
     */
    public static final int rangeArrayFlag = rangeFlag | arrayFlag;

    /**
     * Range codes are defined only for the base kinds listed here, so OR-ing rangeFlag onto any
     * other base code (for example boolean, 0x1008) gives a code no switch in this class lists.
     */
    public static final int numberRangeCode = numberCode | rangeFlag;
    public static final int currencyRangeCode = currencyCode | rangeFlag;
    public static final int dateRangeCode = dateCode | rangeFlag;
    public static final int timeRangeCode = timeCode | rangeFlag;
    public static final int dateTimeRangeCode = dateTimeCode | rangeFlag;
    public static final int stringRangeCode = stringCode | rangeFlag;
    public static final int unknownRangeCode = unknownCode | rangeFlag;
    public static final int memberRangeCode = memberCode | rangeFlag;

    /**
     * Array codes are defined for one more kind than range codes: booleanArrayCode (0x2008) exists
     * while there is no boolean range code.
     */
    public static final int numberArrayCode = numberCode | arrayFlag;
    public static final int currencyArrayCode = currencyCode | arrayFlag;
    public static final int booleanArrayCode = booleanCode | arrayFlag;
    public static final int dateArrayCode = dateCode | arrayFlag;
    public static final int timeArrayCode = timeCode | arrayFlag;
    public static final int dateTimeArrayCode = dateTimeCode | arrayFlag;
    public static final int stringArrayCode = stringCode | arrayFlag;
    public static final int unknownArrayCode = unknownCode | arrayFlag;
    public static final int memberArrayCode = memberCode | arrayFlag;

    /**
     * A range array sets both flags, so numberRangeArrayCode is 6 | 0x1000 | 0x2000 = 0x3006.
     */
    public static final int numberRangeArrayCode = numberCode | rangeFlag | arrayFlag;
    public static final int currencyRangeArrayCode = currencyCode | rangeFlag | arrayFlag;
    public static final int dateRangeArrayCode = dateCode | rangeFlag | arrayFlag;
    public static final int timeRangeArrayCode = timeCode | rangeFlag | arrayFlag;
    public static final int stringRangeArrayCode = stringCode | rangeFlag | arrayFlag;
    public static final int dateTimeRangeArrayCode = dateTimeCode | rangeFlag | arrayFlag;
    public static final int memberRangeArrayCode = memberCode | rangeFlag | arrayFlag;
    public static final int unknownRangeArrayCode = unknownCode | rangeFlag | arrayFlag;

    /**
     * These shared instances are what forCode and forName return, which is what makes ==
     * comparisons between ValueType references hold for any code forCode lists.
     */
    public static final ValueType int8sType = new ValueType(int8sCode);
    public static final ValueType int8uType = new ValueType(int8uCode);
    public static final ValueType int16sType = new ValueType(int16sCode);
    public static final ValueType int16uType = new ValueType(int16uCode);
    public static final ValueType int32sType = new ValueType(int32sCode);
    public static final ValueType int32uType = new ValueType(int32uCode);
    public static final ValueType int64sType = new ValueType(int64sCode);
    public static final ValueType int64uType = new ValueType(int64uCode);

    public static final ValueType decimalType = new ValueType(decimalCode);
    public static final ValueType numberType = new ValueType(numberCode);
    public static final ValueType currencyType = new ValueType(currencyCode);

    public static final ValueType booleanType = new ValueType(booleanCode);

    public static final ValueType dateType = new ValueType(dateCode);
    public static final ValueType timeType = new ValueType(timeCode);
    public static final ValueType dateTimeType = new ValueType(dateTimeCode);
    public static final ValueType stringType = new ValueType(stringCode);
    public static final ValueType memoType = new ValueType(memoCode);
    public static final ValueType blobType = new ValueType(blobCode);

    public static final ValueType voidType = new ValueType(voidCode);
    public static final ValueType variantType = new ValueType(variantCode);
    public static final ValueType sentinelType = new ValueType(sentinelCode);
    public static final ValueType unknownType = new ValueType(unknownCode);

    public static final ValueType memberType = new ValueType(memberCode);

    public static final ValueType numberRangeType = new ValueType(numberRangeCode);
    public static final ValueType currencyRangeType = new ValueType(currencyRangeCode);
    public static final ValueType dateRangeType = new ValueType(dateRangeCode);
    public static final ValueType timeRangeType = new ValueType(timeRangeCode);
    public static final ValueType dateTimeRangeType = new ValueType(dateTimeRangeCode);
    public static final ValueType stringRangeType = new ValueType(stringRangeCode);
    public static final ValueType unknownRangeType = new ValueType(unknownRangeCode);
    public static final ValueType memberRangeType = new ValueType(memberRangeCode);

    public static final ValueType numberArrayType = new ValueType(numberArrayCode);
    public static final ValueType currencyArrayType = new ValueType(currencyArrayCode);
    public static final ValueType booleanArrayType = new ValueType(booleanArrayCode);
    public static final ValueType dateArrayType = new ValueType(dateArrayCode);
    public static final ValueType timeArrayType = new ValueType(timeArrayCode);
    public static final ValueType dateTimeArrayType = new ValueType(dateTimeArrayCode);
    public static final ValueType stringArrayType = new ValueType(stringArrayCode);
    public static final ValueType unknownArrayType = new ValueType(unknownArrayCode);
    public static final ValueType memberArrayType = new ValueType(memberArrayCode);

    public static final ValueType numberRangeArrayType = new ValueType(numberRangeArrayCode);
    public static final ValueType currencyRangeArrayType = new ValueType(currencyRangeArrayCode);
    public static final ValueType dateRangeArrayType = new ValueType(dateRangeArrayCode);
    public static final ValueType timeRangeArrayType = new ValueType(timeRangeArrayCode);
    public static final ValueType stringRangeArrayType = new ValueType(stringRangeArrayCode);
    public static final ValueType dateTimeRangeArrayType = new ValueType(dateTimeRangeArrayCode);
    public static final ValueType unknownRangeArrayType = new ValueType(unknownRangeArrayCode);
    public static final ValueType memberRangeArrayType = new ValueType(memberRangeArrayCode);

    /**
     * The full code, flag bits included; it is fixed at construction and never changes afterwards.
     */
    private final int code;

    /**
     * The constructor is private, so every instance comes from the constants above or from the
     * default branch of forCode.
     */
    private ValueType(int code)
    {
        this.code = code;
    }

    /**
     * Returns true for exactly the codes forCode handles in a named case: all listed base, range,
     * array and range-array codes, the five spare codes and the four member codes. Anything else,
     * such as 0x1008 or 12, is false, so callers can check with this before calling forCode.
     */
    public static boolean isKnownCode(int code)
    {
        switch (code)
        {
        case int8sCode:
        case int8uCode:
        case int16sCode:
        case int16uCode:
        case int32sCode:
        case int32uCode:
        case int64sCode:
        case int64uCode:
        case decimalCode:
        case numberCode:
        case currencyCode:
        case booleanCode:
        case dateCode:
        case timeCode:
        case dateTimeCode:
        case stringCode:
        case memoCode:
        case blobCode:
        case voidCode:
        case variantCode:
        case sentinelCode:
        case numberRangeCode:
        case currencyRangeCode:
        case dateRangeCode:
        case timeRangeCode:
        case dateTimeRangeCode:
        case stringRangeCode:
        case unknownCode:
        case numberArrayCode:
        case currencyArrayCode:
        case booleanArrayCode:
        case dateArrayCode:
        case timeArrayCode:
        case dateTimeArrayCode:
        case stringArrayCode:
        case unknownArrayCode:
        case unknownRangeCode:
        case numberRangeArrayCode:
        case currencyRangeArrayCode:
        case dateRangeArrayCode:
        case timeRangeArrayCode:
        case dateTimeRangeArrayCode:
        case stringRangeArrayCode:
        case unknownRangeArrayCode:
            return true;
        // spare availabe; Presently unrecognized
        case spareCode20:
        case spareCode21:
        case spareCode22:
        case spareCode23:
        case spareCode24:
            return true;
        // member types
        case memberCode:
        case memberRangeCode:
        case memberArrayCode:
        case memberRangeArrayCode:
            return true;
        // Any unlisted value ends up here, including a base code with a flag that has no defined
        // combination, such as int8sCode | rangeFlag.
        default:
            return false;
        }
    }

    /**
     * Looks the code up and returns its shared constant, so repeated calls with the same listed
     * code give the identical object.
     */
    public static ValueType forCode(int code)
    {
        switch (code)
        {
        case int8sCode: return int8sType;
        case int8uCode: return int8uType;
        case int16sCode: return int16sType;
        case int16uCode: return int16uType;
        case int32sCode: return int32sType;
        case int32uCode: return int32uType;
        case int64sCode: return int64sType;
        case int64uCode: return int64uType;
        case decimalCode: return decimalType;
        case numberCode: return numberType;
        case currencyCode: return currencyType;
        case booleanCode: return booleanType;
        case dateCode: return dateType;
        case timeCode: return timeType;
        case dateTimeCode: return dateTimeType;
        case stringCode: return stringType;
        case memoCode: return memoType;
        case blobCode: return blobType;
        case voidCode: return voidType;
        case variantCode: return variantType;
        case sentinelCode: return sentinelType;
        case unknownCode: return unknownType;
        case memberCode: return memberType;

        // spare availabe; Presently unrecognised (BLOB is fine)
        case spareCode20:
        case spareCode21:
        case spareCode22:
        case spareCode23:
        case spareCode24:
            // Spare codes come back as the blob type, so the original number is lost:
            // forCode(20).getCode() returns 14, not 20.
            return blobType;

        case numberRangeCode: return numberRangeType;
        case currencyRangeCode: return currencyRangeType;
        case dateRangeCode: return dateRangeType;
        case timeRangeCode: return timeRangeType;
        case dateTimeRangeCode: return dateTimeRangeType;
        case stringRangeCode: return stringRangeType;
        case unknownRangeCode: return unknownRangeType;
        case memberRangeCode: return memberRangeType;

        case numberArrayCode: return numberArrayType;
        case currencyArrayCode: return currencyArrayType;
        case booleanArrayCode: return booleanArrayType;
        case dateArrayCode: return dateArrayType;
        case timeArrayCode: return timeArrayType;
        case dateTimeArrayCode: return dateTimeArrayType;
        case stringArrayCode: return stringArrayType;
        case unknownArrayCode: return unknownArrayType;
        case memberArrayCode: return memberArrayType;

        case numberRangeArrayCode: return numberRangeArrayType;
        case currencyRangeArrayCode: return currencyRangeArrayType;
        case dateRangeArrayCode: return dateRangeArrayType;
        case timeRangeArrayCode: return timeRangeArrayType;
        case stringRangeArrayCode: return stringRangeArrayType;
        case dateTimeRangeArrayCode: return dateTimeRangeArrayType;
        case unknownRangeArrayCode: return unknownRangeArrayType;
        case memberRangeArrayCode: return memberRangeArrayType;

        default:
            // For a code not listed above, CrystalAssert.assertTrue(false) is called first; if
            // that returns normally, a fresh instance carrying the raw code is built. That
            // instance is not one of the shared constants, so == against any constant is false for
            // it.
            CrystalAssert.assertTrue(false);
            return new ValueType(code);
        }
    }

    /**
     * Returns the full code with its flag bits, for example 0x1009 for dateRangeType, not the
     * masked base kind.
     */
    public int getCode()
    {
        return code;
    }

    /** The form callers use for getCode. */
    public int value()
    {
        return code;
    }

    /**
     * Gives the lowercase-first name that forName accepts, so for every named case here
     * forName(t.toString()) returns t again.
     */
    @Override
    public String toString()
    {
        switch (code)
        {
        case int8sCode: return "int8s";
        case int8uCode: return "int8u";
        case int16sCode: return "int16s";
        case int16uCode: return "int16u";
        case int32sCode: return "int32s";
        case int32uCode: return "int32u";
        case int64sCode: return "int64s";
        case int64uCode: return "int64u";
        case decimalCode: return "decimal";
        case numberCode: return "number";
        case currencyCode: return "currency";
        case booleanCode: return "boolean";
        case dateCode: return "date";
        case timeCode: return "time";
        case dateTimeCode: return "dateTime";
        case stringCode: return "string";
        case memoCode: return "memo";
        case blobCode: return "blob";
        case unknownCode: return "unknown";
        case memberCode: return "member";

        case numberRangeCode: return "numberRange";
        case currencyRangeCode: return "currencyRange";
        case dateRangeCode: return "dateRange";
        case timeRangeCode: return "timeRange";
        case dateTimeRangeCode: return "dateTimeRange";
        case stringRangeCode: return "stringRange";
        case unknownRangeCode: return "unknownRange";
        case memberRangeCode: return "memberRange";

        case numberArrayCode: return "numberArray";
        case currencyArrayCode: return "currencyArray";
        case booleanArrayCode: return "booleanArray";
        case dateArrayCode: return "dateArray";
        case timeArrayCode: return "timeArray";
        case dateTimeArrayCode: return "dateTimeArray";
        case stringArrayCode: return "stringArray";
        case unknownArrayCode: return "unknownArray";
        case memberArrayCode: return "memberArray";

        case numberRangeArrayCode: return "numberRangeArray";
        case currencyRangeArrayCode: return "currencyRangeArray";
        case dateRangeArrayCode: return "dateRangeArray";
        case timeRangeArrayCode: return "timeRangeArray";
        case stringRangeArrayCode: return "stringRangeArray";
        case dateTimeRangeArrayCode: return "dateTimeRangeArray";
        case unknownRangeArrayCode: return "unknownRangeArray";
        case memberRangeArrayCode: return "memberRangeArray";
        }
        // voidType, variantType and sentinelType have no case above and print as "?", as do
        // instances built by forCode's default branch; forName("?") then yields unknownType.
        return "?";
    }

    /**
     * Compares the name against each known name with equalsIgnoreCase in turn, so "DATERANGE" and
     * "dateRange" both give dateRangeType. A null argument throws NullPointerException because the
     * first check calls a method on s.
     */
    public static ValueType forName(String s)
    {
        if (s.equalsIgnoreCase("int8s")) return int8sType;
        if (s.equalsIgnoreCase("int8u")) return int8uType;
        if (s.equalsIgnoreCase("int16s")) return int16sType;
        if (s.equalsIgnoreCase("int16u")) return int16uType;
        if (s.equalsIgnoreCase("int32s")) return int32sType;
        if (s.equalsIgnoreCase("int32u")) return int32uType;
        if (s.equalsIgnoreCase("int64s")) return int64sType;
        if (s.equalsIgnoreCase("int64u")) return int64uType;
        if (s.equalsIgnoreCase("decimal")) return decimalType;
        if (s.equalsIgnoreCase("number")) return numberType;
        if (s.equalsIgnoreCase("currency")) return currencyType;
        if (s.equalsIgnoreCase("boolean")) return booleanType;
        if (s.equalsIgnoreCase("date")) return dateType;
        if (s.equalsIgnoreCase("time")) return timeType;
        if (s.equalsIgnoreCase("dateTime")) return dateTimeType;
        if (s.equalsIgnoreCase("string")) return stringType;
        if (s.equalsIgnoreCase("memo")) return memoType;
        if (s.equalsIgnoreCase("blob")) return blobType;
        if (s.equalsIgnoreCase("member")) return memberType;
        if (s.equalsIgnoreCase("unknown")) return unknownType;

        if (s.equalsIgnoreCase("numberRange")) return numberRangeType;
        if (s.equalsIgnoreCase("currencyRange")) return currencyRangeType;
        if (s.equalsIgnoreCase("dateRange")) return dateRangeType;
        if (s.equalsIgnoreCase("timeRange")) return timeRangeType;
        if (s.equalsIgnoreCase("dateTimeRange")) return dateTimeRangeType;
        if (s.equalsIgnoreCase("stringRange")) return stringRangeType;
        if (s.equalsIgnoreCase("unknownRange")) return unknownRangeType;

        if (s.equalsIgnoreCase("numberArray")) return numberArrayType;
        if (s.equalsIgnoreCase("currencyArray")) return currencyArrayType;
        if (s.equalsIgnoreCase("booleanArray")) return booleanArrayType;
        if (s.equalsIgnoreCase("dateArray")) return dateArrayType;
        if (s.equalsIgnoreCase("timeArray")) return timeArrayType;
        if (s.equalsIgnoreCase("dateTimeArray")) return dateTimeArrayType;
        if (s.equalsIgnoreCase("stringArray")) return stringArrayType;
        if (s.equalsIgnoreCase("unknownArray")) return unknownArrayType;

        if (s.equalsIgnoreCase("numberRangeArray")) return numberRangeArrayType;
        if (s.equalsIgnoreCase("currencyRangeArray")) return currencyRangeArrayType;
        if (s.equalsIgnoreCase("dateRangeArray")) return dateRangeArrayType;
        if (s.equalsIgnoreCase("timeRangeArray")) return timeRangeArrayType;
        if (s.equalsIgnoreCase("dateTimeRangeArray")) return dateTimeRangeArrayType;
        if (s.equalsIgnoreCase("stringRangeArray")) return stringRangeArrayType;
        if (s.equalsIgnoreCase("unknownRangeArray")) return unknownRangeArrayType;

        if (s.equalsIgnoreCase("memberArray")) return memberArrayType;
        if (s.equalsIgnoreCase("memberRange")) return memberRangeType;
        if (s.equalsIgnoreCase("memberRangeArray")) return memberRangeArrayType;

        // Any name not matched above falls back to unknownType instead of failing, including
        // "void", "variant" and "sentinel", which have no entry here.
        return unknownType;
    }

    /**
     * @return <code>true</code> if this is one of the blob types
     */
    public boolean isBlob()
    {
        // Masking drops the range and array bits first, so only the base kind decides the result.
        int blobKind = code & typeMaskCode;
        switch (blobKind)
        {
        case blobCode:
            return true;
        default:
            return false;
        }
    }

    public boolean isBlobValue()
    {
        return isBlob();
    }

    public boolean isMemo()
    {
        int memoKind = code & typeMaskCode;
        switch (memoKind)
        {
        case memoCode:
            return true;
        default:
            return false;
        }
    }

    /**
     * Only the base kind is tested, so numberArrayType and numberRangeType also count as numeric.
     * currencyCode is not in this list, so currencyType.isNumeric() is false, unlike
     * isScalarNumeric.
     */
    public boolean isNumeric()
    {
        int nType = code & typeMaskCode;
        switch (nType)
        {
        case int8sCode:
        case int8uCode:
        case int16sCode:
        case int16uCode:
        case int32sCode:
        case int32uCode:
        case numberCode:
        case decimalCode:
        case int64sCode:
        case int64uCode:
            return true;
        default:
            return false;
        }
    }

    /**
     * Only number and decimal base kinds are floating; both also appear in isNumeric's list.
     */
    public boolean isFloating()
    {
        switch (code & typeMaskCode)
        {
        case numberCode:
        case decimalCode:
            return true;
        default:
            return false;
        }
    }

    /**
     * Every code for which isFloating is true also passes isNumeric, so this returns the same
     * result as isNumeric for every code.
     */
    public boolean isNumericOrFloating()
    {
        return isNumeric() || isFloating();
    }

    /**
     * Covers date, time and dateTime base kinds, with or without flags, so dateRangeArrayType
     * passes too.
     */
    public boolean isDateOrTime()
    {
        switch (code & typeMaskCode)
        {
        case dateCode:
        case timeCode:
        case dateTimeCode:
            return true;
        default:
            return false;
        }
    }

    /**
     * Same list as isNumeric plus currencyCode; despite the name, range and array flags are masked
     * off, so numberArrayType also returns true here.
     */
    public boolean isScalarNumeric()
    {
        switch (code & typeMaskCode)
        {
        case int8sCode:
        case int8uCode:
        case int16sCode:
        case int16uCode:
        case int32sCode:
        case int32uCode:
        case numberCode:
        case currencyCode:
        case decimalCode:
        case int64sCode:
        case int64uCode:
            return true;
        default:
            return false;
        }
    }

    /**
     * Strips both flags and looks up the result, for example unknownRangeArrayType (0x30FF) &
     * 0x0fff = 255 gives unknownType.
     */
    public ValueType getBaseType()
    {
        return forCode(code & typeMaskCode);
    }

    /** The form callers use for getBaseType. */
    public ValueType getBaseValueType()
    {
        return getBaseType();
    }

    /**
     * True only when no bits outside the 12-bit mask are set; numberRangeCode 0x1006 masks to 6,
     * which differs from 0x1006, so it returns false.
     */
    public boolean isBaseType()
    {
        return (code & typeMaskCode) == code;
    }

    /**
     * Tests only the range bit, so range-array types also return true; check isRangeArray first
     * when the two cases must be told apart.
     */
    public boolean isRange()
    {
        return (code & rangeFlag) == rangeFlag;
    }

    public boolean isArray()
    {
        return (code & arrayFlag) == arrayFlag;
    }

    /**
     * Requires both flag bits together; a type with only one of them returns false.
     */
    public boolean isRangeArray()
    {
        return (code & rangeArrayFlag) == rangeArrayFlag;
    }

    /**
     * Sets the range bit and looks up the result: dateArrayType (0x2009) becomes 0x3009,
     * dateRangeArrayType. Kinds with no defined range form, such as booleanType, produce an
     * unlisted code and take forCode's default branch.
     */
    public ValueType asRange()
    {
        return forCode(code | rangeFlag);
    }

    /**
     * Clears only the range bit, so dateRangeArrayType becomes dateArrayType and a type without
     * the bit maps back to its own shared constant.
     */
    public ValueType withoutRange()
    {
        return forCode(code & ~rangeFlag);
    }

    /**
     * Sets the array bit; for a kind with no array form, such as int8sType (which gives 0x2000),
     * the lookup takes forCode's default branch.
     */
    public ValueType asArray()
    {
        return forCode(code | arrayFlag);
    }

    public ValueType withoutArray()
    {
        return forCode(code & ~arrayFlag);
    }

    /**
     * Sets both flags in one step, so numberType (6) becomes 0x3006, numberRangeArrayType.
     */
    public ValueType asRangeArray()
    {
        return forCode(code | rangeArrayFlag);
    }

    /**
     * Integer and decimal kinds map to the number kind while keeping the same range and array
     * shape; every other kind, currency and number included, returns this instance unchanged. For
     * example int32sType.getNumericType() returns numberType.
     */
    public ValueType getNumericType()
    {
        switch (code & typeMaskCode)
        {
        case int8sCode:
        case int8uCode:
        case int16sCode:
        case int16uCode:
        case int32sCode:
        case int32uCode:
        case decimalCode:
        case int64sCode:
        case int64uCode:
            // The range-array test must come before isRange and isArray, because a range-array
            // code passes both of those too and would otherwise be reported as a plain range.
            if (isRangeArray())
            {
                return numberRangeArrayType;
            }
            else if (isRange())
            {
                return numberRangeType;
            }
            else if (isArray())
            {
                return numberArrayType;
            }
            else
            {
                return numberType;
            }
        // Non-integer kinds such as currency, string, date and number itself return this
        // unchanged, so numberRangeType.getNumericType() is the same instance.
        default:
            return this;
        }
    }
}
