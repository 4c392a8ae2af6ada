package com.dranetor.reports.common.encoding;

import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.diagnostics.Assertions;
import com.dranetor.reports.common.records.Element;
import com.dranetor.reports.common.records.RecordException;
import com.dranetor.reports.common.records.Unit;

/**
 * Holds size, label, position and alignment for one field; all default to zero or empty.
 */
public class FieldFormat
{
	private int size= 0;
	private String label= "";
	private int offsetX= 0;
	private int offsetY= 0;
	private int alignment= 0;

	/**
	 * Short description of this format, for debugging
	 * @returns String made of the label and the size
	 */
	public String describe()
	{
		// Returns e.g. "Name 20l" for label Name and size 20.
		return label + " " + size + "l";
	}

	public int getSize()
	{
		return size;
	}

	public void setSize(int i)
	{
		size= i;
	}

	public void setLabel(String label)
	{
		this.label= label;
	}

	public int getOffsetX()
	{
		return offsetX;
	}

	public void setOffsetX(int offsetX)
	{
		this.offsetX= offsetX;
	}

	public int getOffsetY()
	{
		return offsetY;
	}

	public void setOffsetY(int offsetY)
	{
		this.offsetY= offsetY;
	}

	public int getAlignment()
	{
		return alignment;
	}

	public void setAlignment(int i)
	{
		alignment= i;
	}

	/**
	 * Not supported; always fails an assertion
	 *
	 * @param u the unit
	 */
	void rejectUnit(Unit u) throws ReportException, RecordException
	{
		// Callers reaching this get an assertion report, not an exception; execution then
		// continues.
		Assertions.check( false );
	}

	/*
	 * Not supported; always fails an assertion
	 *
	 * @param e the element
	 */
	void rejectElement(Element e) throws ReportException, RecordException
	{
		Assertions.check( false );
	}
}
