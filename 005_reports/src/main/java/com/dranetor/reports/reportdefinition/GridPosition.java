/*
 * Holds a row and column index pair with value equality and a matching hash code, so positions can
 * serve as hash keys.
 */
package com.dranetor.reports.reportdefinition;

public class GridPosition
{

    public GridPosition(int row, int column)
    {
        this.row = 0;
        this.column = 0;
        this.row = row;
        this.column = column;
    }

    public boolean equals(Object other)
    {
        if(other == null || getClass() != other.getClass())
            return false;
        GridPosition other1 = (GridPosition)other;
        return row == other1.row && column == other1.column;
    }

    public int hashCode()
    {
        // Example: row 2, column 3 gives 65; (0,31) and (1,0) both give 31 but still differ under
        // equals.
        return 31 * row + column;
    }

    public int getRow()
    {
        return row;
    }

    public int getColumn()
    {
        return column;
    }

    private int row;
    private int column;
}
