/*
 * Vertical guideline that adds its own start and end offsets to the base guideline, where zero
 * means the inherited value is used. write and read walk the archive in the same order: a record
 * 269 holding the base fields and both offsets, then the base connections, then an empty record
 * 270, so any change to one must be mirrored in the other.
 */
package com.jalrolor.reports.reportdefinition;

import com.jalrolor.reports.common.SaveLoadException;
import com.jalrolor.reports.common.archive.ArchiveException;
import com.jalrolor.reports.common.archive.ITslvInputRecordArchive;
import com.jalrolor.reports.common.archive.ITslvOutputRecordArchive;

/**
 * A guideline of a vertical ruler; it can carry its own start and end offsets.
 */
class VerticalGuideline extends Guideline
{
    private int startOffset;
    private int endOffset;

    VerticalGuideline()
    {
        this.startOffset = 0;
        this.endOffset = 0;
    }

    VerticalGuideline(RulerDefinition.Vertical vertical)
    {
        // An object id of -1 is passed when none is given.
        this(vertical, -1);
    }

    VerticalGuideline(RulerDefinition.Vertical vertical, int objId)
    {
        super(vertical, objId);
        this.startOffset = 0;
        this.endOffset = 0;
    }

    @Override
    public boolean supportsOffsets()
    {
        return true;
    }

    // a non-zero offset of this guideline takes precedence over the inherited value
    @Override
    int getEffectiveStartOffset()
    {
        // With startOffset 0 the inherited offset is returned, while 120 returns 120, so an
        // explicit zero can never override a non-zero inherited offset.
        if(startOffset != 0)
            return startOffset;
        return super.getEffectiveStartOffset();
    }

    @Override
    int getEffectiveEndOffset()
    {
        if(endOffset != 0)
            return endOffset;
        return super.getEffectiveEndOffset();
    }

    int getStartOffset()
    {
        return startOffset;
    }

    void setStartOffset(int startOffset)
    {
        this.startOffset = startOffset;
    }

    int getEndOffset()
    {
        return endOffset;
    }

    void setEndOffset(int endOffset)
    {
        this.endOffset = endOffset;
    }

    @Override
    void write(ITslvOutputRecordArchive archive, ReportDefinition rpt)
            throws SaveLoadException,
            ArchiveException
    {
        archive.startRecord(269, 1792, 1);
        super.write(archive, rpt);
        archive.storeInt(startOffset);
        archive.storeInt(endOffset);
        archive.endRecord();
        // Connections go after record 269 is closed, not inside it.
        super.writeConnections(archive, rpt);
        archive.startRecord(270, 1792, 0);
        archive.endRecord();
    }

    @Override
    void read(ITslvInputRecordArchive archive, ReportDefinition rpt)
            throws SaveLoadException,
            ArchiveException
    {
        // Reads the base fields, then the two offsets, in the order write stored them.
        archive.startRecord(269, 1792, 101);
        super.read(archive, rpt);
        startOffset = archive.loadInt();
        endOffset = archive.loadInt();
        archive.endRecord();
        super.readConnections(archive, rpt);
        archive.startRecord(270, 1792, 101);
        archive.endRecord();
    }
}
