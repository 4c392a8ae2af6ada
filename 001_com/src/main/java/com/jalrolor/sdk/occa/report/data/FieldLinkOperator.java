/*
 * Closed set of twelve link operators, each a shared instance whose value is a distinct single bit
 * from 0x0001 to 0x0800. from_int and from_string map numbers and names back to those instances
 * and throw IndexOutOfBoundsException for anything else. toString gives the name that FieldLink
 * writes to XML. The private constructor makes the twelve constants the only instances, so
 * operators can be compared by reference, as FieldLink.hasContent does.
 */
package com.jalrolor.sdk.occa.report.data;

public final class FieldLinkOperator
{
	/**
	 * Each operator uses its own bit: for example, and is 0x0001, or is 0x0002 and equal is
	 * 0x0004, so no two operators share a number.
	 */
	public static final int _equalLink = 0x0004;
	public static final int _notEqualLink = 0x0008;
	public static final int _lessThanLink = 0x0010;
	public static final int _lessOrEqualLink = 0x0020;
	public static final int _greaterThanLink = 0x0040;
	public static final int _greaterOrEqualLink = 0x0080;
	public static final int _andLink = 0x0001;
	public static final int _orLink = 0x0002;
	public static final int _plusLink = 0x0100;
	public static final int _minusLink = 0x0200;
	public static final int _multiplyLink = 0x0400;
	public static final int _divideLink = 0x0800;

	public static final FieldLinkOperator equalLink = new FieldLinkOperator(0x0004);
	public static final FieldLinkOperator greaterThanLink = new FieldLinkOperator(0x0040);
	public static final FieldLinkOperator lessThanLink = new FieldLinkOperator(0x0010);
	public static final FieldLinkOperator greaterOrEqualLink = new FieldLinkOperator(0x0080);
	public static final FieldLinkOperator lessOrEqualLink = new FieldLinkOperator(0x0020);
	public static final FieldLinkOperator notEqualLink = new FieldLinkOperator(0x0008);
	public static final FieldLinkOperator andLink = new FieldLinkOperator(0x0001);
	public static final FieldLinkOperator orLink = new FieldLinkOperator(0x0002);
	public static final FieldLinkOperator plusLink = new FieldLinkOperator(0x0100);
	public static final FieldLinkOperator minusLink = new FieldLinkOperator(0x0200);
	public static final FieldLinkOperator multiplyLink = new FieldLinkOperator(0x0400);
	public static final FieldLinkOperator divideLink = new FieldLinkOperator(0x0800);

	/**
	 * Replaced by the constructor argument in every instance.
	 */
	private int value = 0x0004;

	private FieldLinkOperator(int v)
	{
		this.value = v;
	}

	/**
	 * Accepts only the twelve single-bit values; a combination such as 0x0005 matches no operator
	 * and throws IndexOutOfBoundsException.
	 */
	public static final FieldLinkOperator from_int(int value)
	{
		switch (value)
		{
			case 0x0004:
				return equalLink;
			case 0x0040:
				return greaterThanLink;
			case 0x0010:
				return lessThanLink;
			case 0x0080:
				return greaterOrEqualLink;
			case 0x0020:
				return lessOrEqualLink;
			case 0x0008:
				return notEqualLink;
			case 0x0001:
				return andLink;
			case 0x0002:
				return orLink;
			case 0x0100:
				return plusLink;
			case 0x0200:
				return minusLink;
			case 0x0400:
				return multiplyLink;
			case 0x0800:
				return divideLink;
		}
		throw new IndexOutOfBoundsException();
	}

	/**
	 * Matching is exact and case-sensitive, and a null argument throws NullPointerException. Two
	 * spellings are accepted for each inclusive comparison, so "LessThanOrEqual" and "LessOrEqual"
	 * both give lessOrEqualLink.
	 */
	public static final FieldLinkOperator from_string(String value)
	{
		if (value.equals("Equal"))
		{
			return equalLink;
		}
		else if (value.equals("GreaterThan"))
		{
			return greaterThanLink;
		}
		else if (value.equals("LessThan"))
		{
			return lessThanLink;
		}
		else if (value.equals("GreaterOrEqual") || value.equals("GreaterThanOrEqual"))
		{
			return greaterOrEqualLink;
		}
		else if (value.equals("LessOrEqual") || value.equals("LessThanOrEqual"))
		{
			return lessOrEqualLink;
		}
		else if (value.equals("NotEqual"))
		{
			return notEqualLink;
		}
		else if (value.equals("And"))
		{
			return andLink;
		}
		else if (value.equals("Or"))
		{
			return orLink;
		}
    else if (value.equals("Plus"))
    {
      return plusLink;
    }
    else if (value.equals("Minus"))
    {
      return minusLink;
    }
    else if (value.equals("Multiply"))
    {
      return multiplyLink;
    }
    else if (value.equals("Divide"))
    {
      return divideLink;
    }
		throw new IndexOutOfBoundsException();
	}

	/**
	 * Always returns the short spellings, so a value read as "GreaterThanOrEqual" is written back
	 * as "GreaterOrEqual". Since every instance holds one of the twelve listed bits, one of the
	 * twelve operator names is always returned.
	 */
	public String toString()
	{
		switch (this.value)
		{
			case 0x0000:
				return "";
			case 0x0004:
				return "Equal";
			case 0x0040:
				return "GreaterThan";
			case 0x0010:
				return "LessThan";
			case 0x0080:
				return "GreaterOrEqual";
			case 0x0020:
				return "LessOrEqual";
			case 0x0008:
				return "NotEqual";
			case 0x0001:
				return "And";
			case 0x0002:
				return "Or";
			case 0x0100:
				return "Plus";
			case 0x0200:
				return "Minus";
			case 0x0400:
				return "Multiply";
			case 0x0800:
				return "Divide";
		}

		/* should never get here */
		return "";
	}

	public int value()
	{
		return this.value;
	}
}
