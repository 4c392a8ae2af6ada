package com.dranetor.reports.formatter.recordformatter;

import com.dranetor.reports.common.CrystalException;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements the IReportRecord interface
 */
class RFReportRecord implements IReportRecord {

    /**
     * All group information associated w/ this record.
     */
    private final List<RFRecordGroupInfo> groupInfos;

    /**
     * The object that created this.
     */
    private final RecordFormatter recordFormatter;

    /**
     * Whether this record is END_OF_RECORD.
     */
    private boolean endOfRecord;

    /**
     * The area of the current record.
     */
    private RFReportArea currentArea;

    /**
     * Cache of the pending area.
     */
    private RFReportArea pendingArea;

    /**
     * Cache of the section area.
     */
    private RFReportArea sectionArea;

    /**
     * Cache of the following area.
     */
    private RFReportArea followingArea;

    /**
     * Cache of the next area.
     */
    private RFReportArea nextArea;

    /**
     * Whether the pending area has not been taken yet.
     */
    private boolean pendingIsNew;

    /**
     * Whether the next area has not been requested yet.
     */
    private boolean nextAreaPending;

    /**
     * Whether the following area has not been requested yet.
     */
    private boolean followingPending;

    /**
     * Whether the section area has not been requested yet.
     */
    private boolean sectionAreaPending;

    /**
     * Returns a new IReportRecord.
     */
    static RFReportRecord create(RecordFormatter parentFormatter) {
        RFReportRecord self = new RFReportRecord(parentFormatter);
        return self;
    }

    private RFReportRecord(RecordFormatter recordFormatter) {

        super();

        this.currentArea = null;
        this.pendingArea = null;
        this.sectionArea = null;
        this.followingArea = null;
        this.nextArea = null;

        // All flags start true, meaning nothing has been taken or requested yet for this record.
        this.pendingIsNew = true;

        this.nextAreaPending = true;
        this.followingPending = true;
        this.sectionAreaPending = true;

        this.endOfRecord = false;

        this.groupInfos = new ArrayList<>();

        this.recordFormatter = recordFormatter;

    }

    /**
     * Sets the pending area.
     * 
     * @param pendingArea the pending area that is going to be cached
     */
    void setPendingArea(RFReportArea pendingArea) {
        this.pendingArea = pendingArea;
        this.pendingIsNew = true;
    }

    /**
     * Sets the following area.
     * 
     * @param followingF the following area that is going to be cached
     */
    void setFollowingArea(RFReportArea followingF) {
        this.followingArea = followingF;
        this.followingPending = true;
    }

    void setCurrentArea(RFReportArea currentArea, boolean endOfRecord) {
        this.currentArea = currentArea;
        this.endOfRecord = endOfRecord;
    }

    /**
     * Adds a group area to the group info of its section index.
     */
    void addArea(RFReportArea reportArea) {

        int sectionIndex = reportArea.getSectionIndex();

        // The list is indexed by section index and padded with null. For example, index 3 on an
        // empty list gives size 4 with nulls at 0 to 2.
        while (this.groupInfos.size() <= sectionIndex)
            this.groupInfos.add(null);

        RFRecordGroupInfo groupInfo = this.groupInfos
                .get(sectionIndex);

        if (null == groupInfo) {
            groupInfo = new RFRecordGroupInfo(this.recordFormatter, sectionIndex);
            this.groupInfos.set(sectionIndex, groupInfo);
        }

        groupInfo.addArea(reportArea);
    }

    public RFReportArea getCurrentArea() {
        return this.currentArea;
    }

    public RFReportArea getFollowingArea() {
        this.followingPending = false;
        return this.followingArea;
    }

    public RFReportArea getSectionArea() throws CrystalException {

        // The section area is looked up at most once. The pending flag is cleared even when the
        // result is null, so a null result is not looked up again.
        if (this.sectionArea == null && this.sectionAreaPending) {
            this.sectionArea = recordFormatter.findAreaInSection(this.currentArea);
        }
        this.sectionAreaPending = false;
        return this.sectionArea;
    }

    public RFReportArea takePendingArea() {
        assert this.pendingArea != null;
        this.pendingIsNew = false;

        return this.pendingArea;
    }

    public RFReportArea getNextArea() throws CrystalException {

        // look up the next area once
        if (nextArea == null) {
            // Unlike the section area, a null next area is looked up again on every call.
            // nextAreaPending only records that it was asked for.
            nextArea = recordFormatter.findNextArea(this.currentArea);
        }

        this.nextAreaPending = false;
        return this.nextArea;
    }

    /**
     * Returns the group level of the current area, starting from 0.
     */
    public int getCurrentGroupLevel() {
        // Section group levels are reduced by one here, so section group level 1 is returned as 0.
        return this.currentArea.getSectionGroupLevel() - 1;
    }

    public RFRecordGroupInfo getGroupInfo(int level) {
        // The level indexes the list kept by section index. A slot never filled by addArea holds
        // null, and an index past the end throws.
        return this.groupInfos.get(level);
    }

    public boolean isEndOfRecord() {
        return this.endOfRecord;
    }

    public boolean isPendingNew() {
        return this.pendingIsNew;
    }

    public boolean isNextAreaPending() {
        return this.nextAreaPending;
    }

    public boolean isSectionAreaPending() {
        return this.sectionAreaPending;
    }

    public boolean isFollowingPending() {
        return this.followingPending;
    }

    public boolean hasGroupInfo(int i) {
        RFRecordGroupInfo groupInfo = this.groupInfos.get(i);
        // Padding slots hold null and count as having no group info.
        return (null != groupInfo && groupInfo.isActive());
    }

    public void setNewRecord(boolean newRecord) {
        this.recordFormatter.setNewRecord(newRecord);
    }

    /**
     * @param sectionIndex
     * @param level
     */
    void applyGroupIndex(int sectionIndex, int level) {
        getGroupInfo(sectionIndex).applyLevel(level);
    }

    /**
     * Resets all groups
     */
    void resetGroups() {

        // Padding slots hold no group info and are skipped.
        for (int i = 0, n = this.groupInfos.size(); i < n; i++)
            if (null != this.groupInfos.get(i))
                this.groupInfos.get(i).reset();

    }

    /**
     * @return the name of the report
     */
    public String getReportName() {
        return this.recordFormatter.getReportDefinition().getReportInfo().getName();
    }

}
