package com.dranetor.sdk.occa.report.definition;

/**
 * Second formats.
 */
public final class SecondFormat
{
	/**
	 *  Internal integer value for NumericSecond
	 */
	public final static int _numericSecond = 0;

	/**
	 *  Internal integer value for NoLeadingZeroNumericSecond
	 */
	public final static int _noLeadingZeroNumericSecond = 1;

	/**
	 *  Internal integer value for NoSecond
	 */
	public final static int _noSecond = 2;

	/**
	 *  NumericSecond
	 */
	public final static SecondFormat numericSecond = new SecondFormat(_numericSecond);

	/**
	 *  NoLeadingZeroNumericSecond
	 */
	public final static SecondFormat noLeadingZeroNumericSecond = new SecondFormat(_noLeadingZeroNumericSecond);

	/**
	 *  NoSecond
	 */
	public final static SecondFormat noSecond = new SecondFormat(_noSecond);

	/**
	 * Convert an integer to a SecondFormat object
	 *
	 *@param typeValue  Integer representation of the second format
	 *@return  SecondFormat object initialized from <CODE> typeValue</CODE>
	 */
	public static final SecondFormat from_int(int typeValue)
	{

		// Only 0, 1 and 2 are valid. Any other value throws IndexOutOfBoundsException.
		switch (typeValue)
		{
			case _numericSecond:
				return numericSecond;

			case _noLeadingZeroNumericSecond:
				return noLeadingZeroNumericSecond;

			case _noSecond:
				return noSecond;
			default:
				// there is no SecondFormat corresponding to this integer
				throw new IndexOutOfBoundsException();
		}
	}

	/**
	 * Convert a string value to a SecondFormat object
	 *
	 *@param typeValue  String containing a second format
	 *@return  SecondFormat object corresponding to the value in <CODE>
	 *      typeValue</CODE>
	 */
	public static final SecondFormat from_string(String typeValue)
	{

		// Matching is exact and case-sensitive. A null argument throws NullPointerException.
		if (typeValue.equals("NumericSecond"))
		{
			return numericSecond;
		}
		if (typeValue.equals("NoLeadingZeroNumericSecond"))
		{
			return noLeadingZeroNumericSecond;
		}
		if (typeValue.equals("NoSecond"))
		{
			return noSecond;
		}
		throw new IndexOutOfBoundsException();
	}

	/**
	 *@return  String representation of the second format
	 */
	public String toString()
	{

		// The constructor is private, so formatType is always 0, 1 or 2 and the result is never
		// null.
		String returnString = null;

		switch (this.formatType)
		{
			case _numericSecond:
				returnString = "NumericSecond";

				break;
			case _noLeadingZeroNumericSecond:
				returnString = "NoLeadingZeroNumericSecond";

				break;
			case _noSecond:
				returnString = "NoSecond";
		}

		return returnString;
	}

	/**
	 *@return  integer representation of the second format
	 */
	public final int value()
	{
		return formatType;
	}

	/**
	 *  second format
	 */
	private int formatType = _numericSecond;

	/**
	 * Convert an integer to a SecondFormat
	 *
	 *@param formatType  integer representation of the second format
	 */
	private SecondFormat(int formatType)
	{
		// Private, so only the three static constants ever exist.
		super();
		this.formatType = formatType;
	}
}
