/*
 * Holds the cells of one output row in insertion order, together with the row's index, vertical
 * offset, height, background colour, anchor and a suppressed flag. Builders append cells with
 * addCell and adjust the other values through setters. Readers walk the cells through the count
 * and index methods of ICMCellRow.
 */
package com.dranetor.reports.formatter.formatter.cell.layout;

import com.dranetor.reports.formattedcontentmodel.cellmodel.CMRowTypeEnum;
import com.dranetor.reports.formattedcontentmodel.cellmodel.ICMCellObject;
import com.dranetor.reports.formattedcontentmodel.cellmodel.ICMCellRow;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

/**
 * A row of cells
 */
public class CellRow
    implements ICMCellRow
{

    private int yOffset;
    private int height;
    private Color backColour;
    private int rowIndex;
    private CellAnchor anchor;
    private boolean suppressed;
    private List cells;

    /**
     * Takes the row index, vertical offset, height, colour and anchor in that order. A new row
     * starts empty and not suppressed.
     */
    public CellRow(int i, int j, int k, Color color, CellAnchor cellanchor)
    {
        cells = new ArrayList();
        yOffset = j;
        rowIndex = i;
        height = k;
        backColour = color;
        anchor = cellanchor;
        suppressed = false;
    }

    /**
     * Returns the backing list itself, so changes made through it alter the row.
     */
    public List getCells()
    {
        return cells;
    }

    public int getYOffset()
    {
        return yOffset;
    }

    public void setBackColour(Color color)
    {
        backColour = color;
    }

    public Color getBackColour()
    {
        return backColour;
    }

    public void setAnchor(CellAnchor cellanchor)
    {
        anchor = cellanchor;
    }

    public void addCell(Cell cell)
    {
        cells.add(cell);
    }

    public int getCellCountInternal()
    {
        return cells.size();
    }

    public void setRowIndex(int i)
    {
        rowIndex = i;
    }

    public void setHeight(int i)
    {
        height = i;
    }

    public boolean isSuppressedRow()
    {
        return suppressed;
    }

    public void setYOffset(int i)
    {
        yOffset = i;
    }

    public void setSuppressed(boolean flag)
    {
        suppressed = flag;
    }

    public int getHeight()
    {
        return height;
    }

    /**
     * Returns the anchor given at construction or by setAnchor.
     */
    public CellAnchor getRowSource()
    {
        return anchor;
    }

    public CMRowTypeEnum getRowType()
    {
        return null;
    }

    public int getCellCount()
    {
        return cells.size();
    }

    /**
     * Indexes follow addCell order. An index outside 0 to getCellCount() - 1 makes the list throw
     * IndexOutOfBoundsException.
     */
    public ICMCellObject getCellByIndex(int i)
    {
        return (ICMCellObject)cells.get(i);
    }

}
