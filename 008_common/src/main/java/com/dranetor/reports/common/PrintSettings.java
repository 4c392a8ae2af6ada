/*
 * Holds a report's print settings as a set of optional values, each counted as present only while
 * its bit is set in flags. writeTo and readFields move those values through a record in one fixed
 * order, each guarded by its bit, so the two methods must change together. toPageFormat and
 * toAttributeSet turn the settings into java.awt.print and javax.print objects. fromPageFormat
 * reads orientation and paper size back, matching the size to a MediaSizeName and a paper code, or
 * keeping it as a custom size with code 256. The setters and getPaperSizeCode keep the paper-code
 * bit 0x2 and the dimension bits 0x4 and 0x8 consistent with each other.
 */
package com.dranetor.reports.common;

import com.dranetor.reports.common.assertions.Assert;
import com.jalrolor.reports.common.Twip;
import com.dranetor.reports.common.enums.PageOrientation;
import com.dranetor.reports.common.io2.ByteReader;
import com.dranetor.reports.common.io2.ObjectWriter;
import com.dranetor.reports.common.io2.ReaderException;

import java.awt.print.PageFormat;
import java.awt.print.Paper;

import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.standard.MediaSize;
import javax.print.attribute.standard.MediaSizeName;

/**
 * The constructor is private, so instances come only from create, readFrom or copyOf. Each starts
 * with flags 0, so a new object writes a record with a zero tag and no values.
 */
public final class PrintSettings
{
	/**
	 * Bit values for flags. The methods below test the numbers directly, so the field each bit
	 * guards is set by that code: 0x4 guards heightTwips, 0x8 widthTwips, 0x400 altWidthTwips or
	 * widthCode, 0x800 collate, 0x2000 heightCode, 0x4000 duplex and 0x10000 paperName.
	 */
	public static final int FLAG_ORIENTATION = 1;
	public static final int FLAG_PAPER_SIZE = 2;
	public static final int FLAG_PAPER_WIDTH = 4;
	public static final int FLAG_PAPER_HEIGHT = 8;
	public static final int FLAG_SCALE = 16;
	public static final int FLAG_COPIES = 256;
	public static final int FLAG_TRAY = 512;
	public static final int FLAG_MARGINS = 1024;
	public static final int FLAG_DUPLEX = 2048;
	public static final int FLAG_QUALITY = 4096;
	public static final int FLAG_COLOR = 8192;
	public static final int FLAG_COLLATE = 16384;
	public static final int FLAG_PAGE_RANGE = 32768;
	public static final int FLAG_MEDIA_NAME = 65536;
	public static final int UNIT_TWIPS = 1;
	public static final int UNIT_POINTS = 2;
	public static final int SCALE_MODE_FIT = 1;
	public static final int SCALE_MODE_PERCENT = 2;
	/**
	 * Orientation stores 1 or 2 through setOrientation. toPageFormat and getOrientationValue treat
	 * every value other than 2, including 3, as portrait.
	 */
	public static final int ORIENT_PORTRAIT = 1;
	public static final int ORIENT_LANDSCAPE = 2;
	public static final int ORIENT_REVERSE = 3;
	/**
	 * Codes stored in paperSizeCode. applyPaperCode gives a size for codes 1 to 68 and falls back
	 * to 8.5 by 11 inches for any other code, including 256.
	 */
	public static final int PAPER_LETTER = 1;
	public static final int PAPER_LETTER_SMALL = 2;
	public static final int PAPER_TABLOID = 3;
	public static final int PAPER_LEDGER = 4;
	public static final int PAPER_LEGAL = 5;
	public static final int PAPER_STATEMENT = 6;
	public static final int PAPER_EXECUTIVE = 7;
	public static final int PAPER_A3 = 8;
	public static final int PAPER_A4 = 9;
	public static final int PAPER_A4_SMALL = 10;
	public static final int PAPER_A5 = 11;
	public static final int PAPER_B4 = 12;
	public static final int PAPER_B5 = 13;
	public static final int PAPER_FOLIO = 14;
	public static final int PAPER_QUARTO = 15;
	public static final int PAPER_10X14_ENVELOPE = 16;
	public static final int PAPER_11X17 = 17;
	public static final int PAPER_NOTE = 18;
	public static final int PAPER_ENV_9 = 19;
	public static final int PAPER_ENV_10 = 20;
	public static final int PAPER_ENV_11 = 21;
	public static final int PAPER_ENV_12 = 22;
	public static final int PAPER_ENV_14 = 23;
	public static final int PAPER_C_SHEET = 24;
	public static final int PAPER_D_SHEET = 25;
	public static final int PAPER_E_SHEET = 26;
	public static final int PAPER_CODE_27 = 27;
	public static final int PAPER_ISO_C5 = 28;
	public static final int PAPER_ISO_C3 = 29;
	public static final int PAPER_ISO_C4 = 30;
	public static final int PAPER_ISO_C6 = 31;
	public static final int PAPER_CODE_32 = 32;
	public static final int PAPER_ISO_B4 = 33;
	public static final int PAPER_ISO_B5 = 34;
	public static final int PAPER_ISO_B6 = 35;
	public static final int PAPER_ITALY_ENVELOPE = 36;
	public static final int PAPER_MONARCH_ENVELOPE = 37;
	public static final int PAPER_PERSONAL_ENVELOPE = 38;
	public static final int PAPER_CODE_39 = 39;
	public static final int PAPER_CODE_40 = 40;
	public static final int PAPER_CODE_41 = 41;
	public static final int PAPER_CODE_42 = 42;
	public static final int PAPER_CODE_43 = 43;
	public static final int PAPER_CODE_44 = 44;
	public static final int PAPER_CODE_45 = 45;
	public static final int PAPER_CODE_46 = 46;
	public static final int PAPER_CODE_47 = 47;
	public static final int PAPER_CODE_48 = 48;
	public static final int PAPER_CODE_49 = 49;
	public static final int PAPER_CODE_50 = 50;
	public static final int PAPER_CODE_51 = 51;
	public static final int PAPER_CODE_52 = 52;
	public static final int PAPER_CODE_53 = 53;
	public static final int PAPER_CODE_54 = 54;
	public static final int PAPER_CODE_55 = 55;
	public static final int PAPER_CODE_56 = 56;
	public static final int PAPER_CODE_57 = 57;
	public static final int PAPER_CODE_58 = 58;
	public static final int PAPER_CODE_59 = 59;
	public static final int PAPER_CODE_60 = 60;
	public static final int PAPER_CODE_61 = 61;
	public static final int PAPER_CODE_62 = 62;
	public static final int PAPER_CODE_63 = 63;
	public static final int PAPER_CODE_64 = 64;
	public static final int PAPER_CODE_65 = 65;
	public static final int PAPER_CODE_66 = 66;
	public static final int PAPER_CODE_67 = 67;
	public static final int PAPER_CODE_68 = 68;
	public static final int PAPER_CODE_69 = 69;
	public static final int PAPER_CODE_70 = 70;
	public static final int PAPER_CODE_71 = 71;
	public static final int PAPER_CODE_72 = 72;
	public static final int PAPER_CODE_73 = 73;
	public static final int PAPER_CODE_74 = 74;
	public static final int PAPER_CODE_75 = 75;
	public static final int PAPER_CODE_76 = 76;
	public static final int PAPER_CODE_77 = 77;
	public static final int PAPER_CODE_78 = 78;
	public static final int PAPER_CODE_79 = 79;
	public static final int PAPER_CODE_80 = 80;
	public static final int PAPER_CODE_81 = 81;
	public static final int PAPER_CODE_82 = 82;
	public static final int PAPER_CODE_83 = 83;
	public static final int PAPER_CODE_84 = 84;
	public static final int PAPER_CODE_85 = 85;
	public static final int PAPER_CODE_86 = 86;
	public static final int PAPER_CODE_87 = 87;
	public static final int PAPER_CODE_88 = 88;
	public static final int PAPER_CODE_89 = 89;
	public static final int PAPER_CODE_90 = 90;
	public static final int PAPER_CODE_91 = 91;
	public static final int PAPER_CODE_92 = 92;
	public static final int PAPER_CODE_93 = 93;
	public static final int PAPER_CODE_94 = 94;
	public static final int PAPER_CODE_95 = 95;
	public static final int PAPER_CODE_96 = 96;
	public static final int PAPER_CODE_97 = 97;
	public static final int PAPER_CODE_98 = 98;
	public static final int PAPER_CODE_99 = 99;
	public static final int PAPER_CODE_100 = 100;
	public static final int PAPER_CODE_101 = 101;
	public static final int PAPER_CODE_102 = 102;
	public static final int PAPER_CODE_103 = 103;
	public static final int PAPER_CODE_104 = 104;
	public static final int PAPER_CODE_105 = 105;
	public static final int PAPER_CODE_106 = 106;
	public static final int PAPER_CODE_107 = 107;
	public static final int PAPER_CODE_108 = 108;
	public static final int PAPER_CODE_109 = 109;
	public static final int PAPER_CODE_110 = 110;
	public static final int PAPER_CODE_111 = 111;
	public static final int PAPER_CODE_112 = 112;
	public static final int PAPER_CODE_113 = 113;
	public static final int PAPER_CODE_114 = 114;
	public static final int PAPER_CODE_115 = 115;
	public static final int PAPER_CODE_116 = 116;
	public static final int PAPER_CODE_117 = 117;
	public static final int PAPER_CODE_118 = 118;
	/**
	 * 256 is the paperSizeCode value used throughout this class for a custom width-and-height
	 * size. As a flag bit it has the same value as FLAG_COPIES.
	 */
	public static final int FLAG_CUSTOM_SIZE = 256;
	public static final int MODE_NONE = 0;
	public static final int MODE_SET = 1;
	/**
	 * Same value as the literal mask in writeTo. It keeps every bit that writeTo and readFields
	 * test and drops 0x20, 0x40, 0x80 and all bits above 0x10000.
	 */
	private static final int FLAG_MASK = 130847;
	/**
	 * Presence bits for the fields below. A field's value is written, compared or reported only
	 * while its bit is set; clearing a bit leaves the stored value in place.
	 */
	private int flags = 0;
	private int orientation = 1;
	/**
	 * Either a standard code from 1 to 255 or 256 for a custom size. The custom size is read from
	 * widthTwips and heightTwips only when bits 0x4 and 0x8 are both set.
	 */
	private int paperSizeCode = 1;
	/**
	 * These two fields are used only while both bits 0x4 and 0x8 are set. setPaperSizeCode clears
	 * those bits but keeps the numbers. applyPaperFromFormat sets them to zero when it finds a
	 * standard size.
	 */
	private int heightTwips = 0;
	private int widthTwips = 0;
	/**
	 * Written under bit 0x400 only while bit 0x2000 is clear. normalize drops bit 0x400 when this
	 * value is 0.
	 */
	private int altWidthTwips = 0;
	private int collate = 1;
	private int printQuality = 1;
	/**
	 * These codes are written and read only while bit 0x2000 is set. In that case widthCode takes
	 * the 0x400 slot and heightCode the 0x2000 slot.
	 */
	private int widthCode = 0;
	private int heightCode = 0;
	private int scale = 100;
	private int copies = 1;
	private int tray = 15;
	private int duplex = 0;
	private int pageRange = 0;
	/**
	 * Written only under bit 0x10000, so this default never reaches the record unless that bit is
	 * set.
	 */
	private String paperName = "Letter";

	private PrintSettings()
	{
	}

	public static PrintSettings create()
	{
		return new PrintSettings();
	}

	/**
	 * Writes the masked flags as a tag, then one value per set bit in ascending bit order, and
	 * closes the element. readFields reads the slots in this same order, so moving a write here
	 * without moving its read shifts every later value.
	 */
	void writeTo(ObjectWriter w) throws CommonException, ReaderException
	{
		w.writeRecord(7, 1792, 2);
		w.writeTag(this.flags & 130847);
		if ( (this.flags & 0x1) != 0)
			w.writeIntValue(this.orientation);
		if ( (this.flags & 0x2) != 0)
			w.writeIntValue(this.paperSizeCode);
		if ( (this.flags & 0x4) != 0)
			w.writeIntValue(this.heightTwips);
		if ( (this.flags & 0x8) != 0)
			w.writeIntValue(this.widthTwips);
		if ( (this.flags & 0x10) != 0)
			w.writeIntValue(this.scale);
		if ( (this.flags & 0x100) != 0)
			w.writeIntValue(this.copies);
		if ( (this.flags & 0x200) != 0)
			w.writeIntValue(this.tray);
		// The 0x400 slot carries widthCode when bit 0x2000 is also set, and altWidthTwips
		// otherwise. readFields uses the same test to decide where the value goes.
		if ( (this.flags & 0x400) != 0)
			w.writeIntValue( (this.flags & 0x2000) != 0 ? this.widthCode : this.altWidthTwips);
		if ( (this.flags & 0x800) != 0)
			w.writeIntValue(this.collate);
		if ( (this.flags & 0x1000) != 0)
			w.writeIntValue(this.printQuality);
		if ( (this.flags & 0x2000) != 0)
			w.writeIntValue(this.heightCode);
		if ( (this.flags & 0x4000) != 0)
			w.writeIntValue(this.duplex);
		if ( (this.flags & 0x8000) != 0)
			w.writeIntValue(this.pageRange);
		if ( (this.flags & 0x10000) != 0)
			w.writeString(this.paperName);
		w.endElement();
	}

	/**
	 * Builds a fresh object and fills it from the reader. Fields whose bits are absent keep their
	 * constructor defaults.
	 */
	static PrintSettings readFrom(ByteReader r) throws CommonException, ReaderException
	{
		PrintSettings s = new PrintSettings();
		s.readFields(r);
		return s;
	}

	private void readFields(ByteReader r) throws CommonException, ReaderException
	{
		// Positions the reader on the settings record before the flags are read. The reads that
		// follow consume values in writeTo's order.
		r.seekRecordTo(7, 1792, 101);
		this.flags = r.readFlags();
		if ( (this.flags & 0x1) != 0)
			this.orientation = r.readInt();
		boolean hasHeight = (this.flags & 0x4) != 0;
		boolean hasWidth = (this.flags & 0x8) != 0;
		boolean hasPaperCode = (this.flags & 0x2) != 0;
		// Paper code, height and width are read in slot order, 0x2 then 0x4 then 0x8. Their
		// defaults are stored only when both dimensions were actually present, so the defaults are
		// never stored as such.
		int paperCode = hasPaperCode ? r.readInt() : 1;
		int heightTwips = hasHeight ? r.readInt() : 27940;
		int widthTwips = hasWidth ? r.readInt() : 21590;
		// When both dimensions are present, paperSizeCode becomes 256 even if a different code was
		// written in the 0x2 slot. That written code is read and then discarded.
		if ( (hasHeight) && (hasWidth))
		{
			this.paperSizeCode = 256;
			this.heightTwips = heightTwips;
			this.widthTwips = widthTwips;
		} else if (hasPaperCode)
		{
			this.paperSizeCode = paperCode;
		}

		if ( (this.flags & 0x10) != 0)
			this.scale = r.readInt();
		if ( (this.flags & 0x100) != 0)
			this.copies = r.readInt();
		if ( (this.flags & 0x200) != 0)
			this.tray = r.readInt();
		boolean hasAltWidth = (this.flags & 0x400) != 0;
		boolean hasHtWidth = (this.flags & 0x2000) != 0;
		// The 0x400 value sits before collate and printQuality in the record. It is read here, but
		// only placed after the 0x2000 value shows which field it belongs to.
		int altWidth = hasAltWidth ? r.readInt() : 0;
		if ( (this.flags & 0x800) != 0)
			this.collate = r.readInt();
		if ( (this.flags & 0x1000) != 0)
			this.printQuality = r.readInt();
		// Three cases are handled. With both bits set, the 0x400 value goes to widthCode and the
		// 0x2000 value to heightCode. With only 0x2000 set, both codes take the 0x2000 value. With
		// only 0x400 set, the value goes to altWidthTwips.
		if (hasHtWidth)
		{
			int htWidth = r.readInt();
			if (hasAltWidth)
			{
				this.widthCode = altWidth;
				this.heightCode = htWidth;
			} else
			{
				this.heightCode = htWidth;
				this.widthCode = htWidth;
			}
		} else if (hasAltWidth)
		{
			this.altWidthTwips = altWidth;
		}
		if ( (this.flags & 0x4000) != 0)
			this.duplex = r.readInt();
		if ( (this.flags & 0x8000) != 0)
			this.pageRange = r.readInt();
		if ( (this.flags & 0x10000) != 0)
			this.paperName = r.readString();
		// Skips whatever is left of the record, so any trailing data the flags did not cover is
		// discarded.
		r.discardRecord();
	}

	/**
	 * Copies every field one by one, flags included, so the copy serializes and compares the same
	 * as the source. A null source gives null.
	 */
	static PrintSettings copyOf(PrintSettings srcSettings)
	{
		if (srcSettings == null)
			return null;
		PrintSettings ps = new PrintSettings();

		ps.flags = srcSettings.flags;
		ps.collate = srcSettings.collate;
		ps.printQuality = srcSettings.printQuality;
		ps.orientation = srcSettings.orientation;
		ps.heightTwips = srcSettings.heightTwips;
		ps.paperSizeCode = srcSettings.paperSizeCode;
		ps.widthTwips = srcSettings.widthTwips;
		ps.altWidthTwips = srcSettings.altWidthTwips;
		ps.widthCode = srcSettings.widthCode;
		ps.heightCode = srcSettings.heightCode;
		ps.scale = srcSettings.scale;
		ps.copies = srcSettings.copies;
		ps.tray = srcSettings.tray;
		ps.duplex = srcSettings.duplex;
		ps.pageRange = srcSettings.pageRange;
		ps.paperName = srcSettings.paperName;
		return ps;
	}

	/**
	 * All flag-dependent logic for the print attributes lives in PrintDispatcher.createAttributes.
	 * This method only passes the raw fields along with flags.
	 */
	public PrintRequestAttributeSet toAttributeSet()
	{
		return PrintDispatcher.createAttributes(this.flags, this.orientation, this.paperSizeCode, this.heightTwips,
			this.widthTwips, this.collate, this.printQuality, this.altWidthTwips, this.widthCode, this.heightCode);
	}

	/**
	 * Starts from a default PageFormat and overrides orientation and paper size only when their
	 * bits are set. A custom width and height takes priority over a paper code.
	 */
	public PageFormat toPageFormat()
	{
		PageFormat pf = new PageFormat();
		if ( (this.flags & 0x1) != 0)
		{
			// Stored value 2 maps to PageFormat.LANDSCAPE (0). Any other value maps to
			// PageFormat.PORTRAIT (1).
			pf.setOrientation(this.orientation == 2 ? 0 : 1);
		}
		Paper paper = pf.getPaper();
		boolean hasPaperCode = (this.flags & 0x2) != 0;
		boolean hasHeight = (this.flags & 0x4) != 0;
		boolean hasWidth = (this.flags & 0x8) != 0;
		if ( (hasHeight) && (hasWidth))
		{
			// Stored dimensions are scaled by 567/100 in integer arithmetic before conversion,
			// which is the inverse of applyPaperFromFormat's scaling by 100/567. For example, 2159
			// becomes 2159*567/100 = 12241.
			double w = Twip.TwipsToPoints(this.widthTwips * 567 / 100);
			double h = Twip.TwipsToPoints(this.heightTwips * 567 / 100);
			paper.setSize(w, h);
		} else if (hasPaperCode)
		{
			// Used when only the code bit is set. Code 256 without both dimension bits falls
			// through to applyPaperCode's 8.5 by 11 inch default.
			applyPaperCode(paper, this.paperSizeCode);
		}
		pf.setPaper(paper);
		return pf;
	}

	/**
	 * Orientation is taken from the PageFormat only when the orientation bit is already set, so an
	 * unset orientation stays unset. The paper size is handled next.
	 */
	void fromPageFormat(PageFormat pf)
	{
		if ( (this.flags & 0x1) != 0)
		{
			this.flags |= 1;
			switch (pf.getOrientation())
			{
			case 1:
				this.orientation = 1;
				break;
			case 0:
				this.orientation = 2;
				break;
			// REVERSE_LANDSCAPE has no stored equivalent here. It removes the orientation bit and
			// sets the value to 0, so the orientation is no longer written.
			case 2:
				this.flags &= -2;
				this.orientation = 0;
			}
		}
		applyPaperFromFormat(pf);
	}

	/**
	 * Converts the paper to a code, or to a custom size, and updates flags. An existing valid
	 * code, or an existing custom size, is kept as it is, and the PageFormat's paper is ignored in
	 * those cases.
	 */
	private void applyPaperFromFormat(PageFormat pf)
	{
		Paper paper = pf.getPaper();
		int wiTwips = Twip.PointsToTwips(paper.getWidth());
		int htTwips = Twip.PointsToTwips(paper.getHeight());
		// A code bit with a code from 1 to 256 wins. The twips values computed above go unused on
		// this path.
		if ( ( (this.flags & 0x2) != 0) && (this.paperSizeCode > 0) && (this.paperSizeCode <= 256))
		{
			return;
		}
		// Dimensions without a code bit are promoted to code 256 with the stored dimensions
		// unchanged. This is the same promotion that getPaperSizeCode performs.
		if ( ( (this.flags & 0x2) == 0) && ( (this.flags & 0x4) != 0) && ( (this.flags & 0x8) != 0))
		{
			this.paperSizeCode = 256;
			this.flags |= 2;
			return;
		}
		// Twips are turned into inches (1440 per inch). 25400 is MediaSize.INCH, so findMedia
		// receives the sizes in inches.
		double aWidth = wiTwips / 1440.0D;
		double aHeight = htTwips / 1440.0D;
		MediaSizeName msn = MediaSize.findMedia((float)aWidth, (float)aHeight, 25400);
		// When no media matches, the size is stored as custom, with code 256, bits 0x2, 0x4 and
		// 0x8 set, and each dimension scaled by 100/567. For example, 12240 twips is stored as
		// (int)(12240*100/567.0) = 2158.
		if (msn == null)
		{
			this.flags |= 2;
			this.paperSizeCode = 256;
			this.flags |= 4;
			this.flags |= 8;
			this.widthTwips = (int)(wiTwips * 100.0D / 567.0D);
			this.heightTwips = (int)(htTwips * 100.0D / 567.0D);
		} else
		{
			// Maps the matched MediaSizeName to a paper code, so if findMedia returns ISO_A4, the
			// code is 9. Any media not listed falls to the last branch and is stored as a custom
			// size, the same way as no match.
			if (msn == MediaSizeName.NA_LETTER)
				this.paperSizeCode = 1;
			else if (msn == MediaSizeName.TABLOID)
				this.paperSizeCode = 3;
			else if (msn == MediaSizeName.LEDGER)
				this.paperSizeCode = 4;
			else if (msn == MediaSizeName.NA_LEGAL)
				this.paperSizeCode = 5;
			else if (msn == MediaSizeName.EXECUTIVE)
				this.paperSizeCode = 7;
			else if (msn == MediaSizeName.ISO_A3)
				this.paperSizeCode = 8;
			else if (msn == MediaSizeName.ISO_A4)
				this.paperSizeCode = 9;
			else if (msn == MediaSizeName.ISO_A5)
				this.paperSizeCode = 11;
			else if (msn == MediaSizeName.JIS_B4)
				this.paperSizeCode = 12;
			else if (msn == MediaSizeName.JIS_B5)
				this.paperSizeCode = 13;
			else if (msn == MediaSizeName.FOLIO)
				this.paperSizeCode = 14;
			else if (msn == MediaSizeName.QUARTO)
				this.paperSizeCode = 15;
			else if (msn == MediaSizeName.NA_10X14_ENVELOPE)
				this.paperSizeCode = 16;
			else if (msn == MediaSizeName.NA_NUMBER_9_ENVELOPE)
				this.paperSizeCode = 19;
			else if (msn == MediaSizeName.NA_NUMBER_10_ENVELOPE)
				this.paperSizeCode = 20;
			else if (msn == MediaSizeName.NA_NUMBER_11_ENVELOPE)
				this.paperSizeCode = 21;
			else if (msn == MediaSizeName.NA_NUMBER_12_ENVELOPE)
				this.paperSizeCode = 22;
			else if (msn == MediaSizeName.NA_NUMBER_14_ENVELOPE)
				this.paperSizeCode = 23;
			else if (msn == MediaSizeName.C)
				this.paperSizeCode = 24;
			else if (msn == MediaSizeName.D)
				this.paperSizeCode = 25;
			else if (msn == MediaSizeName.E)
				this.paperSizeCode = 26;
			else if (msn == MediaSizeName.ISO_C3)
				this.paperSizeCode = 29;
			else if (msn == MediaSizeName.ISO_C4)
				this.paperSizeCode = 30;
			else if (msn == MediaSizeName.ISO_C5)
				this.paperSizeCode = 28;
			else if (msn == MediaSizeName.ISO_C6)
				this.paperSizeCode = 31;
			else if (msn == MediaSizeName.ISO_B4)
				this.paperSizeCode = 33;
			else if (msn == MediaSizeName.ISO_B5)
				this.paperSizeCode = 34;
			else if (msn == MediaSizeName.ISO_B6)
				this.paperSizeCode = 35;
			else if (msn == MediaSizeName.ITALY_ENVELOPE)
				this.paperSizeCode = 36;
			else if (msn == MediaSizeName.MONARCH_ENVELOPE)
				this.paperSizeCode = 37;
			else if (msn == MediaSizeName.PERSONAL_ENVELOPE)
				this.paperSizeCode = 38;
			else if (msn == MediaSizeName.ISO_B4)
				this.paperSizeCode = 42;
			else if (msn == MediaSizeName.JAPANESE_POSTCARD)
				this.paperSizeCode = 43;
			else if (msn == MediaSizeName.NA_9X11_ENVELOPE)
				this.paperSizeCode = 44;
			else if (msn == MediaSizeName.ISO_A2)
				this.paperSizeCode = 66;
			else if (msn == MediaSizeName.JAPANESE_DOUBLE_POSTCARD)
				this.paperSizeCode = 69;
			else if (msn == MediaSizeName.ISO_A6)
				this.paperSizeCode = 70;
			else if (msn == MediaSizeName.JIS_B6)
				this.paperSizeCode = 88;
			else
			{
				this.flags |= 2;
				this.paperSizeCode = 256;
				this.flags |= 4;
				this.flags |= 8;
				this.widthTwips = (int)(wiTwips * 100.0D / 567.0D);
				this.heightTwips = (int)(htTwips * 100.0D / 567.0D);
				return;
			}

			// A standard code was found. The dimension bits are cleared and the dimensions zeroed,
			// so only the code is written.
			this.flags |= 2;
			this.flags &= -5;
			this.flags &= -9;
			this.widthTwips = 0;
			this.heightTwips = 0;
		}
	}

	/**
	 * Passing null removes orientation from the settings. Landscape stores 2, and any other
	 * non-null value stores 1.
	 */
	public void setOrientation(PageOrientation orientation)
	{
		if (orientation == null)
		{
			this.flags &= -2;
		} else
		{
			this.flags |= 1;
			if (orientation == PageOrientation.landscape)
			{
				this.orientation = 2;
			} else
			{
				this.orientation = 1;
			}
		}
	}

	/**
	 * Stores a custom size and sets all three of bits 0x2, 0x4 and 0x8 with code 256. The
	 * arguments are not checked.
	 */
	public void setCustomSize(int widthInTwips, int heightInTwips)
	{
		this.heightTwips = heightInTwips;
		this.widthTwips = widthInTwips;
		this.flags |= 4;
		this.flags |= 8;
		this.paperSizeCode = 256;
		this.flags |= 2;
	}

	/**
	 * Codes 1 to 255 select a standard size and remove a custom size. 0 clears all paper bits and
	 * leaves the stored code. 256 is allowed only when both dimension bits are already set, for
	 * example after setCustomSize.
	 */
	public void setPaperSizeCode(int paperSizeCode) throws InvalidArgumentError
	{
		if ( (paperSizeCode >= 256) || (paperSizeCode <= 0))
		{
			if (paperSizeCode == 0)
			{
				this.flags &= -3;
				this.flags &= -5;
				this.flags &= -9;
			} else if (paperSizeCode == 256)
			{
				// Without both dimension bits, code 256 would have no size to use, so it is
				// refused with InvalidArgumentError. Values below 0 or above 256 throw
				// IllegalArgumentException instead.
				if ( ( (this.flags & 0x4) == 0) || ( (this.flags & 0x8) == 0))
					throw new InvalidArgumentError();
				this.flags |= 2;
				this.paperSizeCode = 256;
			} else
			{
				throw new IllegalArgumentException();
			}
		} else
		{
			this.paperSizeCode = paperSizeCode;
			this.flags |= 2;
			this.flags &= -5;
			this.flags &= -9;
		}
	}

	/**
	 * Only the values 1, 2 and 3 are accepted. Any other value clears the quality bit and keeps
	 * the old printQuality, so getPrintQuality then returns 0.
	 */
	public void setPrintQuality(int quality)
	{
		if ( (quality != 2) && (quality != 3) && (quality != 1))
		{
			this.flags &= -4097;
		} else
		{
			this.flags |= 4096;
			this.printQuality = quality;
		}
	}

	/**
	 * Inches are turned into whole twips at 1440 per inch, truncating, and then to Paper units.
	 * For example, 8.5 by 11 gives 12240 by 15840 twips.
	 */
	private void setPaperSizeInches(Paper paper, double w, double h)
	{
		double points = 1440.0D;
		double width = w * points;
		int widthTwips = (int)width;
		double height = h * points;
		int heightTwips = (int)height;
		paper.setSize(Twip.TwipsToPoints(widthTwips), Twip.TwipsToPoints(heightTwips));
	}

	/**
	 * Centimetres are turned into whole twips at 567 per cm, truncating. For example, 21.0 by 29.7
	 * gives 11907 by 16839 twips.
	 */
	private void setPaperSizeCm(Paper paper, double w, double h)
	{
		double pointsPerCm = 567.0D;
		double width = w * pointsPerCm;
		int widthTwips = (int)width;
		double height = h * pointsPerCm;
		int heightTwips = (int)height;
		paper.setSize(Twip.TwipsToPoints(widthTwips), Twip.TwipsToPoints(heightTwips));
	}

	/**
	 * Sets the Paper's size for a standard code. Several codes share one size, and the default
	 * branch covers every code without its own case.
	 */
	private void applyPaperCode(Paper paper, int paperSizeCode)
	{
		switch (paperSizeCode)
		{
		case 1:
			setPaperSizeInches(paper, 8.5D, 11.0D);
			break;
		case 2:
			setPaperSizeInches(paper, 8.5D, 11.0D);
			break;
		case 3:
			setPaperSizeInches(paper, 11.0D, 17.0D);
			break;
		case 4:
			setPaperSizeInches(paper, 17.0D, 11.0D);
			break;
		case 5:
			setPaperSizeInches(paper, 8.5D, 14.0D);
			break;
		case 6:
			setPaperSizeInches(paper, 5.5D, 8.5D);
			break;
		case 7:
			setPaperSizeInches(paper, 7.25D, 10.5D);
			break;
		case 8:
			setPaperSizeCm(paper, 29.7D, 42.0D);
			break;
		case 9:
			setPaperSizeCm(paper, 21.0D, 29.7D);
			break;
		case 10:
			setPaperSizeCm(paper, 21.0D, 29.7D);
			break;
		case 11:
			setPaperSizeCm(paper, 14.8D, 21.0D);
			break;
		case 12:
			setPaperSizeCm(paper, 25.0D, 35.4D);
			break;
		case 13:
			setPaperSizeCm(paper, 18.2D, 25.7D);
			break;
		case 14:
			setPaperSizeInches(paper, 8.5D, 13.0D);
			break;
		case 15:
			setPaperSizeCm(paper, 21.5D, 27.5D);
			break;
		case 16:
			setPaperSizeInches(paper, 10.0D, 14.0D);
			break;
		case 17:
			setPaperSizeInches(paper, 11.0D, 17.0D);
			break;
		case 18:
			setPaperSizeInches(paper, 8.5D, 11.0D);
			break;
		case 19:
			setPaperSizeInches(paper, 3.875D, 8.875D);
			break;
		case 20:
			setPaperSizeInches(paper, 4.125D, 9.5D);
			break;
		case 21:
			setPaperSizeInches(paper, 4.5D, 10.375D);
			break;
		case 22:
			setPaperSizeInches(paper, 4.75D, 11.0D);
			break;
		case 23:
			setPaperSizeInches(paper, 5.0D, 11.5D);
			break;
		case 24:
			setPaperSizeInches(paper, 17.0D, 22.0D);
			break;
		case 25:
			setPaperSizeInches(paper, 22.0D, 34.0D);
			break;
		case 26:
			setPaperSizeInches(paper, 34.0D, 44.0D);
			break;
		case 27:
			setPaperSizeCm(paper, 11.0D, 22.0D);
			break;
		case 28:
			setPaperSizeCm(paper, 16.2D, 22.9D);
			break;
		case 29:
			setPaperSizeCm(paper, 32.4D, 45.8D);
			break;
		case 30:
			setPaperSizeCm(paper, 22.9D, 32.4D);
			break;
		case 31:
			setPaperSizeCm(paper, 11.4D, 16.2D);
			break;
		case 32:
			setPaperSizeCm(paper, 11.4D, 22.9D);
			break;
		case 33:
			setPaperSizeCm(paper, 25.0D, 35.3D);
			break;
		case 34:
			setPaperSizeCm(paper, 17.6D, 25.0D);
			break;
		case 35:
			setPaperSizeCm(paper, 17.6D, 12.5D);
			break;
		case 36:
			setPaperSizeCm(paper, 11.0D, 23.0D);
			break;
		case 37:
			setPaperSizeInches(paper, 3.875D, 7.5D);
			break;
		case 38:
			setPaperSizeInches(paper, 3.625D, 6.5D);
			break;
		case 39:
			setPaperSizeInches(paper, 14.875D, 11.0D);
			break;
		case 40:
			setPaperSizeInches(paper, 8.5D, 12.0D);
			break;
		case 41:
			setPaperSizeInches(paper, 8.5D, 13.0D);
			break;
		case 42:
			setPaperSizeCm(paper, 25.0D, 35.3D);
			break;
		case 43:
			setPaperSizeCm(paper, 10.0D, 14.8D);
			break;
		case 44:
			setPaperSizeInches(paper, 9.0D, 11.0D);
			break;
		case 45:
			setPaperSizeInches(paper, 10.0D, 11.0D);
			break;
		case 46:
			setPaperSizeInches(paper, 15.0D, 11.0D);
			break;
		case 47:
			setPaperSizeCm(paper, 22.0D, 22.0D);
			break;
		case 48:
			// Codes 48 and 49 set no size. They only call Assert.assertTrue(false), and if that
			// call returns, the Paper keeps its previous size.
			Assert.assertTrue(false);
			break;
		case 49:
			Assert.assertTrue(false);
			break;
		case 50:
			setPaperSizeInches(paper, 9.5D, 15.0D);
			break;
		case 51:
			setPaperSizeInches(paper, 8.5D, 13.0D);
			break;
		case 52:
			setPaperSizeInches(paper, 11.69D, 18.0D);
			break;
		case 53:
			setPaperSizeInches(paper, 9.27D, 12.69D);
			break;
		case 54:
			setPaperSizeInches(paper, 8.5D, 11.0D);
			break;
		case 55:
			setPaperSizeCm(paper, 21.0D, 29.7D);
			break;
		case 56:
			setPaperSizeInches(paper, 9.5D, 12.0D);
			break;
		case 57:
			setPaperSizeCm(paper, 22.7D, 35.6D);
			break;
		case 58:
			setPaperSizeCm(paper, 30.5D, 48.7D);
			break;
		case 59:
			setPaperSizeInches(paper, 8.5D, 12.69D);
			break;
		case 60:
			setPaperSizeCm(paper, 21.0D, 33.0D);
			break;
		case 61:
			setPaperSizeCm(paper, 14.8D, 21.0D);
			break;
		case 62:
			setPaperSizeCm(paper, 18.2D, 25.7D);
			break;
		case 63:
			setPaperSizeCm(paper, 32.2D, 44.5D);
			break;
		case 64:
			setPaperSizeCm(paper, 17.4D, 23.5D);
			break;
		case 65:
			setPaperSizeCm(paper, 20.1D, 27.6D);
			break;
		case 66:
			setPaperSizeCm(paper, 42.0D, 59.4D);
			break;
		case 67:
			setPaperSizeCm(paper, 29.7D, 42.0D);
			break;
		case 68:
			setPaperSizeCm(paper, 32.2D, 44.5D);
			break;
		// Code 256 and every code above 68 end up here, giving 8.5 by 11 inches.
		default:
			setPaperSizeInches(paper, 8.5D, 11.0D);
		}
	}

	/**
	 * Returns the code while bit 0x2 is set. Otherwise, when both dimension bits are set, this
	 * getter promotes the settings to code 256 and sets bit 0x2. It returns 0 when no paper size
	 * is set.
	 */
	int getPaperSizeCode()
	{
		if ( (this.flags & 0x2) != 0)
		{
			return this.paperSizeCode;
		}
		if ( ( (this.flags & 0x8) != 0) && ( (this.flags & 0x4) != 0))
		{
			this.paperSizeCode = 256;
			this.flags |= 2;
			return 256;
		}
		return 0;
	}

	int getWidthTwips()
	{
		return this.widthTwips;
	}

	int getHeightTwips()
	{
		return this.heightTwips;
	}

	/**
	 * Returns 0 when quality is unset, so callers cannot tell "unset" apart from a stored 0.
	 */
	int getPrintQuality()
	{
		if ( (this.flags & 0x1000) != 0)
			return this.printQuality;
		return 0;
	}

	/**
	 * Returns null when orientation is unset. Only a stored 2 is landscape.
	 */
	PageOrientation getOrientationValue()
	{
		if ( (this.flags & 0x1) != 0)
		{
			if (this.orientation == 2)
			{
				return PageOrientation.landscape;
			}
			return PageOrientation.portrait;
		}

		return null;
	}

	/**
	 * Two settings are compatible when their adjusted flags are equal and each value guarded by
	 * this object's bits is equal. Scale, copies, tray, duplex, page range and paper name are
	 * matched only by their bits, never by their values. The argument b must not be null.
	 */
	boolean isCompatibleWith(PrintSettings b)
	{
		int thisAdjFlags = this.flags;
		int bAdjFlags = b.flags;
		boolean thisHasHeight = (this.flags & 0x4) != 0;
		boolean thisHasWidth = (this.flags & 0x8) != 0;
		boolean bHasHeight = (b.flags & 0x4) != 0;
		boolean bHasWidth = (b.flags & 0x8) != 0;
		boolean thisHasPaperCode = (this.flags & 0x2) != 0;
		// Both dimension bits count as having a paper size, so bit 0x2 is added. A lone dimension
		// bit is ignored. For example, flags 0x4 on this object and 0 on b both adjust to 0 and
		// match.
		if ( (thisHasHeight) && (thisHasWidth))
		{
			thisAdjFlags |= 2;
		} else
		{
			thisAdjFlags &= -5;
			thisAdjFlags &= -9;
		}
		if ( (bHasHeight) && (bHasWidth))
		{
			bAdjFlags |= 2;
		} else
		{
			bAdjFlags &= -5;
			bAdjFlags &= -9;
		}
		// Since the adjusted flags must be equal, testing only this object's bits below also
		// covers b's bits, except for the dimension bits removed above.
		if (thisAdjFlags != bAdjFlags)
			return false;
		if ( ( (this.flags & 0x1) != 0) && (this.orientation != b.orientation))
			return false;
		if ( ( (this.flags & 0x1000) != 0) && (this.printQuality != b.printQuality))
			return false;
		if ( ( (this.flags & 0x800) != 0) && (this.collate != b.collate))
			return false;
		// When bit 0x2000 is set, heightCode must match, and so must widthCode if bit 0x400 is
		// also set. When bit 0x2000 is clear, altWidthTwips must match if bit 0x400 is set.
		if ( ( (this.flags & 0x2000) == 0) || (this.heightCode != b.heightCode))
		{
			if ( (this.flags & 0x2000) != 0)
				return false;
			if ( ( (this.flags & 0x400) != 0) && (this.altWidthTwips != b.altWidthTwips))
				return false;
		} else if ( ( (this.flags & 0x400) != 0) && (this.widthCode != b.widthCode))
		{
			return false;
		}
		if ( (thisHasHeight) && (thisHasWidth) && ( (this.heightTwips != b.heightTwips) || (this.widthTwips != b.widthTwips)))
			return false;
		// A custom size has already been compared by its dimensions. A paper code matters only
		// when this object has the code bit and no custom size.
		if ( ( (thisHasHeight) && (thisHasWidth)) || (!thisHasPaperCode) || (this.paperSizeCode == b.paperSizeCode))
			return true;
		return false;
	}

	/**
	 * Settles values before comparison or output. A scale that is not flagged goes back to 100, a
	 * flagged copy count of 0 becomes 1, and the 0x400 slot is dropped when it would carry a zero
	 * width.
	 */
	void normalize()
	{
		if ( (this.flags & 0x10) == 0)
			this.scale = 100;
		// Bit 0x400 is cleared whenever altWidthTwips is 0, even when bit 0x2000 is set and the
		// slot would have carried widthCode.
		if (this.altWidthTwips == 0)
			this.flags &= -1025;
		if ( ( (this.flags & 0x100) != 0) && (this.copies == 0))
			this.copies = 1;
	}
}
