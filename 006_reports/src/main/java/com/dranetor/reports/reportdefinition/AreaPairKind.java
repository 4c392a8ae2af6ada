/*
 * Identifies one area of a report layout by a DatabaseTable key (area kind plus index) and a flag
 * that picks the header side (true) or the footer side (false). The is...Header and is...Footer
 * tests combine that flag with the key's kind. compareTo puts every header before every footer and
 * puts page headers first among headers. Otherwise the keys decide, with the result reversed for
 * footers. writeTo and readFrom store the two fields inside a framed record, while writeKey and
 * readKey store the same fields bare inside a record that an outer writer has already opened.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.format.AreaKind;

public final class AreaPairKind implements Comparable
{

    /**
     * Shared instances for index 0 of each area kind; true selects the header side, and DETAIL
     * exists only on that side.
     */
    public static final AreaPairKind PAGE_HEADER = new AreaPairKind(AreaKind.PAGE, 0, true);
    public static final AreaPairKind PAGE_FOOTER = new AreaPairKind(AreaKind.PAGE, 0, false);
    public static final AreaPairKind REPORT_HEADER = new AreaPairKind(AreaKind.REPORT, 0, true);
    public static final AreaPairKind REPORT_FOOTER = new AreaPairKind(AreaKind.REPORT, 0, false);
    public static final AreaPairKind GROUP_HEADER = new AreaPairKind(AreaKind.GROUP, 0, true);
    public static final AreaPairKind GROUP_FOOTER = new AreaPairKind(AreaKind.GROUP, 0, false);
    public static final AreaPairKind DETAIL = new AreaPairKind(AreaKind.DETAIL, 0, true);
    private final DatabaseTable key;
    /**
     * True for the header side of the pair and false for the footer. compareTo sorts header keys
     * in key order and footer keys in reverse.
     */
    private final boolean ascending;

    public AreaPairKind(AreaKind area, int idx, boolean isPrimary)
    {
        this(new DatabaseTable(area, idx), isPrimary);
    }

    public AreaPairKind(DatabaseTable key, boolean isPrimary)
    {
        this.key = key;
        ascending = isPrimary;
    }

    public int hashCode()
    {
        // Adds the side flag to the key hash, so the header and footer of the same area hash
        // differently, which matches equals.
        return key.hashCode() * 17 + (ascending ? 1 : 0);
    }

    public boolean equals(Object obj)
    {
        if(this == obj)
            return true;
        if(obj == null || getClass() != obj.getClass())
            return false;
        AreaPairKind AreaPairKind = (AreaPairKind)obj;
        return key.equals(AreaPairKind.key) && ascending == AreaPairKind.ascending;
    }

    /**
     * Headers always sort before footers. Among headers of different kinds, a page area comes
     * first. In every other case the keys' own comparison decides, negated for footers. For
     * example, if group key 0 sorts before group key 1, their footers sort with group 1 first.
     */
    public int compareTo(Object obj)
    {
        AreaPairKind type = (AreaPairKind)obj;
        if(ascending != type.ascending)
            return ascending ? -1 : 1;
        // The page-first rule applies only to headers; footers of different kinds fall through to
        // the negated key comparison.
        if(ascending && key.getKind() != type.getArea())
        {
            if(key.getKind() == AreaKind.PAGE)
                return -1;
            if(type.getArea() == AreaKind.PAGE)
                return 1;
        }
        int i = key.compareTo(type.key);
        if(!ascending)
            i *= -1;
        return i;
    }

    public String toString()
    {
        // Group labels show the index plus one, so group index 0 prints GH1 on the header side and
        // GF1 on the footer side; codes not listed print a question mark.
        switch(getArea().getCode())
        {
        case 1: // '\001'
            return ascending ? "PH" : "PF";

        case 2: // '\002'
            return ascending ? "RH" : "RF";

        case 3: // '\003'
            return ascending ? (new StringBuffer()).append("GH").append(getGroupLevel() + 1).toString() : (new StringBuffer()).append("GF").append(getGroupLevel() + 1).toString();

        case 4: // '\004'
            return "D";
        }
        return "?";
    }

    public DatabaseTable getKey()
    {
        return key;
    }

    public boolean isAscending()
    {
        return ascending;
    }

    public boolean isPageHeader()
    {
        return isPageLevel() && ascending;
    }

    public boolean isPageFooter()
    {
        return isPageLevel() && !ascending;
    }

    public boolean isGroupHeader()
    {
        return isGroupLevel() && ascending;
    }

    public boolean isGroupFooter()
    {
        return isGroupLevel() && !ascending;
    }

    public boolean isReportHeader()
    {
        return isReportLevel() && ascending;
    }

    public boolean isReportFooter()
    {
        return isReportLevel() && !ascending;
    }

    public AreaKind getArea()
    {
        return key.getKind();
    }

    public int getGroupLevel()
    {
        return key.getIndex();
    }

    public boolean isPageLevel()
    {
        return key.isPage();
    }

    public boolean isGroupLevel()
    {
        return key.isGroup();
    }

    public boolean isReportLevel()
    {
        return key.isReport();
    }

    public boolean isDetailLevel()
    {
        return key.isDetail();
    }

    public void writeTo(ITslvOutputRecordArchive binarywriter)
        throws ReportException, ArchiveException
    {
        // The record identifiers here must match those readFrom passes to startBlock; the key is
        // written first and the side flag second.
        binarywriter.startRecord(156, 1792, 1);
        key.write(binarywriter);
        binarywriter.storeBoolean(ascending);
        binarywriter.endRecord();
    }

    public static AreaPairKind readFrom(ITslvInputRecordArchive binaryreader)
        throws ReportException, ArchiveException
    {
        binaryreader.startBlock(156, 1792, 101);
        DatabaseTable rootid = DatabaseTable.read(binaryreader);
        boolean flag = binaryreader.loadBoolean();
        // Skips anything after the two fields, so the reader stops at the record boundary even if
        // the record holds extra data.
        binaryreader.skipRestOfRecord();
        return new AreaPairKind(rootid, flag);
    }

    /**
     * Writes the same two fields without record framing, so readKey must be called at exactly the
     * matching point in the stream.
     */
    public static void writeKey(ITslvOutputRecordArchive xmlwriter, AreaPairKind type)
        throws ReportException, ArchiveException
    {
        DatabaseTable.writeKey(xmlwriter, type.getKey());
        xmlwriter.storeBoolean(type.ascending);
    }

    public static AreaPairKind readKey(ITslvInputRecordArchive reportdatareader)
        throws ReportException, ArchiveException
    {
        DatabaseTable rootid = DatabaseTable.readKey(reportdatareader);
        boolean flag = reportdatareader.loadBoolean();
        return new AreaPairKind(rootid, flag);
    }

}
