/*
 * A summary node for one group level that may own a NodeSequence for the column groups below it.
 * placeCells lays out the child sequence first, then places this node and counts it, so getCount
 * is only meaningful after placeCells. emitTotals works the same way round: the child cells are
 * written first, then this node's group cell, at consecutive indices from the one passed in.
 */
package com.dranetor.reports.totaller.summary2;

import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.mutablevalue.MutableInteger;
import com.dranetor.reports.common.value.Value;
import com.dranetor.reports.totaller.TotallerException;
import com.dranetor.reports.totaller.model.FieldDefinition;

class RunningSummaryLevel extends SummaryNode
{
    private int count = 0;

    RunningSummaryLevel(TreeNode parent, Value horz, Value vert, Value cell)
    {
        super(parent, horz, vert, cell);
    }

    TreeNode createChild()
    {
        NodeSequence sequence = null;
        // A child sequence is made only while column groups remain: with 2 row and 2 column
        // groups, level 3 gives 2 > 1 and gets a sequence for field 3, while level 4 gives 2 > 2,
        // false, and returns null.
        if (this.getDataDefinition().getCrossTab().getColumnGroupCount() > this.getLevel() - this.getDataDefinition().getCrossTab().getRowGroupCount())
        {
            FieldDefinition fieldDef = this.getDataDefinition().getField(this.getLevel());
            sequence = new NodeSequence(this.getContext(), fieldDef, this);
        }

        return sequence;
    }

    int nextIndex(int index)
    {
        if (this.getChild() != null)
        {
            // With a child, the index moves past the child sequence's end; with none it is
            // returned as given.
            index = ((NodeSequence)this.getChild()).computeEnd(index);
        }

        return index;
    }

    int passThrough(int index)
    {
        return index;
    }

    int getCount()
    {
        return this.count;
    }

    void placeCells(CrosstabGrid grid, NodeSequence rhs, MutableInteger horz, MutableInteger vert) throws TotallerException
    {
        NodeSequence sequence = (NodeSequence)this.getChild();
        if (sequence != null)
        {
            sequence.assignPositions(grid, rhs, this, horz, vert);
            // The count is replaced by the sequence total, not added to it, and the increment
            // below adds this node itself, so a total of 4 makes getCount return 5.
            this.count = sequence.getTotalCount();
        }

        ++this.count;
        // Advancing vert here is seen by the caller, since the MutableInteger is shared.
        grid.placeNode(horz.value, vert.value++, this);
    }

    int emitTotals(CrosstabGrid grid, int index)
    {
        NodeSequence sequence = (NodeSequence)this.getChild();
        if (sequence != null)
        {
            index = sequence.emitCells(grid, index);
        }

        CrystalAssert.check(grid != null);
        int nr = this.getDataDefinition().getCrossTab().getRowGroupCount();
        Value horz = null;
        Value vert = null;
        Value cell = null;
        if (this.getHorizontalValue() != null)
        {
            horz = this.getHorizontalValue();
        }

        if (this.getVerticalValue() != null)
        {
            vert = this.getVerticalValue();
        }

        if (this.getCellValue() != null)
        {
            cell = this.getCellValue();
        }

        // The level argument is made relative to the row groups: with 2 row groups and an origin
        // level index of 3 it is 3 - 1 - 1 = 1.
        CellInfo info = new CellInfo(this.getOrigin().getLevelIndex() - 1 - (nr - 1), 0, "", "", "", horz, vert);
        // The group cell takes the slot after the child cells, and the returned index is one past
        // it.
        grid.addGroupCell(info, cell, index++, false);
        return index;
    }
}
