/*
 * Block record carrying two counts that, when non-zero, replace the content length and required
 * length the base class would report. It is stored as an opening record with the base fields and
 * both counts, then the children, then an empty closing record. readFrom reads back that same
 * sequence.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.StorageException;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.common.archive.ArchiveException;

class PrintRangeRecord extends BlockBase
{
    /**
     * Both counts start at zero under every constructor, since Java sets int fields to 0 by
     * default.
     */
    PrintRangeRecord()
    {
        super();
        leadingCount = 0;
        trailingCount = 0;
    }

    PrintRangeRecord(ReportBlockFactory.SourcedCollection parent)
    {
        // Passes -1 as the start value to the two-argument constructor.
        this(parent, -1);
    }

    PrintRangeRecord(ReportBlockFactory.SourcedCollection parent, int start)
    {
        super(parent, start);
    }

    boolean hasSingleSize()
    {
        return true;
    }

    /**
     * Zero means the count is unset. Example: a leadingCount of 40 returns 40, while 0 falls back
     * to the base class's length.
     */
    int getContentLength()
    {
        if( leadingCount != 0 )
            return leadingCount;
        else
            return super.getContentLength();
    }

    int getRequiredLength()
    {
        if( trailingCount != 0 )
            return trailingCount;
        else
            return super.getRequiredLength();
    }

    int getLeadingCount()
    {
        return leadingCount;
    }

    void setLeadingCount(int value)
    {
        leadingCount = value;
    }

    int getTrailingCount()
    {
        return trailingCount;
    }

    void setTrailingCount(int value)
    {
        trailingCount = value;
    }

    /**
     * The order is fixed and must match readFrom: record 269 holds the base fields and then the
     * counts, the children are written next, and the empty record 270 closes the block.
     */
    void writeTo(ITslvOutputRecordArchive bw, ReportDocument2 reportDocument)
        throws StorageException, ArchiveException
    {
        bw.startRecord(269, 1792, 1);
        super.writeTo(bw, reportDocument);
        bw.storeInt32(leadingCount);
        bw.storeInt32(trailingCount);
        bw.endRecord();
        super.writeChildren(bw, reportDocument);
        bw.startRecord(270, 1792, 0);
        bw.endRecord();
    }

    void readFrom(ITslvInputRecordArchive reader, ReportDocument2 reportDocument)
        throws StorageException, ArchiveException
    {
        reader.loadRecord(269, 1792, 101);
        super.readFrom(reader, reportDocument);
        leadingCount = reader.loadInt32();
        trailingCount = reader.loadInt32();
        // Skipping the rest of the record makes the reader ignore any fields stored after the two
        // counts.
        reader.skipRestOfRecord();
        super.readChildren(reader, reportDocument);
        reader.loadRecord(270, 1792, 101);
        reader.skipRestOfRecord();
    }

    private int leadingCount;
    private int trailingCount;
}
