/*
 * Holds print settings read from a record in which a flags bitmask says which values follow;
 * readFields consumes them in a fixed order and normalizes paper size and resolution along the
 * way. writeTo emits the same shape, but only for the flags in FLAGS_MASK and in the same relative
 * order, so the values a read keeps line up again when written. The settings become an AWT
 * PageFormat, with paper dimensions taken from an explicit width and height or from a paper size
 * code, or are handed to PrintAttributeBuilder for a PrintRequestAttributeSet. Instances come only
 * from fromStream, since the constructor is private.
 */
package com.dranetor.reports.common;

import com.dranetor.reports.common.records.RecordException;
import com.dranetor.reports.common.records.RecordReader;
import com.dranetor.reports.common.records.RecordWriter;
import com.dranetor.reports.common.diagnostics.Assertions;

import java.awt.print.PageFormat;
import java.awt.print.Paper;

import javax.print.attribute.PrintRequestAttributeSet;

public final class PrintSettings {

	// Flags marking which values are present in the record
	public static final int FLAG_1 = 1;
	public static final int FLAG_2 = 2;
	public static final int FLAG_4 = 4;
	public static final int FLAG_8 = 8;
	/**
	 * FLAG_16, FLAG_256 and FLAG_512 are consumed on read but are left out of FLAGS_MASK, so their
	 * values are never written back.
	 */
	public static final int FLAG_16 = 16;
	public static final int FLAG_256 = 256;
	public static final int FLAG_512 = 512;

	public static final int FLAG_1024 = 1024;
	public static final int FLAG_2048 = 2048;
	public static final int FLAG_4096 = 4096;
	public static final int FLAG_8192 = 8192;
	public static final int FLAG_16384 = 16384;
	public static final int FLAG_32768 = 32768;
	public static final int FLAG_65536 = 65536;

	// Value codes
	public static final int CODE_1 = 1;
	public static final int CODE_2 = 2;
	/**
	 * Several codes share a value (CODE_1, CODE_3, CODE_5, CODE_8 and CODE_128 are all 1), so a
	 * field can only be compared against the value, not against the constant's name.
	 */
	public static final int CODE_3 = 1;
	public static final int CODE_4 = 2;
	public static final int CODE_5 = 1;
	public static final int CODE_6 = 2;
	public static final int CODE_7 = 3;
	public static final int CODE_8 = 1;
	public static final int CODE_9 = 2;
	public static final int CODE_10 = 3;
	public static final int CODE_11 = 4;
	public static final int CODE_12 = 5;
	public static final int CODE_13 = 6;
	public static final int CODE_14 = 7;
	public static final int CODE_15 = 8;
	public static final int CODE_16 = 9;
	public static final int CODE_17 = 10;
	public static final int CODE_18 = 11;
	public static final int CODE_19 = 12;
	public static final int CODE_20 = 13;
	public static final int CODE_21 = 14;
	public static final int CODE_22 = 15;
	public static final int CODE_23 = 16;
	public static final int CODE_24 = 17;
	public static final int CODE_25 = 18;
	public static final int CODE_26 = 19;
	public static final int CODE_27 = 20;
	public static final int CODE_28 = 21;
	public static final int CODE_29 = 22;
	public static final int CODE_30 = 23;
	public static final int CODE_31 = 24;
	public static final int CODE_32 = 25;
	public static final int CODE_33 = 26;
	public static final int CODE_34 = 27;
	public static final int CODE_35 = 28;
	public static final int CODE_36 = 29;
	public static final int CODE_37 = 30;
	public static final int CODE_38 = 31;
	public static final int CODE_39 = 32;
	public static final int CODE_40 = 33;
	public static final int CODE_41 = 34;
	public static final int CODE_42 = 35;
	public static final int CODE_43 = 36;
	public static final int CODE_44 = 37;
	public static final int CODE_45 = 38;
	public static final int CODE_46 = 39;
	public static final int CODE_47 = 40;
	public static final int CODE_48 = 41;
	public static final int CODE_49 = 42;
	public static final int CODE_50 = 43;
	public static final int CODE_51 = 44;
	public static final int CODE_52 = 45;
	public static final int CODE_53 = 46;
	public static final int CODE_54 = 47;
	public static final int CODE_55 = 48;
	public static final int CODE_56 = 49;
	public static final int CODE_57 = 50;
	public static final int CODE_58 = 51;
	public static final int CODE_59 = 52;
	public static final int CODE_60 = 53;
	public static final int CODE_61 = 54;
	public static final int CODE_62 = 55;
	public static final int CODE_63 = 56;
	public static final int CODE_64 = 57;
	public static final int CODE_65 = 58;
	public static final int CODE_66 = 59;
	public static final int CODE_67 = 60;
	public static final int CODE_68 = 61;
	public static final int CODE_69 = 62;
	public static final int CODE_70 = 63;
	public static final int CODE_71 = 64;
	public static final int CODE_72 = 65;
	public static final int CODE_73 = 66;
	public static final int CODE_74 = 67;
	public static final int CODE_75 = 68;
	public static final int CODE_76 = 69;
	public static final int CODE_77 = 70;
	public static final int CODE_78 = 71;
	public static final int CODE_79 = 72;
	public static final int CODE_80 = 73;
	public static final int CODE_81 = 74;
	public static final int CODE_82 = 75;
	public static final int CODE_83 = 76;
	public static final int CODE_84 = 77;
	public static final int CODE_85 = 78;
	public static final int CODE_86 = 79;
	public static final int CODE_87 = 80;
	public static final int CODE_88 = 81;
	public static final int CODE_89 = 82;
	public static final int CODE_90 = 83;
	public static final int CODE_91 = 84;
	public static final int CODE_92 = 85;
	public static final int CODE_93 = 86;
	public static final int CODE_94 = 87;
	public static final int CODE_95 = 88;
	public static final int CODE_96 = 89;
	public static final int CODE_97 = 90;
	public static final int CODE_98 = 91;
	public static final int CODE_99 = 92;
	public static final int CODE_100 = 93;
	public static final int CODE_101 = 94;
	public static final int CODE_102 = 95;
	public static final int CODE_103 = 96;
	public static final int CODE_104 = 97;
	public static final int CODE_105 = 98;
	public static final int CODE_106 = 99;
	public static final int CODE_107 = 100;
	public static final int CODE_108 = 101;
	public static final int CODE_109 = 102;
	public static final int CODE_110 = 103;
	public static final int CODE_111 = 104;
	public static final int CODE_112 = 105;
	public static final int CODE_113 = 106;
	public static final int CODE_114 = 107;
	public static final int CODE_115 = 108;
	public static final int CODE_116 = 109;
	public static final int CODE_117 = 110;
	public static final int CODE_118 = 111;
	public static final int CODE_119 = 112;
	public static final int CODE_120 = 113;
	public static final int CODE_121 = 114;
	public static final int CODE_122 = 115;
	public static final int CODE_123 = 116;
	public static final int CODE_124 = 117;
	public static final int CODE_125 = 118;
	/**
	 * CODE_126 is the paperSize that readFields stores when both paper height and width are
	 * present.
	 */
	public static final int CODE_126 = 256;
	public static final int CODE_127 = 0;
	public static final int CODE_128 = 1;

	/**
	 * Keeps the raw bitmask exactly as read, including bits outside FLAGS_MASK; the converters
	 * test it to decide which fields hold read values.
	 */
	private int flags = 0;
	/**
	 * These defaults stand when the matching flag is absent: CODE_1 for orientation, paper size
	 * and collate, one copy, and zero elsewhere.
	 */
	private int orientation = CODE_1;
	private int paperSize = CODE_1;
	private int paperHeight = 0;
	private int paperWidth = 0;
	private int printQuality = 0;
	private int copyCount = 1;
	private int collate = CODE_1;
	private int horizontalResolution = 0;
	private int verticalResolution = 0;

	// bitmask of the flags whose values are kept and written back
	private static final int FLAGS_MASK = FLAG_1 | FLAG_2 | FLAG_4 | FLAG_8 | FLAG_1024 | FLAG_2048 | FLAG_4096 | FLAG_8192;

	private PrintSettings() {
	}

	/**
	 * The writes below must follow the order that readFields reads: orientation, paper size,
	 * height, width, the FLAG_1024 slot, copies, collate, then vertical resolution.
	 */
	void writeTo(RecordWriter writer) throws ReportException, RecordException {
		writer.beginRecord(7, 1792, 2);

		// Only the flags whose values are kept are written
		writer.writeFlags(flags & FLAGS_MASK);

		if ((flags & FLAG_1) != 0) {
			writer.writeValue(orientation);
		}
		if ((flags & FLAG_2) != 0) {
			writer.writeValue(paperSize);
		}

		if ((flags & FLAG_4) != 0) {
			writer.writeValue(paperHeight);
		}
		if ((flags & FLAG_8) != 0) {
			writer.writeValue(paperWidth);
		}

		if ((flags & FLAG_1024) != 0) {
			// When FLAG_8192 is set, readFields moved the FLAG_1024 value into
			// horizontalResolution, so that field goes back into the slot; otherwise the slot
			// carries printQuality.
			boolean dosham = (flags & FLAG_8192) != 0;
			writer.writeValue(dosham ? horizontalResolution : printQuality);
		}
		if ((flags & FLAG_2048) != 0) {
			writer.writeValue(copyCount);
		}
		if ((flags & FLAG_4096) != 0) {
			writer.writeValue(collate);
		}
		if ((flags & FLAG_8192) != 0) {
			writer.writeValue(verticalResolution);
		}

		writer.endRecord();
	}

	static PrintSettings fromStream(RecordReader reader) throws ReportException,
			RecordException {
		PrintSettings ps = new PrintSettings();
		ps.readFields(reader);
		return ps;
	}

	private void readFields(RecordReader reader) throws ReportException, RecordException {
		reader.beginRecord(7, 1792,
				101);

		// All flags are kept, including those whose values are discarded below, so
		// toPrintRequestAttributeSet sees the full bitmask.
		flags = reader.readFlags();

		if ((flags & FLAG_1) != 0) {
			orientation = reader.readValue();
		}

		boolean haspaperSize = (flags & FLAG_2) != 0;
		boolean haspaperHeight = (flags & FLAG_4) != 0;
		boolean haspaperWidth = (flags & FLAG_8) != 0;

		int paperSizeValue = CODE_1;
		int paperHeightValue = 27940;
		int paperWidthValue = 21590;

		if (haspaperSize) {
			paperSizeValue = reader.readValue();
		}
		// Height and width are stored as soon as they are read, so a lone height or width is kept
		// even though paperSize then comes from the size code.
		if (haspaperHeight) {
			paperHeightValue = reader.readValue();
			paperHeight = paperHeightValue;
		}
		if (haspaperWidth) {
			paperWidthValue = reader.readValue();
			paperWidth = paperWidthValue;
		}

		// Explicit dimensions win: with both height and width, paperSize becomes CODE_126 (256)
		// and any code read under FLAG_2 is dropped; with only one dimension, the code is used if
		// present.
		if (haspaperHeight && haspaperWidth) {
			paperSize = CODE_126;
			paperHeight = paperHeightValue;
			paperWidth = paperWidthValue;
		} else if (haspaperSize) {
			paperSize = paperSizeValue;
		}

		// These values are read but not kept
		if ((flags & FLAG_16) != 0) {
			// Each skipped value must still be consumed, or every later readValue would return the
			// wrong slot.
			reader.readValue();
		}

		if ((flags & FLAG_256) != 0) {
			reader.readValue();
		}
		if ((flags & FLAG_512) != 0) {
			reader.readValue();
		}

		boolean hasPrintQuality = (flags & FLAG_1024) != 0;
		boolean hasVerticalResolution = (flags & FLAG_8192) != 0;

		int printQualityValue = 0;
		if (hasPrintQuality) {
			printQualityValue = reader.readValue();
		}

		// Copies and collate sit between the two resolution values in the stream, so they must be
		// read here, before the vertical resolution.
		if ((flags & FLAG_2048) != 0) {
			copyCount = reader.readValue();
		}
		if ((flags & FLAG_4096) != 0) {
			collate = reader.readValue();
		}

		// Three cases: both flags, with 600 then 1200, give horizontal 600 and vertical 1200;
		// FLAG_8192 alone with 300 sets both resolutions to 300; FLAG_1024 alone keeps its value
		// as printQuality and leaves both resolutions at 0.
		if (hasVerticalResolution) {
			int value = reader.readValue();
			if (hasPrintQuality) {
				horizontalResolution = printQualityValue;
				verticalResolution = value;
			} else {
				horizontalResolution = verticalResolution = value;
			}
		} else {
			if (hasPrintQuality) {
				printQuality = printQualityValue;
			}
		}

		reader.endRecord();
	}

	/**
	 * Passes the raw fields and the full flags bitmask, including bits that writeTo does not
	 * write.
	 */
	public PrintRequestAttributeSet toPrintRequestAttributeSet() {
		return PrintAttributeBuilder.build(flags, orientation, paperSize, paperHeight,
				paperWidth, copyCount, collate, printQuality, horizontalResolution,
				verticalResolution);
	}

	public PageFormat toPageFormat() {
		PageFormat pf = new PageFormat();

		// Set orientation if present, otherwise use printing system default
		if ((flags & FLAG_1) != 0) {
			// Any orientation other than CODE_2, including an unknown code, becomes portrait;
			// without FLAG_1 the PageFormat default stays.
			int typed = orientation == CODE_2 ? PageFormat.LANDSCAPE
					: PageFormat.PORTRAIT;
			pf.setOrientation(typed);
		}

		// PageFormat.getPaper returns a copy, so the size changes only take effect through the
		// setPaper call below.
		Paper paper = pf.getPaper();

		boolean haspaperSize = (flags & FLAG_2) != 0;
		boolean haspaperHeight = (flags & FLAG_4) != 0;
		boolean haspaperWidth = (flags & FLAG_8) != 0;
		if (haspaperHeight && haspaperWidth) {
			// Integer arithmetic: 567 times the value is divided by 100 with truncation before
			// Units.toPoints, so 21590 gives 12241530 / 100 = 122415; the product overflows int
			// for values above 3,787,449.
			double width = Units.toPoints((567 * paperWidth) / 100);
			double height = Units.toPoints((567 * paperHeight) / 100);

			paper.setSize(width, height);
		} else if (haspaperSize) {
			applyPaperSize(paper, paperSize);
		}

		pf.setPaper(paper);

		return pf;
	}

	private void setPaperSizeInches(Paper paper, double width, double height) {
		// Inches are scaled by 1440 and truncated to int before Units.toPoints, so 8.5 by 11
		// becomes 12240 by 15840.
		paper.setSize(Units.toPoints((int) (width * 1440L)), Units.toPoints((int) (height * 1440)));
	}

	private void setPaperSizeMm(Paper paper, double width, double height) {
		// Values are scaled by 567 and truncated, so case 9, 21 by 29.7, becomes 11907 by 16839
		// because 29.7 * 567 is 16839.9.
		paper.setSize(Units.toPoints((int) (width * 567L)), Units.toPoints((int) (height * 567)));
	}

	/**
	 * Several codes give the same size (1, 2, 18 and 54 all give 8.5 by 11 inches), and each case
	 * uses either the inch helper or the 567-scaled helper.
	 */
	private void applyPaperSize(Paper paper, int paperSize) {
		switch (paperSize) {

			case 1:
				// Letter
				setPaperSizeInches(paper, 8.5, 11);
				break;

			case 2:
				setPaperSizeInches(paper, 8.5, 11);
				break;

			case 3:
				// Tabloid
				setPaperSizeInches(paper, 11, 17);
				break;

			case 4:
				// Ledger --> Tabloid LandScape
				setPaperSizeInches(paper, 17, 11);
				break;

			case 5:
				// Legal
				setPaperSizeInches(paper, 8.5, 14);
				break;

			case 6:
				// Statement
				setPaperSizeInches(paper, 5.5, 8.5);
				break;

			case 7:
				// Executive
				setPaperSizeInches(paper, 7.25, 10.5);
				break;

			case 8:
				// A3
				setPaperSizeMm(paper, 29.7, 42);
				break;

			case 9:
				// A4
				setPaperSizeMm(paper, 21, 29.7);
				break;

			case 10:
				setPaperSizeMm(paper, 21, 29.7);
				break;

			case 11:
				// A5
				setPaperSizeMm(paper, 14.8, 21);
				break;

			case 12:
				setPaperSizeMm(paper, 25, 35.4);
				break;

			case 13:
				// B5
				setPaperSizeMm(paper, 18.2, 25.7);
				break;

			case 14:
				// Folio
				setPaperSizeInches(paper, 8.5, 13);
				break;

			case 15:
				// Quarto
				setPaperSizeMm(paper, 21.5, 27.5);
				break;

			case 16:
				setPaperSizeInches(paper, 10, 14);
				break;

			case 17:
				// 11 by 17
				setPaperSizeInches(paper, 11, 17);
				break;

			case 18:
				setPaperSizeInches(paper, 8.5, 11);
				break;

			case 19:
				// Envelope #9
				setPaperSizeInches(paper, 3.875, 8.875);
				break;

			case 20:
				// Envelope #10
				setPaperSizeInches(paper, 4.125d, 9.5d);
				break;

			case 21:
				// Envelope #11
				setPaperSizeInches(paper, 4.5d, 10.375d);
				break;

			case 22:
				// Envelope #12
				setPaperSizeInches(paper, 4.75d, 11.0d);
				break;

			case 23:
				// Envelope #14
				setPaperSizeInches(paper, 5.0d, 11.5d);
				break;

			case 24:
				setPaperSizeInches(paper, 17, 22);
				break;

			case 25:
				setPaperSizeInches(paper, 22, 34);
				break;

			case 26:
				setPaperSizeInches(paper, 34, 44);
				break;

			case 27:
				setPaperSizeMm(paper, 11, 22);
				break;

			case 28:
				setPaperSizeMm(paper, 16.2, 22.9);
				break;

			case 29:
				setPaperSizeMm(paper, 32.4, 45.8);
				break;

			case 30:
				setPaperSizeMm(paper, 22.9, 32.4);
				break;

			case 31:
				// C6
				setPaperSizeMm(paper, 11.4, 16.2);
				break;

			case 32:
				setPaperSizeMm(paper, 11.4, 22.9);
				break;

			case 33:
				// B4
				setPaperSizeMm(paper, 25, 35.3);
				break;

			case 34:
				// B5
				setPaperSizeMm(paper, 17.6, 25);
				break;

			case 35:
				// B6
				setPaperSizeMm(paper, 17.6, 12.5);
				break;

			case 36:
				// Italy
				setPaperSizeMm(paper, 11, 23);
				break;

			case 37:
				// Monarch Envelope
				setPaperSizeInches(paper, 3.875, 7.5);
				break;

			case 38:
				// 6 3/4 Envelope
				setPaperSizeInches(paper, 3.625, 6.5);
				break;

			case 39:
				// US Std Fanfold
				setPaperSizeInches(paper, 14.875, 11);
				break;

			case 40:
				// German Std Fanfold
				setPaperSizeInches(paper, 8.5, 12);
				break;

			case 41:
				setPaperSizeInches(paper, 8.5, 13);
				break;

			case 42:
				// B4
				setPaperSizeMm(paper, 25, 35.3);
				break;

			case 43:
				// 4 x 6
				setPaperSizeMm(paper, 10, 14.8);
				break;

			case 44:
				setPaperSizeInches(paper, 9, 11);
				break;

			case 45:
				setPaperSizeInches(paper, 10, 11);
				break;

			case 46:
				setPaperSizeInches(paper, 15, 11);
				break;

			case 47:
				setPaperSizeMm(paper, 22, 22);
				break;

			case 48:
				// Codes 48 and 49 set no size: if Assertions.check returns, the paper keeps the
				// size it already had.
				Assertions.check(false);
				break;

			case 49:
				Assertions.check(false);
				break;

			case 50:
				setPaperSizeInches(paper, 9.5, 15);
				break;

			case 51:
				setPaperSizeInches(paper, 8.5, 13);
				break;

			case 52:
				setPaperSizeInches(paper, 11.69, 18);
				break;

			case 53:
				setPaperSizeInches(paper, 9.27, 12.69);
				break;

			case 54:
				setPaperSizeInches(paper, 8.5, 11);
				break;

			case 55:
				setPaperSizeMm(paper, 21, 29.7);
				break;

			case 56:
				setPaperSizeInches(paper, 9.5, 12);
				break;

			case 57:
				setPaperSizeMm(paper, 22.7, 35.6);
				break;

			case 58:
				setPaperSizeMm(paper, 30.5, 48.7);
				break;

			case 59:
				setPaperSizeInches(paper, 8.5, 12.69);
				break;

			case 60:
				setPaperSizeMm(paper, 21, 33);
				break;

			case 61:
				setPaperSizeMm(paper, 14.8, 21);
				break;

			case 62:
				setPaperSizeMm(paper, 18.2, 25.7);
				break;

			case 63:
				setPaperSizeMm(paper, 32.2, 44.5);
				break;

			case 64:
				setPaperSizeMm(paper, 17.4, 23.5);
				break;

			case 65:
				setPaperSizeMm(paper, 20.1, 27.6);
				break;

			case 66:
				setPaperSizeMm(paper, 42, 59.4);
				break;

			case 67:
				// A3
				setPaperSizeMm(paper, 29.7, 42);
				break;

			case 68:
				setPaperSizeMm(paper, 32.2, 44.5);
				break;

			// Reached by 256 (CODE_126), 0 and any code above 68; CODE_126 normally takes the
			// explicit dimension branch in toPageFormat instead.
			default:
				// Fall back to Letter
				setPaperSizeInches(paper, 8.5, 11);
				break;
		}
	}

	/**
	 * Gives 256 after a read that carried both dimensions; otherwise the code read under FLAG_2,
	 * or CODE_1.
	 */
	int getPaperSize() {
		return paperSize;
	}

	/**
	 * Stays 0 unless a width was read; it is set even when no height was present.
	 */
	int getPaperWidth() {
		return paperWidth;
	}

	int getPaperHeight() {
		return paperHeight;
	}
}
