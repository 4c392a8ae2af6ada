/*
 * Holds one saved reading position of section processing: the data and context positions, a
 * formula-state snapshot, running summaries, and flags for level, repetition and completion. Its
 * only constructor sets every field from its arguments, and after that callers change the state
 * through the setters. Summaries are either created fresh from summary definitions by
 * initSummaries or rebuilt from other summaries by recalculateSummaries. Either call replaces the
 * whole list, except that an empty list given to recalculateSummaries keeps the current one.
 */
package com.dranetor.reports.dataengine;

import com.torvevia.reports.dpom.processingplan.GlobalFormulaState;
import com.dranetor.reports.totaller.TotallerException;
import com.dranetor.reports.totaller.summaries.Summary;
import com.dranetor.reports.totaller.summaries.SummaryInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

class SectionCursor
{
    private DataPosition position = DataPosition.firstPosition;
    private DataContext.DataContextPosition contextPosition = null;
    private GlobalFormulaState.Snapshot formulaSnapshot = null;
    private ArrayList<Summary> summaries = null;
    private boolean active = true;
    private boolean exhausted = false;
    private DataPosition lastPosition = null;
    private int level = 1;
    private boolean partialRead = false;
    private SectionInstance section = null;
    private int repeatCount = 1;
    private boolean flag;
    private boolean done = false;

    /**
     * A cached print state of the data processor, every field given in declaration order.
     */
    SectionCursor(final DataPosition position, final DataContext.DataContextPosition contextPosition,
            final GlobalFormulaState.Snapshot formulaSnapshot, final ArrayList<Summary> summaries, final boolean active,
            final boolean exhausted, final DataPosition lastPosition, final int level, final boolean partialRead,
            final SectionInstance section, final int repeatCount, final boolean flag, final boolean done) {
        this.position = position;
        this.contextPosition = contextPosition;
        this.formulaSnapshot = formulaSnapshot;
        this.summaries = summaries;
        this.active = active;
        this.exhausted = exhausted;
        this.lastPosition = lastPosition;
        this.level = level;
        this.partialRead = partialRead;
        this.section = section;
        this.repeatCount = repeatCount;
        this.flag = flag;
        this.done = done;
    }
    
    void initSummaries(final List<SummaryInfo> list) {
        // Each SummaryInfo gives one new Summary, created with true as the second argument and
        // added in list order; an empty list leaves an empty summary list.
        this.summaries = new ArrayList<Summary>();
        final Iterator<SummaryInfo> iterator = list.iterator();
        while (iterator.hasNext()) {
            final Summary summary = Summary.create(iterator.next(), true);
            this.summaries.add(summary);
        }
    }
    
    ArrayList<Summary> getSummaries() {
        // Returns the held list itself, so a caller that changes it changes this cursor's
        // summaries; it can be null if the constructor was given null and no init or recalculate
        // call has replaced it.
        return this.summaries;
    }
    
    void recalculateSummaries(final List<Summary> list) throws TotallerException {
        // An empty list returns early and keeps the previous summaries instead of clearing them.
        if (list.size() == 0) {
            return;
        }
        this.summaries = new ArrayList<Summary>();
        for (int size = list.size(), i = 0; i < size; ++i) {
            final Summary summary = list.get(i);
            // Each copy starts as a new Summary for the same info, created with false, and then
            // has the source summary merged in by mergeInitial; the given list itself is not kept.
            this.summaries.add(Summary.create(summary.getInfo(), false).mergeInitial(summary));
        }
    }
    
    DataPosition getPosition() {
        return this.position;
    }
    
    void setPosition(final DataPosition position) {
        this.position = position;
    }
    
    DataContext.DataContextPosition getContextPosition() {
        return this.contextPosition;
    }
    
    void setContextPosition(final DataContext.DataContextPosition contextPosition) {
        this.contextPosition = contextPosition;
    }
    
    void setFormulaSnapshot(final GlobalFormulaState.Snapshot formulaSnapshot) {
        this.formulaSnapshot = formulaSnapshot;
    }
    
    GlobalFormulaState.Snapshot getFormulaSnapshot() {
        return this.formulaSnapshot;
    }
    
    boolean isActive() {
        return this.active;
    }
    
    void setActive(final boolean active) {
        this.active = active;
    }
    
    boolean isExhausted() {
        return this.exhausted;
    }
    
    void setExhausted(final boolean exhausted) {
        this.exhausted = exhausted;
    }
    
    void setLastPosition(final DataPosition lastPosition) {
        this.lastPosition = lastPosition;
    }
    
    DataPosition getLastPosition() {
        return this.lastPosition;
    }
    
    SectionInstance getSection() {
        return this.section;
    }
    
    void setSection(final SectionInstance section) {
        this.section = section;
    }
    
    int getLevel() {
        return this.level;
    }
    
    void setLevel(final int level) {
        this.level = level;
    }
    
    void setPositionIndex(final int n) {
        // Keeps the section instance of the current position and replaces only its index, so
        // position must not be null. For example, a position at index 4 set to 7 becomes a new
        // position in the same section instance at index 7.
        this.position = new DataPosition(this.position.getSectionInstance(), n);
    }
    
    boolean isPartialRead() {
        return this.partialRead;
    }
    
    void setPartialRead(final boolean partialRead) {
        this.partialRead = partialRead;
    }
    
    int getRepeatCount() {
        return this.repeatCount;
    }
    
    void setRepeatCount(final int repeatCount) {
        this.repeatCount = repeatCount;
    }
    
    public boolean isFlag() {
        return this.flag;
    }
    
    public void setFlag(final boolean flag) {
        this.flag = flag;
    }
    
    public boolean hasNoContextPosition() {
        // True while no context position is held, that is, while the constructor's null has not
        // been replaced through setContextPosition.
        return this.contextPosition == null;
    }
    
    public boolean isDone() {
        return this.done;
    }
    
    public void setDone(final boolean done) {
        this.done = done;
    }
}
