package com.dranetor.reports.totaller.totaller90;

import com.dranetor.reports.common.FixedSizeBitSet;
import com.dranetor.reports.common.GroupPath;
import com.dranetor.reports.common.HierarchyLevels;
import com.dranetor.reports.totaller.ITranslateRecord;

/**
 * Represents a small snapshot of the cached data for fast access.
 * The caller needs to check whether the record lies in the window.
 */
class RecordWindow
{
    /** group path packed into each specific record */
    private GroupPath groupPath = null;

    /** start index */
    private int startIndex = -1;

    /** start record */
    private int startRecord = -1;

    /** count */
    private int count = 0;

    /** group bit flags */
    private FixedSizeBitSet bits = null;

    /** first flag for this group */
    private int firstFlag = 0;

    /** last flag for this group */
    private int lastFlag = 0;

    private HierarchyLevels levelValues = HierarchyLevels.EMPTY;

    private boolean hasBits = false;

    RecordWindow()
    {
    }

    /**
     * Fills the record if it lies in the cached range.
     * @return false if the record is out of range
     */
    boolean fillRecord(int record, ITranslateRecord tr)
    {
        // InRange?
        if (record < startIndex || record >= startIndex + count)
            return false;

        // All flags are reset first, so values from an earlier record do not carry over.
        tr.setEndOfRecords(false);
        tr.setGroupStart(false);
        tr.setGroupEnd(false);
        tr.setGroupPath(groupPath);

        // A flag value of -1 means none. A group start is only reported on the window's first
        // record, and a group end only on its last.
        if (record == startIndex && firstFlag != -1)
        {
            tr.setGroupStart(true);
            tr.setGroupStartFlags(firstFlag);
        }

        if ((record == startIndex + count - 1) && lastFlag != -1)
        {
            tr.setGroupEnd(true);
            tr.setGroupEndFlags(lastFlag);
        }


        // Bits are reported only if setBit(true) allocated them since the last setGroupPath.
        for(int i = 0; hasBits && i < bits.size(); ++i)
            tr.setGroupChanged(i, bits.get(i));

        // startIndex 100 and startRecord 7 map index 103 to record 10.
        tr.setRecordNumber(startRecord + (record - startIndex));
        // Level numbers run from 1 to size().
        for(int i = 1; i <= levelValues.size(); ++i)
            tr.setLevelValue(i, levelValues.get(i));

        return true;
    }

    /**
     * Sets the group path
     */
    void setGroupPath(GroupPath g)
    {
        groupPath = g;
        // A new path discards the old bits. The next true bit allocates a set sized to the new
        // path's group level.
        hasBits = false;
    }

    /**
     * Sets a group bit flag
     */
    void setBit(int id, boolean val)
    {
        if (val)
        {
            if (!hasBits)
            {
                // Allocate the bit structure
                hasBits = true;
                bits = new FixedSizeBitSet(groupPath.getGroupLevel());
            }
            bits.set(id);
        }
        else
        {
            bits.clear(id);
        }
    }

    /**
     * Sets the first flag
     */
    void setFirstFlag(int value)
    {
        firstFlag = value;
    }

    /**
     * Sets the last flag
     */
    void setLastFlag(int value)
    {
        lastFlag = value;
    }

    /**
     * set the range
     */
    void setRange(int lIndex, int lRecord, int cnt)
    {
        startIndex = lIndex;
        startRecord = lRecord;
        count = cnt;
    }

    /**
     * set the value for this level
     * @param level
     * @param value
     */
    void setLevelValue(int level, int value)
    {
        // with returns the new levels, which replace the field.
        levelValues = levelValues.with(level, value);
    }
}
