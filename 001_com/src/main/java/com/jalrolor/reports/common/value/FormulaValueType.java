/*
 * Wraps an integer type code in a fixed set of shared constants that cover the scalar, range,
 * array and range-array forms of each formula value kind. Each structural query and conversion
 * goes through ValueType: forCode turns the code into a ValueType, ValueType answers the question
 * or makes the change, and fromInt maps the resulting code back to one of the constants. The
 * constructor is private and fromInt returns those constants for every listed code, so instances
 * can be compared with ==, which FormulaValue.coerce and the zero-value cache rely on.
 */
package com.jalrolor.reports.common.value;

import com.jalrolor.reports.common.asserts.CrystalAssert;

public class FormulaValueType
{
    /**
     * The codes follow a pattern. Each range code is its base plus 4096 (number 6 gives
     * numberRange 4102), each array code is its base plus 8192 (8198), and each range-array code
     * is its base plus 12288 (12294). bool has an array constant but no range or range-array
     * constant.
     */
    public static final FormulaValueType number = new FormulaValueType(6);
    public static final FormulaValueType currency = new FormulaValueType(7);
    public static final FormulaValueType bool = new FormulaValueType(8);
    public static final FormulaValueType date = new FormulaValueType(9);
    public static final FormulaValueType time = new FormulaValueType(10);
    public static final FormulaValueType dateTime = new FormulaValueType(15);
    public static final FormulaValueType string = new FormulaValueType(11);
    public static final FormulaValueType member = new FormulaValueType(26);
    public static final FormulaValueType memberArray = new FormulaValueType(8218);
    public static final FormulaValueType memberRange = new FormulaValueType(4122);
    public static final FormulaValueType memberRangeArray = new FormulaValueType(12314);
    /**
     * unknown (255) follows the same pattern, with unknownRange 4351, unknownArray 8447 and
     * unknownRangeArray 12543.
     */
    public static final FormulaValueType unknown = new FormulaValueType(255);
    public static final FormulaValueType numberRange = new FormulaValueType(4102);
    public static final FormulaValueType currencyRange = new FormulaValueType(4103);
    public static final FormulaValueType dateRange = new FormulaValueType(4105);
    public static final FormulaValueType timeRange = new FormulaValueType(4106);
    public static final FormulaValueType dateTimeRange = new FormulaValueType(4111);
    public static final FormulaValueType stringRange = new FormulaValueType(4107);
    public static final FormulaValueType unknownRange = new FormulaValueType(4351);
    public static final FormulaValueType numberArray = new FormulaValueType(8198);
    public static final FormulaValueType currencyArray = new FormulaValueType(8199);
    public static final FormulaValueType booleanArray = new FormulaValueType(8200);
    public static final FormulaValueType dateArray = new FormulaValueType(8201);
    public static final FormulaValueType timeArray = new FormulaValueType(8202);
    public static final FormulaValueType dateTimeArray = new FormulaValueType(8207);
    public static final FormulaValueType stringArray = new FormulaValueType(8203);
    public static final FormulaValueType unknownArray = new FormulaValueType(8447);
    public static final FormulaValueType numberRangeArray = new FormulaValueType(12294);
    public static final FormulaValueType currencyRangeArray = new FormulaValueType(12295);
    public static final FormulaValueType dateRangeArray = new FormulaValueType(12297);
    public static final FormulaValueType timeRangeArray = new FormulaValueType(12298);
    public static final FormulaValueType stringRangeArray = new FormulaValueType(12299);
    public static final FormulaValueType dateTimeRangeArray = new FormulaValueType(12303);
    public static final FormulaValueType unknownRangeArray = new FormulaValueType(12543);
    private final int code;

    public int value()
    {
        return this.code;
    }

    private FormulaValueType(int code)
    {
        this.code = code;
    }

    /**
     * Reports true for every instance, including the ones fromInt builds for unlisted codes.
     */
    public boolean isValidValueType()
    {
        return true;
    }

    public ValueType toValueType()
    {
        return ValueType.forCode(this.code);
    }

    @Override
    public String toString()
    {
        return toValueType().toString();
    }

    /**
     * Accepts exactly the codes that fromInt maps to a shared constant, so the two switches must
     * list the same codes.
     */
    public static boolean isValidValue(int code)
    {
        switch (code)
        {
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 15:
            case 11:
            case 26:
            case 8218:
            case 4122:
            case 12314:
            case 255:
            case 4102:
            case 4103:
            case 4105:
            case 4106:
            case 4111:
            case 4107:
            case 4351:
            case 8198:
            case 8199:
            case 8200:
            case 8201:
            case 8202:
            case 8207:
            case 8203:
            case 8447:
            case 12294:
            case 12295:
            case 12297:
            case 12298:
            case 12303:
            case 12299:
            case 12543:
                return true;
        }
        return false;
    }

    public static boolean isValidValue(ValueType vt)
    {
        return isValidValue(vt.getCode());
    }

    public boolean isNumeric()
    {
        return toValueType().isScalarNumeric();
    }

    /**
     * Asks ValueType for the base type and maps it back to a constant. FormulaValue.coerce and
     * makeZeroValue switch on this base's code.
     */
    public FormulaValueType getBaseFormulaValueType()
    {
        ValueType base = toValueType().getBaseType();
        return fromValueType(base);
    }

    public boolean isScalar()
    {
        return toValueType().isBaseType();
    }

    public boolean isRange()
    {
        return toValueType().isRange();
    }

    public boolean isArray()
    {
        return toValueType().isArray();
    }

    public boolean isRangeArray()
    {
        return toValueType().isRangeArray();
    }

    /**
     * Like the other derivations below, it builds a ValueType, transforms it and maps the result
     * back through fromValueType, so a result code this class does not list trips the assertion in
     * fromInt.
     */
    public FormulaValueType getRangeFormulaValueType()
    {
        ValueType rangedit = toValueType().asRange();
        return fromValueType(rangedit);
    }

    public FormulaValueType getNonRangeFormulaValueType()
    {
        ValueType vt = toValueType().withoutRange();
        return fromValueType(vt);
    }

    public FormulaValueType getArrayFormulaValueType()
    {
        ValueType vt = toValueType().asArray();
        return fromValueType(vt);
    }

    public FormulaValueType getNonArrayFormulaValueType()
    {
        ValueType vt = toValueType().withoutArray();
        return fromValueType(vt);
    }

    public FormulaValueType getRangeArrayFormulaValueType()
    {
        ValueType vt = toValueType().asRangeArray();
        return fromValueType(vt);
    }

    /**
     * Every numeric or floating value type collapses to number, sentinelType becomes string, and
     * anything else maps by code, asserting on codes this class does not list.
     */
    public static FormulaValueType getMostAppropriateFormulaValueType(ValueType valueType)
    {
        if (valueType.isNumericOrFloating())
        {
            return number;
        }
        if (valueType == ValueType.sentinelType)
        {
            return string;
        }
        return fromInt(valueType.getCode());
    }

    public static FormulaValueType fromValueType(ValueType vt)
    {
        return fromInt(vt.getCode());
    }

    public static FormulaValueType fromInt(int value)
    {
        switch (value)
        {
            case 6:
                return number;
            case 7:
                return currency;
            case 8:
                return bool;
            case 9:
                return date;
            case 10:
                return time;
            case 15:
                return dateTime;
            case 11:
                return string;
            case 26:
                return member;
            case 8218:
                return memberArray;
            case 4122:
                return memberRange;
            case 12314:
                return memberRangeArray;
            case 255:
                return unknown;
            case 4102:
                return numberRange;
            case 4103:
                return currencyRange;
            case 4105:
                return dateRange;
            case 4106:
                return timeRange;
            case 4107:
                return stringRange;
            case 4111:
                return dateTimeRange;
            case 4351:
                return unknownRange;
            case 8198:
                return numberArray;
            case 8199:
                return currencyArray;
            case 8200:
                return booleanArray;
            case 8201:
                return dateArray;
            case 8202:
                return timeArray;
            case 8203:
                return stringArray;
            case 8207:
                return dateTimeArray;
            case 12294:
                return numberRangeArray;
            case 8447:
                return unknownArray;
            case 12295:
                return currencyRangeArray;
            case 12297:
                return dateRangeArray;
            case 12298:
                return timeRangeArray;
            case 12299:
                return stringRangeArray;
            case 12303:
                return dateTimeRangeArray;
            case 12543:
                return unknownRangeArray;
        }
        // For an unlisted code the assertion fires. If execution continues, a fresh instance is
        // returned that is none of the constants, so any identity comparison against a constant
        // fails for it.
        CrystalAssert.assertTrue(false);
        return new FormulaValueType(value);
    }
}
