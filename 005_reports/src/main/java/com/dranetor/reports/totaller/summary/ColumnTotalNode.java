package com.dranetor.reports.totaller.summary;

import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.value.Value;
import com.dranetor.reports.reportdefinition.CrossTabDefinition;
import com.dranetor.reports.totaller.TotallerException;

/**
 * ColumnTotalNode class
 */
class ColumnTotalNode extends ValueNode {

    /**
     * count
     */
    private int count = 0;

    /**
     * Construct this node; its parent must be supplied.
     * 
     * @param parent
     *            - parent group.
     * @param key
     *            - Record internal key.
     * @param nullStr
     *            - second value.
     * @param infinityStr
     *            - third value.
     */
    ColumnTotalNode(NodeGroup parent, Value key,
            Value nullStr, Value infinityStr) {
        super(parent, key, nullStr, infinityStr);
    }

    /**
     * Create a new child group node, if needed.
     * 
     * @return a new child group node
     */
    NodeGroup createChild() {
        LevelNode childNode = null;
        CrossTabDefinition totalRect = getGroupDefs()
                .getDefinition();
        // A column child exists while the column levels used so far, level minus row groups, are
        // fewer than the column group count.
        if (totalRect.getColumnGroupCount() > getLevel() - totalRect.getRowGroupCount()) {
            com.dranetor.reports.totaller.definition.GroupDefinition groupDef = getGroupDefs()
                    .getItem(getLevel());
            childNode = new LevelNode(
                    getContext(), groupDef, this);
        }
        return childNode;
    }

    /**
     * compute next index, given the current index
     * 
     * @param current
     *            - current index.
     * @return next index
     */
    int computeNextIndex(int current) {
        if (getChild() != null) {
            return ((LevelNode) getChild()).nextIndex(current);
        }
        return current;
    }

    /**
     * identity.
     * 
     * @param current
     *            - current index.
     * @return the given index
     */
    int identity(int current) {
        return current;
    }

    /**
     * get the count.
     * 
     * @return the count of this column node.
     */
    int getCount() {
        return count;
    }

    /**
     * Forward to children, if any; then write this node.
     * 
     * @param writer
     *            - File writer.
     * @param group
     *            - group node.
     * @param start
     *            - Start offset.
     * @param end
     *            - End offset, incremented.
     * @throws TotallerException
     *             - Exception while emitting.
     */
    void emit(GridWriter writer, LevelNode group, IndexCursor start,
            IndexCursor end) throws TotallerException {
        LevelNode child = (LevelNode) getChild();
        if (child != null) {
            child.accumulate(writer, group, this, start, end);
            // The count restarts from the child level's running total, replacing any earlier
            // value, then adds one for this node.
            count = child.getNullCount();
        }

        ++count; // one more value

        // Writes at the current start and end, then advances end so the next column gets the next
        // slot.
        writer.writeNode(start.value, end.value++, this);
    }

    /**
     * emit cell.
     * 
     * @param writer
     *            - File writer.
     * @param prevIndex
     *            - previous index count.
     * @return - next index count.
     */
    int emitCell(GridWriter writer, int prevIndex) {
        int index = prevIndex;
        LevelNode child = (LevelNode) getChild();
        if (child != null) {
            // Child cells are written first and this node's label takes the next index after them.
            index = child.emitCells(writer, index);
        }

        CrystalAssert.assertTrue(writer != null);

        int colIndex = this.getGroupDefs().getDefinition().getRowGroupCount();
        Value Display_ValueObject = null;
        Value DefaultDisplay_ValueObject = null;
        Value Sort_ValueObject = null;

        if (this.getDisplayValue() != null) {
            Display_ValueObject = this.getDisplayValue();
        }
        if (this.getDefaultDisplayValue() != null) {
            DefaultDisplay_ValueObject = this.getDefaultDisplayValue();
        }
        if (this.getSortValue() != null) {
            Sort_ValueObject = this.getSortValue();
        }
        writer.writeCell(new CellLabel(
                getLinkedGroup().getLevel() - 1 - (colIndex - 1),
                0, "", "", "", Display_ValueObject, DefaultDisplay_ValueObject),
                Sort_ValueObject, index++, false);
        return index;
    }
}
