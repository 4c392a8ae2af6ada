/*
 * A column area kept in an object container, with an index stored next to its parent and format
 * states. It has no display text and no report object of its own.
 */
package com.dranetor.reports.formatter.formatter.objectformatter;

public class AreaObject extends ObjectContainer
{
	private final int index;


	public AreaObject(FormatState2 parent, FormatState2 formatObj, int index)
	{
		super(parent, formatObj );
		this.index = index;
	}

	public AreaObject(FormatState2 parent, FormatState2 formatObj, int index, int groupLevel)
	{
		super(parent, formatObj , groupLevel);
		this.index = index;
	}

	public String toString()
	{
		return "Formatted column object";
	}

	public String getName()
	{
		return "Column";
	}

	public String getDisplayText()
	{
		return "";
	}

	public Object getReportObject()
	{
		return null;
	}
}
