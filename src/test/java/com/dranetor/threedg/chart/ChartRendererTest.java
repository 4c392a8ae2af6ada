/*
 * Checks ChartRenderer over a DataTable. It covers reading and writing values and labels by row,
 * column and DataItem, fitting the viewable window back inside the data, and skipped points and
 * row scrolling. The table helper fills cell (r, c) with r * 100 + c, so each value shows its own
 * position and cleared cells can be counted as NaN.
 */
package com.dranetor.threedg.chart;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class ChartRendererTest
{
    private static DataTable table(int rows, int cols)
    {
        double[][] grid = new double[rows][cols];
        for (int r = 0; r < rows; r++)
            for (int c = 0; c < cols; c++)
                grid[r][c] = r * 100 + c;
        return new DataTable(grid);
    }

    @Test
    void readsAndWritesTheTableThroughTheDataFormat()
    {
        DataTable data = table(3, 4);
        ChartRenderer renderer = new ChartRenderer(new ChartCanvas(), data, data.getSize(), DataFormat.GENERAL);
        double before = renderer.valueAt(1, 2, DataItem.DATA);
        // Row 1, column 2 of the helper grid: 1 * 100 + 2 = 201.
        assertEquals(201.0, before);
        renderer.setValue(1, 2, DataItem.DATA, -5.0);
        assertEquals(-5.0, renderer.valueAt(1, 2, DataItem.DATA));
        renderer.setLabel(1, 2, DataItem.DATA, "peak");
        assertEquals("peak", renderer.labelAt(1, 2, DataItem.DATA));
        assertTrue(renderer.isVisibleAt(1, 2, DataItem.DATA));
        // (7, 7) lies outside the 3x4 table, so it is reported as not visible.
        assertTrue(!renderer.isVisibleAt(7, 7, DataItem.DATA));
    }

    @Test
    void viewableWindowIsSlidBackInsideTheData()
    {
        ChartCanvas canvas = new ChartCanvas();
        DataTable data = table(3, 10);
        // The range reports the table's 10 columns as its rows: a window of 4 from 8 would reach
        // index 11, past the last index 9, so it is moved back to 6..9, and its columns span the 3
        // table rows, 0..2.
        canvas.setViewableSeries(8, 4);
        ChartRenderer renderer = new ChartRenderer(canvas, data, data.getSize(), DataFormat.GENERAL);
        ValueRange range = renderer.computeRange(canvas);
        assertEquals(6, range.getRowStart());
        assertEquals(9, range.getRowStop());
        assertEquals(0, range.getColStart());
        assertEquals(2, range.getColStop());
    }

    @Test
    void skippedPointsLeaveTheLayoutAndScrolledSeriesAreCleared()
    {
        ChartCanvas canvas = new ChartCanvas();
        canvas.setPointSkipped(1, true);
        DataTable data = table(3, 4);
        ChartRenderer renderer = new ChartRenderer(canvas, data, new ValueRange(data.getSize()), DataFormat.GENERAL);
        // With point 1 marked skipped, the renderer built over the 3x4 table reports 3 items.
        assertEquals(3, renderer.getItemCount());

        // scrollRows(0) writes NaN into series 0's cells in the table itself rather than removing
        // them, so the count below finds the 3 cells of column 0 and the row count stays 3.
        renderer.scrollRows(0);
        int cleared = 0;
        for (int r = 0; r < 3; r++)
            for (int c = 0; c < 4; c++)
                if (Double.isNaN(data.getNumber(r, c)))
                    cleared++;
        // untransposed, series run along the columns: series 0 is column 0, emptied in place
        assertEquals(3, cleared);
        assertTrue(Double.isNaN(data.getNumber(2, 0)));
        assertEquals(101.0, data.getNumber(1, 1));
        assertEquals(3, data.getSize().getRowCount());
    }
}
