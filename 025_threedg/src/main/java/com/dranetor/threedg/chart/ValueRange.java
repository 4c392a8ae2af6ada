/*
 * Holds an inclusive block of cells, rows rowStart..rowStop and columns colStart..colStop, in
 * which a stop below its start means empty. Counts and contains are derived from the four bounds.
 * expandTo grows the block and intersect shrinks it, and apply brings over-shrunk stops back to
 * start minus 1.
 */
package com.dranetor.threedg.chart;

import java.io.Serializable;

public class ValueRange implements Serializable
{
    private int rowStart;
    private int colStart;
    private int rowStop;
    private int colStop;

    /**
     * Rows 0..-1 and columns 0..-1, so both counts are 0.
     */
    public ValueRange() {
        rowStart = 0;
        rowStop = -1;
        colStart = 0;
        colStop = -1;
    }

    public ValueRange(ValueRange v) {
        copyFrom(v);
    }

    /**
     * ValueRange(2, 3) covers rows 0..2 and columns 0..3, which is 3 rows and 4 columns.
     */
    public ValueRange(int rowStop, int colStop) {
        rowStart = 0;
        this.rowStop = rowStop;
        colStart = 0;
        this.colStop = colStop;
    }

    public ValueRange(int rowStart, int colStart, int rowStop, int colStop) {
        this.rowStart = rowStart;
        this.rowStop = rowStop;
        this.colStart = colStart;
        this.colStop = colStop;
    }

    /**
     * Makes the range cover rowCount rows and colCount columns from 0,0.
     */
    public void setSize(int rowCount, int colCount) {
        // setSize(0, 0) leaves both stops at -1, an empty range.
        rowStart = 0;
        colStart = 0;
        rowStop = rowCount - 1;
        colStop = colCount - 1;
    }

    public void copyFrom(ValueRange vr) {
        rowStart = vr.getRowStart();
        colStart = vr.getColStart();
        rowStop = vr.getRowStop();
        colStop = vr.getColStop();
    }

    public boolean equals(Object o) {
        if (!(o instanceof ValueRange)) return false;
        ValueRange r = (ValueRange) o;
        return rowStart == r.rowStart && colStart == r.colStart &&
                rowStop == r.rowStop && colStop == r.colStop;
    }

    /**
     * Growing an empty default range to (5, 5) keeps the starts at 0, giving rows 0..5 rather than
     * row 5 alone.
     */
    public void expandTo(int row, int col) {
        if (row > rowStop)
            rowStop = row;

        if (col > colStop)
            colStop = col;

        if (row < rowStart)
            rowStart = row;

        if (col < colStart)
            colStart = col;
    }

    /**
     * The result can have a stop far below its start: rows 0..9 intersected with 12..15 give
     * rowStart 12 and rowStop 9, a count of -2, which apply turns into rowStop 11 and a count of
     * 0.
     */
    public void intersect(int row0, int col0, int rowN, int colN) {
        if (rowN < rowStop)
            rowStop = rowN;

        if (colN < colStop)
            colStop = colN;

        if (row0 > rowStart)
            rowStart = row0;

        if (col0 > colStart)
            colStart = col0;
    }

    public int getColStart() {
        return colStart;
    }

    public int getColStop() {
        return colStop;
    }

    /**
     * The count is negative when colStop is below colStart - 1, until apply is called.
     */
    public int getColCount() {
        return colStop - colStart + 1;
    }

    public int getRowCount() {
        return rowStop - rowStart + 1;
    }

    public int getRowStart() {
        return rowStart;
    }

    public int getRowStop() {
        return rowStop;
    }

    public boolean contains(int row, int col) {
        return row >= rowStart && row <= rowStop &&
                col >= colStart && col <= colStop;
    }

    public int hashCode() {
        // Summing the bounds agrees with equals, though distinct ranges can share a hash.
        return rowStart + colStart + rowStop + colStop;
    }

    public String toString() {
        return "(rStart=" + rowStart + ", cStart=" + colStart + ", rStop=" + rowStop + ", cStop=" + colStop + ")";
    }

    /**
     * Empties the range (no rows, no columns), and apply makes a range whose stops lie before its
     * starts empty in the same way, so contains() holds for no cell.
     */
    public void clear() {
        rowStop = rowStart - 1;
        colStop = colStart - 1;
    }

    public void apply() {
        if (rowStop < rowStart - 1)
            rowStop = rowStart - 1;
        if (colStop < colStart - 1)
            colStop = colStart - 1;
    }
}
