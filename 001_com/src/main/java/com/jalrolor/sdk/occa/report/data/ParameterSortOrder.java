/*
 * Type-safe enumeration of seven sort orders, each a shared instance with a code from 0 to 6
 * created through the private constructor. from_int and from_string resolve codes and names to
 * those instances and throw IndexOutOfBoundsException otherwise. toString gives back the same
 * names, so a value written with toString reads back through from_string to the same instance, and
 * value() does the same through from_int.
 */
package com.jalrolor.sdk.occa.report.data;

/**
 * An enumeration that specifies how the list of discrete values will be sorted
 * for a parameter field.
 */
public final class ParameterSortOrder
{
	public static final int _noSort = 0;
	public static final int _alphabeticalAscending = 1;
	public static final int _alphabeticalDescending = 2;
	public static final int _numericalAscending = 3;
	public static final int _numericalDescending = 4;
	public static final int _datetimeAscending = 5;
	public static final int _datetimeDescending = 6;
	public static final ParameterSortOrder noSort = new ParameterSortOrder(0);
	public static final ParameterSortOrder alphabeticalAscending = new ParameterSortOrder(1);
	public static final ParameterSortOrder alphabeticalDescending = new ParameterSortOrder(2);
	public static final ParameterSortOrder numericalAscending = new ParameterSortOrder(3);
	public static final ParameterSortOrder numericalDescending = new ParameterSortOrder(4);
	public static final ParameterSortOrder datetimeAscending = new ParameterSortOrder(5);
	public static final ParameterSortOrder datetimeDescending = new ParameterSortOrder(6);
	/**
	 * Set once by the private constructor; since only the seven constants are built, toString's
	 * null branch is not reached for any instance.
	 */
	private int code = 0;

	private ParameterSortOrder(int i)
	{
		code = i;
	}

	public static final ParameterSortOrder from_int(int i)
	{
		// After noSort the codes run in pairs: alphabetical, numerical, then date-time, each
		// ascending before descending; for example 4 gives numericalDescending.
		switch (i)
		{
		case _noSort:
			return noSort;

		case _alphabeticalAscending:
			return alphabeticalAscending;

		case _alphabeticalDescending:
			return alphabeticalDescending;

		case _numericalAscending:
			return numericalAscending;

		case _numericalDescending:
			return numericalDescending;

		case _datetimeAscending:
			return datetimeAscending;

		case _datetimeDescending:
			return datetimeDescending;
		default:
			throw new IndexOutOfBoundsException();
		}
	}

	public static final ParameterSortOrder from_string(String s)
	{
		if (s.equals("NoSort"))
			return noSort;
		if (s.equals("AlphabeticalAscending"))
			return alphabeticalAscending;
		if (s.equals("AlphabeticalDescending"))
			return alphabeticalDescending;
		if (s.equals("NumericalAscending"))
			return numericalAscending;
		if (s.equals("NumericalDescending"))
			return numericalDescending;
		// The names use "DateTime" with a capital T, unlike the field names; matching is
		// case-sensitive, so "DatetimeAscending" throws IndexOutOfBoundsException.
		if (s.equals("DateTimeAscending"))
			return datetimeAscending;
		if (s.equals("DateTimeDescending"))
			return datetimeDescending;
		throw new IndexOutOfBoundsException();
	}

	public String toString()
	{
		switch (code)
		{
		case _noSort:
			return "NoSort";

		case _alphabeticalAscending:
			return "AlphabeticalAscending";

		case _alphabeticalDescending:
			return "AlphabeticalDescending";

		case _numericalAscending:
			return "NumericalAscending";

		case _numericalDescending:
			return "NumericalDescending";

		case _datetimeAscending:
			return "DateTimeAscending";

		case _datetimeDescending:
			return "DateTimeDescending";
		default:
			return null;
		}
	}

	public int value()
	{
		return code;
	}
}
