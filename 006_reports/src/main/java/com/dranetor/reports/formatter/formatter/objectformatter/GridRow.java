package com.dranetor.reports.formatter.formatter.objectformatter;

/**
 * A row which is layed out in a grid of information.
 */
public class GridRow extends FormatNode
{

    /*
     * The index of the first grid row which contains information spanned from this
     * drawing row.
     */
    private int startRow;

    /*
     * The index of the first grid column which contains information spanned from
     * this drawing row.
     */
    private int startColumn;

    /*
     * A flag which indicates if this drawing row is spanning more than one row in
     * the grid or not.
     */
    private final boolean spanning;

    /**
     * Fixed when the row is built; it cannot be changed afterwards.
     */
    public final int endIndex;

    private int endRow;

    private int endColumn;

    GridRow(int index, FormatNode container, int startRow,
            int startColumn, boolean spanning, int endIndex, int endRow,
            int endColumn)
    {
        super(index, container);
        this.startRow = startRow;
        this.startColumn = startColumn;
        this.spanning = spanning;
        this.endIndex = endIndex;
        this.endRow = endRow;
        this.endColumn = endColumn;
    }

    GridRow(int index, FormatNode container, int startRow, int startColumn, boolean spanning,
            int endIndex)
    {
        // Rows built this way end at row 0 and column 0 until setEndRow is called; the end column
        // has no setter.
        this(index, container, startRow, startColumn, spanning, endIndex, 0, 0);
    }

    /**
     * Gets the index of the first row in the grid which this drawing row starts.
     * @return the index of the first row in the grid which this drawing row starts.
     */
    int getStartRow()
    {
        return startRow;
    }

    /**
     * Only the start row can be changed after construction; the start column cannot.
     */
    void setStartRow(int newValue)
    {
        startRow = newValue;
    }

    /**
     * Gets the index of the first column in the grid which this drawing row
     * starts.
     * @return the index of the first column in the grid which this drawing row
     * starts.
     */
    int getStartColumn()
    {
        return startColumn;
    }

    /**
     * Returns true if this drawing row is spanning more than one row in the grid.
     * @return whether this drawing row is spanning more than on row in the grid.
     */
    boolean isSpanning()
    {
        return spanning;
    }

    /**
     * Gets the row index of the last row in the grid which is spanned from this
     * drawing row.
     * @return the row index of the last row in the grid which is spanned from
     * this drawing row.
     */
    int getEndRow()
    {
        return endRow;
    }

    void setEndRow(int newValue)
    {
        endRow = newValue;
    }

    /**
     * Gets the column index of the last column in the grid which is spanned from
     * this drawing row.
     * @return the row index of the last column in the grid which is spanned from
     * this drawing row.
     */
    int getEndColumn()
    {
        return endColumn;
    }

    /**
     * @return always returns false
     */
    public boolean isLeaf()
    {
        return false;
    }

    public String toString()
    {
        // The end row, end column and end index are not included.
        return super.toString() +
        "start row " + startRow + " start column " + startColumn;
    }
}
