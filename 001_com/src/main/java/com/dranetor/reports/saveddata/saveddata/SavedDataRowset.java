package com.dranetor.reports.saveddata.saveddata;

import com.torvevia.reports.datainterface.dataset.IRARowSet;
import com.torvevia.reports.datainterface.dataset.IRow;
import com.torvevia.reports.datainterface.dataset.RowSetRuntimeException;
import com.torvevia.reports.datainterface.fields.IConstantValueField;
import com.torvevia.reports.datainterface.fields.IDatabaseField;
import com.torvevia.reports.datainterface.fields.IField;
import com.torvevia.reports.datainterface.fields.IFormulaField;
import com.torvevia.reports.datainterface.fields.ISQLExpressionField;
import com.torvevia.reports.dpom.IAdvancedSummaryField;
import com.torvevia.reports.dpom.IGroupNameField;
import com.torvevia.reports.dpom.dummyfields.DummyField;
import com.torvevia.reports.dpom.processingplan.Context;
import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.FieldFetchException;
import com.dranetor.reports.common.GroupPath;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.progress.WorkerProgress;
import com.dranetor.reports.common.value.CrystalValue;
import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.saveddata.SavedDataException;
import com.dranetor.reports.saveddata.SavedDataResources;
import com.dranetor.reports.totaller.ITotallerNode;
import com.dranetor.reports.totaller.TotallerException;

import java.util.Map;

/**
 * Forward-only cursor over saved records, optionally walked through group totaller nodes. Several
 * member names do not match what they return: getRowIndex returns the row count, getRowCount
 * returns the cursor index, and hasPrevious moves the cursor forward one row.
 */
public class SavedDataRowset implements IRARowSet {

    // The enum to place the rowset state.
    private enum RowsetState {
        // Make the enum field names the same as the strings we want
        BOF("BOF"), Valid("Valid"), EOF("EOF");

        // the label returned by toString
        private final String label;

        // The enum constructor which is called for each declared enum constant
        RowsetState(String label) {
            this.label = label;
        }

        // Override toString to return our label
        @Override
        public String toString() {
            return label;
        }

    }

    /**
     * Cursor position. -1 means no row; seek also resets it to -1 whenever it lands outside the
     * rowset.
     */
    private int rowIndex = -1;
    // group path of this rowset.
    private final GroupPath groupPath;

    // state of the rowset.
    private RowsetState state = RowsetState.BOF;

    // number of rows in the total rowset.
    private int cachedRowCount = -1;

    // The record cursor used to access data.
    private final SavedDataCursorRow recordSource;

    // true, if the grouped moved to a position.
    private boolean groupResolved = false;

    // used indicate the saved data is disposed.
    private boolean disposed = false;

    // topNode (the level of the main group rowset is based upon)
    private ITotallerNode topNode = null;

    // the node for the current row.
    private ITotallerNode currentNode = null;

    /**
     * When true, isGroupedData reports grouped data whatever the top node says.
     */
    private boolean ungrouped = false;

    // a reference to the dataview for record counts and totallers.
    private final DataView dataView;

    // fields by name
    private Map<String, IField> fieldsByName = null;

    // positions the rowset on the last record when the context asks for it
    public SavedDataRowset(DataView view, Context context, SavedData savedData) throws SavedDataException {
        dataView = view;

        // A terminal context makes the rowset count and position by the top node's size and
        // getCount instead of by ancestor nodes.
        ungrouped = context.isTerminal();

        recordSource = new SavedDataCursorRow(dataView, context, savedData);
        // Captured once here; fetchValue checks advanced summary fields against these display
        // names.
        fieldsByName = dataView.getContextDefinition().getFieldsByName();
        try {
            // get the grouppath from the dataview.
            groupPath = dataView.getGroupPath(context);

            // Any context level of zero or more leaves level at 0, so the last-record seek below
            // only runs for negative levels with a positive end level.
            int level = context.getLevel() >= 0 ? 0 : context.getEndLevel();
            // move to last record if required.
            if (level > 0 && context.isTerminal()) // end level - move to last record.
            {

                // if group resolved the end record is the end level minus the child count
                // of the current node.
                if (ensureGroupResolved()) {
                    // find the last record
                    level = context.getEndLevel() - currentNode.countChildren(false);
                }
                // move to the level -1.
                seek(level - 1);

                if (isAtEnd()) // oops, position after last row
                {
                    assert false;
                    throw new SavedDataException(
                            "JRC00003565",
                            null,
                            SavedDataResources.getFactory(),
                            "InvalidRowsetCursor");
                }
            }
        } catch (CrystalException ce) {
            // A SavedDataException is rethrown unchanged so its own message code survives. Any
            // other CrystalException is wrapped.
            if (ce instanceof SavedDataException) {
                throw (SavedDataException) ce;
            }
            throw new SavedDataException("JRC00003566", null, ce);
        }
    }

    /**
     * Package constructor for a plain record cursor: root group path, treated as ungrouped, and
     * left before the first row with no seek.
     */
    SavedDataRowset(SavedDataCursorRow cursor) {
        recordSource = cursor;
        groupPath = GroupPath.ROOT_GROUP_PATH;
        ungrouped = true;
        dataView = recordSource.getDataView();
        fieldsByName = dataView.getContextDefinition().getFieldsByName();
    }

    @Override
    public boolean isAtEnd() {
        return state == RowsetState.EOF;
    }

    /**
     * Returns <code>true</code> if the rowset cursor is currently positioned before the first row.
     */
    @Override
    public boolean isBeforeStart() {
        return state == RowsetState.BOF;
    }

    @Override
    public boolean hasPrevious() {
        if (isAtEnd()) {
            return false;
        }

        // Advances the cursor one row. Even when this returns false, the cursor has already moved
        // to EOF.
        try {
            seek(rowIndex + 1); // go to the next record
        } catch (CrystalException ce) {
            throw new RowSetRuntimeException("JRC00003567", null, ce);
        }
        // are we at the end of the table ?
        return (!isAtEnd());
    }

    /**
     * If the rowset is not positioned on a valid row when this method is called, the rowset throws an exception.
     */
    @Override
    public IRow getCurrentRow() {
        if (state != RowsetState.Valid) {
            throw new RowSetRuntimeException(
                    "JRC00003568",
                    null,
                    SavedDataResources.getFactory(),
                    "InvalidRowsetCursor");
        }
        // The row holds only this rowset and an index. Its values are read later through
        // fetchValue, which may move this cursor back to that index.
        return new RowsetRow(this, rowIndex);
    }

    /**
     * If <code>row</code> is a <code>RowsetRow</code> created by this rowset, this method refreshes <code>row</code>
     * with the current rowset cursor position's data. Otherwise, this method returns a new <code>RowsetRow</code>
     * containing the current cursor position's data.
     */
    @Override
    public IRow moveTo(IRow row) {
        if (state != RowsetState.Valid) {
            throw new RowSetRuntimeException(
                    "JRC00003569",
                    null,
                    SavedDataResources.getFactory(),
                    "InvalidRowsetCursor");
        }
        if (row instanceof RowsetRow) {
            RowsetRow rrow = (RowsetRow) row;
            if (rrow.getRowset() == this) {
                // Reusing a row from this rowset avoids allocating a new row for every move.
                rrow.setRowIndex(rowIndex);
                return rrow;
            }
        }

        return getCurrentRow();
    }

    @Override
    public void reset() {
        // Marks the rowset as disposed. Calling reset twice, or dispose after reset, trips this
        // assert when assertions are on.
        assert !disposed; // 2 * reset() calls have been issued
        disposed = true;
        // reset the cursor
        try {
            // Moves back before the first row and unbinds the record cursor.
            seek(-1);
            state = RowsetState.BOF;
        } catch (CrystalException ce) {
            throw new RowSetRuntimeException("JRC00003570", null, ce);
        }
    }

    @Override
    public void dispose() {
        reset();
    }

    /**
     * This method may be called by <code>RowsetRow</code> objects to obtain the value of a field at the given row
     * of the underlying rowset.
     */
    CrystalValue fetchValue(IField f, int rowNumber) throws FieldFetchException {
        CrystalValue value = null;

        try {
            // move current group pointer to this row position if required.
            if (this.rowIndex != rowNumber) {
                // Rows share this one cursor, so reading a row that is not current moves the
                // cursor for every other row too.
                seek(rowNumber);
            }

            // A stale row index that is now out of range leaves the state at BOF or EOF, and the
            // read is refused here.
            if (state != RowsetState.Valid) {
                throw new FieldFetchException(
                        "JRC00003571",
                        null,
                        SavedDataResources.getFactory(),
                        "InvalidRowsetCursor");
            }

            // handle rowset fields first
            if (f == DummyField.printTimeRecordNumber) {
                // The print-time record number is the top node's child count. It is null when
                // there are no resolved group nodes, such as with no records or no group path.
                if (ensureGroupResolved() && topNode != null) {
                    return NumberValue.fromLong(topNode.countChildren(false));
                }

                // no group totals available
                return null;
            }

            // Advanced summary and group-name fields need resolved groups. Without them, they fall
            // through to the final branch and are rejected as an invalid field type.
            if (f instanceof IDatabaseField
                    || f instanceof ISQLExpressionField
                    || f instanceof IFormulaField
                    || f instanceof IConstantValueField) {
                // fetch the value from the cursor
                value = recordSource.getValue(f);
            } else if (f instanceof IAdvancedSummaryField && ensureGroupResolved()) {
                assert state == RowsetState.Valid;
                // Only summaries the data view knows by display name can be fetched.
                if (!fieldsByName.containsKey(f.getDisplayName())) {
                    throw new FieldFetchException(
                            "JRC00003573",
                            null,
                            SavedDataResources.getFactory(),
                            "UnknownSummaryField");
                }
                // now get to the correct aggregator level.
                IAdvancedSummaryField sf = (IAdvancedSummaryField) f;
                int summaryLevel = sf.getLevel();
                // The top and current nodes are checked first, which avoids walking the node
                // chain.
                if (summaryLevel == topNode.getLevel()) {
                    // grand total processor is stored in the top node.
                    value = topNode.getNodeSummaryValue(sf);
                } else if (summaryLevel == currentNode.getLevel()) {
                    // group total processor is stored in the current node
                    value = currentNode.getNodeSummaryValue(sf);
                } else {
                    // check for a suitable level
                    if (summaryLevel >= topNode.getLevel()) {
                        throw new FieldFetchException(
                                "JRC00003574",
                                null,
                                SavedDataResources.getFactory(),
                                "InvalidSummaryFieldGroupLevel");
                    }
                    // wind down the tree to the node whose group level is not above the summary level.
                    ITotallerNode node = topNode.getNextNode();
                    // Steps down while the summary level is still below the node's group level. It
                    // stops at the first node whose level is at or below the summary level.
                    while (node != null) {
                        if (summaryLevel < node.getGroupPath().getGroupLevel()) {
                            node = node.getNextNode();
                        } else {
                            break;
                        }
                    }
                    value = node.getNodeSummaryValue(sf);
                }
            } else if (f instanceof IGroupNameField && ensureGroupResolved()) {
                assert state == RowsetState.Valid;
                int level = ((IGroupNameField) f).getNameIndex();
                if (level == topNode.getLevel()) {
                    // grand total processor is stored in the top node.
                    value = topNode.getFormulaValue();
                } else if (level == currentNode.getLevel()) {
                    value = currentNode.getFormulaValue();
                } else {
                    throw new FieldFetchException(
                            "JRC00003576",
                            null,
                            SavedDataResources.getFactory(),
                            "InvalidGroupNameFieldGroupLevel");
                }
            } else {
                throw new FieldFetchException(
                        "JRC00003577",
                        null,
                        SavedDataResources.getFactory(),
                        "InvalidFieldDefinitionType");
            }
        } catch (CrystalException e) {
            throw new FieldFetchException("JRC00003578", null, e);
        }
        return value;
    }

    /**
     * Returns <code>true</code> if the cursor is on the first row.
     */
    @Override
    public boolean isClosed() {
        return rowIndex == 0;
    }

    /**
     * Returns <code>true</code> if the rowset contains rows and the cursor is on the last one.
     */
    @Override
    public boolean hasRows() {
        // Example: with 5 rows, this is true only at index 4. With 0 rows it is always false.
        boolean hasRows = (rowIndex + 1 == getRowIndex());
        return getRowIndex() == 0 ? false : hasRows;
    }

    @Override
    public void moveToRow(int index) {
        try {
            seek(index);
        } catch (CrystalException ce) {
            throw new RowSetRuntimeException("JRC99999999", null, ce);
        }

    }

    /**
     * Moves the cursor to the given row and positions the record source on its record. Rows outside the
     * rowset set the state to BOF or EOF and reset the row index to -1.
     */
    public void seek(int row) throws CrystalException {

        // Seeking to the current index does nothing and leaves the state as it is.
        if (rowIndex == row) {
            return;
        }

        // The new index must be set before the resolution flag is cleared and getRowIndex is
        // called. Any group resolution triggered below then picks the node for this row.
        rowIndex = row;

        // Forces ensureGroupResolved to recompute the current node for the new row.
        groupResolved = false;

        if (rowIndex >= 0 && rowIndex < getRowIndex()) {
            state = RowsetState.Valid;
            int pos = -1;
            if (ensureGroupResolved()) { // will change current node if required.
                if (!isGroupedData()) {
                    // the position comes from the current node; a complete node has no record.
                    if (currentNode.isComplete()) {
                        // The state stays Valid, but the record cursor is placed on no record.
                        recordSource.setRowIndex(-1);
                        return;
                    }
                    pos = currentNode.countChildren(false);
                } else {
                    // With grouped data, the current node stays the top node, and the record
                    // position comes from its count at this row.
                    pos = currentNode.getCount(rowIndex);
                }
            } else {
                pos = rowIndex;
            }

            // Maps the logical position to an index in the data view's records.
            recordSource.setRowIndex(dataView.getRecordAt(pos));
        } else {
            if (rowIndex < 0) // if the row is before the first row in the table
            {
                state = RowsetState.BOF;
            } else if (rowIndex >= getRowIndex()) // if the row is after the last row in the table
            {
                state = RowsetState.EOF;
            }
            // Both BOF and EOF leave the index at -1. A later seek(-1) then returns early, so the
            // state set here is kept.
            rowIndex = -1;
            recordSource.setRowIndex(-1);
        }
    }

    @Override
    public int getRowIndex() {
        if (cachedRowCount != -1) {
            return cachedRowCount;
        }

        try {
            // No records means zero rows, even when a group path is present.
            if (dataView.getRecordCount() == 0) {
                cachedRowCount = 0;
            } else if (ensureGroupResolved()) {
                if (isGroupedData()) {
                    // Grouped data counts the top node's size. Otherwise the count is the top
                    // node's child count.
                    cachedRowCount = topNode.getSize();
                } else {
                    cachedRowCount = topNode.getChildCount();
                }
            } else {
                // Group resolution only fails here when there is no group path, so this counts the
                // data view's records directly.
                CrystalAssert.ASSERT(groupPath == null, "The group path should be null");
                cachedRowCount = dataView.getRecordCount();
            }
        } catch (TotallerException te) {
            throw new RowSetRuntimeException("JRC00003579", null, te);
        }
        return cachedRowCount;
    }

    @Override
    public int getRowCount() {
        return rowIndex;
    }

    /**
     * This method guarantees that both the top node and the current node are up to date. Returns
     * <code>true</code> if the group nodes are resolved.
     */
    private boolean ensureGroupResolved() throws TotallerException {
        // Resolution needs a group path and at least one record. The flag is cleared on each seek
        // so the current node follows the row.
        if (!groupResolved && groupPath != null && dataView.getRecordCount() > 0) {
            if (topNode == null) // if it has not been allocated yet.
            {
                // The top node is fetched once and kept. Only the current node is recomputed.
                topNode = dataView.getTotallerNode(groupPath);
            }

            currentNode = topNode;
            // For data that is not grouped, each row maps to a child of the top node. Before
            // the first row, the current node is the top node.
            if (rowIndex != -1 && !isGroupedData()) {
                currentNode = topNode.getChild(rowIndex);
            }
            groupResolved = true;

            CrystalAssert.ASSERT(topNode != null);

        }
        return groupResolved;
    }

    /**
     * Returns true if this is grouped data.
     */
    private boolean isGroupedData() {
        return ungrouped || (topNode != null && topNode.isGroup());
    }

    protected WorkerProgress getWorkerProgress() {
        return dataView.getProcessingState().getWorkerProgress();
    }

    /**
     * A row of this rowset: it keeps only the rowset and its row index, and reads each value
     * through the rowset's fetchValue, which moves the rowset's cursor to that row first.
     */
    private static final class RowsetRow implements IRow {
        private final SavedDataRowset rowset;
        private int rowIndex;

        RowsetRow(SavedDataRowset rowset, int rowIndex) {
            this.rowset = rowset;
            this.rowIndex = rowIndex;
        }

        SavedDataRowset getRowset() {
            return this.rowset;
        }

        void setRowIndex(int rowIndex) {
            this.rowIndex = rowIndex;
        }

        @Override
        public CrystalValue getValue(IField field) {
            return this.rowset.fetchValue(field, this.rowIndex);
        }
    }
}
