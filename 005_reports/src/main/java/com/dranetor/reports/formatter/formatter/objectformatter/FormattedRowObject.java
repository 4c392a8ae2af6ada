/*
 * A formatted row that the layout code treats as an object container of child nodes; it reports
 * the type name "Row", has no report object and has an empty description.
 */
package com.dranetor.reports.formatter.formatter.objectformatter;

public class FormattedRowObject extends ObjectContainer
{
	private final int rowIndex;

	private final int sectionIndex;

	public FormattedRowObject(FormatState2 state, FormatState2 parent,
			int rowIndex, int sectionIndex)
	{
		super(state, parent);
		this.rowIndex = rowIndex;
		this.sectionIndex = sectionIndex;
	}

	public String toString()
	{
		return "Formatted row object";
	}

	public String getTypeName()
	{
		return "Row";
	}

	/**
	 * Always returns null, so callers must check for null before using the result.
	 */
	public Object getReportObject()
	{
		return null;
	}

	public String getDescription()
	{
		return "";
	}
}
