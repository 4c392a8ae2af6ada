/*
 * Defines a closed set of seven line styles as shared singleton instances, each carrying an
 * integer code from 0 to 6 and a name. from_int and from_string map a code or a name to the
 * matching instance and throw IndexOutOfBoundsException for anything else, while value and
 * toString go the other way, so each style survives either round trip. The constructor is private
 * and each code has exactly one instance, so styles can be compared by reference.
 */
package com.dranetor.sdk.occa.report.definition;

/**
 * Enum values of LineStyle can be compared using the = = operator.
 */

public final class LineStyle
{

	/**
	 * The double-line breadth is three times the single-line breadth.
	 */
	public static final int SINGLINE_BREADTH = 20;
	public static final int DOUBLELINE_BREADTH = 60;

	public final static int _noLine = 0;
	public final static int _single = 1;
	public final static int _double = 2;
	public final static int _dashed = 3;
	public final static int _dotted = 4;
	public final static int _invalid = 5;
	public final static int _blank = 6;

	private int code = 0;

	private LineStyle(int p)
	{
		code = p;
	}

	public final static LineStyle from_int(int i)
	{
		switch (i)
		{
		case 0:
			return noLine;
		case 1:
			return singleLine;
		case 2:
			return doubleLine;
		case 3:
			return dashedLine;
		case 4:
			return dottedLine;
		case 5:
			return invalid;
		case 6:
			return blank;
		default:
			throw new IndexOutOfBoundsException();
		}
	}

	/**
	 * Matching is exact and case-sensitive, and a null argument throws NullPointerException from
	 * the equals call.
	 */
	public final static LineStyle from_string(String i)
	{
		if (i.equals("NoLine"))
		{
			return noLine;
		}
		if (i.equals("Single"))
		{
			return singleLine;
		}
		if (i.equals("Double"))
		{
			return doubleLine;
		}
		if (i.equals("Dashed"))
		{
			return dashedLine;
		}
		if (i.equals("Dotted"))
		{
			return dottedLine;
		}
		if (i.equals("Invalid"))
		{
			return invalid;
		}
		if (i.equals("Blank"))
		{
			return blank;
		}
		throw new IndexOutOfBoundsException();
	}

	public String toString()
	{
		switch (code)
		{
		case 0:
			return "NoLine";
		case 1:
			return "Single";
		case 2:
			return "Double";
		case 3:
			return "Dashed";
		case 4:
			return "Dotted";
		case 5:
			return "Invalid";
		case 6:
			return "Blank";
		default:
			// This branch is unreachable for the seven constants, since every one of their codes
			// has a name.
			return null;
		}
	}

	public int value()
	{
		return code;
	}

	public final static LineStyle noLine = new LineStyle(_noLine);
	public final static LineStyle singleLine = new LineStyle(_single);
	public final static LineStyle doubleLine = new LineStyle(_double);
	public final static LineStyle dashedLine = new LineStyle(_dashed);
	public final static LineStyle dottedLine = new LineStyle(_dotted);
	public final static LineStyle invalid = new LineStyle(_invalid);
	public final static LineStyle blank = new LineStyle(_blank);
}
