package com.jalrolor.reports.reportdefinition;

/**
 * The style of an OLAP grid: the grid style plus whether the grid sizes itself to its contents in
 * each direction, and the indents of the row and column headings.
 */
public class OlapGridStyle extends GridStyle
{
    private boolean autoWidth = true;
    private boolean autoHeight = true;
    private int rowIndent = 0;
    private int columnIndent = 0;

    public OlapGridStyle()
    {
    }

    public OlapGridStyle(OlapGridStyle other)
    {
        super(other);
        autoWidth = other.autoWidth;
        autoHeight = other.autoHeight;
        rowIndent = other.rowIndent;
        columnIndent = other.columnIndent;
    }

    public boolean isAutoWidth()
    {
        return autoWidth;
    }

    public void setAutoWidth(boolean value)
    {
        autoWidth = value;
    }

    public boolean isAutoHeight()
    {
        return autoHeight;
    }

    public void setAutoHeight(boolean value)
    {
        autoHeight = value;
    }

    public int getRowIndent()
    {
        return rowIndent;
    }

    public void setRowIndent(int value)
    {
        rowIndent = value;
    }

    public int getColumnIndent()
    {
        return columnIndent;
    }

    public void setColumnIndent(int value)
    {
        columnIndent = value;
    }
}
