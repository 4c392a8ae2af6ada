package com.dranetor.sdk.occa.report.definition;

/**
 * Enum values of LineSpacingType can be compared using the = = operator.
 */

public final class LineSpacingType
{

	/**
	 * These integer codes are what value() returns and what from_int accepts; any other integer
	 * throws IndexOutOfBoundsException.
	 */
	public final static int _multipleSpacing = 0;
	public final static int _exactSpacing = 1;

	private int code = 0;

	private LineSpacingType(int p)
	{
		code = p;
	}

	/** Get LineSpacingType, given an integer constant */
	public final static LineSpacingType from_int(int i)
	{
		switch (i)
		{
		case 0:
			return multipleSpacing;
		case 1:
			return exactSpacing;
		default:
			throw new IndexOutOfBoundsException();
		}
	}

	/** Get LineSpacingType, given a string representation */
	public final static LineSpacingType from_string(String i)
	{
		// Only the exact, case-sensitive names "Multiple" and "Exact" are accepted; a null
		// argument throws NullPointerException.
		if (i.equals("Multiple"))
		{
			return multipleSpacing;
		}
		if (i.equals("Exact"))
		{
			return exactSpacing;
		}
		throw new IndexOutOfBoundsException();
	}

	/** Get the string name of this LineSpacingType */
	public String toString()
	{
		switch (code)
		{
		case 0:
			return "Multiple";
		case 1:
			return "Exact";
		default:
			return null;
		}
	}

	/** Get the integer representation of this LineSpacingType */
	public int value()
	{
		return code;
	}

	public final static LineSpacingType multipleSpacing = new LineSpacingType(
			_multipleSpacing);
	public final static LineSpacingType exactSpacing = new LineSpacingType(
			_exactSpacing);

}
