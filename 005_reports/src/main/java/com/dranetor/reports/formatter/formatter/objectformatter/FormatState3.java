/*
 * Mutable state handed to a section layout. reset restores every field to its default, and
 * hasPending is true while the layout is finished or still holds an area.
 */
package com.dranetor.reports.formatter.formatter.objectformatter;

public class FormatState3
{
	public FormatState2 area = null;
	public boolean keepTogether = false;
	public boolean finished = false;
	public boolean suppressed = false;
	public boolean sectionEnd = false;
	public FormatState2 savedArea = null;

	public void reset()
	{
		area = null;
		keepTogether = false;
		finished = false;
		suppressed = false;
		sectionEnd = false;
		savedArea = null;
	}

	public boolean hasPending()
	{
		return finished || area != null;
	}
}
