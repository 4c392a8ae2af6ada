package com.dranetor.reports.common.value;

/**
 * Value type codes and their flyweight instances.  The low 12 bits of a code
 * give the base type; the range and array flags mark ranges, arrays and
 * arrays of ranges of that base type.
 */
public final class ValueType
{
	/** Represents (formula) type for plain 8-bit signed integer values */
	public static final int INT8S = 0x00;
	
	/** Represents (formula) type for plain 8-bit unsigned integer values */
	public static final int INT8U = 0x01;
	
	/** Represents (formula) type for plain 16-bit signed integer values */
	public static final int INT16S = 0x02;
	
	/** Represents (formula) type for plain 16-bit unsigned integer values */
	public static final int INT16U = 0x03;
	
	/** Represents (formula) type for plain 32-bit signed integer values */
	public static final int INT32S = 0x04;
	
	/** Represents (formula) type for plain 32-bit unsigned integer values */
	public static final int INT32U = 0x05;
	
	/** Represents (formula) type for plain 64-bit signed integer values */
	public static final int INT64S = 0x11;
	
	/** Represents (formula) type for plain 64-bit unsigned integer values */
	public static final int INT64U = 0x12;
	
	/** Represents (formula) type for decimal values */
	public static final int DECIMAL = 0x10;
	
	/** Represents (formula) type for number values */
	public static final int NUMBER = 0x06;
	
	/** Represents (formula) type for monetary/currency values */
	public static final int CURRENCY = 0x07;
	
	/** Represents (formula) type for boolean values */
	public static final int BOOLEAN = 0x08;

	/** Represents (formula) type for date values */
	public static final int DATE = 0x09;
	
	/** Represents (formula) type for time values */
	public static final int TIME = 0x0a;
	
	/** Represents (formula) type for date/time values */
	public static final int DATE_TIME = 0x0f;
	
	/** Represents (formula) type for string values */
	public static final int STRING = 0x0b;
	
	/** Represents (formula) type for memo values */
	public static final int MEMO = 0x0d;
	
	/** Represents (formula) type for binary (blob) values */
	public static final int BLOB = 0x0e;
	
	/** A <code>ValueType</code> code of 100 with no name of its own. */
	public static final int CODE_100 = 0x64;
	
	/** A <code>ValueType</code> code of 101 with no name of its own. */
	public static final int CODE_101 = 0x65;
	
	/** A <code>ValueType</code> code of 250 with no name of its own. */
	public static final int CODE_250 = 0xfa;
	
	/** Indicates an unknown value type. */
	public static final int UNKNOWN = 0xff;


	/** Reserved value type of 20, treated as a blob */
	private static final int RESERVED_20 = 0x14;

	/** Reserved value type of 21, treated as a blob */
	private static final int RESERVED_21 = 0x15;

	/** Reserved value type of 22, treated as a blob */
	private static final int RESERVED_22 = 0x16;

	/** Reserved value type of 23, treated as a blob */
	private static final int RESERVED_23 = 0x17;

	/** Reserved value type of 24, treated as a blob */
	private static final int RESERVED_24 = 0x18;
	

	/** Bit mask useful for turning off range, array or range array flags */
	public static final int BASE_MASK = 0x0fff;

	/** A flag indicating that the type represents a range of that type */
	public static final int RANGE_FLAG = 0x1000;
	
	/** A flag indicating that the type represents an array of that type */
	public static final int ARRAY_FLAG = 0x2000;

	/** A flag indicating that the type represents an array of ranges of that type */
	public static final int RANGE_ARRAY_FLAG = RANGE_FLAG | ARRAY_FLAG;


	/** A value type code indicating a range of numeric values */
	public static final int NUMBER_RANGE = NUMBER | RANGE_FLAG;
	
	/** A value type code indicating a range of numeric currency values */
	public static final int CURRENCY_RANGE = CURRENCY | RANGE_FLAG;
	
	/** A value type code indicating a range of date values */
	public static final int DATE_RANGE = DATE | RANGE_FLAG;
	
	/** A value type code indicating a range of time values */
	public static final int TIME_RANGE = TIME | RANGE_FLAG;

	/** A value type code indicating a range of date/time values */
	public static final int DATE_TIME_RANGE = DATE_TIME | RANGE_FLAG;
	
	/** A value type code indicating a range of string values */
	public static final int STRING_RANGE = STRING | RANGE_FLAG;	
	
	/** A type code indicating a range of unknown values */
	public static final int UNKNOWN_RANGE = UNKNOWN | RANGE_FLAG;


	/** A value type code indicating an array of numeric values */
	public static final int NUMBER_ARRAY = NUMBER | ARRAY_FLAG;
	
	/** A value type code indicating an array of numeric currency values */
	public static final int CURRENCY_ARRAY = CURRENCY | ARRAY_FLAG;
	
	/** A value type code indicating an array of bool values */
	public static final int BOOLEAN_ARRAY = BOOLEAN | ARRAY_FLAG;
	
	/** A value type code indicating an array of date values */
	public static final int DATE_ARRAY = DATE | ARRAY_FLAG;
	
	/** A value type code indicating an array of time values */
	public static final int TIME_ARRAY = TIME | ARRAY_FLAG;

	/** A value type code indicating an array of date/time values */
	public static final int DATE_TIME_ARRAY = DATE_TIME | ARRAY_FLAG;
	
	/** A value type code indicating an array of string values */
	public static final int STRING_ARRAY = STRING | ARRAY_FLAG;
	
	/** A value type indicating an array of type unknown */
	public static final int UNKNOWN_ARRAY = UNKNOWN | ARRAY_FLAG;


	/** A value type code indicating an array of ranges of numbers */
	public static final int NUMBER_RANGE_ARRAY = NUMBER | RANGE_ARRAY_FLAG;	
	
	/** A value type code indicating an array of ranges of numeric currency values */
	public static final int CURRENCY_RANGE_ARRAY = CURRENCY | RANGE_ARRAY_FLAG;	
	
	/** A value type code indicating an array of ranges of date values */
	public static final int DATE_RANGE_ARRAY = DATE | RANGE_ARRAY_FLAG;
	
	/** A value type code indicating an array of ranges of time values */
	public static final int TIME_RANGE_ARRAY = TIME | RANGE_ARRAY_FLAG;
	
	/** A value type code indicating an array of ranges of date/time values */
	public static final int DATE_TIME_RANGE_ARRAY = DATE_TIME | RANGE_ARRAY_FLAG;
	
	/** A value type code indicating an array of ranges of string values */
	public static final int STRING_RANGE_ARRAY = STRING | RANGE_ARRAY_FLAG;
	
	/** A value type indicating an array of ranges of type unknown */
	public static final int UNKNOWN_RANGE_ARRAY = UNKNOWN | RANGE_ARRAY_FLAG;


	/** Flyweight representing int8s value type */
	public static final ValueType INT8S_TYPE = new ValueType(INT8S);

	/** Flyweight representing int8u value type */
	public static final ValueType INT8U_TYPE = new ValueType(INT8U);

	/** Flyweight representing int16s value type */
	public static final ValueType INT16S_TYPE = new ValueType(INT16S);

	/** Flyweight representing int16u value type */
	public static final ValueType INT16U_TYPE = new ValueType(INT16U);

	/** Flyweight representing int32s value type */
	public static final ValueType INT32S_TYPE = new ValueType(INT32S);

	/** Flyweight representing int32u value type */
	public static final ValueType INT32U_TYPE = new ValueType(INT32U);

	/** Flyweight representing int64s value type */
	public static final ValueType INT64S_TYPE = new ValueType(INT64S);

	/** Flyweight representing int64u value type */
	public static final ValueType INT64U_TYPE = new ValueType(INT64U);

	/** Flyweight representing decimal value type */
	public static final ValueType DECIMAL_TYPE = new ValueType(DECIMAL);

	/** Flyweight representing number value type */
	public static final ValueType NUMBER_TYPE = new ValueType(NUMBER);

	/** Flyweight representing monetary (currency) value type */
	public static final ValueType CURRENCY_TYPE = new ValueType(CURRENCY);

	/** Flyweight representing boolean value type */
	public static final ValueType BOOLEAN_TYPE = new ValueType(BOOLEAN);

	/** Flyweight representing date value type */
	public static final ValueType DATE_TYPE = new ValueType(DATE);

	/** Flyweight representing time value type */
	public static final ValueType TIME_TYPE = new ValueType(TIME);

	/** Flyweight representing date/time value type */
	public static final ValueType DATE_TIME_TYPE = new ValueType(DATE_TIME);

	/** Flyweight representing string value type */
	public static final ValueType STRING_TYPE = new ValueType(STRING);

	/** Flyweight representing memo value type */
	public static final ValueType MEMO_TYPE = new ValueType(MEMO);

	/** Flyweight representing blob value type */
	public static final ValueType BLOB_TYPE = new ValueType(BLOB);

	/** Flyweight representing the value type code of 100 */
	public static final ValueType CODE_100_TYPE = new ValueType(CODE_100);
	
	/** Flyweight representing the value type code of 101 */
	public static final ValueType CODE_101_TYPE = new ValueType(CODE_101);
	
	/** Flyweight representing the value type code of 250 */
	public static final ValueType CODE_250_TYPE = new ValueType(CODE_250);

	/** Flyweight representing unknown value type */
	public static final ValueType UNKNOWN_TYPE = new ValueType(UNKNOWN);

	/** Flyweight representing number range value type */
	public static final ValueType NUMBER_RANGE_TYPE = new ValueType(NUMBER_RANGE);

	/** Flyweight representing monetary (currency) range value type */
	public static final ValueType CURRENCY_RANGE_TYPE = new ValueType(CURRENCY_RANGE);

	/** Flyweight representing date range value type */
	public static final ValueType DATE_RANGE_TYPE = new ValueType(DATE_RANGE);

	/** Flyweight representing time range value type */
	public static final ValueType TIME_RANGE_TYPE = new ValueType(TIME_RANGE);

	/** Flyweight representing date/time range value type */
	public static final ValueType DATE_TIME_RANGE_TYPE = new ValueType(DATE_TIME_RANGE);
	
	/** Flyweight representing string range value type */
	public static final ValueType STRING_RANGE_TYPE = new ValueType(STRING_RANGE);

	/** Flyweight representing unknown range value type */
	public static final ValueType UNKNOWN_RANGE_TYPE = new ValueType(UNKNOWN_RANGE);


	/** Flyweight representing number array value type */
	public static final ValueType NUMBER_ARRAY_TYPE = new ValueType(NUMBER_ARRAY);

	/** Flyweight representing monetary (currency) array value type */
	public static final ValueType CURRENCY_ARRAY_TYPE = new ValueType(CURRENCY_ARRAY);

	/** Flyweight representing boolean array value type */
	public static final ValueType BOOLEAN_ARRAY_TYPE = new ValueType(BOOLEAN_ARRAY);

	/** Flyweight representing date array value type */
	public static final ValueType DATE_ARRAY_TYPE = new ValueType(DATE_ARRAY);

	/** Flyweight representing time array value type */
	public static final ValueType TIME_ARRAY_TYPE = new ValueType(TIME_ARRAY);

	/** Flyweight representing date/time array value type */
	public static final ValueType DATE_TIME_ARRAY_TYPE = new ValueType(DATE_TIME_ARRAY);

	/** Flyweight representing string array value type */
	public static final ValueType STRING_ARRAY_TYPE = new ValueType(STRING_ARRAY);

	/** Flyweight representing unknown array value type */
	public static final ValueType UNKNOWN_ARRAY_TYPE = new ValueType(UNKNOWN_ARRAY);


	/** Flyweight representing number range array value type */
	public static final ValueType NUMBER_RANGE_ARRAY_TYPE = new ValueType(NUMBER_RANGE_ARRAY);

	/** Flyweight representing monetary (currency) range array value type */
	public static final ValueType CURRENCY_RANGE_ARRAY_TYPE = new ValueType(CURRENCY_RANGE_ARRAY);

	/** Flyweight representing date range array value type */
	public static final ValueType DATE_RANGE_ARRAY_TYPE = new ValueType(DATE_RANGE_ARRAY);

	/** Flyweight representing time range array value type */
	public static final ValueType TIME_RANGE_ARRAY_TYPE = new ValueType(TIME_RANGE_ARRAY);

	/** Flyweight representing date/time range array value type */
	public static final ValueType DATE_TIME_RANGE_ARRAY_TYPE = new ValueType(DATE_TIME_RANGE_ARRAY);
	
	/** Flyweight representing string range array value type */
	public static final ValueType STRING_RANGE_ARRAY_TYPE = new ValueType(STRING_RANGE_ARRAY);

	/** Flyweight representing unknown range array value type */
	public static final ValueType UNKNOWN_RANGE_ARRAY_TYPE = new ValueType(UNKNOWN_RANGE_ARRAY);
	

	/** The integer code for the value type, as listed in the static public fields */
	private final int code;

	/**
	 * Private constructor.
	 * 
	 * @param code integer code for the value type, as listed in the static
	 * 		public fields.
	 */
	private ValueType(int code)
	{
		// The constructor runs only for the static fields above, so each code has exactly one
		// instance.
		this.code = code;
	}


	/**
	 * Returns a flag indicating if a value type is known.
	 *
	 * @param p_vt_Value_Type
	 * @return whether the value type is known
	 */
	public static boolean isKnownCode(int p_vt_Value_Type)
	{
		// This must list the same codes as fromCode, which throws for any code not accepted here.
		// Everything else gives false: for example 0x0c, BOOLEAN with RANGE_FLAG, or any integer
		// type with a range or array flag.
		switch (p_vt_Value_Type)
		{
			case INT8S:
			case INT8U:
			case INT16S:
			case INT16U:
			case INT32S:
			case INT32U:
			case INT64S:
			case INT64U:
			case DECIMAL:
			case NUMBER:
			case CURRENCY:
			case BOOLEAN:
			case DATE:
			case TIME:
			case STRING:
			case MEMO:
			case BLOB:
			case DATE_TIME:
			// Codes 100, 101 and 250 exist only as single values, with no range or array forms.
			case CODE_100: 
			case CODE_101:
			case CODE_250:
			case UNKNOWN:
			case NUMBER_RANGE:
			case CURRENCY_RANGE:
			case DATE_RANGE:
			case TIME_RANGE:
			case STRING_RANGE:
			case DATE_TIME_RANGE:
			case UNKNOWN_RANGE:
			case NUMBER_ARRAY:
			case CURRENCY_ARRAY:
			case BOOLEAN_ARRAY:
			case DATE_ARRAY:
			case TIME_ARRAY:
			case STRING_ARRAY:
			case DATE_TIME_ARRAY:
			case UNKNOWN_ARRAY:
			case NUMBER_RANGE_ARRAY:
			case CURRENCY_RANGE_ARRAY:
			case DATE_RANGE_ARRAY:
			case TIME_RANGE_ARRAY:
			case STRING_RANGE_ARRAY:
			case DATE_TIME_RANGE_ARRAY:
			case UNKNOWN_RANGE_ARRAY:
				return true;

			// for the handling of unused data types
			case RESERVED_20:
			// Codes 20 to 24 count as known, though fromCode maps them all to BLOB_TYPE.
			case RESERVED_21:
			case RESERVED_22:
			case RESERVED_23:
			case RESERVED_24:
			
				return true;
	
			default:
				return false;
		}
	}


	/**
	 * @param code a valid code (use {@link ValueType#isKnownCode(int)} to test first)
	 * @return the flyweight for that code
	 * @throws IndexOutOfBoundsException for invalid codes
	 */
	public static ValueType fromCode(int code)
	{
		// Each accepted code maps to its single shared instance, so results can be compared with
		// ==.
		switch (code)
		{
			case INT8S:
				return INT8S_TYPE;
	
			case INT8U:
				return INT8U_TYPE;
	
			case INT16S:
				return INT16S_TYPE;
	
			case INT16U:
				return INT16U_TYPE;
	
			case INT32S:
				return INT32S_TYPE;
	
			case INT32U:
				return INT32U_TYPE;
	
			case INT64S:
				return INT64S_TYPE;
	
			case INT64U:
				return INT64U_TYPE;
	
			case DECIMAL:
				return DECIMAL_TYPE;
	
			case NUMBER:
				return NUMBER_TYPE;
	
			case CURRENCY:
				return CURRENCY_TYPE;
	
			case BOOLEAN:
				return BOOLEAN_TYPE;
	
			case DATE:
				return DATE_TYPE;
	
			case TIME:
				return TIME_TYPE;
	
			case STRING:
				return STRING_TYPE;
	
			case MEMO:
				return MEMO_TYPE;
	
			case BLOB:
				return BLOB_TYPE;
	
			case DATE_TIME:
				return DATE_TIME_TYPE;

			case CODE_100:
				return CODE_100_TYPE;
				
			case CODE_101:
				return CODE_101_TYPE;
				
			case CODE_250:
				return CODE_250_TYPE;
				
			case UNKNOWN:
				return UNKNOWN_TYPE;
	
			case NUMBER_RANGE:
				return NUMBER_RANGE_TYPE;
	
			case CURRENCY_RANGE:
				return CURRENCY_RANGE_TYPE;
	
			case DATE_RANGE:
				return DATE_RANGE_TYPE;
	
			case TIME_RANGE:
				return TIME_RANGE_TYPE;

			case DATE_TIME_RANGE:
				return DATE_TIME_RANGE_TYPE;
				
			case STRING_RANGE:
				return STRING_RANGE_TYPE;

			case UNKNOWN_RANGE:
				return UNKNOWN_RANGE_TYPE;
	
			case NUMBER_ARRAY:
				return NUMBER_ARRAY_TYPE;
	
			case CURRENCY_ARRAY:
				return CURRENCY_ARRAY_TYPE;
	
			case BOOLEAN_ARRAY:
				return BOOLEAN_ARRAY_TYPE;
	
			case DATE_ARRAY:
				return DATE_ARRAY_TYPE;
	
			case TIME_ARRAY:
				return TIME_ARRAY_TYPE;

			case DATE_TIME_ARRAY:
				return DATE_TIME_ARRAY_TYPE;

			case STRING_ARRAY:
				return STRING_ARRAY_TYPE;
				
			case UNKNOWN_ARRAY:
				return UNKNOWN_ARRAY_TYPE;

			case NUMBER_RANGE_ARRAY:
				return NUMBER_RANGE_ARRAY_TYPE;
	
			case CURRENCY_RANGE_ARRAY:
				return CURRENCY_RANGE_ARRAY_TYPE;
	
			case DATE_RANGE_ARRAY:
				return DATE_RANGE_ARRAY_TYPE;
	
			case TIME_RANGE_ARRAY:
				return TIME_RANGE_ARRAY_TYPE;

			case DATE_TIME_RANGE_ARRAY:
				return DATE_TIME_RANGE_ARRAY_TYPE;

			case STRING_RANGE_ARRAY:
				return STRING_RANGE_ARRAY_TYPE;

			case UNKNOWN_RANGE_ARRAY:
				return UNKNOWN_RANGE_ARRAY_TYPE;

			// for the handling of unused data types
			case RESERVED_20:
			case RESERVED_21:
			case RESERVED_22:
			case RESERVED_23:
			case RESERVED_24:
				// The reserved code is not kept: fromCode(0x14).getCode() returns 0x0e, and the
				// type prints as "blob".
				return BLOB_TYPE;
				
			default:
				// Unknown codes throw IndexOutOfBoundsException, not IllegalArgumentException;
				// callers probing untrusted codes should call isKnownCode first.
				throw new IndexOutOfBoundsException();
		}
	}
	
	
	public int getCode()
	{
		// Includes any range and array flag bits, for example 0x3006 for NUMBER_RANGE_ARRAY_TYPE.
		return this.code;
	}


	/**
	 * Returns the name of the value type.
	 * @return name
	 */
	public String toString()
	{
		switch (this.code)
		{
			case INT8S:
				return "int8s";
	
			case INT8U:
				return "int8u";
	
			case INT16S:
				return "int16s";
	
			case INT16U:
				return "int16u";
	
			case INT32S:
				return "int32s";
	
			case INT32U:
				return "int32u";

			case INT64S:
				return "int64s";
	
			case INT64U:
				return "int64u";

			case DECIMAL:
				return "decimal";

			case NUMBER:
				return "number";
	
			case CURRENCY:
				return "currency";
	
			case BOOLEAN:
				return "boolean";
	
			case DATE:
				return "date";
	
			case TIME:
				return "time";

			case DATE_TIME:
				return "dateTime";

			case STRING:
				return "string";
	
			case MEMO:
				return "memo";
	
			case BLOB:
				return "blob";
	
			case UNKNOWN:
				return "unknown";
	
			case NUMBER_RANGE:
				return "numberRange";
	
			case CURRENCY_RANGE:
				return "currencyRange";
	
			case DATE_RANGE:
				return "dateRange";
	
			case TIME_RANGE:
				return "timeRange";
	
			case DATE_TIME_RANGE:
				return "dateTimeRange";
	
			case STRING_RANGE:
				return "stringRange";
	
			case UNKNOWN_RANGE:
				return "unknownRange";
	
			case NUMBER_ARRAY:
				return "numberArray";
	
			case CURRENCY_ARRAY:
				return "currencyArray";
	
			case BOOLEAN_ARRAY:
				return "booleanArray";
	
			case DATE_ARRAY:
				return "dateArray";
	
			case TIME_ARRAY:
				return "timeArray";
	
			case DATE_TIME_ARRAY:
				return "dateTimeArray";
	
			case STRING_ARRAY:
				return "stringArray";
	
			case UNKNOWN_ARRAY:
				return "unknownArray";
	
			case NUMBER_RANGE_ARRAY:
				return "numberRangeArray";
	
			case CURRENCY_RANGE_ARRAY:
				return "currencyRangeArray";
	
			case DATE_RANGE_ARRAY:
				return "dateRangeArray";
	
			case TIME_RANGE_ARRAY:
				return "timeRangeArray";
	
			case DATE_TIME_RANGE_ARRAY:
				return "dateTimeRangeArray";
	
			case STRING_RANGE_ARRAY:
				return "stringRangeArray";
	
			case UNKNOWN_RANGE_ARRAY:
				return "unknownRangeArray";
	
			default:
				return "?";
		}
	}


	/**
	 * Gets a flag indicating if the base type of this value type is a plain
	 * numeric value (excludes currency). The range and array flags are ignored.
	 * 
	 * @return a flag indicating whether the base type is a plain number or not
	 */
	public boolean isPlainNumeric()
	{
		// Flags are masked off first, so NUMBER_ARRAY (0x2006) reduces to NUMBER and counts as
		// plain numeric; CURRENCY does not.
		switch (this.code & BASE_MASK)
		{
		case INT8S:
		case INT8U:
		case INT16S:
		case INT16U:
		case INT32S:
		case INT32U:
		case INT64S:
		case INT64U:
		case NUMBER:
		case DECIMAL:
			return true;
		default:
			return false;
		}
	}


	/**
	 * Gets a flag indicating if the base type of this value type is numeric
	 * (includes currency). The range and array flags are ignored.
	 * 
	 * @return a flag indicating whether the base type is numeric or not
	 */
	public boolean isNumeric()
	{
		switch (this.code & BASE_MASK)
		{
		case INT8S:
		case INT8U:
		case INT16S:
		case INT16U:
		case INT32S:
		case INT32U:
		case INT64S:
		case INT64U:
		case NUMBER:
		// Currency is the only difference from isPlainNumeric.
		case CURRENCY:
		case DECIMAL:
			return true;
		default:
			return false;
		}
	}


	/**
	 * Gets the type which this type represents, whether a range, array of ranges,
	 * or a single value.
	 *
	 * @return base value type
	 */
	public ValueType getBaseType()
	{
		// CURRENCY_RANGE_ARRAY (0x3007) gives CURRENCY_TYPE (0x07). This never throws for an
		// existing instance, since every flagged code has a known base.
		return fromCode(this.code & BASE_MASK);
	}


	/**
	 * Gets a flag indicating if this value type represents a range of values.
	 *
	 * @return boolean value indicating whether the value type is a range or not
	 */
	public boolean isRange()
	{
		// Also true for arrays of ranges, which carry RANGE_FLAG too: 0x3006 & 0x1000 is 0x1000.
		return (this.code & RANGE_FLAG) == RANGE_FLAG;
	}


	public boolean isArray()
	{
		// Also true for arrays of ranges, which carry ARRAY_FLAG too.
		return (this.code & ARRAY_FLAG) == ARRAY_FLAG;
	}


	public boolean isRangeArray()
	{
		// Both bits must be set; a plain range or a plain array gives false.
		return (this.code & RANGE_ARRAY_FLAG) == RANGE_ARRAY_FLAG;
	}


	/**
	 * Returns the value type as a range. Even if this type is already a range,
	 * an object for the particular RANGE value is returned.
	 *
	 * @return ValueType for the range of this type
	 */
	public ValueType asRange()
	{
		// Throws IndexOutOfBoundsException where no range form exists: boolean, memo, blob,
		// decimal, the integer types and codes 100, 101 and 250. On an array it yields the array
		// of ranges, for example 0x2006 becomes 0x3006.
		return fromCode(this.code | RANGE_FLAG);
	}
	

	/**
	 * Returns the value type without being a range. Even if this type is not a
	 * range, an object for the particular single value is returned.
	 *
	 * @return ValueType for this type which is not a range
	 */
	public ValueType withoutRange()
	{
		// Never throws for an existing instance, since every range code has a plain or array
		// counterpart. On an array of ranges it gives the array: 0x3006 becomes 0x2006.
		return fromCode(this.code & ~RANGE_FLAG);
	}


	/**
	 * Returns the value type as an array. Even if this type is already an array,
	 * an object for the particular ARRAY value is returned.
	 *
	 * @return ValueType for the array of this type
	 */
	public ValueType asArray()
	{
		// Only number, currency, boolean, date, time, date/time, string and unknown have array
		// forms; other base types throw. On a range it yields the array of ranges, for example
		// 0x1007 becomes 0x3007.
		return fromCode(this.code | ARRAY_FLAG);
	}


	/**
	 * Returns the value type without being an array. Even if this type is not an
	 * array, an object for the particular single value is returned.
	 *
	 * @return ValueType for this type which is not an array
	 */
	public ValueType withoutArray()
	{
		// Never throws for an existing instance. BOOLEAN_ARRAY gives BOOLEAN, and an array of
		// ranges gives the range: 0x3009 becomes 0x1009.
		return fromCode(this.code & ~ARRAY_FLAG);
	}


	/**
	 * Returns the value type as an array of ranges. Even if this type is already
	 * an array of ranges, an object for the particular ARRAY of RANGES value is 
	 * returned.
	 *
	 * @return ValueType for the array of ranges of this type
	 */
	public ValueType asRangeArray()
	{
		// Both flags are set at once, so a number, a number range or a number array all give
		// NUMBER_RANGE_ARRAY_TYPE. Boolean throws even though BOOLEAN_ARRAY exists, since 0x3008
		// has no case in fromCode.
		return fromCode(this.code | RANGE_ARRAY_FLAG);
	}
}
