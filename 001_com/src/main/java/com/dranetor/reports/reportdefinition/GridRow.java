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

public abstract class GridRow extends GridGroup
{
    protected GridRow() {}
    GridRow(GridObjectDefinition objectDefinition, short parentCellIndex) { super(objectDefinition, parentCellIndex); }

    @Override
    public boolean isRow() { return true;}

    /**
      The row size is the sum of the cell widths plus the vertical lines between the cells,
      with the height of the first cell that has one.
     */
    @Override
    protected void computeSize()
    {
        // find the intrinsic size of all the cells.
        size = TwipSize.ZERO_SIZE;
        int cx = 0;
        int cy = 0;

        int cellCount = cells.size();
        for( int i=0; i<cellCount; i++)
        {
            GridCell cell = cells.get(i);
            assert( cell != null);

            cell.refresh();
            // The height comes from the first cell whose height is non-zero; later cells do not
            // change it.
            if( cy==0)
                cy = cell.getSize().getHeight();

            cx += cell.getSize().getWidth();
        }

        int gridWidth = cx;
        if (gridWidth<=0)
            return;

        assert( objectDefinition != null && cellCount>0);
        GridObject ourgo = objectDefinition.getGridObject();
        assert( ourgo != null);

        int noOfColumns = cellCount;
        // Adds one vertical line per gap between cells: 3 cells of 1000 each with a 20 line width
        // give 3000 + 2*20 = 3040.
        int maxRowWidth = gridWidth + (noOfColumns - 1)*(ourgo.getLineWidth(LineInGridType.cellsVerticalLines));

        size = new TwipSize( maxRowWidth, cy);
    }

    /**
      tests if object on drop point (ImageObject, FieldObject, TextObject) resizes the grid.
      returns true if a resize will be necessary
      rc - drop point (will be adjusted to keep useful position in the cell)
    */
    @Override
    protected boolean placeObject(ReportObject ro, TwipRect rc)
    {
        // drop the object in all cells in a row, and check if rows grow on any object hit
        RowColNumberPair pair = null;
        boolean heightChanged = false;
        int cellCount = cells.size();
        for( int i=0; i<cellCount; i++)
        {
            GridCell cell = cells.get( i);
            assert( cell != null);

            pair = cell.findRowColumn(ro, rc);

            if( pair != null)
            {
                // hit found, set height everywhere in the row
                heightChanged = true;
                break;
            }
        }

        // propagate the row height to all the cells in the row.
        if( heightChanged)
        {
            // set new row height in all grid cells.
            cellCount = cells.size();
            for( int i=0; i<cellCount; i++)
            {
                GridCell cell = cells.get( i);
                assert( cell != null);

                // pair is non-null here, because heightChanged is set only when a cell returned a
                // pair.
                cell.layoutCell(rc, pair.getRowNumber(), pair.getColumnNumber(), true);
            }
        }

        return heightChanged;
    }

    /**
      Layout the cells in the row; the widths are not touched,
      only the cell components are positioned in each cell.
    */
    protected  void layoutCells(TwipRect rc)
    {
        int rowPadding = 0;
        int cellPadding = 0;
        int cellCount = cells.size();
        for( int i=0; i<cellCount; i++)
        {
            GridCell cell = cells.get(i);
            assert( cell != null);

            cell.layoutCell(rc, rowPadding, cellPadding, true);
        }
    }

    /**
      Adjust the width to the width given, for the row and all its cells.
     */
    protected void adjustWidth( int cw)
    {
        width = cw;

        int cellCount = cells.size();
        for( int i=0; i<cellCount; i++)
        {
            GridCell cell = cells.get(i);
            assert( cell != null);
            cell.setWidth(cw);
        }
    }
    
    /**
     Sets the width of the row's field object, less the margins on both sides.
     */
     void setFieldWidth(int minsize)
      {  
        super.layoutContent();

          FieldObject fo = getFieldObject();
          if (null == fo)
            return;

        // Subtracts margin and padding once on each side: a minsize of 1000 with margin 10 and
        // padding 5 gives a field width of 970.
        fo.setWidth( minsize - 2*getMargin() - 2 * getPadding());
     }
     	
    /**
      position this row given the top left point in the page coordinates.
    */
    @Override
    protected void layoutObjects( TwipPoint tl)
    {
        assert( objectDefinition != null);
        GridObject ourgo = objectDefinition.getGridObject();
        assert( ourgo != null);

        int fieldDepth = getDepth();
        int cellPadding = getCellPadding();
        int columnWidth = ourgo.getLineWidth(LineInGridType.rowLabelsVerticalLines);

        GridStyle gridStyle = objectDefinition.getStyle();
        assert( gridStyle != null);

        // see if we can place field here
        FieldObject fo = getFieldObject();
        if( fo!=null)
        {
            int pos =  tl.x - fieldDepth + getLeftMargin() + getLeftPadding();

            // Without keepTogether, the field is shifted left by the cell padding, plus one
            // row-label vertical line width when it has depth.
            if( !gridStyle.isKeepTogether())
                pos -=  cellPadding + ((fieldDepth!=0) ? columnWidth : 0);

            fo.setX(pos);
            fo.setY(tl.y + getMargin() + getPadding());
        }

        // same maybe for the text object
        TextObject to = getTextObject();
        if( to!=null)
        {
        	to.setX( tl.x - fieldDepth + getLeftMargin() + getLeftPadding());
            // The vertical position comes from tl.y, as for the field object.
            to.setY(tl.y + getMargin() + getPadding());
        }
    }


    /**
      given a group, return the cell that refers to it. Don't go down.
     */
    @Override
    protected GridCell findCellForGroup(GridGroup aGroup)
    {
    	if( aGroup == null)
    		return null;
    	
        // A row matches only against column groups; getGroup() must be non-null for each cell.
        assert( aGroup.isColumn());
        int cc = getCellCount();
        for( int i=0; i<cc; ++i)
        {
            GridCell cell = getCell(i);
            if (null != cell && cell.getColumn().equals(aGroup))
                return cell; // we found the first cell in this group
        }
        return null;
    }


    /**
      Makes all cells of this row point to this row again.
     */
    void attachCells()
    {
        int numCells = cells.size();
        for( int i=0; i<numCells; i++)
        {
            GridCell cell = cells.get(i);
            cell.setRow(this);
        }
    }

    /**
      Finds the next grid row; returns null for the last row.
     */
    @Override
    protected GridGroup getNextGroup()
    {
        // When this row is not in the list, indexOf gives -1, which becomes 0 after the increment
        // and returns null.
        List allgroups = objectDefinition.getRows();
        int posthis = allgroups.indexOf(this);
        posthis += 1;
        if( posthis == 0)
            return null; // no such successor

        // found a successor group event
        if (posthis < allgroups.size())
            return (GridGroup) allgroups.get(posthis);

        return null;
    }


    /**
      Records
     */
    @Override
    void saveRecord(ITslvOutputRecordArchive ora, ReportDefinitionModel context)
        throws SaveLoadException, ArchiveException
    {
        ora.startRecord(8652, 3072, 1);
            super.saveRecord(ora, context);
        ora.endRecord();
    }

    @Override
    void loadRecord(ITslvInputRecordArchive ira)
        throws SaveLoadException, ArchiveException
    {
        // Reads with a fixed version rather than the version written by saveRecord.
        ira.loadNextRecord(8652, 3072, 8001);


            super.loadRecord(ira);

        ira.skipRestOfRecord();
    }
  
    /**
     * Returns the preferred size of the row: its outer width and the computed height.
     */
    protected TwipSize getPreferredSize()
    {
        return new TwipSize( getOuterWidth(), this.size.cy);
    }
    
    /**
     * Returns true if this is the first row of the Grid
     */
    public boolean isFirstRow()
    {
        // Relies on equals to compare against row 0, so the definition must have at least one row.
        return equals(this.objectDefinition.getRow(0));
    }

    /**
      Places the row at the top left of the given bounds and gives it their size.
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
      A row can be split across pages when it does not fit in the given height and the grid is not kept together.
     */
    @Override
    public boolean canSplit(int inMaxHeight)
    {
        // A row taller than the room left can be split unless the grid keeps itself together.
        return !objectDefinition.getGridStyle().isKeepTogether() && size.getHeight() > inMaxHeight;
    }

    /**
      Finds or makes the cell where this row crosses the given group of the other axis.
     */
    @Override
    protected GridCell createCell(GridGroup group)
    {
        return objectDefinition.findOrCreateCell(this, (GridColumn) group, getIndex(), group.getIndex());
    }

    /**
      The enclosing group: the nearest earlier row of a lower level; null for an outermost row.
     */
    @Override
    protected GridGroup getParentGroup()
    {
        List allgroups = objectDefinition.getRows();
        for (int i = allgroups.indexOf(this) - 1; i >= 0; i--)
        {
            GridGroup g = (GridGroup) allgroups.get(i);
            if (g.getLevel() < level)
                return g;
        }
        return null;
    }

    /**
      True when any cell of this row holds a field.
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
