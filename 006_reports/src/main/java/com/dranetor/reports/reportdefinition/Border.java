/*
 * Holds a start/end pair of ints read from a report archive, both -1 until setBounds or load sets
 * them. The static load factory builds an empty instance and lets readBounds fill it, so the
 * reader must be positioned at the bounds record when load is called.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ArchiveException;

public class Border
{
    private int start = -1;
    private int end = -1;

    Border()
    {
    }

    Border(int start, int end)
    {
        this.setBounds(start, end);
    }

    int getStart()
    {
        return this.start;
    }

    int getEnd()
    {
        return this.end;
    }

    void setBounds(int start, int end)
    {
        this.start = start;
        this.end = end;
    }

    static Border load(ITslvInputRecordArchive reader) throws ArchiveException
    {
        Border newBorder = new Border();
        newBorder.readBounds(reader);
        return newBorder;
    }

    /**
     * Reads start before end, then skips any unread trailing bytes so the following record can be
     * loaded from its boundary.
     */
    private void readBounds(ITslvInputRecordArchive reader) throws ArchiveException
    {
        reader.loadRecord(355, 1792, 101);
        this.start = reader.loadInt32();
        this.end = reader.loadInt32();
        reader.skipRestOfRecord();
        // A second, empty record follows the bounds record.
        reader.loadRecord(356, 1792, 101);
        reader.skipRestOfRecord();
    }
}
