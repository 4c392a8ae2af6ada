/*
 * Lays out a subreport object inside a section. create works out the subreport's size from the
 * section settings, builds nested settings and checks whether any data area remains. The private
 * constructor then creates a SectionLayoutFormatter unless there is no format context. prepare
 * runs that layout, builds the FormattedSubreportObject and fits its size to the content. When the
 * content does not fit, it either sets up a parent area so the subreport continues on a later
 * page, or marks itself. When the width was narrowed, it also records a CutContainer holding the
 * layout's current area states.
 */
package com.dranetor.reports.formatter.formatter.objectformatter;

import com.dranetor.reports.common.TwipSize;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.dataengine.PageBreak;
import com.dranetor.reports.dataengine.PageKey;
import com.dranetor.reports.dataengine.SectionInstance;
import com.dranetor.reports.formatter.formatter.FormatterException;
import com.dranetor.reports.formatter.formatter.ReportFormatInfo;
import com.dranetor.reports.reportdefinition.ConditionalFormula;
import com.dranetor.reports.reportdefinition.FieldKey;
import com.dranetor.reports.reportdefinition.FormatException;
import com.dranetor.reports.reportdefinition.FormulaUtil;
import com.dranetor.reports.reportdefinition.ReportDefinition;
import com.dranetor.reports.reportdefinition.ReportObjectProperties;
import com.dranetor.reports.reportdefinition.SubreportObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

class SubreportFormatter extends ObjectFormatterBase
{
	private static final Logger LOG = Logger.getLogger("com.dranetor.reports.formatter.formatter.objectFormatter");
	
	private final SubreportObject subreport;
	private final FieldKey fieldKey;
	private FormattedSubreportObject formattedSubreport = null;

	private final PageKey pageKey;
	private final FormatContext formatContext;
	private final SectionLayoutFormatter layoutFormatter;

	public static SubreportFormatter create(FieldKey fieldKey, ReportObjectFormatter formatter, SectionSettings settings, SubreportObject s, PageKey pageKey) throws FormatterException
	{
		// settings.source must be a SourcedFormattedObject when present; with no source,
		// sourceState is null. cutContainer is non-null only when the settings' container is a
		// CutContainer.
		SourcedFormattedObject source = (SourcedFormattedObject)settings.source;

		FormatState2 sourceState = source == null ? null : source.getState();
		FormatState2 cutContainer = getCutContainer(settings);

		int w = computeWidth(settings, s);
		int h = computeHeight(settings, s, fieldKey);

		TwipSize size = new TwipSize(w, h);
		ReportFormatInfo reportInfo = settings.getReportInfo(s);
		// The nested settings keep the parent's start offset, limit and key but use the computed
		// width and height.
		SectionSettings newSettings = new SectionSettings(reportInfo, size, settings.startOffset, settings.limit, settings.key, sourceState, cutContainer, settings.getContainer(), false, new ArrayList());


		// With a source, the record filter is applied at the source's page break, and the page key
		// just after the header at the next index decides presence. Without a source, presence
		// means more records remain. With a null formatter the flag stays true, so setExpanded is
		// never called on the null layout formatter.
		boolean isAreaPresent = true;
		if (settings.source != null)
		{
			SourcedFormattedObject source1 = (SourcedFormattedObject)settings.source;
			PageBreak pb = source1.getPageBreak();
			PageKey pageKey1 = new PageKey(pb.getPositionAfterHeader(), source1.index() + 1);
			if (formatter != null)
			{
				formatter.applyRecordFilterAt(pb, source1.index());
				isAreaPresent = formatter.isAreaPresent(pageKey1);
			}
		}
		else
		{
			if (formatter != null)
			{
				isAreaPresent = formatter.hasMoreRecords();
			}
		}
		SubreportFormatter result = new SubreportFormatter(fieldKey, formatter, settings, newSettings, s, pageKey);
		if (!isAreaPresent)
		{
			result.layoutFormatter.setExpanded(true);
		}
		return result;
	}

	/**
	 * Full-width settings keep the object's own width. Otherwise a cut container's span is
	 * subtracted and the result is clamped to the max width; for example, width 5000, span 1000
	 * and max 3500 give 4000, clamped to 3500.
	 */
	private static int computeWidth(SectionSettings settings, SubreportObject formatObject)
	{
		int w = formatObject.getWidth();

		if (settings.fullWidth)
		{
			return w;
		}

		if (isCutContainer(settings.container))
		{
			w -= settings.container.getSpan();
		}

		if (w > settings.getMaxWidth())
		{
			w = settings.getMaxWidth();
		}

		return w;
	}

	private static int computeHeight(SectionSettings settings, SubreportObject formatObject, FieldKey fieldKey)
	{
		// A cut container dictates the height through its limit. An expanded subreport keeps the
		// full section height. Otherwise the height is the smaller of the section and object
		// heights, less the source offset; for example, 2000, 1500 and offset 300 give 1200.
		int h = settings.size.getHeight();

		FormatState2 container = settings.container;
		if (isCutContainer(container))
		{
			h = ((CutContainer)container).getLimit();
		}
		else
		{
			final boolean expanded = isExpanded(formatObject, fieldKey);
			if (!expanded)
			{
				if (formatObject.getSize().getHeight() < h)
				{
					h = formatObject.getSize().getHeight();
				}
				FormatState2 source = settings.source;
				if (source != null)
				{
					h -= source.getOffset();
				}
			}

		}

		return h;
	}

	private static boolean isExpanded(SubreportObject so, FieldKey fieldKey)
	{
		ReportObjectProperties objFO = so.getFormatting();
		boolean expanded = false;

		// A non-empty expand formula overrides the static expand property. If it fails to
		// evaluate, the error is logged and the property is used instead.
		final ConditionalFormula expandFormula = objFO.getExpandFormula();
		if (!FormulaUtil.isEmptyFormula(expandFormula))
		{
			try
			{
				expanded = fieldKey.readBoolean(expandFormula);
			}
			catch (FormatException fe)
			{
				LOG.error("Failed to evaluate the expand formula for a subreport.  Falling back to default property setting.", fe);
				expanded = objFO.isExpand();
			}
		}
		else
		{
			expanded = objFO.isExpand();
		}
		return expanded;
	}

	private static FormatState2 getCutContainer(SectionSettings settings)
	{
		FormatState2 container = settings.container;
		if (!isCutContainer(container))
		{
			container = null;
		}
		return container;
	}

	private static boolean isCutContainer(FormatState2 container)
	{
		return container instanceof CutContainer;
	}

	private SubreportFormatter(FieldKey fieldKey, FormatContext formatContext, SectionSettings settings, 
			SectionSettings layoutSettings, SubreportObject s,  PageKey pageKey)
	{
		super(settings);
		this.fieldKey = fieldKey;
		this.subreport = s;
		this.pageKey = pageKey;
		this.formatContext = formatContext;
		
		// Without a format context there is no layout formatter, so prepare lays out nothing and
		// passes a null child.
		if (formatContext == null)
		{
			this.layoutFormatter = null;
			return;
		}
		this.layoutFormatter = new SectionLayoutFormatter(formatContext, layoutSettings, 0);
	}

	protected void prepare() throws FormatterException
	{
		AreaObject child = null;

		if (this.layoutFormatter != null)
		{
			// Each layout starts from a fresh state, so nothing pending carries over between
			// subreport layouts.
			FormatState3 state = new FormatState3();
			child = (AreaObject) layoutFormatter.layoutSection(state);
			layoutFormatter.finishLayout();
		}


		FormatState2 container = getCutContainer(options);
		formattedSubreport = new FormattedSubreportObject(options.source, container, subreport, fieldKey, child, pageKey);
		// Must run after formattedSubreport exists, since it lays out and resizes that object; its
		// result controls the CutContainer step at the end.
		boolean forceSourceState = adjustSize(child);

		final boolean expanded = formattedSubreport.getFormat().isExpand();

		// A break is needed when an expanded subreport's layout asks for a page break, or when a
		// non-expanded subreport's detail height is taller than the max height.
		if ((expanded && layoutFormatter != null && layoutFormatter.needsPageBreak()) || (!expanded && subreport.getDetailHeight() > options.getMaxHeight()))
		{
			// A continued formatter, a missing layout or a missing start key cannot start a new
			// page, so the object only marks itself and no parent area is built.
			if (isContinued() || layoutFormatter == null || layoutFormatter.getStartKey() == null)
			{
				this.isMarked = true;
				return;
			}
			if (layoutFormatter.getEndKey() == null)
			{
				CrystalAssert.check(false, "Postion after page break in subreport formatter is null.");
				return;
			}
			SectionInstance startPos = layoutFormatter.getStartKey().getPosition();
			SectionInstance endPos = layoutFormatter.getEndKey().getPosition();
			// The page break spans the layout's start and end positions. The parent area carries
			// the content height, the source, the start page number and the layout's parent area.
			PageBreak pb = new PageBreak(startPos, endPos);
			this.parentArea = new SourcedFormattedObject(formattedSubreport.getContentSize().getHeight(), 
					options.source, 
					layoutFormatter.getStartKey().getPageNumber(), 
					pb, (KeyedState)layoutFormatter.parentArea);
		} else if (isOverflowing())
		{
			// Overflowing means the subreport is expanded, has a layout, and the current page
			// number is past the layout's limit. A continued formatter just marks itself;
			// otherwise the subreport shrinks to the child's height when that is smaller.
			if (isContinued())
			{
				isMarked = true;
				return;
			}
			if (child.getSize().getHeight() < formattedSubreport.getSize().getHeight())
			{
				formattedSubreport.setSize(new TwipSize(formattedSubreport.getSize().getWidth(), child.getSize().getHeight()));
			}
		}

		// forceSourceState is true only after adjustSize narrowed the width. The layout's current
		// area states are copied, leaving an empty map if there are none. The child is filtered by
		// them only when the subreport definition has sorts. The narrowed size and states are then
		// recorded in a new CutContainer.
		if (layoutFormatter != null && forceSourceState)
		{
			KeyedState currentAreaState = (KeyedState)layoutFormatter.currentArea;
			Map currentAreaMap = new HashMap();
			if(currentAreaState != null)
				currentAreaMap.putAll(currentAreaState.getStates());

			ReportDefinition rd = (ReportDefinition)subreport.getReportDefinition();
			if(rd.getSorts().size() > 0)
			child.applyFilter(currentAreaMap);
			this.currentArea = new CutContainer(formattedSubreport.getSize().getWidth(), container, currentAreaMap, formattedSubreport.getSize().getHeight());
		}
	}

	protected AbstractFormattedObject createObject()
	{
		// Returns the object built in prepare, so it is null until prepare has run.
		return formattedSubreport;
	}


	protected boolean hasParentArea()
	{
		// Besides the base rule, an overflowing subreport also counts as having a parent area.
		if (super.hasParentArea()) {
			return true;
		}

		return isOverflowing();
	}
	
	protected boolean isOverflowing() {
		// Requires prepare to have run, since it reads formattedSubreport's format. For example,
		// page 3 with a layout limit of 2 overflows, and page 2 does not.
		return formattedSubreport.getFormat().isExpand() && layoutFormatter != null && formatContext.getPageKey().getPageNumber() > layoutFormatter.options.limit;
	}

	// Returns true when the subreport width was narrowed to the laid-out content.
	private boolean adjustSize(AreaObject child) throws FormatterException
	{
		// The subreport is laid out between the start and end offsets before its size is compared
		// with the child content.
		formattedSubreport.layout(fieldKey, options.startOffset, options.endOffset);
		if (child != null)
		{
			int height = child.getContentSize().getHeight();
			// The height grows to the content height, or drops to it when the current height
			// exceeds the layout's max height. For example, size 800 and content 1200 give 1200;
			// size 5000, max 4000 and content 1200 also give 1200.
			if (formattedSubreport.getSize().getHeight() < height || formattedSubreport.getSize().getHeight() > layoutFormatter.options.getMaxHeight())
			{
				formattedSubreport.setSize(new TwipSize(formattedSubreport.getSize().getWidth(), height));
			}

			if (!options.fullWidth)
			{
				int contentWidth = child.getContentSize().getWidth();
				// Narrowing happens only for a positive content width smaller than the current
				// width. For example, width 6000 and content 4500 become 4500, and the method
				// returns true.
				if (formattedSubreport.getSize().getWidth() > contentWidth && contentWidth > 0)
				{
					formattedSubreport.setSize(new TwipSize(contentWidth, formattedSubreport.getSize().getHeight()));
					return true;
				}
			}
		}
		return false;
	}


}
