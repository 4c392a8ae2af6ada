package com.dranetor.reports.exporters.format.page.rtf.rtfDOM.object;

import com.dranetor.reports.exporters.format.page.rtf.rtfDOM.common.IRTFWriter;
import com.dranetor.reports.formattedcontentmodel.IFCMGridCell;
import com.dranetor.reports.formattedcontentmodel.IFCMGridObject;
import com.dranetor.reports.formattedcontentmodel.IFCMGridRowColumn;
import com.dranetor.reports.formattedcontentmodel.IFCMObjectInfo;
import com.dranetor.reports.formattedcontentmodel.IFCMReportObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Represent a grid object. 
 */
class RTFGridObject extends RTFObject
{
    public final static int TWIPS_PER_INCH      = 1440;
    public final static int TWIPS_PER_HALF_INCH = 720;


    /**
     * The rows contain the list of columns.
     */
    private final List<RTFTableRow> rows = new ArrayList<RTFTableRow>();

    /**
     * Column widths shared by all rows.
     */
    private int [] columnWidths;
    
    /**
     * How many of the chid objects in a celld are displayed?  
     * The laying out of rows or columns may occur in a single
     * or double row.  
     */
    private int cellChildCount = 1; // default per cell;
    
    
    /**
     * The layout mode for grid cells.  The possible is limited 
     * to a value below.
     */
    private int layoutMode = LAYOUT_SINGLE;
    private static final int LAYOUT_SINGLE=1;
    private static final int LAYOUT_DOUBLE=2;
        

    /**
     * Construct a new RTFGridObject on the specified page
     */
    public RTFGridObject(RTFPage rc) 
    {
        super(rc);
    }

    /**
     * Renders grid row contents and grid row indexes. 
     */
    public void writeTo(IRTFWriter rw) throws IOException
    {
        // Rows are written in the order they were added; an empty grid writes nothing.
        int rowTot = rows.size();
        RTFTableRow pr = null;
        for (int row=0; row<rowTot; row++)
        {
            // The cast assumes every row was created through addRow.
            pr = rows.get(row);
            pr.writeTo(rw);
        }
    } // writeTo()

 
    @Override
    public void reset()
    {
        rows.clear();
        columnWidths = null;
        cellChildCount = 1;
        layoutMode = LAYOUT_SINGLE;
        
    } // reset()

    protected void setColumnWidth(int col, int width)
    {
        try 
        {
            // An out-of-range column, or a call before the widths exist, is silently ignored.
            columnWidths[col] = width;
        } catch (ArrayIndexOutOfBoundsException e) {}
    }

    protected int getColumnWidth(int col)
    {
        try 
        { 
            return columnWidths[col]; 
        } 
        catch (ArrayIndexOutOfBoundsException e) 
        {
            // Out-of-range columns report a width of zero.
            return 0;
        }    
    }
    
    
    protected int getCumulativeColumnWidth(int col)
    {
        int width = 0;
        try 
        { 
            // Sums the widths of columns 0 through col inclusive, e.g. three one-inch columns give
            // 4320 at col 2. Any out-of-range index makes the whole result 0.
            for (int c=0; c <= col; c++)
                width += columnWidths[c]; 
        } 
        catch (ArrayIndexOutOfBoundsException e) 
        {
            width = 0;
        }    
            
        return width;
    }
    

    
    
    protected RTFTableRow addRow()
    {
        RTFTableRow row = new RTFTableRow(this);
        rows.add(row);
        return row;
    }

    private RTFTableRow getRow(int row)
    {
        return rows.get(row);
    }

    /**
     * Applies the grid layout of the IFCMGridObject it has received
     * to this RTFObject.
     */
    @Override
    public void fromFCMObject(IFCMObjectInfo objectInfo) 
    {
        applyObjectInfo(objectInfo);
       
        IFCMGridObject gridInfo = (IFCMGridObject)objectInfo;
        // Must run first: rowCnt, colCnt and every cell index below depend on cellChildCount and
        // layoutMode.
        measureCellLayout(gridInfo);
        
        // read in the grid dimensions
        int gridRowCnt = gridInfo.getValueGridRowCount();
        int gridColCnt = gridInfo.getValueGridColumnCount();
        int hdrRows = gridInfo.getRowOffsetForColumnLabels();
        int hdrCols = gridInfo.getColumnOffsetForRowLabels();
        final int rowCnt;
        final int colCnt;
        // Single layout spreads a cell's children across adjacent columns; double layout stacks
        // them in adjacent rows. E.g. 2 header columns, 3 value columns and 2 children give 8
        // columns in single layout.
        if(LAYOUT_SINGLE == layoutMode)
        {
            rowCnt = hdrRows + gridRowCnt; 
            colCnt = hdrCols + gridColCnt * cellChildCount;
        }
        else
        {
            rowCnt = hdrRows + gridRowCnt * cellChildCount;
            colCnt = hdrCols + gridColCnt;
        }
        
        
        // initialize column widths to one inch
        columnWidths = new int[colCnt];
        // Every column starts at one inch; layoutRowsAndColumns later overwrites only the first
        // column of each value grid column.
        for (int ictr = 0; ictr < colCnt; ictr++) 
        {
            columnWidths[ictr] = RTFGridObject.TWIPS_PER_INCH;
        }

        // instantiate rows
        RTFTableRow pRow = null;
        // Clears rows so repeated calls do not append to an earlier layout.
        rows.clear();
        for ( int irow = 0; irow < rowCnt; irow++ ) 
        {
            pRow = addRow();
            if (null==pRow)
            {
                return;
            }
            
            // instantiate columns
            for ( int icol = 0; icol < colCnt; icol++ )
            {
                pRow.addCell();
            }               
        }
        // Rows and cells must exist before heights, widths and contents are set.
        layoutRowsAndColumns(gridInfo);
        distributeCells(gridInfo);
    }

    
    // Determines if cells render in double or single rows.
    private void measureCellLayout( IFCMGridObject go ) 
    {
        // Only the first cell is sampled; every other cell is assumed to have the same child count
        // and arrangement.
        if (go.getValueGridCellCount() > 0)
        {
            IFCMGridCell gc = go.getNthValueGridCellByIndex(0);
            List childs = gc.getChildObjects();
            
            // A cell with no children sets the count to 0, which leaves no value columns or rows
            // for children.
            cellChildCount = childs.size();
            if (cellChildCount > 1)
            {
                // Determine whether children are rendered in separate
                // rows or together in columns in the same row.
                IFCMObjectInfo first = (IFCMObjectInfo)childs.get(0);
                IFCMObjectInfo second = (IFCMObjectInfo)childs.get(1);
                // Children sharing an x position are stacked vertically, so each goes into its own
                // row.
                if (first.getLocation().x == second.getLocation().x)
                {
                    // Two rows per table-row.
                    layoutMode = LAYOUT_DOUBLE;
                }
                else
                {
                    // Single row per row.
                    layoutMode = LAYOUT_SINGLE;   
                }
            }
            // else, by way of minimal optimization we will leave the 
            // default as is for the single-child-element case.
            
        } 
    }

    /**
     * Locate each cell in the report in a position in the rows collection.
     * 
     * Note the complication of calculating the offsets caused by the
     * inclusion of grid label objects (including crosstab labels etc).
     * <p>Under the current layout, a cells child objects represent NOT
     * separate tables cells, but rather all the objects which should 
     * themselves appear in the RTFTableCell (fore example two text fields
     * side by side etc).
     * <p>Which is why I set 'cellChildCount' from within measureCellLayout() 
     * before arriving here.
     */
    private void distributeCells(IFCMGridObject go) 
    {
        IFCMGridCell gc = null;
        IFCMGridRowColumn gcrc = null;
        RTFTableRow pRow = null;

        // offsets due to grid labels
        int rowOffset = go.getRowOffsetForColumnLabels();
        int colOffset = go.getColumnOffsetForRowLabels();
        
        // the number of grid cells
        int itemCount = go.getValueGridCellCount();

        // count of in-grid children
        int gridChildCount = 0;
        
        // iterate over the grid cells
        if ( LAYOUT_SINGLE == layoutMode )
        {
            int gc_row = -1;
            for (int gc_n = 0; gc_n < itemCount; gc_n++) 
            {
                gc = go.getNthValueGridCellByIndex(gc_n);
                gc_row = rowOffset + gc.getRowN();
                // Each grid column occupies cellChildCount table columns, e.g. column 2 with 2
                // children starts at colOffset + 4.
                int gc_col = colOffset + (gc.getColumnN() * cellChildCount);
                pRow = getRow( gc_row );
                gridChildCount = cellChildCount;
                for ( int gridChildIdx=0; gridChildIdx<gridChildCount; gridChildIdx++ )
                {
                    // Fails if a cell has fewer children than the first cell had.
                    IFCMObjectInfo info = gc.getChildObjects().get(gridChildIdx);   
                    pRow.getCell(gc_col+gridChildIdx).setObjectInfo(info);
                }
               
            }  // while there are more items
        }
        else
        {
            // LAYOUT_DOUBLE
            for (int gc_n = 0; gc_n < itemCount; gc_n++) 
            {
                gc = go.getNthValueGridCellByIndex(gc_n);
                // Each grid row occupies cellChildCount table rows, one per child.
                int gc_row = rowOffset + (gc.getRowN() * cellChildCount);
                int gc_col = colOffset + gc.getColumnN();
                gridChildCount = cellChildCount;
                for ( int gridChildIdx=0; gridChildIdx<gridChildCount; gridChildIdx++ )
                {
                    pRow = getRow( gc_row+gridChildIdx );
                    IFCMObjectInfo info = gc.getChildObjects().get(gridChildIdx);
                    pRow.getCell(gc_col).setObjectInfo(info);
                }
            } // while there are more items
        } // if grid layout mode

    } // distributeCells()


    /**
     * Sets the row heights for all children, and [the biggie] set 
     * the column widths for all the child-table's columns. 
     */
    public void layoutRowsAndColumns(IFCMGridObject go)
    {
        IFCMGridRowColumn gcrc = null;
        
        iterateValueGridRows: 
        {
            // first get a value grid rows count
            int vgRowCnt = go.getValueGridRowCount();
            int rowOffset = go.getRowOffsetForColumnLabels();
            
            RTFTableRow pRow = null;
          
            for (int evgr = 0; evgr < vgRowCnt; evgr++) 
            {
                // get the evgnth element
                gcrc = go.getNthValueGridRowByIndex(evgr);
                
                // In double layout only the first of each group of stacked rows gets a height.
                if (LAYOUT_SINGLE==layoutMode)
                    pRow = getRow( rowOffset+evgr ); 
                else
                    pRow = getRow( rowOffset + (evgr * cellChildCount ));
                
                // set row pRow to height gcrc.getSize().getHeight()
                pRow.setRowHeight(gcrc.getSize().getHeight());
            }
        }
        
        iterateValueGridColumns: 
        {
            // get a value grid column count
            int vgColCnt = go.getValueGridColumnCount();
            int colOffset = go.getColumnOffsetForRowLabels();

            for (int evgc = 0; evgc < vgColCnt; evgc++) 
            {
                // get the evgnth element
                gcrc = go.getNthValueGridColumnByIndex(evgc);
                    
                int columnWidth = gcrc.getSize().getWidth();
                // In single layout the width goes to the first of the cell's child columns only;
                // the others keep one inch.
                int gridColIdx = LAYOUT_SINGLE==layoutMode ? 
                                 (colOffset + (evgc*cellChildCount)) :
                                 (colOffset + evgc);
                setColumnWidth(gridColIdx, columnWidth);
            }
        }

    }


   
 
    @Override
    public void applyReportObject(IFCMReportObject objectInfo) 
    {
        // Intentionally stripped for the grid object.
        // Which is special in this regard.
    }
    
    @Override
    public void applyHyperlink(IFCMReportObject objectInfo) 
    {
        // Intentionally stripped for the grid object.
        // Which is special in this regard.
    }
    

    @Override
    public boolean isHyperlinkApplied()
    {
        // applyHyperlink is stripped for the grid object, so no hyperlink is ever applied.
        return false;
    }

    @Override
    public boolean usesFullSize()
    {
        // The grid takes the plain size of its object info.
        return false;
    }

    @Override
    public boolean isSplittable() 
    {
        // Tables are not splittable in this implementation.
        return false;
    }
     
     
}
