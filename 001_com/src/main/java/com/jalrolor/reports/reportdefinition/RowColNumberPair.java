package com.jalrolor.reports.reportdefinition;

/**
 * The row and column number of one cell of a grid object, as found by a cell search.
 */
public class RowColNumberPair
{
    private final int rowNumber;
    private final int columnNumber;

    public RowColNumberPair(int rowNumber, int columnNumber)
    {
        this.rowNumber = rowNumber;
        this.columnNumber = columnNumber;
    }

    public int getRowNumber()
    {
        return this.rowNumber;
    }

    public int getColumnNumber()
    {
        return this.columnNumber;
    }

    @Override
    public String toString()
    {
        return "RowColNumberPair:<row=" + this.rowNumber + "><column=" + this.columnNumber + ">";
    }
}
