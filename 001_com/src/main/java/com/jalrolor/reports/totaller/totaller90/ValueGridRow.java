/*
 * A row group of the grid that owns a list of cell slots addressed by column position. setCell
 * fills the list with nulls on first use and grows it as needed. trimCells and resizeCells remove
 * null slots, which moves cells to lower positions. That is why findCell and removeCell search
 * downward from the column index. allocateCells asserts it runs before any list exists, and
 * getSummaryValue reads whatever sits in the last slot.
 */
package com.jalrolor.reports.totaller.totaller90;

import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.jalrolor.reports.common.value.CrystalValue;
import com.jalrolor.reports.reportdefinition.GridGroup;
import com.jalrolor.reports.reportdefinition.GridObject;
import com.jalrolor.reports.reportdefinition.SummaryFieldDefinition;
import com.jalrolor.reports.totaller.IGridFieldValues;
import com.jalrolor.reports.totaller.IValueGridCell;
import com.jalrolor.reports.totaller.TotallerException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A row of cells in the grid object
 */
public class ValueGridRow extends ValueGridGroup {
    /**
     * Smallest size a growth step in setCell jumps to: with 30 slots, index 40 grows the list to
     * 30000, while index 40000 grows it to 40001.
     */
    private   final static int MAX_SIZE = 30000;

    protected ValueGrid     grid  = null;
    protected List          cells = null;

    protected ValueGridRow(int depth, int groupIndex, CrystalValue lv, CrystalValue fv, CrystalValue sv, ValueGrid _grid) {
        super(depth, groupIndex, lv, fv, sv);
        grid = _grid;
    }

    /** Allocate space for cells */
    void allocateCells(int arraySize)
    {
        CrystalAssert.assertTrue(cells == null);
        // A size of zero leaves cells null, so the list is first created by setCell.
        if (cells == null && arraySize != 0)
        {
            cells = new ArrayList(arraySize);

            for (int idx = 0; idx < arraySize; idx++)
            {
                cells.add(idx, null);
            }
        }
    }

    /** Set given cell */
    void setCell(int index, IValueGridCell cell) {
        if (cell != null) {
            if (cells == null) {
                // The first non-null cell presizes the list to the grid's group count so that
                // set() below has a slot to replace.
                int groupCount = grid.getGroupCount();
                cells = new ArrayList(groupCount);   // preset array with nulls
                for (int idx = 0; idx < groupCount; idx++) {
                    cells.add(idx, null);
                }
            }
            if (index >= cells.size()) {
                resizeCells(Math.max(MAX_SIZE, index + 1));
            }
            cells.set(index, cell);
        }
    }

    /**
     * Non-null cells are copied first and nulls are appended after them. Any gaps close: [a, null,
     * b] resized to 4 becomes [a, b, null, null].
     */
    private void resizeCells(int size) {
        List oldCells = cells;
        cells = new ArrayList(size);

        Iterator i = oldCells.iterator();

        while (i.hasNext()) {
            Object cell = i.next();
            if (cell != null) {
                cells.add(cell);
            }
        }

        for (int index = cells.size(); index < size; index++) {
            cells.add(index, null);
        }
    }

    /** Find the cell with the given column index */
    ValueGridCell findCell(int cellIndex2) {
        // Cells only move toward lower positions, so the search starts at min(column index, size -
        // 1) and walks down, past null slots. Example: after trimming [a, null, b], the cell for
        // column 2 sits at position 1.
        if (cells == null) {
            return (null);
        }

        int numCells=cells.size();
        if(numCells == 0)
        {
            return null;
        } //if
        int actualIndex= cellIndex2;

        // A column index past the end is clamped to the last slot, since compaction can only have
        // moved its cell lower.
        if (cellIndex2 >= numCells) {
            actualIndex = numCells - 1;
        }

        ValueGridCell gcell = (ValueGridCell)cells.get(actualIndex);

        // Fast path for when no slot below has been compacted away, so the cell still sits at its
        // own column index.
        if (gcell != null && gcell.getColumnIndex() == cellIndex2)
        {
            return gcell;
        }

        for(int i=actualIndex; i>0; i--)
        {
            if(cells.get(i-1)==null)
            {
                continue;
            } //if

            if(((ValueGridCell)cells.get(i-1)).getColumnIndex()== cellIndex2)
            {
                return (ValueGridCell)cells.get(i-1);
            } //if
        } //for

        return null;
    }

    void setCells(List _cells) {
        cells = _cells;
    }

    /** Clear given cell */
    void clearCell(int cellIndex2)
    {
        // Works on the slot position, not the column index, so it does not search for a cell that
        // compaction has moved.
        if(cellIndex2 >= cells.size()||cellIndex2<0)
        {
            throw new IndexOutOfBoundsException();
        }
        cells.set(cellIndex2, null);
    }

    /**
     * Clears the cell with the given column index without moving the other entries.
     */
    private void removeCell(int cellIndex2) {
        if (cells == null) {
            return;
        }
        int numCells = cells.size();

        if (numCells == 0) {
            return;
        }

        int actualIndex = cellIndex2;

        if (cellIndex2 >= numCells) {
            actualIndex = numCells - 1;
        }

        ValueGridCell gcell = (ValueGridCell)cells.get(actualIndex);
        if (gcell == null) {
            return;
        } else if (gcell.getColumnIndex() == cellIndex2) {
            cells.set(actualIndex, null);
            return;
        }

        // Unlike findCell, this walk stops at the first null slot below. A matching cell beyond a
        // gap is left in place.
        for (int i = actualIndex; i > 0; i--) {
            if (cells.get(i - 1) == null) {
                return;
            }

            if (((ValueGridCell)cells.get(i - 1)).getColumnIndex() ==
                cellIndex2) {
                cells.set(i - 1, null);
                return;
            } //if
        } //for
    }

    /**
     * Counts the non-null slots and resizes to exactly that count, so every null slot is dropped.
     * If no slot is null, the list is left as it is.
     */
    void trimCells() {
        int maxCells = cells.size();
        int newSize  = 0;

        for (int index = 0; index < maxCells; index++) {
            if (cells.get(index) != null) {
                newSize++;
            }
        }   //for

        if (newSize == maxCells) {
            return;
        }

        resizeCells(newSize);
    }

    /** Returns number of cells */
    int getCellSlotCount()
    {
        return cells.size();
    }

    ValueGridCell getCell(int cellIndex2)
    {
        if(cellIndex2 >= cells.size()||cellIndex2<0)
        {
            throw new IndexOutOfBoundsException();
        }
        return (ValueGridCell)cells.get(cellIndex2);
    }

    IGridFieldValues getFieldValues()
    {
        return grid;
    }

    /**
     * The row's order (its level) selects the matching row definition in the grid object.
     */
    @Override
    public GridGroup getGridGroup(GridObject go)
    {
        return go.getRow(getOrder());
    }

    /**
     * Marks this group as a row, so isSameGroup compares row group indices rather than column
     * ones.
     */
    @Override
    public boolean isFirst()
    {
        return true;
    }

    CrystalValue getSummaryValue(SummaryFieldDefinition sfd) throws TotallerException
    {
        // The summary comes from the cell in the last slot; the assertion requires at least one
        // slot to exist.
        int cellIndex=cells.size();
        CrystalAssert.assertTrue(cellIndex-1>=0);
        ValueGridCell cell = (ValueGridCell)cells.get(cellIndex-1);
        return cell.getSummaryValue(sfd);
    }

    void updateCells() throws TotallerException
    {
        if(cells==null)
        {
            return;
        }
        // Empty slots are skipped, and each remaining cell is validated in slot order.
        for(int i=0; i<cells.size(); i++)
        {
            ValueGridCell cell = (ValueGridCell)cells.get(i);
            if(cell != null)
            {
                cell.validate();
            }
        }
    }
}
