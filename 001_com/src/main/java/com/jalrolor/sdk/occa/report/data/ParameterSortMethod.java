/*
 * Type-safe enumeration with two shared instances, for sorting by value (code 0) or by description
 * (code 1). from_int and from_string throw IndexOutOfBoundsException for any other code or name.
 * toString returns the names from_string accepts, so the two convert back and forth.
 */
package com.jalrolor.sdk.occa.report.data;

/**
 * An enumeration that specifies how to sort a parameter field's list of
 * discrete values.
 */
public final class ParameterSortMethod
{
	public static final int _basedOnValue = 0;
	public static final int _basedOnDescription = 1;
	public static final ParameterSortMethod basedOnValue = new ParameterSortMethod(0);
	public static final ParameterSortMethod basedOnDescription = new ParameterSortMethod(1);
	private int code = 0;

	private ParameterSortMethod(int i)
	{
		code = i;
	}

	public static final ParameterSortMethod from_int(int i)
	{
		switch (i)
		{
		case _basedOnValue:
			return basedOnValue;

		case _basedOnDescription:
			return basedOnDescription;
		default:
			throw new IndexOutOfBoundsException();
		}
	}

	public static final ParameterSortMethod from_string(String s)
	{
		// Exact, case-sensitive match; null input throws NullPointerException.
		if (s.equals("BasedOnValue"))
			return basedOnValue;
		if (s.equals("BasedOnDescription"))
			return basedOnDescription;
		throw new IndexOutOfBoundsException();
	}

	public String toString()
	{
		switch (code)
		{
		case _basedOnValue:
			return "BasedOnValue";

		case _basedOnDescription:
			return "BasedOnDescription";
		default:
			return null;
		}
	}

	public int value()
	{
		return code;
	}
}
