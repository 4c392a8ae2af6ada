/*
 * Holds the cursor state a RecordFormatter uses while laying out report areas: the current area,
 * the next and pending areas handed in, cached lookups of the previous and following areas, and
 * one RFRecordGroupInfo per group level. Several flags pair a setter with a getter that clears
 * them. isNewPage stays true from setNextArea until getNextArea, and isSectionStart stays true
 * from setPendingArea until consumePending. The previous and peek lookups are made relative to
 * currentArea, so setCurrent must come before them.
 */
package com.dranetor.reports.formatter.recordformatter;

import com.dranetor.reports.common.CrystalException;

import java.util.ArrayList;
import java.util.List;

class RecordCursor implements IReportRecord {
    /**
     * Indexed by group level. Slots for levels that have no area yet stay null.
     */
    private final List<RFRecordGroupInfo> groups = new ArrayList();
    private final RecordFormatter formatter;
    private boolean atEnd = false;
    private RFReportArea currentArea = null;
    private RFReportArea nextArea = null;
    private RFReportArea pendingArea = null;
    private RFReportArea searchArea = null;
    private RFReportArea peekArea = null;
    private boolean newPageFlag = true;
    private boolean firstFlag = true;
    private boolean sectionStart = true;
    private boolean firstCall = true;

    static RecordCursor create(RecordFormatter formatter) {
        return new RecordCursor(formatter);
    }

    private RecordCursor(RecordFormatter formatter) {
        this.formatter = formatter;
    }

    void setNextArea(RFReportArea area) {
        this.nextArea = area;
        this.newPageFlag = true;
    }

    void setPendingArea(RFReportArea area) {
        this.pendingArea = area;
        this.sectionStart = true;
    }

    void setCurrent(RFReportArea area, boolean atEnd) {
        this.currentArea = area;
        this.atEnd = atEnd;
    }

    void addArea(RFReportArea area) {
        int level = area.getGroupLevel();
        // Pads with nulls so the level becomes a valid index. For example, level 3 on an empty
        // list adds four nulls, and slot 3 is then filled.
        while (this.groups.size() <= level) {
            this.groups.add(null);
        }
        RFRecordGroupInfo info = this.groups.get(level);
        if (null == info) {
            info = new RFRecordGroupInfo(this.formatter, level);
            this.groups.set(level, info);
        }
        info.addArea(area);
    }

    public RFReportArea getCurrentArea() {
        return this.currentArea;
    }

    public RFReportArea consumePending() {
        this.sectionStart = false;
        return this.pendingArea;
    }

    /**
     * The formatter is asked at most once, on the first call. After that the cached result is
     * returned, even when the lookup gave null.
     */
    public RFReportArea getPreviousArea() throws CrystalException {
        if (null == this.peekArea && this.firstCall) {
            this.peekArea = this.formatter.findPreviousArea(this.currentArea);
        }
        this.firstCall = false;
        return this.peekArea;
    }

    public RFReportArea getNextArea() {
        assert null != this.nextArea;
        this.newPageFlag = false;
        return this.nextArea;
    }

    /**
     * Unlike getPreviousArea, a null result is not cached, so the formatter is asked again on each
     * call until it returns an area.
     */
    public RFReportArea getPeekArea() throws CrystalException {
        if (null == this.searchArea) {
            this.searchArea = this.formatter.findNextArea(this.currentArea);
        }
        this.firstFlag = false;
        return this.searchArea;
    }

    public int getGroupDepth() {
        // A page break index of 1 gives depth 0.
        return this.currentArea.getPageBreakIndex() - 1;
    }

    /**
     * Returns null for a padded slot. It throws IndexOutOfBoundsException for a level above every
     * area added so far.
     */
    public RFRecordGroupInfo getGroupInfo(int level) {
        return this.groups.get(level);
    }

    public boolean isAtEnd() {
        return this.atEnd;
    }

    public boolean isSectionStart() {
        return this.sectionStart;
    }

    public boolean isNewPage() {
        return this.newPageFlag;
    }

    public boolean isFirstPass() {
        return this.firstFlag;
    }

    public boolean isFirstCall() {
        return this.firstCall;
    }

    public boolean hasGroupInfo(int level) {
        RFRecordGroupInfo info = this.groups.get(level);
        return null != info && info.isActive();
    }

    public void setInSubreport(boolean nv) {
        this.formatter.setInSubreport(nv);
    }

    /**
     * An area for that level must have been added first, because the slot is dereferenced without
     * a null check.
     */
    void setGroupRecord(int level, int index) {
        getGroupInfo(level).setRecordIndex(index);
    }

    void resetGroups() {
        int c = this.groups.size();
        for (int i = 0; i < c; i++) {
            RFRecordGroupInfo info = this.groups.get(i);
            // Padded slots are skipped.
            if (null != info) {
                info.reset();
            }
        }
    }

    public String getDefinitionName() {
        return this.formatter.getReportDefinition().getDefinition().getName();
    }
}
