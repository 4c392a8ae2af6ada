/*
 * A compound, non-selectable layout container that arranges a set of head texts into grid rows. It
 * keeps four lists: the text elements read from the archive, wrappers that each hold a copy of one
 * element plus the text object laid out for it, grid rows of cells, and line-settings holders.
 * Loading runs create, then readElements, then linkRows, which binds row cells to wrappers in
 * order. layoutRows later flows the wrappers' text objects into rows that wrap at width minus
 * margin. positionRows then stacks those rows vertically with verticalGap between them.
 */
package com.dranetor.reports.reportdefinition;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.TwipSize;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.serialization.UnknownRecordException;

public class GroupSection extends ConnectionTarget implements ReportObjectHolder
{
	public boolean isCompound()
	{
		return true;
	}


	public boolean isSelectable()
	{
		return false;
	}


	/**
	 * Assumes the format adapter is a PositionRef whose container is the owning ReportOwner; any
	 * other adapter type fails the cast.
	 */
	private ReportOwner getOwnerPart()
	{
		FormatAdapter dataContainer = getFormatAdapter();
		com.dranetor.reports.common.diagnostics.Assertions.check(dataContainer != null);
		PositionRef grzPositionRef = (PositionRef)dataContainer;
		return(ReportOwner)grzPositionRef.getContainer();
	}


	public int getElementCount()
	{
		return elements.size();
	}


	public TextElement getElement(int ndx)
	{
		return(TextElement)elements.get(ndx);
	}


	/**
	 * Replaces every matching value, not just the first. Both lists are updated because wrappers
	 * hold copies of the elements made at load time, so changing an element does not reach its
	 * wrapper.
	 */
	void replaceElementText(String oldValue, String newValue, CommandKind commandKind)
	{
		int elementCount = getElementCount();
		for(int i = 0; i < elementCount; ++i)
		{
			TextElement text = getElement(i);
			if(text.getValue().equals(oldValue))
				text.setValue(newValue);
		}
		int wrapperCount = wrappers.size();
		for(int i = 0; i < wrapperCount; ++i)
		{
			TextElement text = ((SectionHeadElement)wrappers.get(i)).getTextElement();
			if(text.getValue().equals(oldValue))
				text.setValue(newValue);
		}
	}


	/**
	 * Element references are always collected. Wrapper references are collected only when the
	 * owning part is printable.
	 */
	public void collectReferences(Set refs, DependencyCollector depColl)
	{
		super.collectReferences(refs, depColl);
		int elementCount = elements.size();
		for(int i = 0; i < elementCount; ++i)
		{
			TextElement text =(TextElement)elements.get(i);
			text.collectReferences(refs, depColl);
		}
		if(!hasPrintablePart())
			return;
		int wrapperCount = wrappers.size();
		for(int i = 0; i < wrapperCount; ++i)
		{
			SectionHeadElement wrapper =(SectionHeadElement)wrappers.get(i);
			wrapper.collectReferences(refs, depColl);
		}
	}


	boolean hasPrintablePart()
	{
		ReportOwner thePart = getOwnerPart();
		return thePart.isPrintable();
	}


	boolean canBreak()
	{
		return false;
	}


	void setHeadPosition(HeadPosition newHeadPosition)
	{
		headPosition = newHeadPosition;
	}


	public HeadPosition getHeadPosition()
	{
		return headPosition;
	}


	public boolean isSuppressed()
	{
		return suppressed;
	}


	void setSuppressed(boolean isSuppressed)
	{
		suppressed = isSuppressed;
	}


	public int getMargin()
	{
		return margin;
	}


	public int getVerticalGap()
	{
		return verticalGap;
	}


	public int getRowCount()
	{
		return rows.size();
	}


	public GridRow getRow(int ndx)
	{
		return(GridRow)rows.get(ndx);
	}


	/**
	 * Takes the line set of the first cell of the first row. It returns null when that row or cell
	 * is null.
	 */
	public LineSet getLineSet()
	{
		LineSet lineSet = null;
		GridRow row1 = getRow(0);
		if(row1 != null)
		{
			ConnectionTarget emptyCell = row1.getCell(0);
			if(emptyCell != null)
				lineSet = emptyCell.getLineSet();
		}
		return lineSet;
	}


	protected String getDefaultName()
	{
		return "";
	}


	protected int getKindCode()
	{
		return 0;
	}


	/**
	 * If an UnknownRecordException occurs while reading, the partly read section is discarded. A
	 * fresh section with hidden heads and default size is returned instead, and the owner's flags
	 * are set again to their current value. Other exceptions propagate.
	 */
	static GroupSection create(ITslvInputRecordArchive in, ReportDocument2 document, ReportOwner thePart, int elementCount)
	throws ArchiveException, ReportException
	{
		com.dranetor.reports.common.diagnostics.Assertions.check(thePart != null);
		GroupSection newSection =new GroupSection(thePart);
		try
		{
			newSection.readElements(in, document, elementCount);
		} catch(UnknownRecordException ex1)
		{
			// unreadable section data: fall back to an empty section with hidden heads
			newSection =new GroupSection(thePart);
			newSection.setHeadPosition(com.dranetor.reports.reportdefinition.GroupSection.HeadPosition.NOT_SHOWN);
			newSection.setSize(TwipSize.DEFAULT);
			thePart.setFlags(thePart.getFlags());
		}
		return newSection;
	}


	void readElements(ITslvInputRecordArchive in, ReportDocument2 document, int elementCount)
	throws ArchiveException, ReportException
	{
		// One TextElement is read per slot before the section's own record begins; each must be
		// non-null.
		ListUtil.resize(elements, elementCount);
		for(int i = 0; i < elementCount; ++i)
		{
			TextElement newElem =TextElement.read(in, document);
			com.dranetor.reports.common.diagnostics.Assertions.check(newElem != null);
			elements.set(i, newElem);
		}
		// The record holds, in order: the inherited attributes, the head-position code as an
		// unsigned byte, margin, vertical gap, wrapper and row counts as signed 16-bit values,
		// then one element index per wrapper.
		in.loadRecord(326, 1792, 188);
		super.readAttributes(in, document);
		headPosition = com.dranetor.reports.reportdefinition.GroupSection.HeadPosition.fromCode(in.loadInt8u());
		margin = in.loadInt32();
		verticalGap = in.loadInt32();
		int wrapperCount = in.loadInt16s();
		ListUtil.resize(wrappers, wrapperCount);
		int rowCount = in.loadInt16s();
		ListUtil.resize(rows, rowCount);
		List elemList = elements;
		int elemListLen = elemList.size();
		// Each wrapper index must fall inside the element list. The wrapper receives a copy of
		// that element, not the element itself.
		com.dranetor.reports.common.diagnostics.Assertions.check(wrapperCount <= elemListLen);
		for(int i = 0; i < wrapperCount; ++i)
		{
			int ndx = in.loadInt16s();
			com.dranetor.reports.common.diagnostics.Assertions.check(ndx < elemListLen);
			TextElement text =(TextElement)elemList.get(ndx);
			com.dranetor.reports.common.diagnostics.Assertions.check(text != null);
			TextElement layoutText =TextElement.copyOf(text);
			com.dranetor.reports.common.diagnostics.Assertions.check(layoutText != null);
			SectionHeadElement wrapper =new SectionHeadElement(layoutText);
			wrappers.set(i, wrapper);
		}

		// the following fields are only read while the record still has data left
		int lsCount = 0;
		if(in.getNBytesLeftInRecord() > 0)
		{
			lsCount = in.loadInt16s();
		}
		ListUtil.resize(lineElements, lsCount);
		// Fields absent from a shorter record fall back to defaults: no line settings, the
		// section's current width, no embedded parts, not suppressed, and no export names.
		if(in.getNBytesLeftInRecord() > 0)
			width = in.loadInt32();
		else
			width = getWidth();
		boolean readEmbeddedParts = false;
		if(in.getNBytesLeftInRecord() > 0)
		{
			readEmbeddedParts = in.loadBoolean();
		}
		suppressed = false;
		if(in.getNBytesLeftInRecord() > 0)
		{
			suppressed = in.loadBoolean();
		}
		// Export names, when present, are stored as one string per wrapper in wrapper order.
		if(in.getNBytesLeftInRecord() > 0)
		{
			int localWrapCount = wrappers.size();
			for(int i = 0; i < localWrapCount; ++i)
			{
				String export = in.loadString();
				SectionHeadElement wrapper =(SectionHeadElement)wrappers.get(i);
				wrapper.setExportName(export);
			}
		}
		in.skipRestOfRecord();
		// Row and line-settings records follow the section record in the stream, so they are read
		// before any embedded wrapper data.
		linkRows(in, document, getFormatting());
		int wrapCount = wrappers.size();
		for(int i = 0; i < wrapCount; ++i)
		{
			SectionHeadElement wrapper =(SectionHeadElement)wrappers.get(i);
			// With embedded parts, each wrapper reads its own data from the stream. Otherwise it
			// builds its layout from this section, and layout or binding failures are rethrown as
			// ReportException.
			if(readEmbeddedParts)
			{
				wrapper.read(in, document);
			} else
				try
				{
					wrapper.createLayout(this);
				} catch(LayoutException ex1)
				{
					throw new ReportException(ex1);
				} catch(FieldBindingException ex2)
				{
					throw new ReportException(ex2);
				}
		}
		// Consumes the section's closing record, skipping any content it has.
		in.loadRecord(327, 1792, 188);
		in.skipRestOfRecord();
	}


	void linkRows(ITslvInputRecordArchive in, ReportDocument2 document, Formatting reportSettings)
	throws ReportException
	{
		// Cells are bound to wrappers in row-major order through a running index. For example,
		// rows of 2 and 3 cells take wrappers 0–1 and 2–4. The total cell count must not exceed
		// the wrapper count.
		super.linkRows(in, document, reportSettings);
		int rowCount = getRowCount();
		for(int i = 0; i < rowCount; ++i)
		{
			GridRow row = GridRow.read(in, document, this);
			rows.set(i, row);
		}
		int colIndex = 0;
		int len2 = getRowCount();
		for(int i = 0; i < len2; ++i)
		{
			GridRow gridRow =(GridRow)rows.get(i);
			com.dranetor.reports.common.diagnostics.Assertions.check(gridRow != null);
			int len3 = gridRow.getCellCount();
			for(int j = 0; j < len3; ++j)
			{
				GridBox gridBox =(GridBox)gridRow.getCell(j);
				com.dranetor.reports.common.diagnostics.Assertions.check(gridBox != null);
				com.dranetor.reports.common.diagnostics.Assertions.check(colIndex < wrappers.size());
				SectionHeadElement wrapper =(SectionHeadElement)wrappers.get(colIndex);
				gridBox.setTextElement(wrapper.getTextElement());
				wrapper.setTextObject(gridBox);
				++colIndex;
			}
		}
		// A wrapper left without a cell gets a new text object one line tall in the document's
		// font 1 and 1440 twips wide, so every wrapper has a text object for layoutRows.
		int wrapperCount = wrappers.size();
		for(int i = 0; i < wrapperCount; ++i)
		{
			SectionHeadElement wrapper =(SectionHeadElement)wrappers.get(i);
			com.dranetor.reports.common.diagnostics.Assertions.check(wrapper != null);
			if(wrapper != null)
			{
				if(wrapper.getTextObject() == null)
				{
					TextObject2 layoutText = TextObject2.create(this);
					layoutText.setHeight(document.getFontInfo(1).getLineHeight());
					layoutText.setWidth(1440);
					layoutText.layout();
					wrapper.setTextObject(layoutText);
				}
			}
		}

		// Line-settings records come last, one per count read in readElements.
		int lsCount = lineElements.size();
		for(int i = 0; i < lsCount; ++i)
		{
			ReportSettingsHolder stl = ReportSettingsHolder.read(in, document);
			lineElements.set(i, stl);
		}
	}


	/**
	 * Rebuilds the rows from scratch. Each cell takes its text width plus margin, and it joins the
	 * current row while the row stays within width minus margin. For example, with width 3000 and
	 * margin 100 the limit is 2900 and a 1000-wide text takes 1100. Two such cells fill 2200, and
	 * a third would reach 3300, so it starts a new row. The first row's stored width is 2200 + 100
	 * = 2300.
	 */
	void layoutRows()
	{
		rows.clear();
		int wrapperCount = wrappers.size();
		// No wrappers or hidden heads leave the section with no rows and default size.
		if(wrapperCount == 0 || headPosition ==
		com.dranetor.reports.reportdefinition.GroupSection.HeadPosition.NOT_SHOWN)
		{
			setSize(TwipSize.DEFAULT);
		} else
		{
			GridRow curRow =new GridRow(this);
			com.dranetor.reports.common.diagnostics.Assertions.check(rows.add(curRow));
			int rowWidth = 0;
			int rowHeight = 0;
			int totalHeight = verticalGap;
			int rowLimit = width - margin;
			for(int i = 0; i < wrapperCount; ++i)
			{
				SectionHeadElement wrapper =(SectionHeadElement)wrappers.get(i);
				TextObject2 text = wrapper.getTextObject();
				com.dranetor.reports.common.diagnostics.Assertions.check(text != null);
				TwipSize size = text.getBounds().getSize();
				// A text wider than MAX_WIDTH minus both margins is narrowed, with its frame width
				// and left offset also taken off, and is then treated as exactly MAX_WIDTH − 2 ×
				// margin wide.
				if(size.cx + 2 * margin > LayoutLimits.MAX_WIDTH)
				{
					int frameWidth = text.getFrameWidth();
					int left = text.getLeft();
					int newWidth = LayoutLimits.MAX_WIDTH - 2 * margin - frameWidth - left;
					text.setWidth(newWidth);
					size =new TwipSize(LayoutLimits.MAX_WIDTH - 2 * margin, size.getHeight());
				}
				int cellWidth = size.cx+ margin;
				// The rowWidth == 0 test always places the first cell of a row, even when it alone
				// exceeds the limit.
				if(rowWidth == 0 || rowWidth + cellWidth <= rowLimit)
				{
					rowWidth += cellWidth;
					rowHeight = (rowHeight > size.cy) ? rowHeight : size.cy;
				}

				else
				{
					// the cell does not fit: close the current row and start a new one
					curRow.setHeight(rowHeight);
					curRow.setWidth(rowWidth + margin);
					totalHeight += rowHeight + verticalGap;
					curRow =new GridRow(this);
					com.dranetor.reports.common.diagnostics.Assertions.check(rows.add(curRow));
					rowWidth = size.cx+ margin;
					rowHeight = size.cy;
				}

				curRow.addCell(text);
			}

			curRow.setHeight(rowHeight);
			curRow.setWidth(rowWidth + margin);
			// Total height is one leading gap plus each row's height and following gap. Two
			// 200-high rows with gap 100 give 100 + 300 + 300 = 700.
			setHeight(totalHeight += rowHeight + verticalGap);
			fitSingleRow();
		}

	}


	/**
	 * Only a single-row section takes the row's width. The width field is updated as well, so the
	 * next layoutRows uses it as its limit.
	 */
	private void fitSingleRow()
	{
		if(getRowCount() !=1)
			return;
		setWidth(getRow(0).getWidth());
		width = getWidth();
	}


	/**
	 * Rows start from the position adjusted by adjustPosition. Each row is preceded by
	 * verticalGap, which matches the heights summed in layoutRows.
	 */
	void positionRows()
	{
		com.dranetor.reports.common.diagnostics.Assertions.check(getOwnerPart() != null);
		com.dranetor.reports.common.TwipPoint newPos =new com.dranetor.reports.common.TwipPoint(getLeft(),
		getTop());
		adjustPosition(newPos);
		int yPos = newPos.y;
		int rowCount = getRowCount();
		for(int i = 0; i < rowCount; ++i)
		{
			GridRow row = getRow(i);
			yPos += verticalGap;
			row.setPosition(new com.dranetor.reports.common.TwipPoint(newPos.x, yPos));
			row.layout();
			yPos += row.getHeight();
		}
	}


	boolean containsPart(ConnectionTarget layoutPart)
	{
		int cellCount = wrappers.size();
		for(int i = 0; i < cellCount; ++i)
		{
			SectionHeadElement wrapper =(SectionHeadElement)wrappers.get(i);
			TextObject2 text = wrapper.getTextObject();
			if(text != null && text.equals(layoutPart))
				return true;
		}
		return false;
	}


	/**
	 * On a match it stores the wrapper index and sets flagSet; on a miss the index object is left
	 * unchanged.
	 */
	boolean findPartIndex(ConnectionTarget layoutPart, SpacingSpec index)
	{
		int cellCount = wrappers.size();
		for(int i = 0; i < cellCount; ++i)
		{
			SectionHeadElement wrapper =(SectionHeadElement)wrappers.get(i);
			TextObject2 text = wrapper.getTextObject();
			if(text != null && text.equals(layoutPart))
			{
				index.value = i;
				index.flagSet = true;
				return true;
			}
		}
		return false;
	}


	/**
	 * An index of −1, or one at or past the wrapper count, yields null.
	 */
	ConnectionTarget getPartFromIndex(SpacingSpec index)
	{
		if(index.value ==-1)
			return null;
		if(index.value >= 0 &&(index.value >= wrappers.size()))
			return null;
		SectionHeadElement wrapper =(SectionHeadElement)wrappers.get(index.value);
		TextObject2 text = wrapper.getTextObject();
		com.dranetor.reports.common.diagnostics.Assertions.check(text != null);
		return text;
	}


	/**
	 * A null or empty title is replaced by the OLAP_Labels resource string and stored, so later
	 * calls return the stored title.
	 */
	public String getTitle()
	{
		String rv = super.getTitle();
		if(rv == null || rv.length() == 0)
		{
			rv = getResourceString("OLAP_Labels");
			setTitle(rv);
		}
		return rv;
	}


	/**
	 * Unlike findSectionElement, a miss here triggers an assertion before returning null. A null
	 * argument returns null at once.
	 */
	SectionHeadElement getSectionElement(ConnectionTarget theLayoutPart)
	{
		if(theLayoutPart == null)
			return null;
		int cellCount = wrappers.size();
		for(int i = 0; i < cellCount; ++i)
		{
			SectionHeadElement sectionElement =(SectionHeadElement)wrappers.get(i);
			if(theLayoutPart.equals(sectionElement.getTextObject()))
				return sectionElement;
		}
		com.dranetor.reports.common.diagnostics.Assertions.checkWithMessage(false, "failed to getSectionHeadElement");
		return null;
	}


	void reset()
	{
	}


	SectionHeadElement findSectionElement(ConnectionTarget theLayoutPart)
	{
		int cellCount = wrappers.size();
		for(int i = 0; i < cellCount; ++i)
		{
			SectionHeadElement sectionElement =(SectionHeadElement)wrappers.get(i);
			if(sectionElement != null && sectionElement.getTextObject().equals(theLayoutPart))
				return sectionElement;
		}
		return null;
	}


	ConnectionTarget getPart(int partIndex)
	{
		com.dranetor.reports.common.diagnostics.Assertions.check(partIndex < wrappers.size());
		if(partIndex < wrappers.size())
		{
			SectionHeadElement wrapper =(SectionHeadElement)wrappers.get(partIndex);
			if(wrapper != null)
				return wrapper.getTextObject();
		}
		return null;
	}


	/**
	 * Searches wrappers from last to first and renames only the last one whose text value equals
	 * value. A null value renames nothing.
	 */
	void setLastNamedText(String value, String name)
	{
		for(int i = wrappers.size(); i > 0; --i)
		{
			SectionHeadElement wrapper =(SectionHeadElement)wrappers.get(i -1);
			TextElement text = wrapper.getTextElement();
			if(value !=null && value.equals(text.getValue()))
			{
				text.setName(name);
				return ;
			}
		}
	}


	private List elements =new ArrayList();


	private List rows =new ArrayList();


	private List wrappers =new ArrayList();


	private List lineElements =new ArrayList();


	private HeadPosition headPosition =HeadPosition.ON_TOP;


	private int margin = 100;


	private int verticalGap = 100;


	private int width = 0;


	private boolean suppressed = false;



	/**
	 * Three shared instances map to codes 0 to 2, the byte stored in the archive. fromCode returns
	 * the shared instance for a known code. For an unknown code it asserts and returns a new
	 * instance whose toString is "?"; such an instance is never identical to the shared ones that
	 * layoutRows compares by reference.
	 */
	public static final class HeadPosition
	{

		final static int LIMIT = 100;


		public static final int NOT_SHOWN_CODE = 0;


		public static final int ON_TOP_CODE = 1;


		public static final int ON_LEFT_CODE = 2;


		public static final HeadPosition NOT_SHOWN =new HeadPosition(0);


		public static final HeadPosition ON_TOP =new HeadPosition(1);


		public static final HeadPosition ON_LEFT =new HeadPosition(2);

		private final int code;


		private HeadPosition(int i)
		{
			code = i;
		}


		static HeadPosition fromCode(int i)
		{
			switch(i)
			{
			case 0:
				return NOT_SHOWN;

			case 1:
				return ON_TOP;

			case 2:
				return ON_LEFT;

			default:
				com.dranetor.reports.common.diagnostics.Assertions.check(false);
				return new HeadPosition(i);

			}
		}


		public static boolean isValidCode(int aCode)
		{
			if(aCode <0)
				return false;
			return aCode <= 2;
		}


		public int getCode()
		{
			return code;
		}


		public String toString()
		{
			switch(code)
			{
			case 0:
				return "headNotShown";

			case 1:
				return "headOnTop";

			case 2:
				return "headOnLeft";

			default:
				return "?";

			}
		}

	}


	/**
	 * A new section starts at default size, with heads on top, margin and vertical gap of 100, and
	 * width 0.
	 */
	GroupSection(ReportOwner part)
	{
		super(part, null, null);
		com.dranetor.reports.common.diagnostics.Assertions.check(part != null);
		setSize(TwipSize.DEFAULT);
	}

}
