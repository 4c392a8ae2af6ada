package com.dranetor.sdk.occa.report.definition;

/**
 * Enum values of MinuteFormat can be compared using the = = operator.
 */

public final class MinuteFormat
{

	public final static int _numericMinute = 0;
	public final static int _noLeadingZeroNumericMinute = 1;
	public final static int _noMinute = 2;

	private int code = 0;

	private MinuteFormat(int p)
	{
		code = p;
	}

	/** Get MinuteFormat, given an integer constant */
	public final static MinuteFormat from_int(int i)
	{
		// Accepted codes run from 0 to 2; any other value throws IndexOutOfBoundsException.
		switch (i)
		{
		case 0:
			return numericMinute;
		case 1:
			return noLeadingZeroNumericMinute;
		case 2:
			return noMinute;
		default:
			throw new IndexOutOfBoundsException();
		}
	}

	/** Get MinuteFormat, given a string representation */
	public final static MinuteFormat from_string(String i)
	{
		// These names must stay the same as the ones toString returns, so that a name written by
		// toString can be read back.
		if (i.equals("NumericMinute"))
		{
			return numericMinute;
		}
		if (i.equals("NoLeadingZeroNumericMinute"))
		{
			return noLeadingZeroNumericMinute;
		}
		if (i.equals("NoMinute"))
		{
			return noMinute;
		}
		throw new IndexOutOfBoundsException();
	}

	/** Get the string name of this MinuteFormat */
	public String toString()
	{
		switch (code)
		{
		case 0:
			return "NumericMinute";
		case 1:
			return "NoLeadingZeroNumericMinute";
		case 2:
			return "NoMinute";
		default:
			return null;
		}
	}

	/** Get the integer representation of this MinuteFormat */
	public int value()
	{
		return code;
	}

	/**
	 * The constructor is private and each format has exactly one instance, which is what makes ==
	 * comparison valid.
	 */
	public final static MinuteFormat numericMinute = new MinuteFormat(
			_numericMinute);
	public final static MinuteFormat noLeadingZeroNumericMinute = new MinuteFormat(
			_noLeadingZeroNumericMinute);
	public final static MinuteFormat noMinute = new MinuteFormat(_noMinute);

}
