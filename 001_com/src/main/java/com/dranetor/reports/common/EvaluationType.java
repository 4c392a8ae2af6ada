/*
 * Type-safe enumeration of the evaluation timing codes -1 to 2, with one shared constant per code;
 * fromCode turns a stored code back into its constant and toString gives each a short name.
 */
package com.dranetor.reports.common;

public final class EvaluationType
{
	public static final int UNKNOWN_CODE = -1;
	public static final int CONSTANT_CODE = 0;
	public static final int RECURRING_CODE = 1;
	public static final int PRINT_TIME_CODE = 2;
	public static final EvaluationType UNKNOWN = new EvaluationType(-1);
	public static final EvaluationType CONSTANT = new EvaluationType(0);
	public static final EvaluationType RECURRING = new EvaluationType(1);
	public static final EvaluationType PRINT_TIME = new EvaluationType(2);
	private final int code;

	private EvaluationType(int c)
	{
		this.code = c;
	}

	public static EvaluationType fromCode(int code)
	{
		EvaluationType result;
		switch(code)
		{
			case -1:
				result = UNKNOWN;
				break;
			case 0:
				result = CONSTANT;
				break;
			case 1:
				result = RECURRING;
				break;
			case 2:
				result = PRINT_TIME;
				break;
			// A code outside -1 to 2 still gives a new instance that holds the code, matches no
			// constant by reference, and prints as an empty string.
			default:
				assert false;
				result = new EvaluationType(code);
		}

		return result;
	}

	public int getCode()
	{
		return this.code;
	}

	public String toString()
	{
		String text;
		switch(this.code)
		{
			case -1:
				text = "?";
				break;
			case 0:
				text = "constant";
				break;
			case 1:
				text = "recurring";
				break;
			case 2:
				text = "printTime";
				break;
			default:
				text = "";
		}

		return text;
	}
}
