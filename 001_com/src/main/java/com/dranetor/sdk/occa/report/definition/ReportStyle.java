package com.dranetor.sdk.occa.report.definition;

/**
 * Report styles.
 */
public final class ReportStyle
{
	/**
	 *  Internal integer value for None
	 */
	public final static int _none = 255;

	/**
	 *  Internal integer value for Standard
	 */
	public final static int _standard = 0;

	/**
	 *  Internal integer value for LeadingBreak
	 */
	public final static int _leadingBreak = 1;

	/**
	 *  Internal integer value for TrailingBreak
	 */
	public final static int _trailingBreak = 2;

	/**
	 *  Internal integer value for Table
	 */
	public final static int _table = 3;

	/**
	 *  Internal integer value for DropTable
	 */
	public final static int _dropTable = 4;

	/**
	 *  Internal integer value for ExecutiveLeadingBreak
	 */
	public final static int _executiveLeadingBreak = 5;

	/**
	 *  Internal integer value for ExecutiveTrailingBreak
	 */
	public final static int _executiveTrailingBreak = 6;

	/**
	 *  Internal integer value for Shade
	 */
	public final static int _shade = 7;

	/**
	 *  Internal integer value for RedBlueBorder
	 */
	public final static int _redBlueBorder = 8;

	/**
	 *  Internal integer value for MaroonTealBox
	 */
	public final static int _maroonTealBox = 9;

	/**
	 *  None
	 */
	public final static ReportStyle none = new ReportStyle(_none);

	/**
	 *  Standard
	 */
	public final static ReportStyle standard = new ReportStyle(_standard);

	/**
	 *  LeadingBreak
	 */
	public final static ReportStyle leadingBreak = new ReportStyle(_leadingBreak);

	/**
	 *  TrailingBreak
	 */
	public final static ReportStyle trailingBreak = new ReportStyle(_trailingBreak);

	/**
	 *  Table
	 */
	public final static ReportStyle table = new ReportStyle(_table);

	/**
	 *  DropTable
	 */
	public final static ReportStyle dropTable = new ReportStyle(_dropTable);

	/**
	 *  ExecutiveLeadingBreak
	 */
	public final static ReportStyle executiveLeadingBreak = new ReportStyle(_executiveLeadingBreak);

	/**
	 *  ExecutiveTrailingBreak
	 */
	public final static ReportStyle executiveTrailingBreak = new ReportStyle(_executiveTrailingBreak);

	/**
	 *  Shade
	 */
	public final static ReportStyle shade = new ReportStyle(_shade);

	/**
	 *  RedBlueBorder
	 */
	public final static ReportStyle redBlueBorder = new ReportStyle(_redBlueBorder);

	/**
	 *  MaroonTealBox
	 */
	public final static ReportStyle maroonTealBox = new ReportStyle(_maroonTealBox);

	/**
	 * Convert an integer to a ReportStyle object
	 *
	 *@param typeValue  Integer representation of the report style
	 *@return  ReportStyle object initialized from <CODE> typeValue</CODE>
	 */
	public static final ReportStyle from_int(int typeValue)
	{

		// Maps stored integers back to the shared singleton instances. Unknown values throw
		// IndexOutOfBoundsException.
		switch (typeValue)
		{
			case _standard:
				return standard;

			case _leadingBreak:
				return leadingBreak;

			case _trailingBreak:
				return trailingBreak;

			case _table:
				return table;

			case _dropTable:
				return dropTable;

			case _executiveLeadingBreak:
				return executiveLeadingBreak;

			case _executiveTrailingBreak:
				return executiveTrailingBreak;

			case _shade:
				return shade;

			case _redBlueBorder:
				return redBlueBorder;

			case _maroonTealBox:
				return maroonTealBox;

			// None is 255, not the next number after 9, so it sits outside the contiguous 0 to 9
			// range.
			case _none:
				return none;
			default:
				// there is no ReportStyle corresponding to this integer
				throw new IndexOutOfBoundsException();
		}
	}

	/**
	 * Convert a string value to a ReportStyle object
	 *
	 *@param typeValue  String containing a report style
	 *@return  ReportStyle object corresponding to the value in <CODE> typeValue</CODE>
	 */
	public static final ReportStyle from_string(String typeValue)
	{

		// Matching is exact and case-sensitive. A null argument throws NullPointerException, and
		// an unknown name throws IndexOutOfBoundsException.
		if (typeValue.equals("None"))
		{
			return none;
		}
		if (typeValue.equals("Standard"))
		{
			return standard;
		}
		if (typeValue.equals("LeadingBreak"))
		{
			return leadingBreak;
		}
		if (typeValue.equals("TrailingBreak"))
		{
			return trailingBreak;
		}
		if (typeValue.equals("Table"))
		{
			return table;
		}
		if (typeValue.equals("DropTable"))
		{
			return dropTable;
		}
		if (typeValue.equals("ExecutiveLeadingBreak"))
		{
			return executiveLeadingBreak;
		}
		if (typeValue.equals("ExecutiveTrailingBreak"))
		{
			return executiveTrailingBreak;
		}
		if (typeValue.equals("Shade"))
		{
			return shade;
		}
		if (typeValue.equals("RedBlueBorder"))
		{
			return redBlueBorder;
		}
		if (typeValue.equals("MaroonTealBox"))
		{
			return maroonTealBox;
		}
		throw new IndexOutOfBoundsException();
	}

	/**
	 *@return  String representation of the report style
	 */
	public String toString()
	{

		// The constructor is private, so style always holds one of the listed values and this
		// switch always assigns a string.
		String returnString = null;

		switch (this.style)
		{
			case _standard:
				returnString = "Standard";

				break;
			case _leadingBreak:
				returnString = "LeadingBreak";

				break;
			case _trailingBreak:
				returnString = "TrailingBreak";

				break;
			case _table:
				returnString = "Table";

				break;
			case _dropTable:
				returnString = "DropTable";

				break;
			case _executiveLeadingBreak:
				returnString = "ExecutiveLeadingBreak";

				break;
			case _executiveTrailingBreak:
				returnString = "ExecutiveTrailingBreak";

				break;
			case _shade:
				returnString = "Shade";

				break;
			case _redBlueBorder:
				returnString = "RedBlueBorder";

				break;
			case _maroonTealBox:
				returnString = "MaroonTealBox";

				break;
			// The last case needs no break because nothing follows it.
			case _none:
				returnString = "None";
		}

		return returnString;
	}

	/**
	 *@return  integer representation of the report style
	 */
	public final int value()
	{
		return style;
	}

	/**
	 *  Report style
	 */
	private int style = _none;

	/**
	 * Convert an integer to a ReportStyle
	 *
	 *@param style  integer representation of the report style
	 */
	private ReportStyle(int style)
	{
		// Private, so the static constants are the only instances and identity comparison between
		// them is reliable.
		super();
		this.style = style;
	}
}
