/*
 * Gives each value type an integer code and a shared immutable instance. The low 12 bits
 * (baseValueMask) hold a base kind such as time (10), bit 4096 marks a range and bit 8192 an
 * array, so _timeRange is 4096+10 and _timeRangeArray is 12288+10. fromInt maps each listed code
 * to its shared constant, so callers can compare types with ==. The shape methods set or clear the
 * flag bits and go back through fromInt for the matching constant. The kind tests mask off the
 * flags, so a time array still counts as a date-or-time type.
 */
package com.dranetor.reports.common.value;

import com.jalrolor.reports.common.asserts.CrystalAssert;

public final class ValueType
{
	/**
	 * Scalar base codes, all below 4096; code 12 is not assigned, and fromInt handles it as an
	 * unlisted code.
	 */
	public static final int _int8s = 0;
	public static final int _int8u = 1;
	public static final int _int16s = 2;
	public static final int _int16u = 3;
	public static final int _int32s = 4;
	public static final int _int32u = 5;
	public static final int _int64s = 17;
	public static final int _int64u = 18;
	public static final int _decimal = 16;
	public static final int _number = 6;
	public static final int _currency = 7;
	public static final int _boolean = 8;
	public static final int _date = 9;
	public static final int _time = 10;
	public static final int _dateTime = 15;
	public static final int _string = 11;
	public static final int _memo = 13;
	public static final int _blob = 14;
	public static final int _pointer = 100;
	public static final int _interfacePtr = 101;
	public static final int _sameAsInput = 250;
	public static final int _unknown = 255;
	// Reserved codes; fromInt maps them to blob
	private static final int reserved20 = 20;
	private static final int reserved21 = 21;
	private static final int reserved22 = 22;
	private static final int reserved23 = 23;
	private static final int reserved24 = 24;
	/**
	 * 0xfff: masking with it removes the range and array bits and leaves the base code.
	 */
	public static final int baseValueMask = 4095;
	public static final int range = 4096;
	/**
	 * The array bit is 0x2000; rangeArray (12288) is both flag bits together.
	 */
	public static final int array = 8192;
	public static final int rangeArray = 12288;
	/**
	 * Range codes are range plus base, so 4102 = 4096 + number (6); only number, currency, date,
	 * time, dateTime, string and unknown have one.
	 */
	public static final int _numberRange = 4102;
	public static final int _currencyRange = 4103;
	public static final int _dateRange = 4105;
	public static final int _timeRange = 4106;
	public static final int _dateTimeRange = 4111;
	public static final int _stringRange = 4107;
	public static final int _unknownRange = 4351;
	/**
	 * Array codes are array plus base, so 8200 = 8192 + boolean (8); boolean has an array code but
	 * no range form.
	 */
	public static final int _numberArray = 8198;
	public static final int _currencyArray = 8199;
	public static final int _booleanArray = 8200;
	public static final int _dateArray = 8201;
	public static final int _timeArray = 8202;
	public static final int _dateTimeArray = 8207;
	public static final int _stringArray = 8203;
	public static final int _unknownArray = 8447;
	/**
	 * Range-array codes set both bits, so 12298 = 12288 + time (10).
	 */
	public static final int _numberRangeArray = 12294;
	public static final int _currencyRangeArray = 12295;
	public static final int _dateRangeArray = 12297;
	public static final int _timeRangeArray = 12298;
	public static final int _dateTimeRangeArray = 12303;
	public static final int _stringRangeArray = 12299;
	public static final int _unknownRangeArray = 12543;
	/**
	 * Shared instances that fromInt returns for each listed code, so types obtained through these
	 * fields or fromInt can be compared with ==, as TimeValue's asserts do.
	 */
	public static final ValueType int8s = new ValueType(0);
	public static final ValueType int8u = new ValueType(1);
	public static final ValueType int16s = new ValueType(2);
	public static final ValueType int16u = new ValueType(3);
	public static final ValueType int32s = new ValueType(4);
	public static final ValueType int32u = new ValueType(5);
	public static final ValueType int64s = new ValueType(17);
	public static final ValueType int64u = new ValueType(18);
	public static final ValueType decimal = new ValueType(16);
	public static final ValueType number = new ValueType(6);
	public static final ValueType currency = new ValueType(7);
	public static final ValueType bool = new ValueType(8);
	public static final ValueType date = new ValueType(9);
	public static final ValueType time = new ValueType(10);
	public static final ValueType dateTime = new ValueType(15);
	public static final ValueType string = new ValueType(11);
	public static final ValueType memo = new ValueType(13);
	public static final ValueType blob = new ValueType(14);
	public static final ValueType pointer = new ValueType(100);
	public static final ValueType interfacePtr = new ValueType(101);
	public static final ValueType sameAsInput = new ValueType(250);
	public static final ValueType unknown = new ValueType(255);
	public static final ValueType numberRange = new ValueType(4102);
	public static final ValueType currencyRange = new ValueType(4103);
	public static final ValueType dateRange = new ValueType(4105);
	public static final ValueType timeRange = new ValueType(4106);
	public static final ValueType dateTimeRange = new ValueType(4111);
	public static final ValueType stringRange = new ValueType(4107);
	public static final ValueType unknownRange = new ValueType(4351);
	public static final ValueType numberArray = new ValueType(8198);
	public static final ValueType currencyArray = new ValueType(8199);
	public static final ValueType booleanArray = new ValueType(8200);
	public static final ValueType dateArray = new ValueType(8201);
	public static final ValueType timeArray = new ValueType(8202);
	public static final ValueType dateTimeArray = new ValueType(8207);
	public static final ValueType stringArray = new ValueType(8203);
	public static final ValueType unknownArray = new ValueType(8447);
	public static final ValueType numberRangeArray = new ValueType(12294);
	public static final ValueType currencyRangeArray = new ValueType(12295);
	public static final ValueType dateRangeArray = new ValueType(12297);
	public static final ValueType timeRangeArray = new ValueType(12298);
	public static final ValueType dateTimeRangeArray = new ValueType(12303);
	public static final ValueType stringRangeArray = new ValueType(12299);
	public static final ValueType unknownRangeArray = new ValueType(12543);
	/**
	 * The full code, including any range or array bits.
	 */
	private final int value;

	private ValueType(int value)
	{
		this.value = value;
	}

	/**
	 * True for exactly the codes that fromInt maps to a shared constant, reserved 20-24 included,
	 * so a new code must be added to both switches.
	 */
	public static boolean isValidValue(int value)
    {
		switch(value)
        {
		case 0:
		case 1:
		case 2:
		case 3:
		case 4:
		case 5:
		case 6:
		case 7:
		case 8:
		case 9:
		case 10:
		case 11:
		case 13:
		case 14:
		case 15:
		case 16:
		case 17:
		case 18:
		case 100:
		case 101:
		case 250:
		case 255:
		case 4102:
		case 4103:
		case 4105:
		case 4106:
		case 4107:
		case 4111:
		case 4351:
		case 8198:
		case 8199:
		case 8200:
		case 8201:
		case 8202:
		case 8203:
		case 8207:
		case 8447:
		case 12294:
		case 12295:
		case 12297:
		case 12298:
		case 12299:
		case 12303:
		case 12543:
			return true;

		// Reserved codes count as valid because fromInt maps them to blob.
		case 20:
		case 21:
		case 22:
		case 23:
		case 24:
			return true;

		default:
			return false;
		}
	}

	/**
	 * Returns the shared constant for a listed code. Reserved codes 20-24 come back as blob, so
	 * value() of the result differs from the argument. Past the assertion, any other code gets a
	 * fresh instance that is not == to any other instance.
	 */
	public static ValueType fromInt(int value)
    {
		switch(value)
        {
		case 0:
			return int8s;

		case 1:
			return int8u;

		case 2:
			return int16s;

		case 3:
			return int16u;

		case 4:
			return int32s;

		case 5:
			return int32u;

		case 17:
			return int64s;

		case 18:
			return int64u;

		case 6:
			return number;

		case 16:
			return decimal;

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

		case 13:
			return memo;

		case 14:
			return blob;

		case 100:
			return pointer;

		case 101:
			return interfacePtr;

		case 250:
			return sameAsInput;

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

		case 4111:
			return dateTimeRange;

		case 4107:
			return stringRange;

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

		case 8207:
			return dateTimeArray;

		case 8203:
			return stringArray;

		case 8447:
			return unknownArray;

		case 12294:
			return numberRangeArray;

		case 12295:
			return currencyRangeArray;

		case 12297:
			return dateRangeArray;

		case 12298:
			return timeRangeArray;

		case 12303:
			return dateTimeRangeArray;

		case 12299:
			return stringRangeArray;

		case 20:
		case 21:
		case 22:
		case 23:
		case 24:
			return blob;

		case 12543:
			return unknownRangeArray;

		default:
			CrystalAssert.ASSERT(false);
			return new ValueType(value);
		}
	}

	public int value()
	{
		return value;
	}

	/**
	 * Names only the listed codes, with bool printing as "boolean"; pointer (100), interfacePtr
	 * (101), sameAsInput (250) and unlisted codes print "?".
	 */
	public String toString()
    {
		switch(value)
        {
		case 0:
			return "int8s";

		case 1:
			return "int8u";

		case 2:
			return "int16s";

		case 3:
			return "int16u";

		case 4:
			return "int32s";

		case 5:
			return "int32u";

		case 17:
			return "int64s";

		case 18:
			return "int64u";

		case 6:
			return "number";

		case 16:
			return "decimal";

		case 7:
			return "currency";

		case 8:
			return "boolean";

		case 9:
			return "date";

		case 10:
			return "time";

		case 15:
			return "dateTime";

		case 11:
			return "string";

		case 13:
			return "memo";

		case 14:
			return "blob";

		case 255:
			return "unknown";

		case 4102:
			return "numberRange";

		case 4103:
			return "currencyRange";

		case 4105:
			return "dateRange";

		case 4106:
			return "timeRange";

		case 4111:
			return "dateTimeRange";

		case 4107:
			return "stringRange";

		case 4351:
			return "unknownRange";

		case 8198:
			return "numberArray";

		case 8199:
			return "currencyArray";

		case 8200:
			return "booleanArray";

		case 8201:
			return "dateArray";

		case 8202:
			return "timeArray";

		case 8207:
			return "dateTimeArray";

		case 8203:
			return "stringArray";

		case 8447:
			return "unknownArray";

		case 12294:
			return "numberRangeArray";

		case 12295:
			return "currencyRangeArray";

		case 12297:
			return "dateRangeArray";

		case 12298:
			return "timeRangeArray";

		case 12303:
			return "dateTimeRangeArray";

		case 12299:
			return "stringRangeArray";

		case 12543:
			return "unknownRangeArray";

		default:
			return "?";
		}
	}

	public boolean isBlob()
    {
		// Masking with 0xfff drops the flag bits, so the range and array forms of a kind test the
		// same as the scalar form; the other kind tests below do the same.
		switch(value & 0xfff)
        {
		case 14:
			return true;

		default:
			return false;
		}
	}

	/**
	 * Gives the same answer as isBlob; this class has no separate graphic code.
	 */
	public boolean isGraphic()
	{
		return isBlob();
	}

	public boolean isMemo()
    {
		switch(value & 0xfff)
        {
		case 13:
			return true;

		default:
			return false;
		}
	}

	/**
	 * Integer kinds, number and decimal; currency (7) is left out here but isNumeric includes it.
	 */
	public boolean isNumber()
    {
		switch(value & 0xfff)
        {
		case 0:
		case 1:
		case 2:
		case 3:
		case 4:
		case 5:
		case 6:
		case 16:
		case 17:
		case 18:
			return true;

		default:
			return false;
		}
	}

	/**
	 * date (9), time (10) and dateTime (15); with the flags masked, timeRangeArray qualifies too.
	 */
	public boolean isDateOrTime()
    {
		switch(value & 0xfff)
        {
		case 9:
		case 10:
		case 15:
			return true;

		default:
			return false;
		}
	}

	/**
	 * The same set as isNumber plus currency (7).
	 */
	public boolean isNumeric()
    {
		switch(value & 0xfff)
        {
		case 0:
		case 1:
		case 2:
		case 3:
		case 4:
		case 5:
		case 6:
		case 7:
		case 16:
		case 17:
		case 18:
			return true;

		default:
			return false;
		}
	}

	/**
	 * Clears both flag bits, so timeRangeArray (12298) gives time (10).
	 */
	public ValueType getBaseValueType()
	{
		return fromInt(value & 0xfff);
	}

	public boolean isScalar()
	{
		// True when no bit above the low 12 is set, which includes special codes such as pointer
		// (100) and unknown (255).
		return (value & 0xfff) == value;
	}

	public boolean isRange()
	{
		// Tests only the range bit, so range-array codes also give true; isArray does the same
		// with the array bit.
		return (value & 0x1000) == 4096;
	}

	public boolean isArray()
	{
		return (value & 0x2000) == 8192;
	}

	public boolean isRangeArray()
	{
		// Both bits must be set; 4106 & 0x3000 is 4096, so a plain range gives false.
		return (value & 0x3000) == 12288;
	}

	public ValueType getRangeValueType()
	{
		// Sets the range bit and looks up the result: time (10) gives timeRange (4106), and
		// timeArray (8202) gives timeRangeArray (12298). A combination with no listed code, such
		// as bool giving 4104, falls into fromInt's default branch.
		return fromInt(value | 0x1000);
	}

	public ValueType getNonRangeValueType()
	{
		// 0xffffefff clears only the range bit and keeps any array bit, so 12298 gives timeArray
		// (8202).
		return fromInt(value & 0xffffefff);
	}

	public ValueType getArrayValueType()
	{
		return fromInt(value | 0x2000);
	}

	public ValueType getNonArrayValueType()
	{
		// 0xffffdfff clears only the array bit, so 12298 gives timeRange (4106).
		return fromInt(value & 0xffffdfff);
	}

	public ValueType getRangeArrayValueType()
	{
		// Sets both flags; on a type that is already a range or an array this adds the missing
		// flag.
		return fromInt(value | 0x3000);
	}

	/**
	 * Maps integer kinds and decimal onto the number family and keeps the shape flags; currency
	 * and every other kind, number included, return this unchanged.
	 */
	public ValueType getUnifiedNumberValueType()
    {
		switch(value & 0xfff)
        {
        default:
			return this;

        case 0:
        case 1:
        case 2:
        case 3:
        case 4:
        case 5:
        case 16:
        case 17:
        case 18:
			// Range-array is tested first because isRange and isArray are also true for
			// range-array codes; tested in another order, a range array would come back as
			// numberRange.
			if(isRangeArray())
				return numberRangeArray;
			if(isRange())
				return numberRange;
			if(isArray())
				return numberArray;
			else
				return number;
		}
	}

}
