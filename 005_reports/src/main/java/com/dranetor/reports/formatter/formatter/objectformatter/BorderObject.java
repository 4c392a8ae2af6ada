/*
 * Represents one formatted section as a container of child nodes. It reports paging and splitting
 * behaviour from its SectionFormat, paints its background and clipped children, and writes itself
 * and its children to an output archive. It also steps through its children in sort order for
 * navigation. prepare must run on a FormatterContext before encapsulate runs on that same context,
 * because encapsulate looks up the section, section-property and group-path indices that prepare
 * registered and asserts each one is found. The group path comes through setGroupPath after
 * construction and is null until then.
 */
package com.dranetor.reports.formatter.formatter.objectformatter;

import com.dranetor.reports.common.Cursors;
import com.dranetor.reports.common.IntPath;
import com.dranetor.reports.common.DimensionUtil;
import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.ScreenPoint;
import com.dranetor.reports.common.TwipSize;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.common.enums.AreaPairKind;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.dataengine.DataEngineException;
import com.dranetor.reports.dataengine.PageKey;
import com.dranetor.reports.formatter.formatter.FormatterException;
import com.dranetor.reports.formatter.formatter.encapsulation.EncapsulatedValue;
import com.dranetor.reports.formatter.formatter.encapsulation.EncapsulationException;
import com.dranetor.reports.formatter.formatter.encapsulation.FormatterContext;
import com.dranetor.reports.reportdefinition.AreaData;
import com.dranetor.reports.reportdefinition.BooleanOptions;
import com.dranetor.reports.reportdefinition.ObjectSource;
import com.dranetor.reports.reportdefinition.ReportDefinition;
import com.dranetor.reports.reportdefinition.ReportObject2;
import com.dranetor.reports.reportdefinition.SectionFormat;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.util.Map;
import java.util.Stack;

public class BorderObject extends ObjectContainer implements BorderedObject
{
	private final ObjectSource section;
	private final PageKey dataArea;
	private final SectionFormat format;
	private final SectionFormat otherFormat;
	private String pathLabel = null;
	private IntPath groupPath;
	private String label = null;
	private boolean isGroupSection;
	private boolean suppressed = false;
	private boolean alwaysVisible = false;

	// extra pixels added to the height of the section's clip area
	private static int CLIP_MARGIN = 20;

	/**
	 * format supplies the top-border properties used for paging, painting and encapsulation, while
	 * otherFormat is only returned by getBottomBorder and checked in hasChildren.
	 */
	BorderObject(FormatState2 parentArea, FormatState2 currentArea, ObjectSource section, PageKey dataArea, boolean alwaysVisible, boolean isGroupSection, SectionFormat format, SectionFormat otherFormat, boolean suppressed)
	{
		super(parentArea, currentArea);
		this.section = section;
		this.dataArea = dataArea;
		this.alwaysVisible = alwaysVisible;
		this.isGroupSection = isGroupSection;
		this.format = format;
		this.otherFormat = otherFormat;
		this.suppressed = suppressed;
	}

	public String toString()
	{
		return ("Formatted section object (" + section.getKey() + " : " + section.getDefaultName() + " : " + dataArea.toString() + ")");
	}

	public boolean hasChildren()
	{
		// neither format is expected to be suppressed here
		CrystalAssert.assertTrue(!otherFormat.isSuppressed() && !format.isSuppressed());
		// Reports no children regardless of how many child nodes the container holds.
		return false;
	}

	public boolean isSplittable()
	{
		// A keep-together section cannot be split across pages.
		return !format.isKeepTogether();
	}

	public boolean startsNewPage()
	{
		// alwaysVisible forces a page break before the section regardless of the format's
		// new-page-before setting.
		if (alwaysVisible)
		{
			return true;
		}
		return format.isNewPageBefore();
	}

	public boolean endsNewPage()
	{
		return format.isNewPageAfter();
	}

	public boolean isRepeating()
	{
		// Repeats only when the format prints at the bottom of the page and allChildrenEmpty,
		// which returns the isGroupSection flag, is false.
		if (!format.isPrintAtBottomOfPage() || allChildrenEmpty()) return false;
		return true;
	}

	public String describe()
	{
		return ("Section: " + section.getName());
	}

	public PageKey getDataArea()
	{
		return dataArea;
	}

	public IntPath getGroupPath()
	{
		return groupPath;
	}

	void setGroupPath(IntPath groupPath)
	{
		this.groupPath = groupPath;
	}

	public ObjectSource getSection() throws DataEngineException
	{
		return section;
	}

	public SectionFormat getTopBorder()
	{
		return format;
	}

	public SectionFormat getBottomBorder()
	{
		return otherFormat;
	}

	public String getSectionKey()
	{
		return section.getKey();
	}

	public Object getObject()
	{
		return section;
	}

	public ObjectSource getBorderStyle2()
	{
		return section;
	}

	public void prepare(FormatterContext ctx) throws EncapsulationException
	{
		super.prepare(ctx);
		int i = 0;
		// These registrations fill the context tables that encapsulate later searches with
		// indexOfSection and indexOfSectionProps.
		if (section != null) ctx.registerSection(section);
		if (ctx.isCached())
		{
			if (null != format)
			{
				// In cached mode the format's CSS class is also registered as a formula name.
				ctx.addFormulaName(format.getCssClass());
			}
		}
		if (format != null) ctx.registerSectionProps(format);
		// This is the same condition encapsulate tests before writing the group index, so a path
		// is registered exactly when it will be looked up.
		if (ctx.isKeepEmptyFields() && dataArea.getPositionField().getAreaData().isReportLevel())
		{
			if (!allChildrenEmpty()) ctx.registerGroupPath(new EncapsulatedValue(groupPath, pathLabel, ""));
		}
	}

	public void encapsulate(FormatterContext ctx, ITslvOutputRecordArchive out) throws ArchiveException, EncapsulationException
	{
		// A section-less object writes nothing, not even its children.
		if (section == null) return;

		// This is the opening record: the fields below follow in a fixed order, and a closing
		// record is written after the children.
		out.writeRecord(46, ctx.getFormatId(), 2);
		// The position is resolved against the context's current output format, which a parent
		// BorderObject sets to ZERO_SIZE while its children are written.
		ScreenPoint absPos = ScreenPoint.ORIGIN.resolve(ctx.getOutputFormat());
		TwipSize size = getSize();
		try
		{
			absPos.writeTo(out);
			size.store(out);
		}
		catch (ReportException e)
		{
			// Errors while storing the geometry are logged and rethrown as EncapsulationException.
			ExceptionLogger.logError(e);
			throw new EncapsulationException(e);
		}

		out.writeColour(format == null ? null : format.getBackColour());

		AreaData areaData = dataArea.getPositionField().getAreaData();
		// marginNum selects the single bit set in flags; with keep-empty-fields on it depends on
		// the area level kind and the header position, otherwise it is 6.
		int marginNum;
		if (ctx.isKeepEmptyFields())
		{
			switch (areaData.getLevel().getKind())
			{
				case 1 :
					marginNum = areaData.isHeaderPosition() ? 4 : 5;
					break;
				case 2 :
					marginNum = areaData.isHeaderPosition() ? 2 : 3;
					break;
				case 3 :
					// For kind 3, a header uses bit 6 when allChildrenEmpty is true and bit 0
					// otherwise, and a non-header uses bit 1.
					marginNum = areaData.isHeaderPosition() ? (allChildrenEmpty() ? 6 : 0) : 1;
					break;
				case 4 :
					marginNum = 6;
					break;
				default : {
					marginNum = 0;
					// An unknown kind falls back to bit 0 after the assertion.
					CrystalAssert.assertTrue(false, "Unknown area pair kind");
				}
			}
		}
		else
		{
			marginNum = 6;
		}

		// marginNum is at most 6, so the shifted bit stays below 0x80, which marks reformat; for
		// example a kind-2 header on an underlay section gives 0x4 | 0x80 = 0x84.
		int flags = 0x1 << marginNum;

		if (needsReformat()) flags |= 0x80;
		out.storeInt32(flags);

		// The group index is present only under the same condition prepare used to register it, so
		// this field is optional in the record.
		if (ctx.isKeepEmptyFields() && areaData.isReportLevel() && !allChildrenEmpty())
		{
			int groupIdx = ctx.indexOfGroupPath(groupPath);
			CrystalAssert.assertTrue(groupIdx != -1, "GroupPath not found in encapInfo");
			out.storeInt32(groupIdx);
		}
		int sectionKeyIdx = ctx.indexOfSection(section);
		CrystalAssert.assertTrue(sectionKeyIdx != -1, "Section not found in encapInfo");
		out.storeInt32(sectionKeyIdx);

		int idx3 = ctx.indexOfSectionProps(getTopBorder());
		CrystalAssert.assertTrue(idx3 != -1, "Section properties not found in encapInfo");
		out.storeInt32(idx3);

		// A value of 0 means neither report level nor sortable; report-level indices are shifted
		// by one so index 0 becomes 1, and sortable areas use the object count plus one, so 12
		// objects gives 13.
		int areaDataIdx = 0;
		if (areaData.isReportLevel())
		{
			areaDataIdx = areaData.getIndex() + 1;
		}
		else if (areaData.isSortable())
		{
			areaDataIdx = ((ReportDefinition) section.getDocument()).getObjectCount() + 1;
		}
		out.storeInt32(areaDataIdx);

		out.endRecord();

		// Children resolve their positions against ZERO_SIZE instead of this section's output
		// format, and the finally block restores the previous value even when a child throws.
		TwipSize oldSize = ctx.getOutputFormat();
		ctx.setOutputFormat(TwipSize.ZERO_SIZE);
		try
		{
			super.encapsulate(ctx, out);
		}
		finally
		{
			ctx.setOutputFormat(oldSize);
		}

		// The closing record follows all children and carries no payload.
		out.writeRecord(47, ctx.getFormatId(), 0);

		out.endRecord();
	}

	public boolean needsReformat()
	{
		// A null format means no reformat.
		return format != null && format.isUnderlaySection();
	}

	public boolean isSelectable()
	{
		// Computes needsReformat on the first call and caches it in the inherited hasLayoutChange
		// fields.
		if (!hasLayoutChangeChecked)
		{
			hasLayoutChange = needsReformat();
			hasLayoutChangeChecked = true;
		}
		return hasLayoutChange;
	}

	public boolean isLayoutFlag()
	{
		return dataArea.getPositionField().getAreaData().isHeaderPosition();
	}

	public void paint(Graphics2D g, VisibilityState state) throws FormatterException
	{

		if (state.isVisible())
		{
			// format.getBackColour is read directly here, so this path needs a non-null format.
			fillBackground(g, format.getBackColour());
		}

		// Children are painted only when the state is not expanded, clipped to this section's
		// width and its height plus CLIP_MARGIN, both converted from twips to points; the previous
		// clip is restored in the finally block.
		if (state.isExpanded() == false)
		{
			Shape originalClipArea = g.getClip();
			// change the drawable area
			g.clipRect(0, 0, DimensionUtil.twipsToPoints(getSize().cx), DimensionUtil.twipsToPoints(getSize().cy) + CLIP_MARGIN);
			try
			{
				super.paint(g, state);
			}
			finally
			{
				g.setClip(originalClipArea);
			}
		}

	}

	public PageKey getDataKey(boolean findEmpty)
	{
		// Returns the data area unless it is the first row and empty keys were not requested, in
		// which case it returns null.
		if ((findEmpty) || (!dataArea.isFirstRow()))
		{
			return dataArea;
		}
		else
		{
			return null;
		}
	}

	public PageKey findLastDataKey(boolean findEmpty)
	{
		// A section has a single data key, so the last key is the same as the one from getDataKey.
		return getDataKey(findEmpty);
	}

	public Color getBackgroundColor()
	{
		return format == null ? null : format.getBackColour();
	}

	public AreaPairKind getAreaPairKind()
	{
		return dataArea.getPositionField().getAreaData().getLevel();
	}

	public String getLabel()
	{
		return label;
	}

	public String getPathLabel()
	{
		return pathLabel;
	}

	public void setPathLabel(String pathLabel)
	{
		this.pathLabel = pathLabel;
	}

	public boolean allChildrenEmpty()
	{
		// Returns the isGroupSection flag given to the constructor, which isRepeating, prepare and
		// encapsulate all test.
		return isGroupSection;
	}

	protected Object getLookupKey(FormatNode node)
	{
		return node.getObject();
	}

	/**
	 * A non-empty stack holds a recorded child index to resume at. Otherwise the children are
	 * asked to match id and label, and currentIndex becomes the best-ordered child on a match, or
	 * the out-of-range default position when nothing matches.
	 */
	protected void pushNavigation(Stack stack, BooleanOptions id, String label)
	{
		// search for children that match.
		if (!stack.isEmpty())
		{
			// Pop the recorded index
			currentIndex = ((Integer) stack.pop()).intValue();
		}
		else
		{
			if (tryMatchingIndex(stack, id, label))
			{
				currentIndex = findBestIndex(id);
			}
			else
			{
				currentIndex = getDefaultIndex(id);
			}
		}
	}

	/**
	 * Offers each child a copy of id with its second flag cleared, and clears the stack after
	 * every attempt so the next child starts empty; the first child that matches stops the search.
	 */
	private boolean tryMatchingIndex(Stack stack, BooleanOptions id, String label)
	{
		Object winner = null;
		int count = getCount();
		for (int i = 0; i < count; i++)
		{
			BooleanOptions idTail = new BooleanOptions(id.isAll, false, id.ascending, id.extraFlag);
			if (getItem(i).navigate(stack, idTail, label))
			{
				stack.clear();
				return true;
			}
			stack.clear();
		}
		return false;
	}

	/**
	 * Picks the first child in sort order: the smallest when ascending and the largest otherwise.
	 * Only strict comparisons replace the winner, so on ties the earlier index wins. Requires at
	 * least one child.
	 */
	private int findBestIndex(BooleanOptions id)
	{
		CrystalAssert.assertTrue(getCount() > 0);
		int bestIdx = 0;
		FormatNode bestNode = getItem(0);
		int count = getCount();
		for (int i = 1; i < count; i++)
		{
			boolean better = false;
			if (id.ascending)
			{
				better = compareChildren(i, bestIdx) < 0;
			}
			else
			{
				better = compareChildren(i, bestIdx) > 0;
			}
			if (better)
			{
				bestIdx = i;
				bestNode = getItem(i);
			}
		}
		return bestIdx;
	}

	/**
	 * Moves currentIndex to the next child after it in sort order and discards any recorded
	 * navigation state.
	 */
	protected void advance(Stack stack, BooleanOptions id)
	{
		currentIndex = findIndex(currentIndex, id);
		stack.clear();
	}

	/**
	 * Finds the child closest after start in sort direction; for example, ascending with start
	 * valued 5 and children valued 3, 9, 7, 3 is skipped, 9 becomes the first winner, then 7 lies
	 * between 5 and 9 and replaces it. With no later child the default position is returned.
	 */
	private int findIndex(int start, BooleanOptions id)
	{
		boolean foundNextValue = false;
		int winner = 0;
		int count = getCount();
		for (int i = 0; i < count; i++)
		{
			if (!foundNextValue && isBetterThan(i, start, id))
			{
				foundNextValue = true;
				winner = i;
			}
			else if (isBetweenIndices(i, start, winner, id))
			{
				winner = i;
			}
		}
		if (foundNextValue) return winner;

		return getDefaultIndex(id);
	}

	private boolean isBetterThan(int index1, int index2, BooleanOptions id)
	{
		if (id.ascending)
		{
			return compareChildren(index1, index2) > 0;
		}
		else
		{
			return compareChildren(index1, index2) < 0;
		}
	}

	/**
	 * True when index1 lies strictly between index2 and the current winner in sort direction.
	 */
	private boolean isBetweenIndices(int index1, int index2, int winner, BooleanOptions id)
	{
		if (id.ascending)
		{
			return compareChildren(index1, index2) > 0 && compareChildren(index1, winner) < 0;
		}
		else
		{
			return compareChildren(index1, index2) < 0 && compareChildren(index1, winner) > 0;
		}
	}

	/**
	 * The default positions lie just outside the valid range in the direction of travel: one past
	 * the last child when ascending, -1 when descending.
	 */
	private int getDefaultIndex(BooleanOptions id)
	{
		if (id.ascending)
		{
			return getCount();
		}
		else
		{
			return -1;
		}
	}

	public Cursor getCursor()
	{
		// Only page-level sections that are not suppressed show the section cursor.
		if (section.isPageLevel() && !suppressed)
		{
			return Cursors.sectionCursor;
		}
		return Cursor.getDefaultCursor();
	}

	protected void setHeight(int height)
	{
		// Height may only grow: a smaller value fails the assertion, and an equal value leaves
		// size unchanged.
		CrystalAssert.assertTrue(height >= getSize().getHeight());
		if (height > getSize().getHeight())
		{
			size = new TwipSize(height, getSize().getWidth());
		}
	}

	/**
	 * This container contributes no entries to the cut map.
	 */
	protected void buildCutMap(Map cutMap)
	{
	}

	protected ScreenPoint defaultAlignment(FormatNode child)
	{
		Object obj = child.getObject();
		// Report objects are aligned at their own stored position, and other children use the
		// inherited alignment.
		if (obj != null && obj instanceof ReportObject2) { return ((ReportObject2) obj).getPosition(); }
		return super.defaultAlignment(child);
	}
}
