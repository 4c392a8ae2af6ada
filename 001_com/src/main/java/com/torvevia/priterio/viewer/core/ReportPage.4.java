/*
 * Reads the binary records of a report page and draws the objects they describe. Each nested
 * record class parses its fields from a TSLVRecord in read(), returns false on an IOException or a
 * failed link check, and registers itself with state the page holds. That state is a set of
 * current slots on the page (report, section, cross tab, field format, formatted text), so record
 * order matters: a CrossTab must come before its cell records, a CrossTabSectionRecord then takes
 * and clears it, and text records attach to whichever formatted text is current. Many records end
 * in optional fields, each guarded by the count of remaining bytes, and noteField is called when
 * they are present. Drawing methods take an origin in twips and a clip rectangle and convert edges
 * to pixels through Twips; search methods return rectangles in the same twips space.
 */
package com.torvevia.priterio.viewer.core;

import com.torvevia.priterio.paragrapher.PFieldAlignment;
import com.torvevia.priterio.paragrapher.PFormattedNonStringField;
import com.dranetor.Utilities.StringUtil;
import com.dranetor.Utilities.Twips;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Shape;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

public class ReportPage extends EMWriter {

	private Vector picturePlans = new Vector();

	private Vector lineObjects = new Vector();

	private Vector fieldFormats2 = new Vector();

	private Vector objectList = new Vector();

	private ODSubreport curODSubreport;

	/**
	 * Value-list record: a count-prefixed list of compressed ints followed by one UTF-8 string,
	 * added to the current report once fully read.
	 */
	private static class GroupRecord extends RecordBase {

		private int[] values;

		private String text;

		private GroupRecord() {
		}

		public int[] getValues() {
			return this.values;
		}

		public String getText() {
			return this.text;
		}

		@Override
		public boolean read(TSLVRecord tSLVRecord, ReportPage reportPage) {
			try {
				// A count of zero is valid and yields an empty array before the string is read.
				int n = tSLVRecord.readCompressedShort();
				this.values = new int[n];
				for (int i = 0; i < n; i++) {
					this.values[i] = tSLVRecord.readCompressedInt();
				}
				this.text = tSLVRecord.readUTF8String();
			} catch (IOException iOException) {
				// On a short read the record is not added to the report, although values may
				// already be partly filled.
				return false;
			}
			// Registration comes only after every field has been read, so the report never holds a
			// record whose text was not reached.
			reportPage.getCurReport().addValueList(this);
			return true;
		}
	}

	/**
	 * Cross-tab cell with an index and an optional flag byte; read is identical to
	 * CrossTabLineRecord, and the two types are told apart only by instanceof checks in CrossTab.
	 */
	private static class CompactRecord extends CrossTabCellRecord2 {

		private int index;

		private CompactRecord() {
			super();
		}

		@Override
		public boolean read(TSLVRecord tSLVRecord, ReportPage reportPage) {
			// The base read has already added this cell to the current cross tab, so a failure
			// below returns false with the cell still in that list.
			if (!super.read(tSLVRecord, reportPage)) {
				return false;
			}
			try {
				this.index = tSLVRecord.readCompressedShort();
				// The flag byte is optional; if the record ends here, flagged keeps its default of
				// false.
				if (tSLVRecord.getNRemainingBytes() > 0) {
					// Only bit 0 counts: a byte of 0x03 gives true, 0x02 gives false.
					this.flagged = (tSLVRecord.readUnsignedByte() & 0x1) != 0;
					reportPage.noteField(1793);
				}
				return true;
			} catch (IOException iOException) {
				return false;
			}
		}
	}

	private static class CrossTabLineRecord extends CrossTabCellRecord2 {

		private int index;

		private CrossTabLineRecord() {
			super();
		}

		@Override
		public boolean read(TSLVRecord tSLVRecord, ReportPage reportPage) {
			if (!super.read(tSLVRecord, reportPage)) {
				return false;
			}
			try {
				this.index = tSLVRecord.readCompressedShort();
				if (tSLVRecord.getNRemainingBytes() > 0) {
					// Same rule as CompactRecord: bit 0 of the optional byte sets flagged, and
					// flagged cells get a second background pass in CrossTab.draw.
					this.flagged = (tSLVRecord.readUnsignedByte() & 0x1) != 0;
					reportPage.noteField(1793);
				}
				return true;
			} catch (IOException iOException) {
				return false;
			}
		}
	}

	/**
	 * Inherits all behaviour from DefaultRecordHandler unchanged.
	 */
	private static class EmptyLinkRecord extends DefaultRecordHandler {
	}

	/**
	 * Owns the FormattedText2 that BaseFieldRecord instances reach through getReportObject() and
	 * draw a line range of, so one text body can be shared by several placed fragments.
	 */
	private static class FormattedTextSectionRecord extends BorderFormat {

		private FormattedText2 plainText = new FormattedText2();

		private FormattedTextSectionRecord() {
		}

		public FormattedText2 getPlainText() {
			return this.plainText;
		}

		@Override
		public boolean read(TSLVRecord tSLVRecord, ReportPage reportPage) {
			if (!super.read(tSLVRecord, reportPage)) {
				return false;
			}
			// The text becomes current before the optional fields are read, so it stays current
			// even if one of them fails and false is returned.
			reportPage.setCurFormattedText(this.plainText);
			try {
				// The optional fields come in a fixed order (tooltip, extra text, sort
				// specification), and the record may end after any of them.
				if (tSLVRecord.getNRemainingBytes() <= 0) {
					return true;
				}
				this.toolTipText = tSLVRecord.readUTF8String();
				reportPage.noteField(1793);
				if (tSLVRecord.getNRemainingBytes() <= 0) {
					return true;
				}
				this.extraText = tSLVRecord.readUTF8String();
				reportPage.noteField(2128);
				if (tSLVRecord.getNRemainingBytes() <= 0) {
					return true;
				}
				this.readSortSpecification(tSLVRecord, reportPage);
				return true;
			} catch (IOException iOException) {
				return false;
			}
		}

		/**
		 * A null or empty tooltip is replaced by the shared FieldRecord2.toolTipTextObject and
		 * stored back, so the substitution happens once and persists.
		 */
		@Override
		public String getToolTip() {
			if (this.toolTipText == null || this.toolTipText.length() == 0) {
				this.toolTipText = FieldRecord2.toolTipTextObject;
			}
			return super.getToolTip();
		}
	}

	/**
	 * Reads no bytes; it attaches itself as the number format of the field format an earlier
	 * record made current, so that field format must already be set.
	 */
	private static class FieldFormatNumberRecord extends RecordBase {

		private FieldFormatNumberRecord() {
		}

		@Override
		public boolean read(TSLVRecord tSLVRecord, ReportPage reportPage) {
			reportPage.getCurFieldFormat().setNumberFormat(this);
			return true;
		}
	}

	/**
	 * Rectangle of a cross-tab cell in twips, relative to the origin passed to the drawing
	 * methods, with an optional background colour.
	 */
	private static class CrossTabCellRecord2 extends RecordBase {

		private int x;

		private int y;

		private int width;

		private int height;

		private Color theColour;

		boolean flagged = false;

		private CrossTabCellRecord2() {
		}

		@Override
		public int getX() {
			return this.x;
		}

		@Override
		public int getY() {
			return this.y;
		}

		@Override
		public int getWidth() {
			return this.width;
		}

		@Override
		public int getHeight() {
			return this.height;
		}

		public boolean isFlagged() {
			return this.flagged;
		}

		@Override
		public boolean read(TSLVRecord tSLVRecord, ReportPage reportPage) {
			try {
				this.x = tSLVRecord.readCompressedInt();
				this.y = tSLVRecord.readCompressedInt();
				this.width = tSLVRecord.readCompressedInt();
				this.height = tSLVRecord.readCompressedInt();
				// The colour may be null, in which case fillBackground paints nothing for this
				// cell.
				this.theColour = tSLVRecord.readColour();
			} catch (IOException iOException) {
				return false;
			}
			// Requires a current cross tab, which only a successful CrossTab.read sets; a
			// CrossTabSectionRecord clears it again.
			reportPage.getCurCrossTab().addCell(this);
			return true;
		}

		/**
		 * n and n2 are the origin in twips; a cell with no colour is skipped.
		 */
		public void fillBackground(Graphics2D graphics2D, Twips twips, int n,
				int n2) {
			if (this.theColour != null) {
				int n3 = twips.toNPixels(n + this.x);
				int n4 = twips.toNPixels(n2 + this.y);
				graphics2D.setColor(this.theColour);
				// Width and height are taken as the difference of the converted edges rather than
				// by converting the size alone, so touching cells share the same pixel edge
				// whatever rounding toNPixels does.
				graphics2D.fillRect(n3, n4, twips.toNPixels(n + this.x
						+ this.width)
						- n3, twips.toNPixels(n2 + this.y + this.height)
						- n4);
			}
		}

		/**
		 * Always black and independent of theColour; the four lines sit on the converted edges, so
		 * the right and bottom lines fall on the next cell's left and top.
		 */
		public void drawOutline(Graphics2D graphics2D, Twips twips, int n,
				int n2) {
			int n3 = n + this.x;
			int n4 = twips.toNPixels(n3);
			int n5 = twips.toNPixels(n3 + this.width);
			int n6 = n2 + this.y;
			int n7 = twips.toNPixels(n6);
			int n8 = twips.toNPixels(n6 + this.height);
			graphics2D.setColor(Color.black);
			graphics2D.drawLine(n4, n7, n4, n8);
			graphics2D.drawLine(n5, n7, n5, n8);
			graphics2D.drawLine(n4, n7, n5, n7);
			graphics2D.drawLine(n4, n8, n5, n8);
		}
	}

	/**
	 * Places a finished cross tab in the current section. It reads no bytes and takes the cross
	 * tab built by the preceding CrossTab and cell records.
	 */
	private static class CrossTabSectionRecord extends FieldRecord2 {

		private CrossTab crossTab;

		private CrossTabSectionRecord() {
		}

		@Override
		public boolean read(TSLVRecord tSLVRecord, ReportPage reportPage) {
			reportPage.getCurSection().addObject(this);
			this.crossTab = reportPage.getCurCrossTab();
			// Clearing the slot means any further cell record needs a new CrossTab before it.
			reportPage.setCurCrossTab(null);
			return true;
		}

		/**
		 * Paints only the overlay or outline layer; cell backgrounds are painted by CrossTab.draw.
		 */
		@Override
		public void draw(Graphics2D graphics2D, Twips twips, int n, int n2,
				Rectangle rectangle) {
			this.crossTab
					.drawOverlays(graphics2D, twips, n, n2, rectangle);
		}

		@Override
		public boolean isClickable() {
			return this.crossTab.isClickable();
		}

		@Override
		public boolean overlaps(Twips twips, int n, int n2,
				Rectangle rectangle) {
			// The short-circuit means the cross tab's geometry is not tested at all when it is not
			// clickable.
			return this.isClickable()
					&& this.crossTab.overlaps(twips, n, n2, rectangle);
		}
	}

	/**
	 * Collects cell records into cells in read order, and overlay records added through addOverlay
	 * into overlays; the two lists are painted by separate methods.
	 */
	private static class CrossTab extends FieldRecord2 {

		private Vector cells = new Vector();

		private Vector overlays = new Vector();

		private CrossTab() {
		}

		public void addCell(CrossTabCellRecord2 crossTabCellRecord2) {
			this.cells.addElement(crossTabCellRecord2);
		}

		public void addOverlay(CrossTabCellRecord crossTabCellRecord) {
			this.overlays.addElement(crossTabCellRecord);
		}

		@Override
		public boolean read(TSLVRecord tSLVRecord, ReportPage reportPage) {
			if (!super.read(tSLVRecord, reportPage)) {
				return false;
			}
			try {
				// Both text strings and the block after them are optional; a record that ends
				// early still becomes the current cross tab.
				if (tSLVRecord.getNRemainingBytes() > 0) {
					this.primaryText = tSLVRecord.readUTF8String();
					this.secondaryText = tSLVRecord.readUTF8String();
					reportPage.noteField(1793);
					if (tSLVRecord.getNRemainingBytes() > 0) {
						// four values that are read but not kept
						tSLVRecord.readCompressedInt();
						tSLVRecord.readCompressedInt();
						tSLVRecord.readCompressedInt();
						tSLVRecord.readCompressedInt();
						reportPage.noteField(2048);
						if (!this.isLinkValid(tSLVRecord, reportPage)) {
							return false;
						}
					}
				}
			} catch (IOException iOException) {
				return false;
			}
			// Only a fully successful read makes this the current cross tab, so cells that follow
			// a failed one have nowhere to attach.
			reportPage.setCurCrossTab(this);
			return true;
		}

		@Override
		public void draw(Graphics2D graphics2D, Twips twips, int n, int n2,
				Rectangle rectangle) {
			super.draw(graphics2D, twips, n, n2, rectangle);
			// First pass fills the background of every cell that overlaps the clip rectangle, in
			// read order.
			Enumeration enumeration = this.cells.elements();
			while (enumeration.hasMoreElements()) {
				CrossTabCellRecord2 crossTabCellRecord2 = (CrossTabCellRecord2) enumeration
						.nextElement();
				if (!crossTabCellRecord2.overlaps(twips, n, n2, rectangle)) {
					continue;
				}
				crossTabCellRecord2.fillBackground(graphics2D, twips, n, n2);
			}
			// Second pass repaints only flagged line or compact cells, so their colour ends up
			// above any plain cell painted over the same area in the first pass.
			Enumeration enumeration2 = this.cells.elements();
			while (enumeration2.hasMoreElements()) {
				CrossTabCellRecord2 crossTabCellRecord2 = (CrossTabCellRecord2) enumeration2
						.nextElement();
				if (!crossTabCellRecord2.overlaps(twips, n, n2, rectangle)
						|| !(crossTabCellRecord2 instanceof CrossTabLineRecord ||
								 crossTabCellRecord2 instanceof CompactRecord)
						|| !crossTabCellRecord2.isFlagged()) {
					continue;
				}
				crossTabCellRecord2.fillBackground(graphics2D, twips, n, n2);
			}
		}

		public void drawOverlays(Graphics2D graphics2D, Twips twips, int n,
				int n2, Rectangle rectangle) {
			// The report object must be a CrossTabRecord; its flags choose which layer is drawn.
			CrossTabRecord crossTabRecord = (CrossTabRecord) this
					.getReportObject();
			// When isBold is true only overlay records are drawn and the cell outlines are skipped
			// entirely.
			if (crossTabRecord.isBold()) {
				Enumeration enumeration = this.overlays.elements();
				while (enumeration.hasMoreElements()) {
					CrossTabCellRecord crossTabCellRecord = (CrossTabCellRecord) enumeration
							.nextElement();
					if (!crossTabCellRecord.overlaps(twips, n, n2,
							rectangle)) {
						continue;
					}
					crossTabCellRecord.draw(graphics2D, twips, n, n2,
							rectangle);
				}
			} else {
				Enumeration enumeration = this.cells.elements();
				while (enumeration.hasMoreElements()) {
					CrossTabCellRecord2 crossTabCellRecord2 = (CrossTabCellRecord2) enumeration
							.nextElement();
					if (crossTabCellRecord2.overlaps(twips, n, n2,
							rectangle)) {
						// Line and compact cells are outlined only when isAutoSize is true, other
						// cells only when isTransparent is true; for example, with autoSize true
						// and transparent false only line and compact cells get outlines.
						if (crossTabCellRecord2 instanceof CrossTabLineRecord ||
								 crossTabCellRecord2 instanceof CompactRecord) {
							if (!crossTabRecord.isAutoSize()) {
								continue;
							}
						} else if (!crossTabRecord.isTransparent()) {
							continue;
						}
						crossTabCellRecord2.drawOutline(graphics2D, twips, n,
								n2);
					}
				}
			}
		}
	}

	/**
	 * Field fragment of a shared formatted text that adds optional text, ascent and flag-byte
	 * fields after the line range read by BaseFieldRecord.
	 */
	private static class DetailedFieldRecord extends BaseFieldRecord {

		private DetailedFieldRecord() {
		}

		@Override
		public boolean read(TSLVRecord tSLVRecord, ReportPage reportPage) {
			if (!super.read(tSLVRecord, reportPage)) {
				return false;
			}
			try {
				// Each optional group is guarded by the remaining byte count; ascent stays 0 if
				// the record ends before it.
				if (tSLVRecord.getNRemainingBytes() <= 0) {
					return true;
				}
				this.primaryText = tSLVRecord.readUTF8String();
				this.secondaryText = tSLVRecord.readUTF8String();
				reportPage.noteField(1793);
				if (tSLVRecord.getNRemainingBytes() <= 0) {
					return true;
				}
				this.ascent = tSLVRecord.readCompressedInt();
				if (tSLVRecord.getNRemainingBytes() <= 0) {
					return true;
				}
				int n = tSLVRecord.readUnsignedByte();
				this.hasBorder = (n & 0x1) != 0;
				// Bit 0 is the border flag and bits 1 and 2 form an alignment code 0 to 3; a byte
				// of 0x05 gives a border and code (0x04) >> 1 = 2.
				int n2 = (n & 0x6) >> 1;
				reportPage.noteField(2048);
				this.readFormatSettings(tSLVRecord, reportPage);
				// Alignment is applied only after the link check passes; a failed check returns
				// false with the format settings already read.
				if (this.isLinkValid(tSLVRecord, reportPage)) {
					this.applyAlignment(n2, reportPage);
					return true;
				}
				return false;
			} catch (IOException iOException) {
				return false;
			}
		}
	}

	/**
	 * Draws a range of lines from the FormattedText2 owned by its report object, which must be a
	 * FormattedTextSectionRecord or the casts below throw ClassCastException.
	 */
	private static class BaseFieldRecord extends FieldRecord2 {

		private int firstLine;

		private int lineCount;

		/**
		 * Ascent passed to the text draw, set by DetailedFieldRecord and 0 when the record does
		 * not carry it.
		 */
		int ascent;

		private BaseFieldRecord() {
		}

		@Override
		public boolean read(TSLVRecord tSLVRecord, ReportPage reportPage) {
			if (!super.read(tSLVRecord, reportPage)) {
				return false;
			}
			try {
				// stored as a one-based first line and a last line
				this.firstLine = tSLVRecord.readCompressedShort() - 1;
				this.lineCount = tSLVRecord.readCompressedShort() - this.firstLine;
			} catch (IOException iOException) {
				return false;
			}
			((FormattedTextSectionRecord) this.getReportObject())
					.getPlainText().setLayout(this.getObjectFormat().getRotation(),
							this.getWidth(), this.getHeight());
			return true;
		}

		@Override
		public void draw(Graphics2D graphics2D, Twips twips, int n, int n2,
				Rectangle rectangle) {
			// The base draw runs first, then the text is drawn at the absolute position origin
			// plus this object's offset.
			super.draw(graphics2D, twips, n, n2, rectangle);
			((FormattedTextSectionRecord) this.getReportObject())
					.getPlainText().draw(graphics2D, twips, this.firstLine,
							this.lineCount, this.ascent, n + this.getX(),
							n2 + this.getY(), this.getWidth(), this.getHeight(),
							this.getObjectFormat().getRotation());
		}

		@Override
		public Rectangle findTextRect(String string, int[] nArray, int n, int n2) {
			// nArray is passed through unchanged so the shared text applies the same
			// match-skipping counter used by BorderedRecord.findTextRect.
			return ((FormattedTextSectionRecord) this.getReportObject())
					.getPlainText().findText(string, nArray,
							n + this.getX(), n2 + this.getY(), this.getWidth(),
							this.getHeight());
		}
	}

	/**
	 * Same behaviour as ClearFormattedTextRecord under a separate type.
	 */
	private static class ClearTextRecord extends ClearFormattedTextRecord {

		private ClearTextRecord() {
		}
	}

	private static class ClearFormattedTextRecord extends RecordBase {

		private ClearFormattedTextRecord() {
		}

		/**
		 * Reads no bytes and empties the current formatted-text slot, so records after it see no
		 * current text until another record sets one.
		 */
		@Override
		public boolean read(TSLVRecord tSLVRecord, ReportPage reportPage) {
			reportPage.setCurFormattedText(null);
			return true;
		}
	}

	/**
	 * Adds the same optional text, ascent and flag-byte tail as DetailedFieldRecord, but on top of
	 * DebugFlagRecord, which owns its own text instead of sharing one.
	 */
	private static class BoxRecord2 extends DebugFlagRecord {

		private BoxRecord2() {
		}

		@Override
		public boolean read(TSLVRecord tSLVRecord, ReportPage reportPage) {
			if (!super.read(tSLVRecord, reportPage)) {
				return false;
			}
			try {
				if (tSLVRecord.getNRemainingBytes() <= 0) {
					return true;
				}
				this.primaryText = tSLVRecord.readUTF8String();
				this.secondaryText = tSLVRecord.readUTF8String();
				reportPage.noteField(1793);
				if (tSLVRecord.getNRemainingBytes() <= 0) {
					return true;
				}
				this.ascent = tSLVRecord.readCompressedInt();
				if (tSLVRecord.getNRemainingBytes() <= 0) {
					return true;
				}
				// Same layout as in DetailedFieldRecord: bit 0 border, bits 1 and 2 alignment
				// code.
				int n = tSLVRecord.readUnsignedByte();
				this.hasBorder = (n & 0x1) != 0;
				int n2 = (n & 0x6) >> 1;
				reportPage.noteField(2048);
				this.readFormatSettings(tSLVRecord, reportPage);
				if (!this.isLinkValid(tSLVRecord, reportPage)) {
					return false;
				}
				this.applyAlignment(n2, reportPage);
				return true;
			} catch (IOException iOException) {
				return false;
			}
		}
	}

	/**
	 * Text object that owns a FormattedText2, lays it out with its own rotation and size, and
	 * makes it the page's current formatted text.
	 */
	private static class DebugFlagRecord extends FieldRecord2 {

		private FormattedText2 plainText = new FormattedText2();

		private int firstLine;

		private int lastLine;

		int ascent;

		private DebugFlagRecord() {
		}

		public FormattedText2 getPlainText() {
			return this.plainText;
		}

		@Override
		public boolean read(TSLVRecord tSLVRecord, ReportPage reportPage) {
			if (!super.read(tSLVRecord, reportPage)) {
				return false;
			}
			try {
				this.firstLine = tSLVRecord.readCompressedShort();
				this.lastLine = tSLVRecord.readCompressedShort();
			} catch (IOException iOException) {
				return false;
			}
			this.plainText.setLayout(this.getObjectFormat().getRotation(),
					this.getWidth(), this.getHeight());
			// This uses the same slot that FormattedTextSectionRecord and the clear records set,
			// so whichever of them ran last is current.
			reportPage.setCurFormattedText(this.plainText);
			return true;
		}

		@Override
		public void draw(Graphics2D graphics2D, Twips twips, int n, int n2,
				Rectangle rectangle) {
			super.draw(graphics2D, twips, n, n2, rectangle);
			this.plainText.draw(graphics2D, twips, 0, Integer.MAX_VALUE,
					this.ascent, n + this.getX(), n2 + this.getY(),
					this.getWidth(), this.getHeight(), this.getObjectFormat()
							.getRotation());
		}

		@Override
		public Rectangle findTextRect(String string, int[] nArray, int n, int n2) {
			return this.plainText.findText(string, nArray, n + this.getX(),
					n2 + this.getY(), this.getWidth(), this.getHeight());
		}

		@Override
		public int getTypeCode(int n, int n2) {
			// Reads as (inside && is a FieldRecord) ? isNumericKind() : 0, so a point outside the
			// object or a non-FieldRecord report object gives 0.
			return this.containsPoint(n, n2)
					&& this.getReportObject() instanceof FieldRecord
					? ((FieldRecord) this.getReportObject())
							.isNumericKind()
					: 0;
		}
	}

	/**
	 * Simple value field: after the BorderedRecord data, the record may end before or between the
	 * two text strings.
	 */
	private static class SimpleFieldRecord extends BorderedRecord {

		private SimpleFieldRecord() {
		}

		@Override
		public boolean read(TSLVRecord tSLVRecord, ReportPage reportPage) {
			if (!super.read(tSLVRecord, reportPage)) {
				return false;
			}
			try {
				if (tSLVRecord.getNRemainingBytes() <= 0) {
					return true;
				}
				this.primaryText = tSLVRecord.readUTF8String();
				if (tSLVRecord.getNRemainingBytes() <= 0) {
					return true;
				}
				this.secondaryText = tSLVRecord.readUTF8String();
				// noteField and the format and link data are reached only when both strings are
				// present.
				reportPage.noteField(1793);
				this.readFormatSettings(tSLVRecord, reportPage);
				if (!this.isLinkValid(tSLVRecord, reportPage)) {
					return false;
				}
				return true;
			} catch (IOException iOException) {
				return false;
			}
		}
	}

	/**
	 * Displays a single value, or a list of values as one paragraph, with optional numeric prefix
	 * and suffix strings in the field's font colour.
	 */
	private static class BorderedRecord extends FieldRecord2 {

		private PFormattedNonStringField theField;

		private FieldFormat fieldFormat;

		private FontColour fontColour;

		private boolean trailingFlag;

		private boolean leadingFlag;

		private boolean numeric;

		private boolean formatAllowed;

		private ExtendedRecord innerPrefix;

		private ExtendedRecord altInnerPrefix;

		private ExtendedRecord outerPrefix;

		private ExtendedRecord altOuterPrefix;

		private ExtendedRecord innerSuffix;

		private ExtendedRecord altInnerSuffix;

		private ExtendedRecord outerSuffix;

		private ExtendedRecord altOuterSuffix;

		private ExtendedRecord extraPrefix;

		private ExtendedRecord extraSuffix;

		private ExtendedRecord valueText;

		private FormattedText2 multiValueText;

		private BorderedRecord() {
		}

		/**
		 * Built lazily and cached, so later changes to objectFormat do not affect an existing
		 * field; only valid when valueText was set, not for multi-value fields.
		 */
		public PFormattedNonStringField getFormattedField() {
			if (this.theField == null) {
				PFieldAlignment pFieldAlignment;
				int n = this.objectFormat.getAlignment();
				// Alignment 0 means default: right (3) for numeric values and left (1) otherwise;
				// 2 is centred, and any other code falls to left.
				if (n == 0) {
					n = this.numeric ? 3 : 1;
				}
				switch (n) {
					case 2: {
						pFieldAlignment = PFieldAlignment.centred;
						break;
					}
					case 3: {
						pFieldAlignment = PFieldAlignment.right;
						break;
					}
					default: {
						pFieldAlignment = PFieldAlignment.left;
					}
				}
				this.theField = new PFormattedNonStringField(
						this.valueText.getTextElement(), pFieldAlignment,
						this.isFormatApplied(), this.numeric);
				// The ten prefix and suffix records exist only when numeric is set, so they are
				// touched only in that case.
				if (this.numeric) {
					this.theField.setNumericAttributes(this.outerPrefix
							.getTextElement(), this.altOuterPrefix.getTextElement(),
							this.leadingFlag, this.innerPrefix.getTextElement(),
							this.altInnerPrefix.getTextElement(), this.innerSuffix
									.getTextElement(), this.altInnerSuffix
									.getTextElement(), this.outerSuffix
									.getTextElement(), this.altOuterSuffix
									.getTextElement(), this.trailingFlag);
				}
			}
			return this.theField;
		}

		public FontColour getFontColour() {
			return this.fontColour;
		}

		public boolean isNumeric() {
			return this.numeric;
		}

		public boolean isFormatApplied() {
			// Bit 4 of the flag byte turns formatting off, and the field format must also report a
			// visible format.
			return this.formatAllowed && this.fieldFormat.isVisibleFormat();
		}

		@Override
		public boolean read(TSLVRecord tSLVRecord, ReportPage reportPage) {
			if (!super.read(tSLVRecord, reportPage)) {
				return false;
			}
			try {
				// Both indexes are compressed shorts resolved through the page's tables, which
				// must already hold that many entries.
				this.fieldFormat = reportPage.getNthFieldFormat(tSLVRecord
						.readCompressedShort());
				this.fontColour = reportPage.getNthFontColour(tSLVRecord
						.readCompressedShort());
				int n = tSLVRecord.readUnsignedShort();
				// The value count; the asserts here and below only run with assertions enabled.
				assert (n > 0);
				int n2 = tSLVRecord.readUnsignedByte();
				// Flag byte: 0x1 leading, 0x2 trailing, 0x4 numeric, 0x8 border, 0x10 disables
				// formatting; for example 0x14 gives numeric true and formatAllowed false.
				this.leadingFlag = (n2 & 0x1) != 0;
				this.trailingFlag = (n2 & 0x2) != 0;
				this.numeric = (n2 & 0x4) != 0;
				this.hasBorder = (n2 & 0x8) != 0;
				this.formatAllowed = (n2 & 0x10) == 0;
				// The ten numeric strings come in a fixed order that must match the writer: inner
				// prefix, its alternate, inner suffix, its alternate, the four outer ones in the
				// same pattern, then extra prefix and extra suffix.
				if (this.numeric) {
					this.innerPrefix = new ExtendedRecord(tSLVRecord
							.readUTF8String(), this.fontColour);
					this.altInnerPrefix = new ExtendedRecord(tSLVRecord
							.readUTF8String(), this.fontColour);
					this.innerSuffix = new ExtendedRecord(tSLVRecord
							.readUTF8String(), this.fontColour);
					this.altInnerSuffix = new ExtendedRecord(tSLVRecord
							.readUTF8String(), this.fontColour);
					this.outerPrefix = new ExtendedRecord(tSLVRecord
							.readUTF8String(), this.fontColour);
					this.altOuterPrefix = new ExtendedRecord(tSLVRecord
							.readUTF8String(), this.fontColour);
					this.outerSuffix = new ExtendedRecord(tSLVRecord
							.readUTF8String(), this.fontColour);
					this.altOuterSuffix = new ExtendedRecord(tSLVRecord
							.readUTF8String(), this.fontColour);
					this.extraPrefix = new ExtendedRecord(tSLVRecord
							.readUTF8String(), this.fontColour);
					this.extraSuffix = new ExtendedRecord(tSLVRecord
							.readUTF8String(), this.fontColour);
				}
				FieldRecord fieldRecord = (FieldRecord) this.getReportObject();
				// Data type codes 11, 12 and 13 take the multi-value path; after a successful read
				// exactly one of multiValueText and valueText is set.
				if (fieldRecord.getDataTypeCode() == 11
						|| fieldRecord.getDataTypeCode() == 12
						|| fieldRecord.getDataTypeCode() == 13) {
					int n3 = 0;
					int n4 = 0;
					int n5 = 0;
					FieldFormatSizeRecord fieldFormatSizeRecord = this.fieldFormat
							.getSize();
					// Without a size record the paragraph offsets and extent stay 0.
					if (fieldFormatSizeRecord != null) {
						n3 = fieldFormatSizeRecord.getOffsetX();
						n4 = fieldFormatSizeRecord.getOffsetY();
						n5 = fieldFormatSizeRecord.getExtent();
					}
					ExtendedRecord[] extendedRecordArray = new ExtendedRecord[n];
					for (int i = 0; i < n; ++i) {
						extendedRecordArray[i] = new ExtendedRecord(tSLVRecord
								.readUTF8String(), this.fontColour);
					}
					this.multiValueText = new FormattedText2();
					this.multiValueText.addParagraph(new FormattedText(
							this.objectFormat.getAlignment(), n3, n4, n5,
							extendedRecordArray));
					this.multiValueText.setLayout(this.objectFormat.getRotation(),
							this.getWidth(), this.getHeight());
				} else {
					assert (n == 1);
					this.valueText = new ExtendedRecord(tSLVRecord
							.readUTF8String(), this.fontColour);
				}
				return true;
			} catch (IOException iOException) {
				return false;
			}
		}

		@Override
		public void draw(Graphics2D graphics2D, Twips twips, int n, int n2,
				Rectangle rectangle) {
			super.draw(graphics2D, twips, n, n2, rectangle);
			// A null colour hides the value entirely; only the base draw has run.
			if (this.fontColour.getColour() == null) {
				return;
			}
			graphics2D.setFont(this.fontColour.toAwtFont(twips));
			// Ascent is measured in pixels from the font and converted back to twips for the text
			// layout.
			int n3 = twips.fromNPixels(graphics2D.getFontMetrics()
					.getAscent());
			int n4 = n + this.getX();
			int n5 = n2 + this.getY();
			int n6 = this.getWidth();
			int n7 = this.getHeight();
			int n8 = this.objectFormat.getRotation();
			// The multi-value path draws every line and returns before the clip is changed.
			if (this.multiValueText != null) {
				this.multiValueText.draw(graphics2D, twips, 0, Integer.MAX_VALUE,
						n3, n4, n5, n6, n7, n8);
				return;
			}
			// clipRect only narrows the clip, so the original shape is saved and put back at the
			// end, otherwise later objects would be clipped to this field.
			Shape shape = graphics2D.getClip();
			int n9 = twips.toNPixels(n4);
			int n10 = twips.toNPixels(n4 + n6) - n9;
			int n11 = twips.toNPixels(n5);
			int n12 = twips.toNPixels(n5 + n7) - n11;
			ClipPainter clipPainter = null;
			if (n8 == 0) {
				graphics2D.clipRect(n9, n11, n10 * 2, n12);
			} else {
				graphics2D.clipRect(n9, n11, n10, n12 * 2);
				// For rotated text ClipPainter is created before drawing and restored afterwards,
				// before the saved clip is reinstated.
				clipPainter = new ClipPainter(graphics2D, n8, n9, n11,
						n10, n12);
				// rotated text is laid out along the object's height
				n6 = n7;
				n7 = n6;
			}
			this.getFormattedField().draw(graphics2D, twips, n4, n5, n6);
			if (clipPainter != null) {
				clipPainter.restore(graphics2D);
			}
			graphics2D.setClip(shape);
		}

		@Override
		public Rectangle findGroupRect(ReportGroup reportGroup, int n, int n2) {
			int n3 = n + this.getX();
			int n4 = n2 + this.getY();
			// The match is exact and case-sensitive against the displayed value alone, without
			// numeric prefixes or suffixes.
			String string = this.multiValueText == null ? this.valueText.getText()
					: this.multiValueText.getPlainText();
			if (string.equals(reportGroup.getGroupName())) {
				return new Rectangle(n3, n4, this.getWidth(),
						this.getHeight());
			}
			return null;
		}

		@Override
		public Rectangle findTextRect(String string, int[] nArray, int n, int n2) {
			int n3 = n + this.getX();
			int n4 = n2 + this.getY();
			if (this.multiValueText != null) {
				return this.multiValueText.findText(string, nArray, n3, n4, this
						.getWidth(), this.getHeight());
			}
			// For numeric fields the searched text is outer prefix + inner prefix + value + inner
			// suffix + outer suffix; the alternate and extra strings are not included.
			StringBuffer stringBuffer = new StringBuffer();
			if (this.numeric) {
				stringBuffer.append(this.outerPrefix.getText()).append(
						this.innerPrefix.getText());
			}
			stringBuffer.append(this.valueText.getText());
			if (this.numeric) {
				stringBuffer.append(this.innerSuffix.getText()).append(
						this.outerSuffix.getText());
			}
			// Only the field text passes through replaceNonBreakingSpaces; the search string is
			// used as given, and the comparison ignores case.
			if (StringUtil.indexOfIgnoreCase(StringUtil.replaceNonBreakingSpaces(stringBuffer.toString()), string) >= 0) {
				// nArray[0] counts matches still to skip: with 1, the first matching object lowers
				// it to 0 and returns null, and the next matching object returns its rectangle.
				if (nArray[0] == 0) {
					return new Rectangle(n3, n4, this.getWidth(), this
							.getHeight());
				}
				nArray[0] -= 1;
			}
			return null;
		}

		@Override
		public int getTypeCode(int n, int n2) {
			// Unlike DebugFlagRecord there is no instanceof check, so the report object must be a
			// FieldRecord whenever the point is inside.
			return this.containsPoint(n, n2) ? ((FieldRecord) this
					.getReportObject()).isNumericKind() : 0;
		}
	}
}
