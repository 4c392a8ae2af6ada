/*
 * Type-safe enumeration with two shared instances, each holding an int code. Callers convert from
 * an int with from_int, from a name with from_string, and back with value and toString. The
 * constructor is private, so these two constants are the only instances.
 */
package com.dranetor.sdk.occa.report.data;

// Class ParameterDefaultValueDisplayType
// Enumeration of ParameterDefaultValueDisplayType.
public final class ParameterDefaultValueDisplayType {

	public final static int _displayDescriptionOnly = 0;
	public final static int _displayDescriptionAndValue = 1;


	public final static ParameterDefaultValueDisplayType displayDescriptionOnly = new ParameterDefaultValueDisplayType(_displayDescriptionOnly);

	public final static ParameterDefaultValueDisplayType displayDescriptionAndValue = new ParameterDefaultValueDisplayType(_displayDescriptionAndValue);



	private ParameterDefaultValueDisplayType(int code) {
		this.code = code;
	}

	private int code = 0;

	/**
	 * Any code other than 0 or 1 throws IndexOutOfBoundsException instead of returning null.
	 */
	public final static ParameterDefaultValueDisplayType from_int(int code_)
	{
		switch (code_)
		{
		case _displayDescriptionOnly:
			return displayDescriptionOnly;
		case _displayDescriptionAndValue:
			return displayDescriptionAndValue;
		}
		throw new IndexOutOfBoundsException();
	}

	public final static ParameterDefaultValueDisplayType from_string(String code_)
	{
		// Matching is exact and case-sensitive. An unmatched name throws
		// IndexOutOfBoundsException, and a null name throws NullPointerException from equals.
		if (code_.equals("DescriptionOnly"))
			return displayDescriptionOnly;
		else if (code_.equals("DescriptionAndValue"))
			return displayDescriptionAndValue;
		throw new IndexOutOfBoundsException();

	}

	public String toString()
	{
		switch (code)
		{
		case _displayDescriptionOnly: return "DescriptionOnly";
		case _displayDescriptionAndValue: return "DescriptionAndValue";
		}
		return null;
	}

	public int value()
	{
		return code;
	}
}
