/*
 * Holds one record's report areas, which RecordFormatter.advance fills in: one RFRecordGroupInfo
 * slot per group level, the area where the record stopped, a detail area and a next area. The
 * getters clear pending flags as they hand out areas. Two of them compute their area lazily
 * through the formatter, which seeks and then restores its position. The is... methods report
 * those flags back, so a caller can tell which areas have not been fetched since they were last
 * set. resetGroups commits every group slot before advance refills the record.
 */
package com.dranetor.reports.formatter.recordformatter;

import com.dranetor.reports.common.CrystalException;

import java.util.ArrayList;
import java.util.List;

/**
 * Internal storage type for record information
 */
class ReportRecord implements IReportRecord
{
    /**
     * Indexed by group level from area.getGroupIndex(). Padding slots stay null, so every reader
     * has to null-check them.
     */
    private final List<RFRecordGroupInfo> groupInfos
        = new ArrayList<RFRecordGroupInfo>();
        
    private final RecordFormatter formatter;
    
    /**
     * Set by setCurrentArea to whether advance stopped at the report footer, and returned by
     * isEmpty.
     */
    private boolean groupChanged = false;
    
    /**
     * The area where advance stopped. The next advance seeks to its start position, and it is the
     * argument to both peek methods.
     */
    private RFReportArea currentArea = null;
    private RFReportArea nextArea = null;
    /**
     * Filled at most once by getReportHeaderArea, because that call clears lastPending.
     */
    private RFReportArea pageArea = null;
    private RFReportArea detailArea = null;
    /**
     * Filled lazily by getDetailArea, which retries the search while the result stays null.
     */
    private RFReportArea nextGroupArea = null;

    /**
     * Flags telling whether the matching areas are still pending
     */
    private boolean nextPending = true;
    /**
     * Each flag starts true. Only setNextArea and setDetailArea set their own flag back to true.
     */
    private boolean pageAreaPending = true;
    private boolean detailPending = true;
    private boolean lastPending = true;
    
    static ReportRecord create(RecordFormatter recordFormatter){
        return new ReportRecord(recordFormatter);
    }
    
    private ReportRecord(RecordFormatter recordFormatter) {
        formatter = recordFormatter;
    }

    void setNextArea(RFReportArea area)
    {
        nextArea = area;
        nextPending = true;
    }

    void setDetailArea(RFReportArea area)
    {
        detailArea = area;
        detailPending = true;
    }
    
    void setCurrentArea(RFReportArea area,boolean changed)
    {
        currentArea = area;
        groupChanged = changed;
    }

    /**
     * Creates the slot for the area's group index the first time that index appears, then appends
     * the area to it. On an empty list, index 2 adds three nulls and then places a new info at
     * slot 2.
     */
    void addGroupInfo(RFReportArea area)
    {
        int level = area.getGroupIndex();
        while(groupInfos.size() <= level)
        {
            groupInfos.add(null);
        }
        RFRecordGroupInfo info = groupInfos.get(level);
        if(null == info)
        {
            info = new RFRecordGroupInfo(formatter, level);
            groupInfos.set(level,info);
        }
        info.addArea(area);
    }

    // /////////////////////////////////////////////////////////////////////////
    //     Implementation of IReportRecord
    // /////////////////////////////////////////////////////////////////////////

    @Override
    public RFReportArea getReportFooterArea()
    {
        return currentArea;
    }

    @Override
    public RFReportArea getPageHeaderArea()
    {
        detailPending = false;
        return detailArea;
    }

    @Override
    public RFReportArea getReportHeaderArea() throws CrystalException
    {
        // Peeks only while lastPending is true. A null result is therefore never retried after the
        // first call.
        if(pageArea == null && lastPending)
        {
            pageArea = formatter.peekNextArea(currentArea);
        }
        lastPending = false;
        return pageArea;
    }

    @Override
    public RFReportArea getGroupFooterArea()
    {
        // Requires that advance has already stored an area through setNextArea.
        assert(nextArea != null);
        nextPending = false;
        return nextArea;
    }

    @Override
    public RFReportArea getDetailArea() throws CrystalException
    {
        if(nextGroupArea == null)
            nextGroupArea = formatter.findNextTopLevelArea(currentArea);
        pageAreaPending = false;
        return nextGroupArea;
    }

    @Override
    public int getGroupCount()
    {
        // Counts the levels below the top one. Throws NullPointerException if no current area has
        // been set yet.
        return currentArea.getLevelCount() - 1;
    }

    @Override
    public RFRecordGroupInfo getRecordGroupInfo(int level)
    {
        // A padding slot gives null, and a level past the end of the list throws
        // IndexOutOfBoundsException.
        return groupInfos.get(level);
    }

    @Override
    public boolean isEmpty()
    {
        return groupChanged;
    }

    @Override
    public boolean isFirstRecord() {
        return detailPending;
    }

    @Override
    public boolean isLastRecord() {
        return nextPending;
    }

    @Override
    public boolean isNewPage() {
        return pageAreaPending;
    }

    @Override
    public boolean isNewGroup() {
        return lastPending;
    }

    @Override
    public boolean hasGroupAt(int level) {
        RFRecordGroupInfo info = groupInfos.get(level);
        return null!=info && info.isDirty();
    }

    @Override
    public void setSuppressed(boolean val)
    {
        // Forwards the flag to the formatter's disposed state. While it is set,
        // createSubreportFormatter returns null.
        formatter.setDisposed(val);
    }

    void markGroupIndex(int groupIdx,int area)
    {
        // The slot at groupIdx must already hold a group info, which addGroupInfo creates.
        RFRecordGroupInfo group = getRecordGroupInfo(groupIdx);
        group.markPending(area);
    }

    void resetGroups()
    {
        // Padding slots hold no group info and are skipped.
        for(int i=0, size=groupInfos.size(); i<size; i++)
        {
            if(null != groupInfos.get(i))
                groupInfos.get(i).commit();
        }
    }

    @Override
    public String getLabel()
    {
        return formatter.getReportDefinition().getReportName();
    }
    
}
