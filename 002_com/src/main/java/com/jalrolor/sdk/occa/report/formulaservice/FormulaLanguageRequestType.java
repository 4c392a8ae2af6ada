/*
 * A type-safe enumeration with exactly two shared instances, functions and keywords, each pairing
 * a fixed int code with a lowercase name. from_int, from_string and toString convert between these
 * forms.
 */
package com.jalrolor.sdk.occa.report.formulaservice;

public class FormulaLanguageRequestType
{
	public static final int _functions = 0;
	public static final int _keywords = 1;
	public static final FormulaLanguageRequestType functions = new FormulaLanguageRequestType(_functions);
	public static final FormulaLanguageRequestType keywords = new FormulaLanguageRequestType(_keywords);

	/**
	 * Returns one of the shared instances, so instances can be compared with ==. Any code other
	 * than 0 or 1 throws IndexOutOfBoundsException.
	 */
	public static final FormulaLanguageRequestType from_int(int value)
	{
		switch (value)
		{
      case _functions:
        return functions;
      case _keywords:
        return keywords;
      default:
        throw new IndexOutOfBoundsException();
		}
	}

	public static final FormulaLanguageRequestType from_string(String value)
	{
		// Matching is case-sensitive: "Functions" throws IndexOutOfBoundsException, and a null
		// value throws NullPointerException.
		if (value.equals("functions"))
		{
			return functions;
		}
		else if (value.equals("keywords"))
		{
			return keywords;
		}
    else
    {
      throw new IndexOutOfBoundsException();
    }
	}

	public String toString()
	{
		switch (_value)
		{
      case _functions:
        return "functions";
      case _keywords:
        return "keywords";
      default:
        return null;
		}
	}

	public int value()
	{
		return _value;
	}

	private FormulaLanguageRequestType(int value)
	{
		_value = value;
	}

	private int _value = 0;
}
