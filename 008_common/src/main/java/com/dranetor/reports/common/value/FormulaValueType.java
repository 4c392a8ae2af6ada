/*
 * Defines the integer type codes that formulas use, with one shared constant per code and
 * conversion to and from ValueType. The codes follow a bit layout: a base code (6 to 15, 26 for
 * member, 255 for unknown) plus 4096 for a range, 8192 for an array, and both (12288) for an array
 * of ranges; for example, 6 is number, 4102 number range, 8198 number array and 12294 number range
 * array. Because fromInt hands out the shared constants, types are compared with ==. The
 * structural queries convert to ValueType, ask it, and map the answer back through fromInt.
 */
package com.dranetor.reports.common.value;

import com.dranetor.reports.common.assertions.Assert;

public class FormulaValueType
{
    public static final FormulaValueType number = new FormulaValueType(6);
    public static final FormulaValueType currency = new FormulaValueType(7);
    public static final FormulaValueType bool = new FormulaValueType(8);
    public static final FormulaValueType date = new FormulaValueType(9);
    public static final FormulaValueType time = new FormulaValueType(10);
    public static final FormulaValueType dateTime = new FormulaValueType(15);
    public static final FormulaValueType string = new FormulaValueType(11);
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
    /**
     * Boolean has an array constant (8200) but no range or range-array constant.
     */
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
    public static final FormulaValueType dateTimeRangeArray = new FormulaValueType(12303);
    public static final FormulaValueType stringRangeArray = new FormulaValueType(12299);
    public static final FormulaValueType unknownRangeArray = new FormulaValueType(12543);

    public static final FormulaValueType member = new FormulaValueType(26);
    public static final FormulaValueType memberRange = new FormulaValueType(4122);
    public static final FormulaValueType memberArray = new FormulaValueType(8218);
    public static final FormulaValueType memberRangeArray = new FormulaValueType(12314);

    /**
     * The raw code is the only state, and the class keeps the default identity equals and
     * hashCode.
     */
    private final int code;

    /**
     * Private, so only this class makes instances. fromInt reuses the constants, and only its
     * fallback branch creates a new one.
     */
    private FormulaValueType(int thecode)
    {
        code = thecode;
    }

    public static boolean isValidValue(int value)
    {
        // Accepts exactly the 34 codes that fromInt maps to a constant, so a true result means
        // fromInt will not reach its fallback.
        switch (value)
        {
            // They can take on any of these values.
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 15:
            case 4102:
            case 4103:
            case 4105:
            case 4106:
            case 4107:
            case 4111:
            case 8198:
            case 8199:
            case 8200:
            case 8201:
            case 8202:
            case 8203:
            case 8207:
            case 12294:
            case 12295:
            case 12297:
            case 12298:
            case 12299:
            case 12303:
            // member values and their range, array and range-array forms
            case 26:
            case 4122:
            case 8218:
            case 12314:
            return(true);

            // The unknown types are valid too
            case 255:
            case 4351:
            case 8447:
            case 12543:
            return(true);

            // Nothing else should be accepted.
            default:
            return(false);
        }
    }

    /**
     * Checks a ValueType's numeric code against the same 34 codes.
     */
    public static boolean isValidValue(ValueType valueType)
    {
        int val = valueType.value();
        return isValidValue(val);
    }

    public static FormulaValueType fromInt(int value)
    {
        switch (value)
        {
            case 26:
            return(member);
            case 4122:
            return(memberRange);
            case 8218:
            return(memberArray);
            case 12314:
            return(memberRangeArray);
            case 6:
            return(number);
            case 7:
            return(currency);
            case 8:
            return(bool);
            case 9:
            return(date);
            case 10:
            return(time);
            case 11:
            return(string);
            case 15:
            return(dateTime);
            case 255:
            return(unknown);

            case 4102:
            return(numberRange);
            case 4103:
            return(currencyRange);
            case 4105:
            return(dateRange);
            case 4106:
            return(timeRange);
            case 4111:
            return(dateTimeRange);
            case 4107:
            return(stringRange);
            case 4351:
            return(unknownRange);

            case 8198:
            return(numberArray);
            case 8199:
            return(currencyArray);
            case 8200:
            return(booleanArray);
            case 8201:
            return(dateArray);
            case 8202:
            return(timeArray);
            case 8203:
            return(stringArray);
            case 8207:
            return(dateTimeArray);
            case 8447:
            return(unknownArray);

            case 12294:
            return(numberRangeArray);
            case 12295:
            return(currencyRangeArray);
            case 12297:
            return(dateRangeArray);
            case 12298:
            return(timeRangeArray);
            case 12299:
            return(stringRangeArray);
            case 12303:
            return(dateTimeRangeArray);
            case 12543:
            return(unknownRangeArray);

            default:
            // If Assert.assertTrue returns, a new unshared instance comes back. It is never == to
            // any constant, so identity checks in FormulaValue.coerce treat it as a distinct type.
            Assert.assertTrue(false);
            return new FormulaValueType(value);
        }
    }

    public static FormulaValueType fromValueType(ValueType valueType)
    {
        // Every ValueType goes through fromInt, so a code outside the 34 listed ones reaches its
        // fallback.
        int valAsInt = valueType.value();
        return FormulaValueType.fromInt(valAsInt);
    }

    public int value()
    {
        return(code);
    }

    public boolean isValidValueType()
    {
        // True for every instance, including ones from fromInt's fallback; isValidValue is the
        // check that actually inspects the code.
        return(true);
    }

    public ValueType toValueType()
    {
        // All the structural queries below start here, so their answers follow ValueType's rules
        // for the same code.
        return ValueType.fromInt(code);
    }

    public String toString()
    {
        ValueType vt = toValueType();
        return vt.toString();
    }

    public boolean isNumeric()
    {
        ValueType vt = toValueType();
        return vt.isNumeric();
    }

    public FormulaValueType getBaseFormulaValueType()
    {
        ValueType vt = toValueType();
        ValueType baseVT = vt.getBaseValueType();
        // The base code is mapped back through fromInt, which lets coerce and makeZeroValue switch
        // on plain base values.
        return fromValueType(baseVT);
    }

    public boolean isRange()
    {
        ValueType vt = toValueType();
        return vt.isRange();
    }

    public boolean isArray()
    {
        ValueType vt = toValueType();
        return vt.isArray();
    }

    public boolean isRangeArray()
    {
        ValueType vt = toValueType();
        return vt.isRangeArray();
    }

    public FormulaValueType getRangeFormulaValueType()
    {
        ValueType vt = toValueType();
        // Each result is mapped back through fromValueType, which trips the fallback assertion if
        // ValueType yields a code with no constant here.
        ValueType rangeVT = vt.getRangeValueType();
        return fromValueType(rangeVT);
    }

    public FormulaValueType getNonRangeFormulaValueType()
    {
        ValueType vt = toValueType();
        ValueType nonrangeVT = vt.getNonRangeValueType();
        return fromValueType(nonrangeVT);
    }

    public FormulaValueType getArrayFormulaValueType()
    {
        ValueType vt = toValueType();
        ValueType arrayVT = vt.getArrayValueType();
        return fromValueType(arrayVT);
    }

    public FormulaValueType getNonArrayFormulaValueType()
    {
        ValueType vt = toValueType();
        ValueType stillAVT = vt.getNonArrayValueType();
        return fromValueType(stillAVT);
    }

    public FormulaValueType getRangeArrayFormulaValueType()
    {
        ValueType vt = toValueType();
        ValueType raVT = vt.getRangeArrayValueType();
        return fromValueType(raVT);
    }

}
