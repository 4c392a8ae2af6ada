/*
 * Identifies one report area by a SectionKey (level plus index) and a header/footer flag, and
 * gives shared instances for the common areas. Equality and hashing use both parts, so a new
 * instance with the same level, index and flag equals the matching constant. compareTo puts every
 * header before every footer and page headers before other headers. Otherwise it follows the
 * SectionKey order, reversed for footers so that footers close in the opposite order to their
 * headers. writeTo and read move the key and the flag through one archive record.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.ReportException;

/**
 * Identifies a section within the generated report. <br>
 */
public final class AreaData implements Comparable
{
	/**
	 * Each shared instance uses index 0, so it stands for the first area of its level only.
	 */
	public static final AreaData pageHeader = new AreaData(com.dranetor.reports.common.enums.AreaPairKind.page, 0, true);
	public static final AreaData pageFooter = new AreaData(com.dranetor.reports.common.enums.AreaPairKind.page, 0, false);
	public static final AreaData reportHeader = new AreaData(com.dranetor.reports.common.enums.AreaPairKind.report, 0, true);
	public static final AreaData reportFooter = new AreaData(com.dranetor.reports.common.enums.AreaPairKind.report, 0, false);
	public static final AreaData groupHeader = new AreaData(com.dranetor.reports.common.enums.AreaPairKind.group, 0, true);
	public static final AreaData groupFooter = new AreaData(com.dranetor.reports.common.enums.AreaPairKind.group, 0, false);
	/**
	 * The detail area is built with isHeader true, so compareTo sorts it among the headers rather
	 * than the footers.
	 */
	public static final AreaData detailSection = new AreaData(com.dranetor.reports.common.enums.AreaPairKind.detail, 0, true);

	/**
	 * Level and index of the area; besides isHeader, the only state used by equality, hashing,
	 * ordering and the archive record.
	 */
	private final SectionKey position;
	private final boolean isHeader;

	//===========================================================================
	// Constructors
	//===========================================================================    

	public AreaData (com.dranetor.reports.common.enums.AreaPairKind level, int index, boolean isHeader)
	{
		this (new SectionKey (level, index), isHeader);
	}

	/**
	 * position must not be null: hashCode, equals and compareTo call methods on it without a
	 * check.
	 */
	public AreaData (SectionKey position, boolean isHeader)
	{
		this.position = position;
		this.isHeader = isHeader;
	}

	//===========================================================================
	// Methods from class Object
	//===========================================================================    

	public int hashCode ()
	{
		// The flag adds 1 for a header, so a header and a footer with the same key get hashes one
		// apart.
		return position.hashCode () * 17 + (isHeader ? 1 : 0);
	}

	public boolean equals (Object obj)
	{
		if (this == obj) return true;
		if (obj == null) return false;
		if (getClass () != obj.getClass ()) return false;
		AreaData other = (AreaData) obj;

		return position.equals (other.position) && (isHeader == other.isHeader);
	}

	//===========================================================================
	// Methods from interface Comparable
	//===========================================================================    

	public int compareTo (Object o)
	{
		// A non-AreaData argument throws ClassCastException, and a null one throws
		// NullPointerException at the flag comparison.
		AreaData that = (AreaData) o;

		// Headers sort in front of footers.
		if (this.isHeader != that.isHeader)
		{
			// For example, any footer compared with any header returns 1, whatever their levels.
			return this.isHeader ? -1 : 1;
		}

		// Among headers of different levels, page headers sort first.
		if (this.isHeader && (this.position.getSection () != that.getLevel ()))
		{
			// This block runs only when both are headers of different levels, so page footers get
			// no special place and are ordered by the reversed key comparison below.
			if (this.position.getSection () == com.dranetor.reports.common.enums.AreaPairKind.page)
			{
				return -1;
			}
			if (that.getLevel () == com.dranetor.reports.common.enums.AreaPairKind.page)
			{
				return 1;
			}
		}

		int value = this.position.compareTo (that.position);
		// Negating for footers mirrors the header order: if the key puts A before B, the headers
		// run A then B and their footers run B then A.
		if (!this.isHeader) value = value * -1;
		return value;
	}

	//===========================================================================
	// Methods from class Object
	//===========================================================================    

	public String toString ()
	{
		// The code depends on the enum's ordinal positions, so reordering AreaPairKind constants
		// changes these labels.
		switch (getLevel ().ordinal())
		{
			case 0 : break;
			case 1 : return (isHeader ? "PH" : "PF");
			case 2 : return (isHeader ? "RH" : "RF");
			// Group labels are 1-based, so index 0 prints as "GH1" or "GF1".
			case 3 : return (isHeader ? "GH" + (getIndex () + 1) : "GF" + (getIndex () + 1));
			case 4 : return "D";
		}
		// Reached for ordinal 0 and for any ordinal above 4.
		return "?";
	}

	//===========================================================================
	// Methods to read state.
	//===========================================================================    

	public SectionKey getSortKey ()
	{
		return position;
	}

	public boolean isHeaderPosition ()
	{
		return isHeader;
	}

	public boolean isPageHeader ()
	{
		return isPageLevel () && isHeader;
	}

	public boolean isPageFooter ()
	{
		return isPageLevel () && !isHeader;
	}

	public boolean isGroupHeader ()
	{
		return isGroupLevel () && isHeader;
	}

	public boolean isGroupFooter ()
	{
		return isGroupLevel () && !isHeader;
	}

	public boolean isDetailHeader ()
	{
		return isReportLevel () && isHeader;
	}

	public boolean isDetailFooter ()
	{
		return isReportLevel () && !isHeader;
	}

	public com.dranetor.reports.common.enums.AreaPairKind getLevel ()
	{
		return position.getSection ();
	}

	public int getIndex ()
	{
		return position.getIndex ();
	}

	public boolean isPageLevel ()
	{
		return position.isPageKind ();
	}

	public boolean isGroupLevel ()
	{
		return position.isReportKind ();
	}

	public boolean isReportLevel ()
	{
		return position.isGroupKind ();
	}

	public boolean isSortable ()
	{
		return position.isDetailsKind ();
	}

	//===========================================================================
	// Serialization
	//===========================================================================    

	public void writeTo (ITslvOutputRecordArchive writer) throws ReportException, ArchiveException
	{
		// The key is written before the flag; read must load them in the same order and pass the
		// same tag 156 and value 1792.
		int vst = 1792;
		writer.startRecord (156, vst, 1);
		position.write (writer);
		writer.storeBoolean (isHeader);
		writer.endRecord ();
	}

	public static AreaData read (ITslvInputRecordArchive reader) throws ReportException, ArchiveException
	{
		// skipRestOfRecord lets a record carrying extra trailing bytes still load, with only the
		// key and the flag taken from it.
		reader.loadRecord (156, 1792, 101);
		SectionKey sortKey = SectionKey.read (reader);
		boolean isHeader = reader.loadBoolean ();
		reader.skipRestOfRecord ();
		return new AreaData (sortKey, isHeader);
	}
}
