/*
 * Serves field values to formulas and report sections from previous, current and next RecordRow
 * objects read through a DataSource. advance rotates these rows forward by one, reads the new next
 * row and passes group flags between the current and next rows. It also refreshes the
 * record-number, group-number and first/last special fields. snapshotPosition captures this state
 * as a PositionState, and applyPosition rebuilds it so reading can resume at a saved point.
 * Special fields are written through setValue into the current row unless another row is given,
 * and only when the report defines that field and reports it available.
 */
package com.dranetor.reports.dataengine;

import com.dranetor.reports.common.IntPath;
import com.dranetor.reports.common.diagnostics.Assertions;
import com.dranetor.reports.common.value.BooleanValue;
import com.dranetor.reports.common.value.DateTimeValue;
import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.common.value.FormulaValueType;
import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.common.value.StringValue;
import com.dranetor.reports.common.value.CrystalValue;
import com.dranetor.reports.formulas.FormulaContext;
import com.dranetor.reports.formulas.FormulaException;
import com.dranetor.reports.formulas.FormulaState;
import com.dranetor.reports.formulas.OperandField;
import com.dranetor.reports.reportdefinition.CellValue;
import com.dranetor.reports.reportdefinition.FormatException;
import com.dranetor.reports.reportdefinition.FormulaSource;
import com.dranetor.reports.reportdefinition.GroupField;
import com.dranetor.reports.reportdefinition.RecordCursorBase;
import com.dranetor.reports.reportdefinition.ReportDefinition;
import com.dranetor.reports.reportdefinition.SpecialFieldType;
import com.dranetor.reports.reportdefinition.SpecialVarField;
import com.dranetor.reports.reportdefinition.SummaryDefinition;
import com.dranetor.reports.totaller.CellFormat;
import com.dranetor.reports.totaller.CrossTabGrid;

import java.util.ArrayList;

// Keeps a window of three rows (previous, current, next) over the engine's records.
class RecordCursor extends RecordCursorBase implements FormulaSource {
    /**
     * Supplies rows, special values, formula state and summaries; the constructor throws
     * NullPointerException when it is null.
     */
    private final DataSource engine;
    /**
     * Optional group value provider; resolveValue reads GroupField values from it, and notifyGroup
     * lets it update after each advance.
     */
    private GroupState groupState = null;
    /**
     * Null means the cursor is before the first record (isBeforeFirst); advance reuses this row
     * object as the new next row.
     */
    private RecordRow previousCursor = null;
    private RecordRow currentCursor = null;
    /**
     * Null, or a row that is done, means the current row is the last one (isAtEnd).
     */
    private RecordRow nextCursor = null;
    /**
     * Counts advances from the start; record-number fields are written as position + 1 for the
     * current row and position + 2 for the next row.
     */
    private int position = 0;
    /**
     * Incremented by advance each time the new current row has flagSet; GROUP_NUMBER is kept at
     * this value plus one.
     */
    private int groupLevel = 0;
    private boolean suppressed = false;
    /**
     * Created lazily by resolveValue, and used only for reads from the previous row.
     */
    private RowFormulaContext scratchContext = null;

    public RecordCursor(DataSource engine) {
        this.engine = engine;
        if (engine == null) {
            throw new NullPointerException();
        }
    }

    /**
     * Builds the cursor from rows already read; position, level and the special fields keep their
     * defaults.
     */
    RecordCursor(RecordRow current, DataSource engine, RecordRow previous, RecordRow next) {
        this(engine);
        this.currentCursor = current;
        this.previousCursor = previous;
        this.nextCursor = next;
    }

    /**
     * Rebuilds the row window from a PositionState taken by snapshotPosition, rereading each saved
     * row and restoring its flags, then resets position, level and the special fields. allowShift
     * and count enable the same small-group jump that advance uses, but only when no current row
     * was saved. When ignoreTotDone is false the engine is reset and given state afterwards.
     */
    public void applyPosition(PositionState ss, FormulaStates.State state, boolean allowShift, int count, boolean ignoreTotDone) throws DataEngineException {
        int next;
        // A saved previous row is reread at its index with RECORD_NUMBER set to groupStart; the
        // assertion checks that readRows landed on that same index.
        if (ss.prev.index != PositionState.NONE) {
            this.previousCursor = new RecordRow(this.engine);
            next = ss.prev.index;
            this.setPositionState(ss.groupStart, this.previousCursor);
            Assertions.check(this.engine.readRows(next, this.previousCursor, false, 0, true) == ss.prev.index);

            this.applyState(this.previousCursor, ss.prev);
            this.previousCursor.getIndex();
        } else {
            this.previousCursor = null;
        }


        next = ss.curr.index;
        this.currentCursor = new RecordRow(this.engine);
        // The current row starts as a copy of a live previous row before it is read over.
        if (this.previousCursor != null && !this.previousCursor.isDone()) {
            this.currentCursor.copyFrom(this.previousCursor, true);
        }

        // With no saved current row there must be no saved previous row either; reading starts at
        // index 0 with the third readRows argument true, as in advance.
        if (ss.curr.index == PositionState.NONE) {
            Assertions.check(ss.prev.index == PositionState.NONE);
            next = 0;
        }

        this.setPositionState(ss.groupStart + 1, this.currentCursor);
        int index = this.engine.readRows(next, this.currentCursor, ss.curr.index == PositionState.NONE, 0, true);
        Assertions.check(ss.curr.index == PositionState.NONE || index == ss.curr.index);
        Assertions.check(!this.currentCursor.isDone() || ss.next.index == PositionState.NONE);
        // Saved flags are restored only onto a saved row; a freshly read row is left as read.
        if (ss.curr.index != PositionState.NONE) {
            this.applyState(this.currentCursor, ss.curr);
        }

        next = this.currentCursor.getIndex();
        boolean jump = false;
        // The next row is read only when the current row is not done.
        if (!this.currentCursor.isDone()) {
            this.nextCursor = new RecordRow(this.engine);
            if (this.currentCursor != null && !this.currentCursor.isDone()) {
                this.nextCursor.copyFrom(this.currentCursor, false);
            }

            if (ss.next.index == PositionState.NONE) {
                // Jump case: a fresh start with shifting allowed, and a current row with flagSet,
                // a count no greater than count, and either no flagB or a value above count. Then
                // adjustLast chooses the next index instead of index + 1. Example: count 5,
                // current count 3 and flagB false give a jump.
                if (ss.curr.index == PositionState.NONE && allowShift && this.currentCursor.isFlagSet() && this.currentCursor.getCount() <= count && (!this.currentCursor.isFlagB() || this.currentCursor.getValue() > count)) {
                    next = this.adjustLast(next, count);
                    jump = true;
                } else {
                    ++next;
                }
            } else {
                next = ss.next.index;
            }

            // The next row's RECORD_NUMBER is groupStart + 2, one past the current row's.
            this.setPositionState(ss.groupStart + 2, this.nextCursor);
            index = this.engine.readRows(next, this.nextCursor, ss.next.index == PositionState.NONE, 0, true);
            Assertions.check(ss.next.index == PositionState.NONE || index == ss.next.index);
            // prepareNext copies a flagB current row's value into the next row's count, and runs
            // only after that row was read.
            if (jump && this.currentCursor != null) {
                this.prepareNext();
            }

            // A freshly read next row drives updateNext to set the current row's flagB and value;
            // a saved next row gets its stored flags instead.
            if (ss.next.index == PositionState.NONE) {
                this.updateNext();
            } else {
                this.applyState(this.nextCursor, ss.next);
            }
        }

        // After a jump the position follows the current row's index; otherwise it returns to
        // groupStart. In both cases the current row's RECORD_NUMBER becomes position + 1.
        if (jump) {
            Assertions.check(this.currentCursor != null);
            this.position = this.currentCursor.getIndex();
            this.setPositionState(this.position + 1, null);
        } else {
            this.position = ss.groupStart;
            this.setPositionState(this.position + 1, null);
        }

        // pageIndex carries the group level, which snapshotPosition stores from getLevel.
        this.groupLevel = ss.pageIndex;
        this.setRowCount(this.groupLevel + 1);
        // ON_FIRST_RECORD is true when no previous row was restored; DRILL_DOWN_GROUP_LEVEL takes
        // the row layout's count from getPageNumber.
        this.setBooleanField(SpecialFieldType.ON_FIRST_RECORD, this.isBeforeFirst(), null);
        this.setBooleanField(SpecialFieldType.ON_LAST_RECORD, this.isAtEnd(), null);
        this.setBooleanField(SpecialFieldType.IN_REPEATED_GROUP_HEADER, false, null);
        this.setNumericField(SpecialFieldType.DRILL_DOWN_GROUP_LEVEL, this.getPageNumber(), null);
        // The engine is reset and given state only after all rows are read.
        if (!ignoreTotDone) {
            this.engine.reset();
            this.engine.applyState(state);
        }

    }

    /**
     * Records the index, flags, count and value of each row that exists; a missing row leaves its
     * slot index at NONE (-1). groupStart and pageIndex are filled only when there is a current
     * row, which matches how applyPosition reads them back.
     */
    public PositionState snapshotPosition() {
        PositionState pos = new PositionState();
        if (this.previousCursor != null) {
            pos.prev.index = this.previousCursor.getIndex();
            pos.prev.flagSet = this.previousCursor.isFlagSet();
            pos.prev.count = this.previousCursor.getCount();
            pos.prev.flagB = this.previousCursor.isFlagB();
            pos.prev.value = this.previousCursor.getValue();
        }

        if (this.currentCursor != null) {
            pos.curr.index = this.currentCursor.getIndex();
            pos.curr.flagSet = this.currentCursor.isFlagSet();
            pos.curr.count = this.currentCursor.getCount();
            pos.curr.flagB = this.currentCursor.isFlagB();
            pos.curr.value = this.currentCursor.getValue();
            pos.groupStart = this.getPosition();
            pos.pageIndex = this.getLevel();
        }

        if (this.nextCursor != null) {
            pos.next.index = this.nextCursor.getIndex();
            pos.next.flagSet = this.nextCursor.isFlagSet();
            pos.next.count = this.nextCursor.getCount();
            pos.next.flagB = this.nextCursor.isFlagB();
            pos.next.value = this.nextCursor.getValue();
        }

        return pos;
    }

    private ReportDefinition getReportDefinition() {
        return this.engine.getReport();
    }

    public CrystalValue getPreviousValue(CellValue field) throws FormatException {
        return this.resolveValue(field, this.previousCursor);
    }

    public CrystalValue getCurrentValue(CellValue field) throws FormatException {
        return this.resolveValue(field, this.currentCursor);
    }

    /**
     * Only non-data fields may be read from the next row; the assertion enforces this.
     */
    public CrystalValue getNextValue(CellValue field) throws FormatException {
        Assertions.check(!field.isDataField());
        return this.resolveValue(field, this.nextCursor);
    }

    /**
     * Special fields come from the engine whatever the row. GroupField values come from groupState
     * and are valid only for the current row; when none is found they fall back to an empty value
     * of the field's type if the report options allow empty values, else null. Any other field is
     * read from the given row, or is null when that row is absent.
     */
    private CrystalValue resolveValue(CellValue field, RecordRow row) throws FormatException {
        if (field.isSpecial()) {
            return this.engine.getSpecialValue(field);
        } else {
            CrystalValue value;
            if (field instanceof GroupField) {
                Assertions.check(row == this.currentCursor);
                value = null;
                if (this.groupState != null) {
                    value = this.groupState.getValue(field);
                }

                if (value == null && this.getReportDefinition().getOptions().allowsEmpty()) {
                    value = CrystalValue.forType(field.getType());
                }

                return value;
            } else if (row != null) {
                // Formulas evaluated on the previous row get scratchContext, whose getCurValue
                // reads from that previous row; every other row uses this cursor, whose
                // getCurValue reads the current row.
                if (row == this.previousCursor) {
                    if (this.scratchContext == null) {
                        this.scratchContext = new RowFormulaContext();
                    }

                    return row.getCellValue(field, false, this.scratchContext);
                } else {
                    return row != null ? row.getCellValue(field, false, this) : null;
                }
            } else {
                return null;
            }
        }
    }

    public FormulaState getGlobalFormulaState() {
        return this.engine.getState();
    }

    /**
     * Passes the state straight to the engine without a reset, unlike applyPosition.
     */
    public void recordAction(FormulaStates.State state) {
        this.engine.applyState(state);
    }

    public boolean isSuppressed() {
        return this.suppressed;
    }

    void setSuppressed(boolean s) {
        // IN_REPEATED_GROUP_HEADER is rewritten only when the flag actually changes.
        if (s != this.suppressed) {
            this.setBooleanField(SpecialFieldType.IN_REPEATED_GROUP_HEADER, s, null);
        }

        this.suppressed = s;
    }

    public boolean isBeforeFirst() {
        return this.previousCursor == null;
    }

    public boolean isAtEnd() {
        return this.nextCursor == null || this.nextCursor.isDone();
    }

    public int getPageNumber() {
        // Returns the engine row layout's row count, or 0 when there is no layout.
        RowLayout layout = this.engine.getRowLayout();
        return layout == null ? 0 : layout.getRowCount();
    }

    public DateTimeValue getDateTime() {
        return this.engine.getClock().getDateTime();
    }

    public void setValue(CellValue field, CrystalValue value, RecordRow row) {
        // A null row means the current row; with no current row the value is dropped.
        if (row == null) {
            row = this.currentCursor;
        }

        if (row != null) {
            row.setCellValue(field, value);
        }

    }

    /**
     * Moves the window forward by one row. Example: position 4 becomes 5, the new next row gets
     * RECORD_NUMBER 7 before it is read, and the current row gets 6 afterwards. When caching, a
     * current row with flagSet, a count no greater than smallCountThreshold, and either no flagB
     * or a value above it, makes adjustLast choose the next index. In that case position then
     * follows the current row's index.
     */
    void advance(boolean caching, int smallCountThreshold) throws DataEngineException {
        // Taken before rotating so that ON_FIRST_RECORD can be cleared once the cursor leaves its
        // first row.
        boolean before = this.isBeforeFirst();
        // Rotates the rows; the old previous row object becomes the new next row, or a fresh row
        // is made when there was none.
        RecordRow next = this.previousCursor;
        this.previousCursor = this.currentCursor;
        this.currentCursor = this.nextCursor;
        this.nextCursor = next;
        ++this.position;
        if (this.nextCursor == null) {
            this.nextCursor = new RecordRow(this.engine);
        }

        // Clears the reused row's flags so none carry over from its earlier position.
        this.nextCursor.setFlagSet(false);
        this.nextCursor.setFlagB(false);
        // With no current row nothing more happens; a done current row drops nextCursor, which
        // makes isAtEnd true.
        if (this.currentCursor == null) {
        } else if (this.currentCursor.isDone()) {
            this.nextCursor = null;
        } else {
            // The current row has just moved from next, so it is refreshed from the row before it.
            this.currentCursor.copyFrom(this.previousCursor, true);
            // A current row with flagSet moves the cursor into a new group level.
            if (this.currentCursor.isFlagSet()) {
                ++this.groupLevel;
            }

            this.setRowCount(this.groupLevel + 1);
            this.nextCursor.copyFrom(this.currentCursor, false);
            int nextRow = this.currentCursor.getIndex() + 1;
            boolean jump = false;
            if (caching && this.currentCursor.isFlagSet() && this.currentCursor.getCount() <= smallCountThreshold && (!this.currentCursor.isFlagB() || this.currentCursor.getValue() > smallCountThreshold)) {
                nextRow = this.adjustLast(this.currentCursor.getIndex(), smallCountThreshold);
                jump = true;
            }

            // RECORD_NUMBER for the next row must be set before readRows fills that row.
            this.setPositionState(this.position + 2, this.nextCursor);
            this.engine.readRows(nextRow, this.nextCursor, true, 0, true);
            // The current row's flagB and value are settled from the new next row before the group
            // state is applied to the cursor.
            this.updateNext();
            this.notifyGroup();
            if (caching) {
                this.position = this.currentCursor.getIndex();
            }

            if (jump && !this.nextCursor.isDone()) {
                this.prepareNext();
            }

            // With row null this writes RECORD_NUMBER into the current row.
            this.setPositionState(this.position + 1, null);
            if (before) {
                this.setBooleanField(SpecialFieldType.ON_FIRST_RECORD, false, null);
            }

            if (this.isAtEnd()) {
                this.setBooleanField(SpecialFieldType.ON_LAST_RECORD, true, null);
            }

        }
    }

    public int getPosition() {
        return this.position;
    }

    void setPosition(int n) {
        this.position = n;
    }

    public int getPreviousPosition() {
        return this.position - 1;
    }

    public int getNextPosition() {
        return this.position + 1;
    }

    public int getLevel() {
        return this.groupLevel;
    }

    void setLevel(int level) {
        this.groupLevel = level;
    }

    /**
     * Requires a current row. A null path gives null, and a levelOffset equal to the path depth
     * returns the row's own path. A smaller levelOffset, checked by assertion, builds a new
     * IntPath from the same int array.
     */
    IntPath getSummary(int levelOffset) {
        IntPath path = this.currentCursor.getPath();
        if (path == null) {
            return null;
        } else {
            if (levelOffset != path.getDepth()) {
                Assertions.check(levelOffset < path.getDepth());
                path = new IntPath(path.toIntArray(), levelOffset);
            }

            return path;
        }
    }

    /**
     * Writes only when the report defines the special field and reports it available; otherwise
     * the call does nothing, and setBooleanField behaves the same way.
     */
    private void setNumericField(SpecialFieldType type, int value, RecordRow row) {
        SpecialVarField field = this.getReportDefinition().getSpecialFields().getSpecialField(type);
        if (field != null && this.getReportDefinition().isAvailable(field)) {
            this.setValue(field, NumberValue.fromLong(value), row);
        }
    }

    private void setBooleanField(SpecialFieldType type, boolean value, RecordRow row) {
        SpecialVarField field = this.getReportDefinition().getSpecialFields().getSpecialField(type);
        if (field != null && this.getReportDefinition().isAvailable(field)) {
            this.setValue(field, BooleanValue.fromBoolean(value), row);
        }
    }

    /**
     * Writes groupMarker into the PAGE_NUMBER special field of the current row.
     */
    void setGroupMarker(int groupMarker) {
        this.setNumericField(SpecialFieldType.PAGE_NUMBER, groupMarker, null);
    }

    /**
     * Stores rowCount in GROUP_NUMBER; advance and applyPosition pass the group level plus one.
     */
    void setRowCount(int rowCount) {
        this.setNumericField(SpecialFieldType.GROUP_NUMBER, rowCount, null);
    }

    /**
     * Stores position in the RECORD_NUMBER field of the given row, or of the current row when row
     * is null.
     */
    void setPositionState(int position, RecordRow row) {
        this.setNumericField(SpecialFieldType.RECORD_NUMBER, position, row);
    }

    /**
     * TOTAL_PAGE_COUNT always receives total, while PAGE_N_OF_M is filled only when index >= 0.
     * The text uses the PageN resource when total is negative and PageNofM otherwise. Example:
     * index 3 and total 10 format PageNofM with 3 and 10; total -1 formats PageN with 3.
     */
    void setPageNumberText(int total, int index) {
        this.setNumericField(SpecialFieldType.TOTAL_PAGE_COUNT, total, null);
        if (index >= 0) {
            ReportDefinition report = this.getReportDefinition();
            SpecialVarField field = report.getSpecialFields().getSpecialField(SpecialFieldType.PAGE_N_OF_M);
            if (field != null && report.isAvailable(field)) {
                String text;
                if (total < 0) {
                    text = DataEngineResources.getInstance(report.getLocale()).format("PageN", index);
                } else {
                    text = DataEngineResources.getInstance(report.getLocale()).format("PageNofM", new Object[]{new Integer(index), new Integer(total)});
                }

                this.setValue(field, StringValue.fromString(text), null);
            }

        }
    }

    public DataSource getEngine() {
        return this.engine;
    }

    public boolean isDone() {
        // Requires a current row. Returns true only when the current row is done and is either at
        // index 0 or has no neighbouring rows.
        return (this.currentCursor.getIndex() == 0 || this.previousCursor == null && this.nextCursor == null) && this.currentCursor.isDone();
    }

    CrossTabGrid buildTotaller(SummaryDefinition summary, TotallerContext context) throws FormatException {
        // An empty cursor has no summary; otherwise the engine builds one at the current row's
        // index, with this cursor as the source.
        if (this.isEmpty()) {
            return null;
        } else {
            int index = this.getCurrentCursor().getIndex();
            return this.engine.buildSummary(index, summary, this, context);
        }
    }

    RecordRow getCurrentCursor() {
        return this.currentCursor;
    }

    GroupState getGroupState() {
        return this.groupState;
    }

    void setGroupState(GroupState state) {
        this.groupState = state;
    }

    void notifyGroup() throws DataEngineException {
        if (this.groupState != null) {
            this.groupState.apply(this);
        }

    }

    ArrayList getGroupValues() {
        return this.groupState != null ? this.groupState.getValues() : null;
    }

    public boolean isUnchanged(CellValue field) throws DataEngineException {
        // Returns false when there is no previous row. Two null values count as unchanged and one
        // null as changed; otherwise equals decides. A FormatException is rethrown as
        // DataEngineException.
        if (this.previousCursor == null) {
            return false;
        } else {
            try {
                CrystalValue c = this.getCurrentValue(field);
                CrystalValue p = this.getPreviousValue(field);
                if ((c == null) != (p == null)) {
                    return false;
                } else {
                    return c == null || c.equals(p);
                }
            } catch (FormatException e) {
                throw new DataEngineException(e);
            }
        }
    }

    /**
     * This accessor and the three below read the current row's flagSet, count, flagB and value, so
     * each requires a current row.
     */
    public boolean isLastInGroup() {
        return this.currentCursor.isFlagSet();
    }

    public int getRowIndex() {
        return this.currentCursor.getCount();
    }

    public boolean isFirstInGroup() {
        return this.currentCursor.isFlagB();
    }

    public int getRunningCount() {
        return this.currentCursor.getValue();
    }

    FormulaStates.State resolveState(FormulaStates.State.StateKey key) {
        return this.engine.resolveState(key);
    }

    public int getCurrentPosition() {
        return this.currentCursor.getIndex();
    }

    public boolean isEmpty() {
        return this.currentCursor == null ? true : this.currentCursor.isDone();
    }

    /**
     * Uses the engine's summary format for count and index; with a format it returns
     * format.setWrap(true), and without one the index is returned unchanged.
     */
    int adjustFirst(int index, int count) {
        CellFormat format = this.engine.getSummary(count, index);
        return format != null ? format.setWrap(true) : index;
    }

    /**
     * Works like adjustFirst but adds getAlignment() - 1. Example: setWrap returns 10 and
     * getAlignment returns 4, giving 13; with no format the index is returned.
     */
    int adjustLast(int index, int count) {
        CellFormat format = this.engine.getSummary(count, index);
        return format != null ? format.setWrap(true) + format.getAlignment() - 1 : index;
    }

    /**
     * Only a current row with flagB passes anything on: the next row then gets flagSet and a count
     * equal to the current row's value.
     */
    private void prepareNext() {
        if (this.currentCursor.isFlagB()) {
            int value = this.currentCursor.getValue();
            this.nextCursor.setFlagSet(true);
            this.nextCursor.setCount(value);
        }

    }

    /**
     * When the next row is done, the current row gets flagB and a value equal to the engine's row
     * offset, or 0 for summary-only reports. When the next row has flagSet, the current value
     * becomes the next row's count, or the smaller of the two if flagB was already set. Example:
     * value 8 and next count 5 give 5; value 3 stays 3.
     */
    private void updateNext() {
        if (this.nextCursor.isDone()) {
            this.currentCursor.setFlagB(true);
            if (!this.getReportDefinition().isSummaryOnly()) {
                int count = this.engine.getRowOffset();
                this.currentCursor.setValue(count);
            } else {
                this.currentCursor.setValue(0);
            }
        } else if (this.nextCursor.isFlagSet()) {
            if (this.currentCursor.isFlagB()) {
                if (this.currentCursor.getValue() > this.nextCursor.getCount()) {
                    this.currentCursor.setValue(this.nextCursor.getCount());
                }
            } else {
                this.currentCursor.setFlagB(true);
                this.currentCursor.setValue(this.nextCursor.getCount());
            }
        }

    }

    /**
     * Restores flags, count and value from a saved slot; the index is not copied, since
     * applyPosition reads the row at the slot index first.
     */
    void applyState(RecordRow row, PositionState.Slot slot) {
        row.setFlagSet(slot.flagSet);
        row.setCount(slot.count);
        row.setFlagB(slot.flagB);
        row.setValue(slot.value);
    }

    /**
     * Formula callback for the current row. A non-CellValue field, or one of unknown formula type,
     * fails the assertion and yields null; a FormatException becomes a FormulaException.
     */
    public FormulaValue getCurValue(OperandField field) throws FormulaException {
        if (!(field instanceof CellValue)) {
            Assertions.check(false);
            return null;
        } else if (field.getFormulaValueType() == FormulaValueType.unknown) {
            Assertions.check(false);
            return null;
        } else {
            try {
                return (FormulaValue) this.getCurrentValue((CellValue) field);
            } catch (FormatException e) {
                throw new FormulaException(e);
            }
        }
    }

    /**
     * Applies the same checks as getCurValue but reads the previous row.
     */
    public FormulaValue getFieldValue(OperandField field) throws FormulaException {
        if (!(field instanceof CellValue)) {
            Assertions.check(false);
            return null;
        } else if (field.getFormulaValueType() == FormulaValueType.unknown) {
            Assertions.check(false);
            return null;
        } else {
            try {
                return (FormulaValue) this.getPreviousValue((CellValue) field);
            } catch (FormatException e) {
                throw new FormulaException(e);
            }
        }
    }

    /**
     * Applies the same checks, reading the next row through getNextValue, which asserts the field
     * is not a data field.
     */
    public FormulaValue getNextFieldValue(OperandField field) throws FormulaException {
        if (!(field instanceof CellValue)) {
            Assertions.check(false);
            return null;
        } else if (field.getFormulaValueType() == FormulaValueType.unknown) {
            Assertions.check(false);
            return null;
        } else {
            try {
                return (FormulaValue) this.getNextValue((CellValue) field);
            } catch (FormatException e) {
                throw new FormulaException(e);
            }
        }
    }

    /**
     * Snapshot of the row window: one Slot per row plus the cursor position (groupStart) and group
     * level (pageIndex).
     */
    public static class PositionState {
        /**
         * Slot index that marks an absent row.
         */
        public static final int NONE = -1;
        public final Slot prev;
        public final Slot curr;
        public final Slot next;
        public int groupStart;
        public int pageIndex;

        public PositionState() {
            this.groupStart = 0;
            this.pageIndex = 0;
            this.prev = new Slot();
            this.curr = new Slot();
            this.next = new Slot();
        }

        /**
         * Takes fifteen slot values in previous, current, next order, then stores countState in
         * groupStart and valueState in pageIndex.
         */
        public PositionState(int prevIndex, boolean prevFlag, int prevCount, boolean prevFlagB, int prevValue, int groupIndex, boolean groupFlag, int groupCount, boolean groupFlagB, int groupValue, int rowIndex, boolean rowFlag, int rowCount, boolean rowFlagB, int rowValue, int countState, int valueState) {
            this.groupStart = 0;
            this.pageIndex = 0;
            this.prev = new Slot(prevIndex, prevFlag, prevCount, prevFlagB, prevValue);
            this.curr = new Slot(groupIndex, groupFlag, groupCount, groupFlagB, groupValue);
            this.next = new Slot(rowIndex, rowFlag, rowCount, rowFlagB, rowValue);
            this.groupStart = countState;
            this.pageIndex = valueState;
        }

        /**
         * A new or reset Slot has index NONE, so an unused slot reads as an absent row.
         */
        public static class Slot {
            public int index;
            public boolean flagSet;
            public int count;
            public boolean flagB;
            public int value;

            public Slot() {
                this.index = -1;
                this.flagSet = false;
                this.count = 0;
                this.flagB = false;
                this.value = 0;
            }

            public Slot(int index, boolean flagSet, int count, boolean flagB, int value) {
                this.index = -1;
                this.flagSet = false;
                this.count = 0;
                this.flagB = false;
                this.value = 0;
                this.index = index;
                this.flagSet = flagSet;
                this.count = count;
                this.flagB = flagB;
                this.value = value;
            }

            void reset() {
                this.index = -1;
                this.flagSet = false;
                this.count = 0;
                this.flagB = false;
                this.value = 0;
            }
        }
    }

    /**
     * Formula context for evaluating fields of the previous row, so that operand lookups through
     * getCurValue read that same row rather than the current one.
     */
    private class RowFormulaContext implements FormulaContext {
        private RowFormulaContext() {
        }

        public FormulaValue getCurValue(OperandField field) throws FormulaException {
            try {
                return (FormulaValue) RecordCursor.this.previousCursor.getCellValue((CellValue) field, false, this);
            } catch (FormatException e) {
                throw new FormulaException(e);
            }
        }

        public FormulaState getGlobalFormulaState() {
            return RecordCursor.this.engine.getState();
        }

        public DateTimeValue getDateTime() {
            return RecordCursor.this.engine.getClock().getDateTime();
        }
    }
}
