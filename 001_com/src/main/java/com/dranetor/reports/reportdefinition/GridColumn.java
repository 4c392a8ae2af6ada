package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.SaveLoadException;
import com.dranetor.reports.common.TwipPoint;
import com.dranetor.reports.common.TwipRect;
import com.dranetor.reports.common.TwipSize;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;

import java.util.List;
import com.jalrolor.reports.reportdefinition.RowColNumberPair;

/**
 * Vertical group of cells, the column counterpart of GridRow. Its size is the sum of the cell
 * heights plus the horizontal lines between the cells, with the width of the first cell that has
 * one.
 */
public abstract class GridColumn extends GridGroup
{
    protected GridColumn() {}
    GridColumn(GridObjectDefinition objectDefinition, short parentCellIndex) { super(objectDefinition, parentCellIndex); }

    @Override
    public boolean isColumn() { return true; }

    @Override
    protected void computeSize()
    {
        size = TwipSize.ZERO_SIZE;
        int cx = 0;
        int cy = 0;

        int cellCount = cells.size();
        for (int i = 0; i < cellCount; i++)
        {
            GridCell cell = cells.get(i);
            assert (cell != null);

            cell.refresh();
            // The width comes from the first cell whose width is non-zero.
            if (cx == 0)
                cx = cell.getSize().getWidth();

            cy += cell.getSize().getHeight();
        }

        if (cy <= 0)
            return;

        assert (objectDefinition != null && cellCount > 0);
        GridObject ourgo = objectDefinition.getGridObject();
        assert (ourgo != null);

        // one horizontal line between each pair of neighbouring cells
        int columnHeight = cy + (cellCount - 1) * ourgo.getLineWidth(LineInGridType.cellsHorizontalLines);

        size = new TwipSize(cx, columnHeight);
    }

    /**
     * Drops the object in the cells of this column; when a cell holds it, the new width is given to
     * that column of every cell. Returns true if the column was resized.
     */
    @Override
    protected boolean placeObject(ReportObject ro, TwipRect rc)
    {
        RowColNumberPair pair = null;
        int cellCount = cells.size();
        for (int i = 0; i < cellCount; i++)
        {
            GridCell cell = cells.get(i);
            assert (cell != null);

            pair = cell.findRowColumn(ro, rc);
            if (pair != null)
                break;
        }

        if (pair == null)
            return false;

        for (int i = 0; i < cellCount; i++)
        {
            GridCell cell = cells.get(i);
            assert (cell != null);
            cell.layoutCell(rc, pair.getRowNumber(), pair.getColumnNumber(), false);
        }
        return true;
    }

    /**
     * Positions this column's field and text objects from the given top left point.
     */
    @Override
    protected void layoutObjects(TwipPoint tl)
    {
        FieldObject fo = getFieldObject();
        if (fo != null)
        {
            fo.setPosition(new TwipPoint(tl.x + getLeftPadding(), tl.y + getTopPadding()));
        }

        TextObject to = getTextObject();
        if (to != null)
        {
            to.setPosition(new TwipPoint(tl.x + getLeftPadding(), tl.y + getTopPadding()));
        }
    }

    /**
     * Given a row group, returns the first cell of this column in it.
     */
    @Override
    protected GridCell findCellForGroup(GridGroup aGroup)
    {
        if (aGroup == null)
            return null;

        // A column matches only against row groups.
        assert (aGroup.isRow());
        int cc = getCellCount();
        for (int i = 0; i < cc; ++i)
        {
            GridCell cell = getCell(i);
            if (null != cell && cell.getRow().equals(aGroup))
                return cell;
        }
        return null;
    }

    /**
     * Makes all cells of this column point to this column again.
     */
    void attachCells()
    {
        int numCells = cells.size();
        for (int i = 0; i < numCells; i++)
        {
            GridCell cell = cells.get(i);
            cell.setColumn(this);
        }
    }

    /**
     * Finds the next grid column; returns null for the last column.
     */
    @Override
    protected GridGroup getNextGroup()
    {
        List allgroups = objectDefinition.getColumns();
        int posthis = allgroups.indexOf(this);
        posthis += 1;
        if (posthis == 0)
            return null;

        if (posthis < allgroups.size())
            return (GridGroup) allgroups.get(posthis);

        return null;
    }

    @Override
    void saveRecord(ITslvOutputRecordArchive ora, ReportDefinitionModel context)
        throws SaveLoadException, ArchiveException
    {
        ora.startRecord(8651, 3072, 1);
        super.saveRecord(ora, context);
        ora.endRecord();
    }

    @Override
    void loadRecord(ITslvInputRecordArchive ira)
        throws SaveLoadException, ArchiveException
    {
        ira.loadNextRecord(8651, 3072, 8001);
        super.loadRecord(ira);
        ira.skipRestOfRecord();
    }

    /**
      Places the column at the top left of the given bounds and gives it their size.
     */
    @Override
    protected void setBounds(TwipRect bounds)
    {
        position = bounds.topLeft();
        size = bounds.getSize();
    }

    @Override
    protected void setPosition(TwipPoint newPosition)
    {
        position = newPosition;
    }

    /**
      Columns are never split across pages.
     */
    @Override
    public boolean canSplit(int inMaxHeight)
    {
        // Page breaks run between rows: a column is never split by height.
        return false;
    }

    /**
      Finds or makes the cell where this column crosses the given group of the other axis.
     */
    @Override
    protected GridCell createCell(GridGroup group)
    {
        return objectDefinition.findOrCreateCell((GridRow) group, this, group.getIndex(), getIndex());
    }

    /**
      The enclosing group: the nearest earlier column of a lower level; null for an outermost column.
     */
    @Override
    protected GridGroup getParentGroup()
    {
        List allgroups = objectDefinition.getColumns();
        for (int i = allgroups.indexOf(this) - 1; i >= 0; i--)
        {
            GridGroup g = (GridGroup) allgroups.get(i);
            if (g.getLevel() < level)
                return g;
        }
        return null;
    }

    /**
      True when any cell of this column holds a field.
     */
    @Override
    public boolean hasContent()
    {
        for (GridCell cell : cells)
        {
            if (cell.getFieldCount() > 0)
                return true;
        }
        return false;
    }
}
