/*
 * Skeleton shared by object formatters. format calls the subclass's prepare, then createObject,
 * opens edges of the created object according to the formatter's state, and finally copies that
 * state into the caller's FormatState3. The copy happens even when createObject returns null.
 */
package com.dranetor.reports.formatter.formatter.objectformatter;

import com.dranetor.reports.common.diagnostics.Assertions;
import com.dranetor.reports.formatter.formatter.FormatterException;
import com.dranetor.reports.reportdefinition.ReportDefinition;

// base class for the ObjectFormatters
abstract class ObjectFormatterBase
{
	final protected SectionSettings options;
	protected FormatState2 parentArea = null;
	protected boolean hasParent = false;
	protected boolean isMarked = false;
	private boolean skipFlag = false;
	protected boolean isRepeatFlag = false;
	protected FormatState2 currentArea = null;

	public ObjectFormatterBase(SectionSettings options)
	{
		this.options = options;
		// Null options are rejected after the assignment, so construction fails with
		// NullPointerException.
		if (options == null) { throw new NullPointerException(); }
	}

	public FormatNode format(FormatState3 state) throws FormatterException
	{
		prepare();
		AbstractFormattedObject f = createObject();
		if (f != null)
		{
			// Each edge is opened by its own condition: a parent section opens the top, a bottom
			// border the left, a parent area the bottom, and a current area the right.
			if (options.parentSection != null)
			{
				f.closedAtTop = false;
			}
			if (f.hasBottomBorder())
			{
				f.closedAtLeft = false;
			}
			if (hasParent())
			{
				f.closedAtBottom = false;
			}
			if (currentArea != null)
			{
				f.closedAtRight = false;
			}
		}
		copyStateTo(state);
		return f;
	}


	// true when a parent area has been set
	protected boolean hasParent()
	{
		return parentArea != null;
	}

	abstract protected void prepare() throws FormatterException;

	abstract protected AbstractFormattedObject createObject();

	protected boolean shouldAdvance()
	{
		// When shouldAdvanceAfter is set the formatter never advances; otherwise a fresh object
		// from createObject must be splittable and the options neither nested nor skipped.
		if (options.shouldAdvanceAfter)
		{
			return false;
		}
		
		FormatNode f = createObject();
		Assertions.check(f != null);
		return (f != null && f.isSplittable() && !options.isNested() && !options.isSkipped());
	}

	protected ReportDefinition getReportDefinition()
	{
		return options.reportSource.getDefinition();
	}

	protected void copyStateTo(FormatState3 state)
	{
		state.parentArea = parentArea;
		state.hasParent = hasParent;
		state.isMarked = isMarked;
		state.skipFlag = skipFlag;
		state.currentArea = currentArea;
		state.isRepeatFlag = isRepeatFlag;	
	}

	protected boolean isSkipped()
	{
		return skipFlag;
	}

	protected void setSkipped(boolean skipped)
	{
		skipFlag = skipped;
	}
}
