/*
 * Defines five month display formats as shared singleton instances with codes 0 to 4. from_int and
 * from_string turn a code or a name into the matching instance and throw IndexOutOfBoundsException
 * otherwise, while value and toString give the code and name back. The constructor is private and
 * each code has exactly one instance, so formats can be compared by reference.
 */
package com.dranetor.sdk.occa.report.definition;

/**
 * Enum values of MonthFormat can be compared using the = = operator.
 */

public final class MonthFormat
{

	public final static int _numericMonth = 0;
	public final static int _leadingZeroNumericMonth = 1;
	public final static int _shortMonth = 2;
	public final static int _longMonth = 3;
	public final static int _noMonth = 4;

	private int code = 0;

	private MonthFormat(int p)
	{
		code = p;
	}

	/** Get MonthFormat, given an integer constant */
	public final static MonthFormat from_int(int i)
	{
		// Codes outside 0 to 4 throw instead of returning null, so callers never get a missing
		// format.
		switch (i)
		{
		case 0:
			return numericMonth;
		case 1:
			return leadingZeroNumericMonth;
		case 2:
			return shortMonth;
		case 3:
			return longMonth;
		case 4:
			return noMonth;
		default:
			throw new IndexOutOfBoundsException();
		}
	}

	/** Get MonthFormat, given a string representation */
	public final static MonthFormat from_string(String i)
	{
		// Names must match exactly, including case, and a null name throws NullPointerException.
		if (i.equals("NumericMonth"))
		{
			return numericMonth;
		}
		if (i.equals("LeadingZeroNumericMonth"))
		{
			return leadingZeroNumericMonth;
		}
		if (i.equals("ShortMonth"))
		{
			return shortMonth;
		}
		if (i.equals("LongMonth"))
		{
			return longMonth;
		}
		if (i.equals("NoMonth"))
		{
			return noMonth;
		}
		throw new IndexOutOfBoundsException();
	}

	/** Get the string name of this MonthFormat */
	public String toString()
	{
		switch (code)
		{
		case 0:
			return "NumericMonth";
		case 1:
			return "LeadingZeroNumericMonth";
		case 2:
			return "ShortMonth";
		case 3:
			return "LongMonth";
		case 4:
			return "NoMonth";
		default:
			// This branch is unreachable for the five constants, since every one of their codes
			// has a name.
			return null;
		}
	}

	/** Get the integer representation of this MonthFormat */
	public int value()
	{
		return code;
	}

	public final static MonthFormat numericMonth = new MonthFormat(
			_numericMonth);
	public final static MonthFormat leadingZeroNumericMonth = new MonthFormat(
			_leadingZeroNumericMonth);
	public final static MonthFormat shortMonth = new MonthFormat(_shortMonth);
	public final static MonthFormat longMonth = new MonthFormat(_longMonth);
	public final static MonthFormat noMonth = new MonthFormat(_noMonth);

}
