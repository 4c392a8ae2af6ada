/*
 * Walks a cross tab's layout in a fixed order: every element of every cell, then each visible row
 * header, then each visible column header. Each layout element goes to visitRegionAt with a
 * GridRegion tag that says where it came from. Cell elements arrive with index 0, and header
 * elements arrive with their row or column position. A subclass supplies visitAt and must override
 * visitRegionAt before calling walkRegions, since the base version fails an assertion check.
 * GridRegion is a three-valued tag with int codes 0 to 2.
 */
package com.dranetor.reports.reportdefinition;

import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.value.ValueType;
import java.util.List;

abstract class GridWalker
{
    protected CrossTabBase grid = null;


    /**
     * Accepts null; the grid is checked only when walkRegions runs.
     */
    GridWalker(CrossTabBase _grid)
    {
        grid = _grid;
    }


    void walkRegions()
    {
        CrystalAssert.check(grid != null);

        // look at cell layouts
        List cells = grid.getCells();

        int i = 0;
        int n = cells.size();
        for (i = 0; i < n; i++)
        {
            // The raw list forces a cast; an element of another type fails this check, and the
            // cast below then throws ClassCastException.
            CrystalAssert.check(cells.get(i) instanceof CrossTabCell);

            CrossTabCell cell = (CrossTabCell) cells.get(i);

            int j = 0;
            int m = cell.getElementCount();
            for (j = 0; j < m; j++)
            {
                // visitRegion passes index 0, so a cell's position in the cell list is not
                // reported to the visitor.
                visitRegion(cell.getElement(j), GridWalker.GridRegion.IN_CELL);
            }
        }

        // look at row layouts
        int rows = grid.getVisibleRowCount();
        // Only indexes below the visible row count are visited, and getRowAt must return a row for
        // each of them, as the check below demands.
        for (i = 0; i < rows; i++)
        {
            CrossTabRow row = grid.getRowAt(i);
            CrystalAssert.check(row != null);

            visitRegionAt(row.getElement(), GridWalker.GridRegion.IN_ROW_HEADER, i);
        }

        // look at column layouts
        int columns = grid.getVisibleColumnCount();
        for (i = 0; i < columns; i++)
        {
            CrossTabColumn col = grid.getColumnAt(i);
            CrystalAssert.check(col != null);

            visitRegionAt(col.getElement(), GridWalker.GridRegion.IN_COLUMN_HEADER, i);
        }
    }


    /**
     * Fixes the index at 0 and returns whatever visitAt returns.
     */
    protected boolean visit(HighlightingItem item, ValueType vt, GridWalker.GridRegion region)
    {
        return visitAt(item, vt, region, 0);
    }

    protected abstract boolean visitAt(HighlightingItem item, ValueType vt, GridWalker.GridRegion region, int index);

    protected void visitRegion(LayoutElement layout, GridWalker.GridRegion region)
    {
        this.visitRegionAt(layout, region, 0);
    }

    protected void visitRegionAt(LayoutElement layout, GridWalker.GridRegion region, int index)
    {
        // The base version fails the assertion check on any call, so every region reached during a
        // walk depends on a subclass override.
        CrystalAssert.check(false);
    }


    protected static final class GridRegion
    {
        public static final int CELL                = 0;
        public static final int ROW_HEADER          = 1;
        public static final int COLUMN_HEADER       = 2;

        public static final GridWalker.GridRegion IN_CELL           = new GridWalker.GridRegion(GridWalker.GridRegion.CELL);
        public static final GridWalker.GridRegion IN_ROW_HEADER     = new GridWalker.GridRegion(GridWalker.GridRegion.ROW_HEADER);
        public static final GridWalker.GridRegion IN_COLUMN_HEADER  = new GridWalker.GridRegion(GridWalker.GridRegion.COLUMN_HEADER);


        public static GridWalker.GridRegion fromCode(int id) throws IndexOutOfBoundsException
        {
            switch (id)
            {
                case GridWalker.GridRegion.CELL:
                    return GridWalker.GridRegion.IN_CELL;
                case GridWalker.GridRegion.ROW_HEADER:
                    return GridWalker.GridRegion.IN_ROW_HEADER;
                case GridWalker.GridRegion.COLUMN_HEADER:
                    return GridWalker.GridRegion.IN_COLUMN_HEADER;
                default:
                    throw new IndexOutOfBoundsException();
            }
        }


        /**
         * True exactly for 0, 1 and 2, the same codes fromCode accepts without throwing.
         */
        public static boolean isValidCode(int id)
        {
            if (id >= 0 && id <= 2)
                return true;
            else
                return false;
        }


        public int getCode()
        {
            return code;
        }


        public String toString()
        {
            switch (code)
            {
                case GridWalker.GridRegion.CELL:
                    return "inCell";
                case GridWalker.GridRegion.ROW_HEADER:
                    return "inRowHeader";
                case GridWalker.GridRegion.COLUMN_HEADER:
                    return "inColumnHeader";
                default:
                    // The private constructor is called only with the three codes above, so the
                    // shared instances never reach this arm.
                    return "?";
            }
        }


        private GridRegion(int l)
        {
            code = l;
        }


        private final int code;
    }

}
