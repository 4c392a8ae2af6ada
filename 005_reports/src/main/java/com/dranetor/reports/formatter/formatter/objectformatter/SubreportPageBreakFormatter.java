/*
 * Formats a subreport page break with a fixed height. Every section counts as new and as the last
 * row, and reset forces the area to fixedHeight. prepare defers the whole area when the available
 * max height is below fixedHeight.
 */
package com.dranetor.reports.formatter.formatter.objectformatter;

import com.dranetor.reports.common.TwipSize;
import com.dranetor.reports.dataengine.PageKey;
import com.dranetor.reports.formatter.formatter.FormatterException;

class SubreportPageBreakFormatter extends ObjectSectionFormatter
{
	
	private final int fixedHeight;
	public SubreportPageBreakFormatter(FormatContext formatContext, SectionSettings settings, PageKey key, int fixedHeight)  throws FormatterException
	{
		super(formatContext, settings, key);
		this.fixedHeight = fixedHeight; 
	}

	protected boolean isLastRow()
	{
		return true;
	}

	protected boolean isNewSection(SectionContext section, FormatState3 state)
	{
		return true;
	}

	protected void reset() throws FormatterException
	{
		super.reset();
		// The height is rewritten only when it differs, and the width is always kept.
		if (sectionArea.getSize().getHeight() != fixedHeight)
			sectionArea.size = new TwipSize(sectionArea.getSize().getWidth(), fixedHeight);
	}

	protected void prepare() throws FormatterException
	{
		// For example, fixedHeight 500 with max height 400 keeps the section area pending, marks
		// it and skips the base prepare; 500 with 600 lays it out normally.
		if(this.options.getMaxHeight()<fixedHeight)
		{
			pendingArea = sectionArea;
			savedArea = true;
			isMarked = true;
			return;
		}
		
		super.prepare();
	}
}
