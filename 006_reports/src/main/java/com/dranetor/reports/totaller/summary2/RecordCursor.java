package com.dranetor.reports.totaller.summary2;

import com.dranetor.reports.common.GroupPath;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.value.Value;
import com.jalrolor.reports.reportdefinition.SummaryFieldDefinition;
import com.dranetor.reports.reportdefinition.CrossTabObject;
import com.dranetor.reports.reportdefinition.FieldDefinition2;
import com.dranetor.reports.totaller.Grid;
import com.dranetor.reports.totaller.Totaller;
import com.dranetor.reports.totaller.TotallerException;
import com.dranetor.reports.totaller.summaries.GroupLevelTotals;

/**
 * object which represents a single indexed row of a
 * <code>SummaryBlock</code>.
 */
class RecordCursor implements Totaller, NodeInfo {

    /**
     * the spanner which owns the summary block containing this row
     */
    private final SpilledTotaller sections;

    /**
     * the internal structure which stores summary information
     */
    private final SummaryBlock table;

    /**
     * this cursor's row index
     */
    private final int index;

    /**
     * path of this cursor's group; its level selects the summary block
     */
    private final GroupPath range;

    /**
     * a copy of the group record of this cursor's row
     */
    private final SummaryState cursorPosition;

    /**
     * if true, the prev settings are valid
     */
    private boolean loaded = false;

    /**
     * index of the first group sharing this group's parent
     */
    private int prevStart = 0;

    /**
     * number of groups sharing this group's parent
     */
    private int prevCount = 1;

    /**
     * if true, the children settings are valid
     */
    private boolean childrenLoaded = false;

    /**
     * index of the first subgroup of this group in the next level
     */
    private int childStart = 0;

    /**
     * number of immediate child subgroups under this group
     */
    private int childCount = 0;

    /**
     * offset subtracted from the start position when an adjusted
     * ordinal is requested.
     */
    private int offset = 0;

    /**
     * constructs a new cursor
     *
     * @param sections the spanner which owns the summary block
     * @param index the row index into the <code>SummaryBlock</code>
     * @param range path of the group
     */
    public RecordCursor(SpilledTotaller sections, int index, GroupPath range) {
        this.sections = sections;
        this.index = index;
        this.range = range;
        // range must be assigned first, because getWidth reads its level to pick the summary
        // block.
        this.table = sections.getLevel(getWidth());
        SummaryState groupRecord = this.table.getGroupRecord(index);
        this.cursorPosition = new SummaryState(groupRecord);
    }

    /**
     * can this cursor's drill-down tree be expanded?
     *
     * @return <tt>true</tt> if cursor has children
     */
    public boolean isDefault() {
        // True when a deeper level exists. For example, at level 1 of 3 levels, 2 < 3 gives true.
        // At the deepest level it gives false.
        return getWidth() + 1 < this.sections.getLevelCount();
    }

    /**
     * How many drill-down children does this cursor have?
     *
     * @return branching factor
     */
    public int getDepth() {
        // Child bounds are computed once, on first use.
        if (!this.childrenLoaded) ensureChildren();
        return this.childCount;
    }

    /**
     * get a subgroup by index
     *
     * @param ci the subgroup index
     * @return subgroup cursor
     */
    public Totaller withIndex(int ci) {
        // Only the upper bound is checked here; the child index is relative to childStart.
        if (ci >= getDepth()) throw new IndexOutOfBoundsException();
        GroupPath childRange = this.range.getChildGroupPath(ci);
        return new RecordCursor(this.sections, this.childStart + ci, childRange);
    }

    /**
     * get a drill-down path cursor for an immediate subgroup identified by
     * a detail record index
     *
     * @param position row index of a detail record
     * @return a drill-down path cursor for the subgroup
     */
    public Totaller withCount(int position) {
        int ordinal = getOrdinal(false);
        int count = getLength();
        // position must lie within this group's detail rows. For example, ordinal 10 and length 5
        // accept 10 to 14. Anything else throws.
        if (position >= ordinal && position <= ordinal + count - 1) {
            int width = getWidth();
            if (width + 1 < this.sections.getLevelCount()) {
                // The next level's group starting at position is the child. Its path index is its
                // offset from childStart.
                int childIndex = this.sections.getLevel(width + 1).getGroupStart(position);
                if (!this.childrenLoaded) ensureChildren();
                GroupPath childRange = this.range.getChildGroupPath(childIndex - this.childStart);
                return new RecordCursor(this.sections, childIndex, childRange);
            }

            // At the deepest level there is no subgroup, so null is returned.
            return null;
        }
        throw new IndexOutOfBoundsException();
    }

    /**
     * version of hasNext()
     *
     * @return true if another group follows within the same parent group
     */
    public boolean isActive() {
        if (!this.loaded) ensurePrevious();
        // Siblings occupy indexes prevStart to prevStart + prevCount - 1. For example, prevStart 4
        // and prevCount 3 give 4, 5 and 6, and index 6 has no next.
        return (this.index + 1 < this.prevStart + this.prevCount);
    }

    /**
     * version of next().
     *
     * @return the next totaller within the same parent group, or
     *         <code>null</code>
     */
    public Totaller copy() {
        RecordCursor seq = null;
        if (!this.loaded) ensurePrevious();
        if (this.index + 1 < this.prevStart + this.prevCount) {
            GroupPath order = this.range.getNextSiblingGroupPath();
            seq = new RecordCursor(this.sections, this.index + 1, order);
            // The shared sibling range is handed on so the new cursor does not reload it.
            if (this.loaded) seq.setPrevious(this.prevStart, this.prevCount);
        }
        return seq;
    }

    /**
     * version of prev().
     *
     * @return the previous totaller within the same parent group, or
     *         <code>null</code>
     */
    public Totaller reset() {
        RecordCursor prevNode = null;
        if (!this.loaded) ensurePrevious();
        if (this.index > this.prevStart) {
            getWidth();
            GroupPath order = this.range.getPrevSiblingGroupPath();
            prevNode = new RecordCursor(this.sections, this.index - 1, order);
            if (this.loaded) prevNode.setPrevious(this.prevStart, this.prevCount);
        }
        return prevNode;
    }

    /**
     * version of toNext()
     *
     * @return the next subgroup of the parent group, or <tt>null</tt>
     */
    public Totaller normalize() {
        Totaller seq = null;
        if (!this.loaded) ensurePrevious();
        if (this.index + 1 < this.prevStart + this.prevCount) {
            seq = copy();
        }
        else {
            int width = getWidth();
            // When this is the parent's last child, the walk continues into the next parent's
            // groups. The next group begins right after this group's detail rows: adjusted start
            // 20 plus length 5 gives 25.
            if (this.index + 1 < this.table.getGroupCount()) {
                int start = getOrdinal(true) + getLength();
                seq = this.sections.getTotal(width, start);
            }
        }
        return seq;
    }

    /**
     * version of toPrev()
     *
     * @return the previous subgroup of the parent group, or
     *         <code>null</code>
     */
    public Totaller getGroupLevel() {
        Totaller result = null;
        if (!this.loaded) ensurePrevious();
        if (this.index > this.prevStart) {
            result = reset();
        }
        else if (this.index > 0) {
            int width = getWidth();
            int position = getOrdinal(true) - 1;
            result = this.sections.getTotal(width, position);
        }
        return result;
    }

    /**
     * version of stepUp()
     *
     * @return the parent group
     */
    public Totaller withDirection() {
        Totaller result = null;
        // Level 0 has no parent group, so null is returned.
        if (getWidth() > 0) {
            GroupPath parentRange = this.range.getParentGroupPath();
            result = this.sections.getTotalFor(parentRange);
        }
        return result;
    }

    /**
     * get this cursor's length.
     *
     * @return group count
     */
    public int getLength() {
        return this.cursorPosition.getCount();
    }

    /**
     * get the detail position of this cursor's record; a group is
     * resolved through the record found at its start.
     *
     * @return end position
     */
    public int getEnd() {
        // For a group record, the value comes from the record found at the group's start.
        if (this.cursorPosition.isFirstFlagSet()) {
            SummaryState seq = this.table.findRecord(this.cursorPosition, this.cursorPosition.getStart());
            return seq.getFlagBits();
        }
        else {
            return this.cursorPosition.getFlagBits();
        }
    }

    /**
     * set an ordinal number to be used to identify this cursor.
     *
     * @param ordinal ordinal number to be used for object
     *                identification
     */
    public void setOrdinal(int ordinal) {
        this.offset = ordinal;
    }

    /**
     * get the start position of this cursor's group.
     *
     * @param adjusted if true, the offset set by setOrdinal is subtracted
     * @return ordinal number
     */
    public int getOrdinal(boolean adjusted) {
        int ordinal = this.cursorPosition.getStart();
        // For example, start 20 with offset 5 gives an adjusted ordinal of 15.
        return (adjusted ? ordinal - this.offset : ordinal);
    }

    /**
     * how many discrete detail records does this cursor have?
     *
     * @return count of discrete detail records
     */
    public int getCount2() {
        int result = 0;
        // For a group record, the flag bits and row value bound an inclusive range of detail
        // records. For example, 3 and 7 give 5. Any other record counts as one.
        if (this.cursorPosition.isFirstFlagSet()) {
            int start = this.cursorPosition.getFlagBits();
            int end = this.cursorPosition.getRowValue();

            CrystalAssert.check(start < this.table.getDetailCount());
            CrystalAssert.check(end < this.table.getDetailCount());
            CrystalAssert.check(start <= end);
            result = end - start + 1;
        }
        else result = 1;
        return result;
    }

    /**
     * get a detail record actual index.
     *
     * @param index offset of the detail record within this group
     * @return the detail record's index
     */
    public int getValueAt(int index) {
        CrystalAssert.check(this.cursorPosition.isFirstFlagSet());

        int start = this.cursorPosition.getFlagBits();
        // index may run from 0 to row value minus start, inclusive; negatives are not checked.
        CrystalAssert.check(index <= this.cursorPosition.getRowValue() - start);

        SummaryState seq = this.table.getDetailRecord(start + index);
        return seq.getFlagBits();
    }

    /**
     * get the count stored in a detail record.
     *
     * @param index offset of the detail record within this group
     * @return the detail record's count
     */
    public int getFlagAt(int index) {
        CrystalAssert.check(this.cursorPosition.isFirstFlagSet());

        int start = this.cursorPosition.getFlagBits();
        CrystalAssert.check(index <= this.cursorPosition.getRowValue() - start);

        SummaryState seq = this.table.getDetailRecord(start + index);
        return seq.getCount();
    }

    /**
     * get this cursor's level.
     *
     * @return level number
     */
    public int getWidth() {
        return this.range.getGroupLevel();
    }

    public GroupPath getAlignment() {
        return this.range;
    }

    public boolean hasNull() {
        return this.cursorPosition.isSecondFlagSet();
    }

    public boolean isGroup() {
        return this.cursorPosition.isFirstFlagSet();
    }

    public boolean isOpen() {
        return false;
    }

    public String getTitle() throws TotallerException {
        return this.table.getSummaryText(this.index);
    }

    public String getSubtitle() throws TotallerException {
        return this.table.getSummaryText(this.index);
    }

    public Value getValue(SummaryFieldDefinition field) throws TotallerException {
        Value value = null;
        // Group records take their values from the record found at their start, as getEnd does.
        if (this.cursorPosition.isFirstFlagSet()) {
            SummaryState seq = this.table.findRecord(this.cursorPosition, this.cursorPosition.getStart());
            value = this.sections.getValueStore().getValue(seq, field);
        }
        else value = this.sections.getValueStore().getValue(this.cursorPosition, field);
        return value;
    }

    public boolean isComplete() {
        return true;
    }

    public int getCount() {
        // -1 marks a row with no summary entry; getPosition relies on this.
        int result = -1;
        SummaryBlock.Span summaryEntry = this.table.getSummaryEntry(this.index);
        if (summaryEntry != null) result = summaryEntry.getStart();
        return result;
    }

    public int getIndex() {
        int result = 0;
        SummaryBlock.Span summaryEntry = this.table.getSummaryEntry(this.index);
        if (summaryEntry != null) result = summaryEntry.getEnd();
        return result;
    }

    public int getSize() {
        int result = 0;
        SummaryBlock.Span summaryEntry = this.table.getSummaryEntry(this.index);
        if (summaryEntry != null) result = summaryEntry.getColumnCount();
        return result;
    }

    public int getPosition() {
        // This adds the counts of the group records that follow this row in the summary entry. For
        // example, length 4 with two following counts 3 and 5 gives 12.
        int result = getLength();
        if (getCount() >= 0) {
            int count = getSize();
            for (int i = 0; i < count; ++i) {
                SummaryState groupEntry = this.table.getGroupRecord(this.index + 1 + i);
                result += groupEntry.getCount();
            }
        }
        return result;
    }

    public void setFormat(String format, boolean one, boolean two) {
    }

    public int getMaxIndex() {
        return this.cursorPosition.getRowValue();
    }

    /**
     * load the information about this cursor's children, and save for
     * future use.
     */
    private void ensureChildren() {
        if (!this.childrenLoaded) {
            // The flag is set before loading. At the deepest level childStart and childCount stay
            // 0, so getDepth returns 0.
            this.childrenLoaded = true;
            int width = this.range.getGroupLevel();
            if (width + 1 < this.sections.getLevelCount()) {
                int position = getOrdinal(false);
                SummaryBlock table = this.sections.getLevel(width + 1);
                this.childStart = table.getGroupStart(position);
                this.childCount = table.getGroupSpan(position, getLength());
            }
        }
    }

    /**
     * Load the start and size of the range of groups sharing this
     * group's parent.
     */
    private void ensurePrevious() {
        if (!this.loaded) {
            this.loaded = true;
            int width = this.range.getGroupLevel();
            // At level 0 the defaults stand: a sibling range starting at 0 with a count of 1.
            if (width > 0) {
                SummaryBlock rootTable = this.sections.getLevel(width - 1);
                int position = getOrdinal(false);
                // The parent record is found at this group's start in the level above. Its start
                // and count then give the span of sibling groups in this cursor's level.
                SummaryState entry = rootTable.getSummaryRecord(position);
                this.prevStart = this.table.getGroupStart(entry.getStart());
                this.prevCount = this.table.getGroupSpan(entry.getStart(), entry.getCount());
            }
        }
    }

    /**
     * set the previous and active-group fields. This is used when a
     * sibling cursor is created, to carry the loaded values over.
     *
     * @param prevStart the index of the first group sharing the parent
     * @param prevCount number of groups sharing the parent
     */
    private void setPrevious(int prevStart, int prevCount) {
        this.loaded = true;
        this.prevStart = prevStart;
        this.prevCount = prevCount;
    }

    public FieldDefinition2 getOrderField() {
        // Level 0 has no group field. Deeper levels require the summary block's field to be a
        // GroupLevelTotals.
        if (getWidth() == 0) return null;
        else {
            return ((GroupLevelTotals) this.table.getField()).getPrimaryField();
        }
    }

    public FieldDefinition2 getGroupField() {
        if (getWidth() == 0) return null;
        else {
            return ((GroupLevelTotals) this.table.getField()).getSecondaryField();
        }
    }

    public Grid getTotals(CrossTabObject field) throws TotallerException {
        return this.sections.createTotals(getWidth(), getOrdinal(false), field);
    }

    public String getName() throws TotallerException {
        return NodeCursor.buildPath(this, this.sections);
    }
}
