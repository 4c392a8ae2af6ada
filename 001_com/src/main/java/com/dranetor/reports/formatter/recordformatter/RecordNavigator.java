package com.dranetor.reports.formatter.recordformatter;

import com.dranetor.reports.common.CrystalException;

import java.util.ArrayList;
import java.util.List;

/**
 * This class implements {@link IReportRecord} interface for the navigation of the current record.
 */
class RecordNavigator implements IReportRecord
{
    private final List<RFRecordGroupInfo> groupInfos = new ArrayList();
    private final RecordFormatter formatter;
    private boolean pendingGroupEnd = false;
    private RFReportArea currentArea = null;
    private RFReportArea nextArea = null;
    private RFReportArea cachedNextArea = null;
    private RFReportArea previousArea = null;
    private RFReportArea cachedPeekArea = null;
    private boolean firstRecord = true;
    private boolean firstPeek = true;
    private boolean firstPrevious = true;
    private boolean firstNext = true;

    static RecordNavigator create(RecordFormatter formatter)
    {
        return new RecordNavigator(formatter);
    }

    /**
     * Initializes a new instance of the {@link RecordNavigator} class.
     * @param newFormatter the current instance of {@link RecordFormatter}.
     */
    private RecordNavigator(RecordFormatter newFormatter)
    {
        this.formatter = newFormatter;
    }

    /**
     * Sets the next area. 
     * @param area the current {@link RFReportArea}
     */
    void setNextArea(RFReportArea area)
    {
        this.nextArea = area;
        this.firstRecord = true;
    }

    /**
     * Sets the previous area.
     * @param area the current {@link RFReportArea}
     */
    void setPreviousArea(RFReportArea area)
    {
        this.previousArea = area;
        this.firstPrevious = true;
    }

    /**
     * Sets the current area
     * @param area the current {@link RFReportArea} to handle.
     * @param pendingGroupEnd whether the group section is a members of pending end.
     */
    void setCurrentArea(RFReportArea area, boolean pendingGroupEnd)
    {
        this.currentArea = area;
        this.pendingGroupEnd = pendingGroupEnd;
    }

    /**
     * Adds the area to the group info at the area's index, creating the group info if needed.
     * @param area the current {@link RFReportArea} to handle.
     */
    void addArea(RFReportArea area)
    {
        int areaIndex = area.getLastIndex();
        // Pads with nulls so that set(areaIndex) is valid. For example, an index of 3 on an empty
        // list adds four slots.
        while (this.groupInfos.size() <= areaIndex)
        {
            this.groupInfos.add(null);
        }

        RFRecordGroupInfo info = this.groupInfos.get(areaIndex);
        if (null == info)
        {
            info = new RFRecordGroupInfo(this.formatter, areaIndex);
            this.groupInfos.set(areaIndex, info);
        }
        info.addArea(area);
    }

    public RFReportArea getCurrentArea()
    {
        return this.currentArea;
    }

    public RFReportArea moveToPrevious()
    {
        this.firstPrevious = false;
        return this.previousArea;
    }

    public RFReportArea peekNextArea() throws CrystalException
    {
        // The peek runs at most once while nothing is cached; after that, a null result is
        // returned from then on without searching again.
        if (this.cachedPeekArea == null && this.firstNext)
        {
            this.cachedPeekArea = this.formatter.peekNextArea(this.currentArea);
        }
        this.firstNext = false;
        return this.cachedPeekArea;
    }

    public RFReportArea getNextArea()
    {
        assert this.nextArea != null;
        this.firstRecord = false;
        return this.nextArea;
    }

    public RFReportArea peekCurrentArea() throws CrystalException
    {
        // A null result is not remembered, so the lookup is repeated on each call until an area is
        // found.
        if (this.cachedNextArea == null)
        {
            this.cachedNextArea = this.formatter.peekPreviousArea(this.currentArea);
        }
        this.firstPeek = false;
        return this.cachedNextArea;
    }

    /**
     * Subtracting 1 maps the first index to a level; a first index of 1 gives level 0.
     */
    public int getGroupLevel()
    {
        return this.currentArea.getFirstIndex() - 1;
    }

    /**
     * Throws IndexOutOfBoundsException past the last area index added, and can return null for a
     * gap.
     */
    public RFRecordGroupInfo getGroupInfo(int groupLevel)
    {
        return this.groupInfos.get(groupLevel);
    }

    public boolean isPendingGroupEnd()
    {
        return this.pendingGroupEnd;
    }

    public boolean isNewRecordPending()
    {
        return this.firstPrevious;
    }

    public boolean isFirstRecord()
    {
        return this.firstRecord;
    }

    /**
     * Returns firstPeek, which is the flag set by peekCurrentArea.
     */
    public boolean isFirstNext()
    {
        return this.firstPeek;
    }

    /**
     * Returns firstNext, which is the flag set by peekNextArea.
     */
    public boolean isFirstPrevious()
    {
        return this.firstNext;
    }

    public boolean hasGroupInfo(int groupLevel)
    {
        RFRecordGroupInfo groupInfo = this.groupInfos.get(groupLevel);
        return null != groupInfo && groupInfo.isActive();
    }

    /**
     * Despite the name, this only sets the formatter's skip-paging mode.
     */
    public void setFirstRecord(boolean skipPaging)
    {
        this.formatter.setSkipPaging(skipPaging);
    }

    void addGroupRecord(int areaIndex, int groupLevel)
    {
        this.getGroupInfo(areaIndex).addGroupRecord(groupLevel);
    }

    void flushGroups()
    {
        // The size is read once; flush() is not expected to add entries.
        int count = this.groupInfos.size();
        for (int i = 0; i < count; i++)
        {
            // Indices without an area are left empty by addArea
            RFRecordGroupInfo info = this.groupInfos.get(i);
            if (info != null)
            {
                info.flush();
            }
        }
    }

    public String getReportName()
    {
        return this.formatter.getReportDefinition().mt().aP();
    }

}
