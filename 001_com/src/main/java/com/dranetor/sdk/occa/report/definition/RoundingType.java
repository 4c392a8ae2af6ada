package com.dranetor.sdk.occa.report.definition;

/**
 * Rounding types.
 */
public final class RoundingType
{
	/**
	 *  Internal integer value for RoundToTenBillionth
	 */
	public final static int _roundToTenBillionth = 1;

	/**
	 *  Internal integer value for RoundToBillionth
	 */
	public final static int _roundToBillionth = 2;

	/**
	 *  Internal integer value for RoundToHundredMillionth
	 */
	public final static int _roundToHundredMillionth = 3;

	/**
	 *  Internal integer value for RoundToTenMillionth
	 */
	public final static int _roundToTenMillionth = 4;

	/**
	 *  Internal integer value for RoundToMillionth
	 */
	public final static int _roundToMillionth = 5;

	/**
	 *  Internal integer value for RoundToHundredThousandth
	 */
	public final static int _roundToHundredThousandth = 6;

	/**
	 *  Internal integer value for RoundToTenThousandth
	 */
	public final static int _roundToTenThousandth = 7;

	/**
	 *  Internal integer value for RoundToThousandth
	 */
	public final static int _roundToThousandth = 8;

	/**
	 *  Internal integer value for RoundToHundredth
	 */
	public final static int _roundToHundredth = 9;

	/**
	 *  Internal integer value for RoundToTenth
	 */
	public final static int _roundToTenth = 10;

	/**
	 *  Internal integer value for RoundToUnit
	 */
	public final static int _roundToUnit = 11;

	/**
	 *  Internal integer value for RoundToTen
	 */
	public final static int _roundToTen = 12;

	/**
	 *  Internal integer value for RoundToHundred
	 */
	public final static int _roundToHundred = 13;

	/**
	 *  Internal integer value for RoundToThousand
	 */
	public final static int _roundToThousand = 14;

	/**
	 *  Internal integer value for RoundToTenThousand
	 */
	public final static int _roundToTenThousand = 15;

	/**
	 *  Internal integer value for RoundToHundredThousand
	 */
	public final static int _roundToHundredThousand = 16;

	/**
	 *  Internal integer value for RoundToMillion
	 */
	public final static int _roundToMillion = 17;

	/**
	 *  RoundToTenBillionth
	 */
	public final static RoundingType roundToTenBillionth = new RoundingType(_roundToTenBillionth);

	/**
	 *  RoundToBillionth
	 */
	public final static RoundingType roundToBillionth = new RoundingType(_roundToBillionth);

	/**
	 *  RoundToHundredMillionth
	 */
	public final static RoundingType roundToHundredMillionth = new RoundingType(_roundToHundredMillionth);

	/**
	 *  RoundToTenMillionth
	 */
	public final static RoundingType roundToTenMillionth = new RoundingType(_roundToTenMillionth);

	/**
	 *  RoundToMillionth
	 */
	public final static RoundingType roundToMillionth = new RoundingType(_roundToMillionth);

	/**
	 *  RoundToHundredThousandth
	 */
	public final static RoundingType roundToHundredThousandth = new RoundingType(_roundToHundredThousandth);

	/**
	 *  RoundToTenThousandth
	 */
	public final static RoundingType roundToTenThousandth = new RoundingType(_roundToTenThousandth);

	/**
	 *  RoundToThousandth
	 */
	public final static RoundingType roundToThousandth = new RoundingType(_roundToThousandth);

	/**
	 *  RoundToHundredth
	 */
	public final static RoundingType roundToHundredth = new RoundingType(_roundToHundredth);

	/**
	 *  RoundToTenth
	 */
	public final static RoundingType roundToTenth = new RoundingType(_roundToTenth);

	/**
	 *  RoundToUnit
	 */
	public final static RoundingType roundToUnit = new RoundingType(_roundToUnit);

	/**
	 *  RoundToTen
	 */
	public final static RoundingType roundToTen = new RoundingType(_roundToTen);

	/**
	 *  RoundToHundred
	 */
	public final static RoundingType roundToHundred = new RoundingType(_roundToHundred);

	/**
	 *  RoundToThousand
	 */
	public final static RoundingType roundToThousand = new RoundingType(_roundToThousand);

	/**
	 *  RoundToTenThousand
	 */
	public final static RoundingType roundToTenThousand = new RoundingType(_roundToTenThousand);

	/**
	 *  RoundToHundredThousand
	 */
	public final static RoundingType roundToHundredThousand = new RoundingType(_roundToHundredThousand);

	/**
	 *  RoundToMillion
	 */
	public final static RoundingType roundToMillion = new RoundingType(_roundToMillion);

	/**
	 * Convert an integer to a RoundingType object
	 *
	 *@param typeValue  Integer representation of the rounding type
	 *@return  RoundingType object initialized from <CODE> typeValue</CODE>
	 */
	public static final RoundingType from_int(int typeValue)
	{

		// Valid values run from 1 to 17. Zero and anything outside that range throw
		// IndexOutOfBoundsException.
		switch (typeValue)
		{
			case _roundToTenBillionth:
				return roundToTenBillionth;

			case _roundToBillionth:
				return roundToBillionth;

			case _roundToHundredMillionth:
				return roundToHundredMillionth;

			case _roundToTenMillionth:
				return roundToTenMillionth;

			case _roundToMillionth:
				return roundToMillionth;

			case _roundToHundredThousandth:
				return roundToHundredThousandth;

			case _roundToTenThousandth:
				return roundToTenThousandth;

			case _roundToThousandth:
				return roundToThousandth;

			case _roundToHundredth:
				return roundToHundredth;

			case _roundToTenth:
				return roundToTenth;

			case _roundToUnit:
				return roundToUnit;

			case _roundToTen:
				return roundToTen;

			case _roundToHundred:
				return roundToHundred;

			case _roundToThousand:
				return roundToThousand;

			case _roundToTenThousand:
				return roundToTenThousand;

			case _roundToHundredThousand:
				return roundToHundredThousand;

			case _roundToMillion:
				return roundToMillion;
			default:
				// there is no RoundingType corresponding to this integer
				throw new IndexOutOfBoundsException();
		}
	}

	/**
	 * Convert a string value to a RoundingType object
	 *
	 *@param typeValue  String containing a rounding type
	 *@return  RoundingType object corresponding to the value in <CODE>
	 *      typeValue</CODE>
	 */
	public static final RoundingType from_string(String typeValue)
	{

		// These names drop the "RoundTo" prefix, so "Tenth" is accepted but "RoundToTenth" is not.
		// Matching is case-sensitive, and a null argument throws NullPointerException.
		if (typeValue.equals("TenBillionth"))
		{
			return roundToTenBillionth;
		}
		if (typeValue.equals("Billionth"))
		{
			return roundToBillionth;
		}
		if (typeValue.equals("HundredMillionth"))
		{
			return roundToHundredMillionth;
		}
		if (typeValue.equals("TenMillionth"))
		{
			return roundToTenMillionth;
		}
		if (typeValue.equals("Millionth"))
		{
			return roundToMillionth;
		}
		if (typeValue.equals("HundredThousandth"))
		{
			return roundToHundredThousandth;
		}
		if (typeValue.equals("TenThousandth"))
		{
			return roundToTenThousandth;
		}
		if (typeValue.equals("Thousandth"))
		{
			return roundToThousandth;
		}
		if (typeValue.equals("Hundredth"))
		{
			return roundToHundredth;
		}
		if (typeValue.equals("Tenth"))
		{
			return roundToTenth;
		}
		if (typeValue.equals("Unit"))
		{
			return roundToUnit;
		}
		if (typeValue.equals("Ten"))
		{
			return roundToTen;
		}
		if (typeValue.equals("Hundred"))
		{
			return roundToHundred;
		}
		if (typeValue.equals("Thousand"))
		{
			return roundToThousand;
		}
		if (typeValue.equals("TenThousand"))
		{
			return roundToTenThousand;
		}
		if (typeValue.equals("HundredThousand"))
		{
			return roundToHundredThousand;
		}
		if (typeValue.equals("Million"))
		{
			return roundToMillion;
		}
		throw new IndexOutOfBoundsException();
	}

	/**
	 *@return  String representation of the rounding type
	 */
	public String toString()
	{

		// This constructor is public, so an instance can hold a value outside 1 to 17. For such a
		// value, toString returns null.
		String returnString = null;

		// The output uses the same prefix-free names that from_string accepts, so values
		// round-trip. For example, 10 becomes "Tenth" and parses back to roundToTenth.
		switch (this.roundingType)
		{
			case _roundToTenBillionth:
				returnString = "TenBillionth";

				break;
			case _roundToBillionth:
				returnString = "Billionth";

				break;
			case _roundToHundredMillionth:
				returnString = "HundredMillionth";

				break;
			case _roundToTenMillionth:
				returnString = "TenMillionth";

				break;
			case _roundToMillionth:
				returnString = "Millionth";

				break;
			case _roundToHundredThousandth:
				returnString = "HundredThousandth";

				break;
			case _roundToTenThousandth:
				returnString = "TenThousandth";

				break;
			case _roundToThousandth:
				returnString = "Thousandth";

				break;
			case _roundToHundredth:
				returnString = "Hundredth";

				break;
			case _roundToTenth:
				returnString = "Tenth";

				break;
			case _roundToUnit:
				returnString = "Unit";

				break;
			case _roundToTen:
				returnString = "Ten";

				break;
			case _roundToHundred:
				returnString = "Hundred";

				break;
			case _roundToThousand:
				returnString = "Thousand";

				break;
			case _roundToTenThousand:
				returnString = "TenThousand";

				break;
			case _roundToHundredThousand:
				returnString = "HundredThousand";

				break;
			case _roundToMillion:
				returnString = "Million";
		}

		return returnString;
	}

	/**
	 *@return  integer representation of the rounding type
	 */
	public final int value()
	{
		// An instance made with new RoundingType is not the same object as the matching constant,
		// so callers should compare value() rather than references.
		return roundingType;
	}

	/**
	 *  rounding type
	 */
	private int roundingType = _roundToTenBillionth;

	/**
	 * Convert an integer to a RoundingType
	 *
	 *@param roundingType  integer representation of the rounding type
	 */
	public RoundingType(int roundingType)
	{
		// The field's declared default of TenBillionth is always overwritten by the argument here.
		super();
		this.roundingType = roundingType;
	}
}
