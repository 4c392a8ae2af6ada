/*
 * Type-safe enumeration of three shared instances saying whether a parameter takes ranges (code
 * 0), discrete values (code 1) or both (code 2). from_int and from_string throw
 * IndexOutOfBoundsException for anything outside those codes and the names toString returns. Every
 * instance's toString output therefore reads back to the same instance.
 */
package com.jalrolor.sdk.occa.report.data;

/**
 * An enumeration that indicates whether a parameter takes range values,
 * discrete values, or both.
 */
public final class ParameterValueRangeKind
{
	public static final int _range                  = 0;
	public static final int _discrete               = 1;
	public static final int _discreteAndRange       = 2;
	public static final ParameterValueRangeKind range               = new ParameterValueRangeKind(0);
	public static final ParameterValueRangeKind discrete            = new ParameterValueRangeKind(1);
	public static final ParameterValueRangeKind discreteAndRange    = new ParameterValueRangeKind(
			2);
	/**
	 * Assigned only by the private constructor, so it always holds 0, 1 or 2.
	 */
	private int                                 code                = 0;

	private ParameterValueRangeKind(int i)
	{
		code = i;
	}

	public static final ParameterValueRangeKind from_int(int i)
	{

		switch (i)
		{
		case _range:
			return range;

		case _discrete:
			return discrete;

		case _discreteAndRange:
			return discreteAndRange;
		default:
			throw new IndexOutOfBoundsException();
		}
	}

	public static final ParameterValueRangeKind from_string(String s)
	{
		// Names are matched exactly and case-sensitively; a null argument throws
		// NullPointerException.
		if (s.equals("Range"))
			return range;
		if (s.equals("Discrete"))
			return discrete;
		if (s.equals("DiscreteAndRange"))
			return discreteAndRange;
		throw new IndexOutOfBoundsException();
	}

	public String toString()
	{
		switch (code)
		{
		case _range:
			return "Range";

		case _discrete:
			return "Discrete";

		case _discreteAndRange:
			return "DiscreteAndRange";
		default:
			return null;
		}
	}

	public int value()
	{
		return code;
	}
}
