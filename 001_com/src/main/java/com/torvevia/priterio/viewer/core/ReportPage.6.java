/*
 * Decodes the records of a report page into nested record objects whose read methods pull fields
 * from a TSLVRecord and report to page.markRecord which optional trailing parts were present.
 * Object records such as labels, cross-tabs, subreports, blob fields and boxes read a shared base
 * part, then their own fixed fields, then an optional tooltip and optional alternate text. When no
 * tooltip was stored, they fall back to a default label. Formatted-text records build a hierarchy
 * on the page's current formatted text: a line record appends a line to the last paragraph, a tab
 * record opens a tab unit on that line, element records attach to the open unit, and an end record
 * closes it. These records therefore need a formatted text with a paragraph already open on the
 * page, and their conversion to paragrapher objects happens lazily and is cached.
 */
package com.torvevia.priterio.viewer.core;
import com.torvevia.priterio.paragrapher.PFormattedLine;
import com.torvevia.priterio.paragrapher.PFormattedTabUnit;
import com.torvevia.priterio.paragrapher.PLogicalTabAlignment;
import com.torvevia.priterio.paragrapher.PTabStop;
import com.torvevia.priterio.paragrapher.PTextElement;
import com.dranetor.Utilities.Twips;

import java.awt.Color;
import java.awt.Graphics2D;
import java.io.IOException;
import java.util.Vector;

public class ReportPage extends EMWriter
{
	// Currently open elements
	private ODSubreport curODSubreport;

	private FormattedText curFormattedText;

	private Report curImage;

	private boolean hasContent;

	/**
	 * Reads an alignment byte after the base object fields, then an optional tooltip, and then
	 * alternate text only if a tooltip came before it.
	 */
	private static class AlignedTextRecord extends BorderFormat
	{
		private int alignment;

		public static final int FLAG_ONE = 0x1;

		public static final int FLAG_TWO = 0x2;

		public static final int FLAG_FOUR = 0x4;

		public static final int ALIGN_MASK = 0x4;

		private AlignedTextRecord()
		{
			super();
		}

		public int getAlignment()
		{
			return alignment;
		}

		@Override
		public boolean read(TSLVRecord rec, ReportPage page)
		{
			if (!super.read(rec, page))
				return false;
			page.markRecord(0x700);
			try
			{
				// Only the low four bits are kept, so a byte 0x23 gives alignment 3.
				alignment = rec.readUnsignedByte() & 15;
				if (rec.getNRemainingBytes() > 0)
				{
					toolTip = rec.readUTF8String();
					page.markRecord(0x701);
					if (rec.getNRemainingBytes() > 0)
					{
						alternateText = rec.readUTF8String();
						page.markRecord(0x850);
					}
				}
			}
			catch (IOException ex)
			{
				return false;
			}
			return true;
		}

		@Override
		public String getToolTip()
		{
			// The default label is stored back into toolTip, so it persists for later calls and is
			// the value super.getToolTip works with.
			if (toolTip == null || toolTip.length() == 0)
				toolTip = FieldRecord2.toolTipMap;
			return super.getToolTip();
		}
	}

	private static class ArrowFormat extends BorderFormat
	{
		private int chartType;

		public static final int CHART_MODE_FIRST = 1;

		public static final int CHART_MODE_SECOND = 2;

		public static final int CHART_MODE_THIRD = 4;

		public static final int CHART_MODE_FOURTH = 4;

		private ArrowFormat()
		{
			super();
		}

		public int getChartType()
		{
			return chartType;
		}

		@Override
		public boolean read(TSLVRecord rec, ReportPage page)
		{
			if (!super.read(rec, page))
				return false;
			try
			{
				// As with alignment, only the low nibble counts: 0x14 gives chart type 4.
				chartType = rec.readUnsignedByte() & 15;
				if (rec.getNRemainingBytes() > 0)
				{
					toolTip = rec.readUTF8String();
					page.markRecord(0x701);
					if (rec.getNRemainingBytes() > 0)
					{
						alternateText = rec.readUTF8String();
						page.markRecord(0x850);
					}
				}
			}
			catch (IOException ex)
			{
				return false;
			}
			return true;
		}

		@Override
		public String getToolTip()
		{
			if (toolTip == null || toolTip.length() == 0)
				toolTip = FieldRecord2.toolTipChart;
			return super.getToolTip();
		}
	}

	private static class BitmapEndRecord extends RecordBase
	{
		private BitmapEndRecord()
		{
			super();
		}

		@Override
		public boolean read(TSLVRecord rec, ReportPage page)
		{
			// Closes the image started by an ImageIndexRecord. The page first checks the index set
			// back then, and the index is then reset to -1 so no image stays current.
			page.checkIfMissingNeededBitmap(page.getCurImageReport());
			page.setCurImageReport(-1);
			return true;
		}
	}

	private static class BlankPageRecord extends RecordBase
	{
		private BlankPageRecord()
		{
			super();
		}
	}

	private static class BlobFieldRecord extends BorderFormat
	{
		private String blobFieldName;

		private BlobFieldRecord()
		{
			super();
		}

		@Override
		public boolean read(TSLVRecord rec, ReportPage page)
		{
			if (!super.read(rec, page))
				return false;
			try
			{
				// The blob field name is mandatory, and an IOException here fails the whole
				// record; the tooltip and alternate text after it are optional and nested.
				blobFieldName = rec.readUTF8String();
				if (rec.getNRemainingBytes() > 0)
				{
					toolTip = rec.readUTF8String();
					page.markRecord(0x701);
					if (rec.getNRemainingBytes() > 0)
					{
						alternateText = rec.readUTF8String();
						page.markRecord(0x850);
					}
				}
			}
			catch (IOException ex)
			{
				return false;
			}
			return true;
		}

		@Override
		public String getToolTip()
		{
			if (toolTip == null || toolTip.length() == 0)
				toolTip = FieldRecord2.toolTipBlobField;
			return super.getToolTip();
		}
	}

	private static class BoxRecord2 extends DebugFlagRecord
	{
		private BoxRecord2()
		{
			super();
		}

		@Override
		public boolean read(TSLVRecord rec, ReportPage page)
		{
			if (!super.read(rec, page))
				return false;
			try
			{
				// Every field after the base part is optional, and the two texts are read as a
				// pair; without remaining bytes the record succeeds with base data only.
				if (rec.getNRemainingBytes() > 0)
				{
					primaryText = rec.readUTF8String();
					secondaryText = rec.readUTF8String();
					page.markRecord(0x701);
					if (rec.getNRemainingBytes() > 0)
					{
						flags = rec.readCompressedInt();
						if (rec.getNRemainingBytes() > 0)
						{
							// Bit 0 flags a border and bits 1–2 give a style from 0 to 3; b = 5
							// gives hasBorder true and border (4 >> 1) = 2.
							int b = rec.readUnsignedByte();
							hasBorder = (b & 1) != 0;
							int border = (b & 6) >> 1;
							page.markRecord(0x800);
							readOptionalPart(rec, page);

							// A failed link check rejects the record before the border style is
							// applied.
							if (!isValidLink(rec, page))
								return false;

							// --- Work out the border line style
							applyBorderStyle(border, page);
						}
					}
				}
			}
			catch (IOException ex)
			{
				return false;
			}
			return true;
		}
	}

	private static class FooterRecord3 extends RecordBase
	{
		private FooterRecord3()
		{
			super();
		}

		@Override
		public boolean read(TSLVRecord rec, ReportPage page)
		{

			// Consumes no bytes; the record only registers its marker with the page.
			page.markRecord(0x850);

			return true;
		}
	}

	private static class ImageIndexRecord extends RecordBase
	{
		private int imageIndex;

		private ImageIndexRecord()
		{
			super();
		}

		@Override
		public boolean read(TSLVRecord rec, ReportPage page)
		{
			try
			{
				// Sets the page's current image index, which stays in force until a
				// BitmapEndRecord checks and clears it.
				imageIndex = rec.readCompressedShort();
			}
			catch (IOException ex)
			{
				return false;
			}
			page.setCurImageReport(imageIndex);
			return true;
		}
	}


	private static class LineRecord extends PageUpdateRecord
	{
		private LineRecord()
		{
			super();
		}
	}

	private static class ColumnRecord extends Report
	{
		private ColumnRecord()
		{
			super();
		}
	}

	private static class CaptionRecord extends BorderFormat
	{
		private CaptionRecord()
		{
			super();
		}

		@Override
		public boolean read(TSLVRecord rec, ReportPage page)
		{
			if (!super.read(rec, page))
				return false;
			try
			{
				// This byte is read and discarded so that the alternate text starts at the right
				// offset; this record carries no tooltip.
				rec.readUnsignedByte();
				if (rec.getNRemainingBytes() > 0)
				{
					alternateText = rec.readUTF8String();
					page.markRecord(0x850);
				}
			}
			catch (IOException ex)
			{
				return false;
			}
			return true;
		}
	}

	private static class SubreportRecord extends BorderFormat
	{
		private String subreportName;

		private SubreportRecord()
		{
			super();
		}

		@Override
		public boolean read(TSLVRecord rec, ReportPage page)
		{
			if (!super.read(rec, page))
				return false;
			try
			{
				// The subreport name is mandatory and also feeds the default tooltip below.
				subreportName = rec.readUTF8String();
				if (rec.getNRemainingBytes() > 0)
				{
					toolTip = rec.readUTF8String();
					page.markRecord(0x701);
					if (rec.getNRemainingBytes() > 0)
					{
						alternateText = rec.readUTF8String();
						page.markRecord(0x850);
					}
				}
			}
			catch (IOException ex)
			{
				return false;
			}
			return true;
		}

		public String getSubreportName()
		{
			return subreportName;
		}

		@Override
		public String getToolTip()
		{
			if (toolTip == null || toolTip.length() == 0)
				toolTip = FieldRecord2.toolTipSubreport + ": " + subreportName;	//$NON-NLS-1$
			return super.getToolTip();
		}
	}

	private static class CompactRecord extends CrossTabCellRecord2
	{
		private int borderStyle;

		private CompactRecord()
		{
			super();
		}

		@Override
		public boolean read(TSLVRecord rec, ReportPage page)
		{
			if (!super.read(rec, page))
				return false;

			// --- Read extra info
			try
			{
				// Read after the inherited cell fields; the flag byte after it is optional and
				// only bit 0 is used.
				borderStyle = rec.readCompressedShort();
				if (rec.getNRemainingBytes() > 0)
				{
					flagged = (rec.readUnsignedByte() & 1) != 0;
					page.markRecord(0x701);
				}
				return true;
			}
			catch (IOException ex)
			{
				return false;
			}
		}
	}

	private static class ConditionalMarkerRecord extends ConditionalRecord
	{
		private ConditionalMarkerRecord()
		{
			super();
		}

		@Override
		boolean isLinkValid(TSLVRecord rec, ReportPage page)
		{
			// ConditionalRecord keeps the default hook that returns true, so past the font index
			// this record reads nothing; it only adds its marker first.
			page.markRecord(0x920);
			return super.isLinkValid(rec, page);
		}
	}

	private static class TextRunRecord extends EmptyLinkRecord
	{
		private TextRunRecord()
		{
			super();
		}

		@Override
		boolean isLinkValid(TSLVRecord rec, ReportPage page)
		{
			// Same as for ConditionalMarkerRecord: a marker, then EmptyLinkRecord's default hook,
			// which reads no further bytes.
			page.markRecord(0x900);
			return super.isLinkValid(rec, page);
		}
	}

	private static class CrossTabRecord extends BorderFormat
	{
		private boolean transparent, autoSize, bold, olapGrid;

		private Color fillColour;

		private int gridRows, gridColumns;

		private CrossTabRecord()
		{
			super();
		}

		public boolean isTransparent()
		{
			return transparent;
		}

		public boolean isAutoSize()
		{
			return autoSize;
		}

		public boolean isBold()
		{
			return bold;
		}

		@Override
		public boolean read(TSLVRecord rec, ReportPage page)
		{
			if (!super.read(rec, page))
				return false;
			try
			{
				// Each low bit is a separate switch: 0x05 sets transparent and bold, and 0x08 sets
				// olapGrid, which picks the OLAP tooltip label.
				int b = rec.readUnsignedByte();
				transparent = (b & 1) != 0;
				autoSize = (b & 2) != 0;
				bold = (b & 4) != 0;
				olapGrid = (b & 8) != 0;
				// The fill colour and grid dimensions are mandatory; only the tooltip and
				// alternate text after them are optional.
				fillColour = rec.readColour();
				gridRows = rec.readCompressedShort();
				gridColumns = rec.readCompressedShort();
				if (rec.getNRemainingBytes() > 0)
				{
					toolTip = rec.readUTF8String();
					page.markRecord(0x701);
					if (rec.getNRemainingBytes() > 0)
					{
						alternateText = rec.readUTF8String();
						page.markRecord(0x850);
					}
				}
			}
			catch (IOException ex)
			{
				return false;
			}
			return true;
		}

		@Override
		public String getToolTip()
		{
			if (toolTip == null || toolTip.length() == 0)
			{
				if (olapGrid)
					toolTip = FieldRecord2.toolTipOLAPGrid;
				else
					toolTip = FieldRecord2.toolTipCrossTab;
			}
			return super.getToolTip();
		}
	}

	private static class TextLabelRecord extends BorderFormat
	{
		private TextLabelRecord()
		{
			super();
		}

		@Override
		public boolean read(TSLVRecord rec, ReportPage page)
		{
			if (!super.read(rec, page))
				return false;
			try
			{
				// No fixed fields follow the base part, so an empty remainder is valid and leaves
				// both texts unset.
				if (rec.getNRemainingBytes() > 0)
				{
					toolTip = rec.readUTF8String();
					page.markRecord(0x701);
					if (rec.getNRemainingBytes() > 0)
					{
						alternateText = rec.readUTF8String();
						page.markRecord(0x850);
					}
				}
			}
			catch (IOException ex)
			{
				return false;
			}
			return true;
		}
	}

	/**
	 * Has no fields of its own: addFormattedElement tests for this type to give a kind-0 implicit
	 * tab unit a blank element and close it.
	 */
	private static class ConditionalRecord extends DefaultRecordHandler
	{
	}

	/**
	 * Has no fields of its own: addFormattedElement tests for this type to close an implicit tab
	 * unit, or the unit before it.
	 */
	private static class EmptyLinkRecord extends DefaultRecordHandler
	{
	}

	private static class TextElementRecord extends ExtendedRecord
	{
		@Override
		boolean isLinkValid(TSLVRecord rec, ReportPage page)
		{
			page.markRecord(0x900);
			return super.isLinkValid(rec, page);
		}
	}

	/**
	 * A text element of a formatted line. DefaultRecordHandler.read supplies the font colour, and
	 * isLinkValid below reads the text. The two-argument constructor makes blank filler elements
	 * that never pass through read, so they keep styleIndex 0 and wrapping on.
	 */
	private static class ExtendedRecord extends DefaultRecordHandler
	{
		private PTextElement textElement;

		private String text;

		private int styleIndex;

		private boolean wrapEnabled = true;

		public ExtendedRecord()
		{
		}

		public ExtendedRecord(String text, FontColour fontColour)
		{
			super(fontColour);
			this.text = text;
		}

		public PTextElement getTextElement()
		{
			// Built once from the current text, font and colour and then cached; later changes to
			// text, such as trimTrailingSpaces, do not reach an element that was already built.
			if (textElement == null)
				textElement = new PTextElement(text, fontColour.getParagraphFont(), fontColour.getColour(), styleIndex, wrapEnabled);
			return textElement;
		}

		public String getText()
		{
			return text;
		}

		@Override
		boolean isLinkValid(TSLVRecord rec, ReportPage page)
		{
			try
			{
				// The text is mandatory. The style index is optional, and the wrap byte and bit
				// sets are read only when still more bytes follow.
				text = rec.readUTF8String();
				if (rec.getNRemainingBytes() > 0)
				{
					styleIndex = rec.readCompressedInt();
					page.markRecord(0x800);
					if (rec.getNRemainingBytes() > 0)
					{
						// A set bit 0 turns wrapping off, so a byte 1 gives wrapEnabled false.
						wrapEnabled = (rec.readUnsignedByte() & 1) == 0;
						// Two bit sets of equal length are read and skipped
						int bitMapLength = (rec.readCompressedShort() + 7) / 8;
						byte[] text1 = new byte[bitMapLength];
						rec.readFully(text1);
						byte[] text2 = new byte[bitMapLength];
						rec.readFully(text2);
						page.markRecord(0x900);
					}
				}
				return true;
			}
			catch (IOException ex)
			{
				return false;
			}
		}

		public void trimTrailingSpaces()
		{
			// Removes only trailing blanks: "ab  " becomes "ab", and text made up only of spaces
			// becomes empty.
			if (text.endsWith(" ") ) //$NON-NLS-1$
			{
				int n = text.length();
				while (n > 0 && text.charAt(n - 1) == ' ')
					n--;
				text = text.substring(0, n);
			}
		}

		/**
		 * Measuring and both draw methods go through the cached element, so they all use the text
		 * as it was when the element was first built.
		 */
		public int measureWidth(Graphics2D g, Twips twips)
		{
			return getTextElement().getTextWidth(g, twips);
		}

		public void drawClippedText2(Graphics2D g, Twips twips, int x, int y, int clipX, int clipWidth)
		{
			getTextElement().drawClippedText(g, twips, x, y, clipX, clipWidth);

		}

		public void drawText2(Graphics2D g, Twips twips, int x, int y)
		{
			getTextElement().drawText(g, twips, x, y);
		}
	}

	/**
	 * Base for the elements of a formatted line. read fixes the order every element record
	 * follows: font colour index, subclass fields, then attachment to the line.
	 */
	private static class DefaultRecordHandler extends RecordBase
	{
		FontColour fontColour;

		public DefaultRecordHandler()
		{
			super();
		}

		public DefaultRecordHandler(FontColour fontColour)
		{
			super();
			this.fontColour = fontColour;
		}

		public FontColour getFontColour()
		{
			return fontColour;
		}

		@Override
		public boolean read(TSLVRecord rec, ReportPage page)
		{
			// --- Read font information
			try
			{
				// The font colour is chosen by a compressed-short index into the page's font
				// colours, and it comes before any subclass data.
				fontColour = page.getNthFontColour(rec.readCompressedShort());
			}
			catch (IOException ex)
			{
				return false;
			}

			// The subclass hook reads its own fields; if it fails, the element is never attached
			// to a line.
			if (!isLinkValid(rec, page))
				return false;

			// The element goes to the last line of the last paragraph, so a line record must come
			// before the elements of that line.
			FormattedText2 para = page.getCurFormattedText().getLastParagraph();
			para.lastLine().addFormattedElement(para, this);
			return true;
		}

		boolean isLinkValid(TSLVRecord rec, ReportPage page)
		{
			return true;
		}
	}

	private static class TabStopRecord extends ObjectRecord
	{
		private TabStopRecord()
		{
			super();
		}

		@Override
		public boolean read(TSLVRecord rec, ReportPage page)
		{
			page.markRecord(0x900);
			return super.read(rec, page);
		}
	}

	/**
	 * A paragraph tab stop: a position and an alignment code, registered with the last paragraph
	 * and converted to a PTabStop on demand.
	 */
	private static class ObjectRecord extends RecordBase
	{
		private PTabStop tabStop;

		private int tabPosition;

		private int tabAlignment;

		public static final int TAB_ALIGN_LEFT = 1;

		public static final int TAB_ALIGN_CENTRE = 2;

		public static final int TAB_ALIGN_RIGHT = 3;

		public static final int TAB_ALIGN_DECIMAL = 5;

		private ObjectRecord()
		{
			super();
		}

		public PTabStop getTabStop()
		{
			// Built once. Code 2 maps to centred, 3 to trailing and 5 to decimal; 1 (left) and any
			// other value stay leading.
			if (tabStop == null)
			{
				PLogicalTabAlignment tabAlign = PLogicalTabAlignment.leading;
				switch (tabAlignment)
				{
					case TAB_ALIGN_CENTRE:
						tabAlign = PLogicalTabAlignment.centred;
						break;
					case TAB_ALIGN_RIGHT:
						tabAlign = PLogicalTabAlignment.trailing;
						break;
					case TAB_ALIGN_DECIMAL:
						tabAlign = PLogicalTabAlignment.decimal;
						break;
				}
				tabStop = new PTabStop(tabPosition, tabAlign);
			}
			return tabStop;
		}

		@Override
		public boolean read(TSLVRecord rec, ReportPage page)
		{
			// The paragraph is looked up before any bytes are read, so the current formatted text
			// must already exist.
			FormattedText2 para = page.getCurFormattedText().getLastParagraph();
			try
			{
				tabPosition = rec.readCompressedInt();
				tabAlignment = rec.readCompressedShort();
			}
			catch (IOException ex)
			{
				return false;
			}
			// Registers this record itself; the conversion to PTabStop is left to getTabStop.
			para.addTabStop(this);
			return true;
		}
	}

	private static class FormattedTabStartRecord extends FormattedTabRecord
	{
		@Override
		public boolean read(TSLVRecord rec, ReportPage page)
		{
			page.markRecord(0x900);
			return super.read(rec, page);
		}
	}

	/**
	 * A tab unit of a formatted line, either read from a record or created implicitly by
	 * FormattedLineRecord. It collects text elements in logical order along with a
	 * visual-to-logical map.
	 */
	private static class FormattedTabRecord extends RecordBase
	{
		public static final int FORMAT_KIND_0 = 0;

		public static final int FORMAT_KIND_1 = 1;

		public static final int FORMAT_KIND_2 = 2;

		public static final int FORMAT_KIND_3 = 3;

		public static final int FORMAT_KIND_5 = 5;

		private PFormattedTabUnit tabUnit;

		private int tabAlignment = FORMAT_KIND_0;

		private int tabOffset;

		private int tabLeftIndent;

		private int tabRightIndent;

		private int[] visualToLogicalMap;

		private Vector textElements = new Vector();

		/**
		 * implicit marks the units a line creates for itself, which are the only ones that
		 * non-text elements close; closed is set by close() and tested when the line inserts
		 * filler units.
		 */
		private boolean implicit, closed;

		public FormattedTabRecord()
		{
			super();
		}

		public FormattedTabRecord(int tabAlignment)
		{
			super();
			this.tabAlignment = tabAlignment;
		}

		public PFormattedTabUnit getFormattedTabUnit()
		{
			// Built once, with the same alignment mapping as tab stops. Elements are added in
			// collection order, so elements added after the first call are not included.
			if (tabUnit == null)
			{
				tabUnit = new PFormattedTabUnit();
				PLogicalTabAlignment tabAlign = PLogicalTabAlignment.leading;
				switch (tabAlignment)
				{
					case FORMAT_KIND_2:
						tabAlign = PLogicalTabAlignment.centred;
						break;
					case FORMAT_KIND_3:
						tabAlign = PLogicalTabAlignment.trailing;
						break;
					case FORMAT_KIND_5:
						tabAlign = PLogicalTabAlignment.decimal;
						break;
				}
				tabUnit.setLogicalTabAlignment(tabAlign, tabOffset, tabLeftIndent, tabRightIndent);
				int recCount = getTextElementCount();
				for (int n = 0; n < recCount; n++)
					tabUnit.addLogicalTextElement(getTextElementAt(n).getTextElement());
				tabUnit.setVisualToLogicalMap(visualToLogicalMap);
			}
			return tabUnit;
		}

		public int getTabAlignment()
		{
			return tabAlignment;
		}

		public int getTextElementCount()
		{
			return textElements.size();
		}

		public ExtendedRecord getTextElementAt(int idx)
		{
			return (ExtendedRecord) textElements.elementAt(idx);
		}

		@Override
		public boolean read(TSLVRecord rec, ReportPage page)
		{
			page.markRecord(0x900);

			// --- Build tab info
			FormattedText2 para = page.getCurFormattedText().getLastParagraph();
			try
			{
				tabAlignment = rec.readCompressedShort();
				tabOffset = rec.readCompressedInt();
				tabLeftIndent = rec.readCompressedShort();
				tabRightIndent = rec.readCompressedInt();
				// The map length is read first and then that many entries: n = 3 reads three
				// shorts, and n = 0 gives an empty map.
				int n = rec.readCompressedShort();
				visualToLogicalMap = new int[n];
				for (int i = 0; i < n; i++)
					visualToLogicalMap[i] = rec.readCompressedShort();
				// Two optional integers are read only to move past them; their values are
				// discarded.
				if (rec.getNRemainingBytes() > 0)
				{
					rec.readCompressedInt();
					rec.readCompressedInt();
					page.markRecord(0xB00);
				}
			}
			catch (IOException ex)
			{
				return false;
			}
			// Appends this unit to the last line's unit list and makes it current. Because it is
			// not implicit, later empty-link and conditional elements leave it unchanged.
			para.lastLine().setCurrentTabUnit(this);
			return true;
		}

		public void addTextElement(ExtendedRecord rec)
		{
			textElements.addElement(rec);
		}

		public boolean isClosed()
		{
			return closed;
		}

		public void close()
		{
			closed = true;
		}
	}

	private static class FormattedTextEndRecord extends FormattedTextEndBaseRecord
	{
		private FormattedTextEndRecord()
		{
			super();
		}

		@Override
		public boolean read(TSLVRecord rec, ReportPage page)
		{
			page.markRecord(0x900);
			return super.read(rec, page);
		}
	}

	private static class FormattedTextEndBaseRecord extends RecordBase
	{
		private FormattedTextEndBaseRecord()
		{
			super();
		}

		@Override
		public boolean read(TSLVRecord rec, ReportPage page)
		{
			// --- Close off the last tab unit in the last paragraph
			page.getCurFormattedText().getLastParagraph().lastLine().closeCurrentTabUnit();
			return true;
		}
	}

	private static class FormattedLineStartRecord extends FormattedLineRecord
	{
		private FormattedLineStartRecord()
		{
			super();
		}

		@Override
		public boolean read(TSLVRecord rec, ReportPage page)
		{
			page.markRecord(0x900);
			return super.read(rec, page);
		}
	}

	/**
	 * One line of a paragraph. It holds line metrics and an ordered list of tab units, and it
	 * tracks the current unit that incoming elements join.
	 */
	private static class FormattedLineRecord extends RecordBase
	{
		private PFormattedLine formattedLine;

		private Vector tabUnits = new Vector();

		private FormattedTabRecord currentTabUnit;

		private int yAscent, yDescent, yLeading;

		private int textExtent;

		private boolean startsParagraph, lineOpen;

		private FormattedLineRecord()
		{
			super();
		}

		public PFormattedLine getFormattedLine()
		{
			if (formattedLine == null)
			{
				// Built once and cached, capturing the tab units the line holds at that moment.
				formattedLine = new PFormattedLine(startsParagraph, lineOpen);
				formattedLine.setTextExtent(textExtent);
				formattedLine.setYMetrics(yAscent, yDescent, yLeading);
				int n = getTabUnitCount();
				for (int i = 0; i < n; i++)
					formattedLine.addTabUnit(getTabUnit(i).getFormattedTabUnit());
			}
			return formattedLine;
		}

		public int getTextExtent()
		{
			return textExtent;
		}

		/**
		 * The previous current unit stays in the list and is not closed here.
		 */
		public void setCurrentTabUnit(FormattedTabRecord tabUnit)
		{
			currentTabUnit = tabUnit;
			tabUnits.addElement(currentTabUnit);
		}

		/**
		 * Routes one element of this line. Text goes into the current unit, creating an implicit
		 * one if needed. Empty-link and conditional elements only act when that unit is implicit.
		 */
		public void addFormattedElement(FormattedText2 para, DefaultRecordHandler recHandler)
		{
			// --- If there's no current tab unit, make an implicit one
			if (currentTabUnit == null)
			{
				// A unit created here has the default kind FORMAT_KIND_0.
				currentTabUnit = new FormattedTabRecord();
				currentTabUnit.implicit = true;
				tabUnits.addElement(currentTabUnit);
			}

			// --- If it's a text element then just add to end of current tab unit
			if (recHandler instanceof ExtendedRecord)
			{
				// Text joins the current unit even if a conditional element has already closed it.
				currentTabUnit.addTextElement((ExtendedRecord) recHandler);
			}

			// --- Otherwise it only closes tab units that were made implicitly
			else if (currentTabUnit.implicit)
			{
				// Element types other than the two below, and any non-text element on an explicit
				// unit, change nothing.
				if (recHandler instanceof EmptyLinkRecord)
				{
					if (currentTabUnit.getTabAlignment() == FormattedTabRecord.FORMAT_KIND_0)
					{
						// The blank element keeps the unit from being empty. Clearing
						// currentTabUnit makes the next element start a fresh implicit unit.
						currentTabUnit.addTextElement(new ExtendedRecord("", recHandler.getFontColour()));	//$NON-NLS-1$
						currentTabUnit.close();
						currentTabUnit = null;
					}
					else
					{
						// If there is only one tab unit, add an empty one before it
						int n = tabUnits.size() - 1;
						// n indexes the last unit. If it is the only unit, a kind-1 implicit unit
						// is inserted in front: [X] becomes [Y, X] and n becomes 1.
						if (n == 0)
						{
							FormattedTabRecord newTabUnit = new FormattedTabRecord(FormattedTabRecord.FORMAT_KIND_1);
							newTabUnit.implicit = true;
							tabUnits.insertElementAt(newTabUnit, 0);
							++n;
						}

						// See if the previous tab is closed - add another if it is
						FormattedTabRecord lastTabUnit = (FormattedTabRecord) tabUnits.elementAt(n - 1);
						// If the unit before the last is already closed, a new kind-1 implicit
						// unit is inserted just before the last one, and that new unit is the one
						// closed.
						if (lastTabUnit.isClosed())
						{
							lastTabUnit = new FormattedTabRecord(FormattedTabRecord.FORMAT_KIND_1);
							lastTabUnit.implicit = true;
							tabUnits.insertElementAt(lastTabUnit, n);
							++n;
						}
						lastTabUnit.close();
					}
				}
				else if (recHandler instanceof ConditionalRecord)
				{
					// --- Give a tab unit of the default kind a blank element, then close it
					if (currentTabUnit.getTabAlignment() == FormattedTabRecord.FORMAT_KIND_0)
						currentTabUnit.addTextElement(new ExtendedRecord("", recHandler.getFontColour()));	//$NON-NLS-1$
					// The unit is closed but stays current, so later text on this line is still
					// appended to it.
					currentTabUnit.close();
				}
			}
		}

		public void closeCurrentTabUnit()
		{
			// Does nothing when no tab unit has been opened on this line.
			if (currentTabUnit != null)
				currentTabUnit.close();
		}

		public int getTabUnitCount()
		{
			return tabUnits.size();
		}

		public FormattedTabRecord getTabUnit(int idx)
		{
			return (FormattedTabRecord) tabUnits.elementAt(idx);
		}

		@Override
		public boolean read(TSLVRecord rec, ReportPage page)
		{
			// --- Read height aspects of line
			FormattedText2 para = page.getCurFormattedText().getLastParagraph();
			try
			{
				// The ascent is optional on its own, while descent, leading and text extent come
				// as a group; values not read stay 0.
				if (rec.getNRemainingBytes() > 0)
				{
					yAscent = rec.readCompressedInt();
					page.markRecord(0x800);
					if (rec.getNRemainingBytes() > 0)
					{
						yDescent = rec.readCompressedInt();
						yLeading = rec.readCompressedInt();
						textExtent = rec.readCompressedInt();
						page.markRecord(0x900);
					}
				}
				// Only the first line of a paragraph starts it. The previous last line is marked
				// no longer open, so only the newest line is open.
				startsParagraph = (para.getLineCount() == 0);
				lineOpen = true;
				if (para.getLineCount() > 0)
					para.lastLine().lineOpen = false;
			}
			catch (IOException ex)
			{
				return false;
			}
			// The line is added only after all its fields were read without error.
			para.addLine(this);
			return true;
		}
	}

	private static class FormattedBlockStartRecord extends EmptyRecordBase
	{
		private FormattedBlockStartRecord()
		{
			super();
		}

		@Override
		public boolean read(TSLVRecord rec, ReportPage page)
		{
			page.markRecord(0x900);
			return super.read(rec, page);
		}
	}

	private static class EmptyRecordBase extends RecordBase
	{
		private EmptyRecordBase()
		{
			super();
		}
	}

	/**
	 * Adds its marker and then reads as an ordinary FormattedText2.
	 */
	private static class FormattedTextStartRecord extends FormattedText2
	{
		@Override
		public boolean read(TSLVRecord rec, ReportPage page)
		{
			page.markRecord(0x900);
			return super.read(rec, page);
		}
	}

}
