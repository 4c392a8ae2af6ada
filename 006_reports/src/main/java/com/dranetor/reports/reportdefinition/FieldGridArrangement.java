package com.dranetor.reports.reportdefinition;

import com.dranetor.Utilities.Extent;
import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.TwipSize;
import com.dranetor.reports.common.TwipPoint;
import com.dranetor.reports.common.XmlException;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.common.archive.ArchiveException;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import java.util.ArrayList;
import java.util.List;

/**
 * Maintains a rectangular matrix that is manipulated in a one-dimensional
 * array fashion; indices, for example, treat the two dimensional grid as a
 * flat list.
 * 
 * General spacing is 16, so that leaves 16 - horizontalSpacing as the
 * extra spacing.
 **/
public class FieldGridArrangement
{
    //<editor-fold defaultstate="collapsed" desc="Fields">
    private int horizontalSpacing = 0;
    /**
     * Items are moved by this amount from the top of each row, and the same amount is added again
     * below each row.
     */
    private int verticalSpacing = 0;

    /**
     * Only VERTICAL_CODE and HORIZONTAL_CODE lay out items. INVALID stays in place until a reader
     * or setArrangement replaces it.
     */
    private ArrangementType arrangement = ArrangementType.INVALID;
    
    private int itemCount = 0;
    
    /**
     * Holds one list per row. Vertical keeps itemCount rows of one item each; horizontal keeps a
     * single row of itemCount items. Most index arithmetic depends on this shape.
     */
    private List rows = new ArrayList(); 
    //</editor-fold>   

    private static final int GRID_SIZE = 16;

    /**
     * Do not use.
     */
    private FieldGridArrangement()
    {    }
    
    //<editor-fold defaultstate="collapsed" desc="Get/Set Methods">
    FieldGridArrangement(ArrangementType arrangement)
    {
        this.arrangement = arrangement;
    }

    int getVerticalSpacing()
    {
        return verticalSpacing;
    }
    
    void setVerticalSpacing(int spacing)
    {
        this.verticalSpacing = spacing;
    }

    int getHorizontalSpacing()
    {
        return horizontalSpacing;
    }

    void setHorizontalSpacing(int spacing)
    {
        this.horizontalSpacing = spacing;
    }

    /** 
     * Returns the number of rows in the arrangement.
     */
    int getRowCount()
    {
        return rows.size();
    }

    /** 
     * Returns the number of columns in the arrangement.
     */
    int getColumnCount()
    {
        // With no rows the count is 0. Callers that divide by the column count must not reach that
        // point with an empty grid.
        if (rows.size() == 0)
            return 0;

        else
        {
            List cols = (List)rows.get(0);
            CrystalAssert.check(cols != null);
            return cols.size();
        }
    }

    /** 
     * Returns the number of items in the arrangement.
     */
    int getItemCount()
    {
        return itemCount;
    }

    /** 
     * Returns the FieldArrangementType for the arrangement.
     */
    ArrangementType getArrangement()
    {
        return arrangement;
    }

    /** 
     * Changes the arrangement type and redistributes the items between
     * the rows accordingly.
     */
    void setArrangement(ArrangementType type)
    {
        // Rejects null and INVALID before any state changes, so a bad argument leaves the grid
        // untouched.
        if ((type == null) || (type.getValue() == ArrangementType.INVALID_CODE))
            throw new IllegalArgumentException("FieldGridArrangementType: null or invalidType");

        if (type.getValue() == arrangement.getValue())
            return;          // done! no change.
        
        // Every item is first collected into one list in row-major order, which keeps the flat
        // order. The existing row lists are then emptied but kept, so they can be reused.
        arrangement = type;
        List items = new java.util.ArrayList();
        int rowCount = getRowCount();
            
        // empty the row holders
        for (int i = 0; i < rowCount; i++)
        {
            List cols = (List)rows.get(i);

            CrystalAssert.check(cols != null);

            // put all the items in a big list
            int colsCount = cols.size();
            for (int p = 0; p < colsCount; p++)
            {
                com.jalrolor.reports.reportdefinition.FieldObject fie = (com.jalrolor.reports.reportdefinition.FieldObject)cols.get(p);

                CrystalAssert.check(fie != null);

                items.add(fie);
            }

            cols.clear();
            CrystalAssert.check(cols.size() == 0);
        }

        // redistribute the items between the 'row holders'
        switch (type.getValue())
        {
        case ArrangementType.VERTICAL_CODE:
            {
                int size = items.size();

                // Item i goes into row i. Rows left over from the old layout are reused and more
                // are appended as needed, so 3 items from one horizontal row end up as rows 0, 1
                // and 2.
                for (int i = 0; i < size; i++)
                {
                    // ensure that the row holder is around.
                    List cols = null;                    
                    if(i < rowCount){
                        cols = (List)rows.get(i);
                    }else{
                        cols = new ArrayList();
                        rows.add(cols);
                    }
                                        
                    CrystalAssert.check(cols != null);

                    // Append the item to the 'column'.
                    cols.add(items.get(i));
                }
            }
            break;

        case ArrangementType.HORIZONTAL_CODE:
            {
                int size = items.size();

                for (int i = 0; i < size; i++)
                {
                    // all items go into the first 'row holder'.
                     List cols = (List)rows.get(0);
                    
                    // All items go back into row 0, which survived the clearing loop, and the rows
                    // after it are dropped from the end.
                    cols.add(items.get(i));
                }

                 // remove the extra 'row holders' from our ArrayList.
                 for (int i = rowCount; i > 1; i--)
                 {
                    rows.remove(i-1);
                 }

                 CrystalAssert.check(rows.size() == 1 || (rows.size() == 0));
            }
            break;

        default:
            CrystalAssert.check(false);
            break;

        }

        // Confirms the shape rule: either at most one row holding every item, or one row per item
        // with at most one column.
        CrystalAssert.check(((rows.size() <= 1) && (getColumnCount() == itemCount))
         || ((rows.size() == itemCount) && (getColumnCount() <= 1)));
    }

    /** Returns the item at the specified index. */
    com.jalrolor.reports.reportdefinition.FieldObject getItem(int index)
    {
        com.jalrolor.reports.reportdefinition.FieldObject retVal = null;
        CrystalAssert.check(index < itemCount);
        // Converts a flat index in row-major order. In vertical, the column count is 1, so index 2
        // gives row 2, column 0. In horizontal, row 0, column 2.
        int rowIndex = index / getColumnCount();
        int columnIndex = index - (rowIndex * getColumnCount());
        retVal = getItemAt(rowIndex, columnIndex);
        return retVal;
    }

    /** Returns the item at a specified row and column. */
    com.jalrolor.reports.reportdefinition.FieldObject getItemAt(int row, int column)
    {
        com.jalrolor.reports.reportdefinition.FieldObject retVal = null;
        CrystalAssert.check((row < getRowCount())
                 && (column < getColumnCount()));
        // Only row 0 may hold more than column 0, because at most one dimension exceeds one.
        CrystalAssert.check(((row == 0)
                    && (column >= 0))
                 || ((row >= 0)
                    && (column == 0)));

        // get the row holder
        List cols = (List)rows.get(row);

        CrystalAssert.check(cols != null);

        // get the item if we are within the bounds of the row.
        if (column >= cols.size())
            retVal = null;

        else
            retVal = (com.jalrolor.reports.reportdefinition.FieldObject)cols.get(column);

        return retVal;
    }

    /** Returns the bounds of the specified item. */
    private Extent getItemArea(int index)
    {
        Extent retVal = null;
        com.jalrolor.reports.reportdefinition.FieldObject item = getItem(index);

        if (item == null)
            retVal = null;
        else
            retVal = item.getBounds();
        return retVal;
    }
    
    /**
    * Splits the specified total between the rows, less the vertical
    * spacing between them, and sets the height of each row. The last
    * row receives any remainder.
    */
    public void spreadWidth(int totalWidth)
    {
        int rowCount = getRowCount();
        if ( rowCount > 1){
            int rowWidth = 0;
            // Each row gets an equal share after the gaps are removed, and the last row takes
            // whatever is left. For a total of 100, 3 rows and spacing 5: the share is (100 - 10)
            // / 3 = 30. After the third row the running sum is 90, so the last row is set to 100 -
            // 10 - 90 + 30 = 30.
            int couldBeTuchy = (totalWidth - (rowCount - 1) * verticalSpacing) / rowCount;
            for ( int i = 0; i < rowCount; i++){
                // set each row to a height representing it's share.
                rowWidth += couldBeTuchy;
                if (i == rowCount - 1 && totalWidth != rowWidth){
                    couldBeTuchy = totalWidth - (rowCount - 1) * verticalSpacing - rowWidth + couldBeTuchy;
                }
                setRowHeight(i, couldBeTuchy);
            }
        }else if (rowCount == 1){
            // A single row takes the whole total with no gap deducted.
            setRowHeight(0, totalWidth);
        }
    }

    /**
     * Splits the specified total between the columns, less the horizontal
     * and extra spacing between them, and sets the width of each column.
     * The last column receives any remainder.
     */
    public void spreadHeight(int totalHeight)
    {
        int colCount = getColumnCount();
        if (colCount > 1){
            int colWidth = 0;
            // When horizontalSpacing is below GRID_SIZE, the gap grows to exactly GRID_SIZE. For
            // example, spacing 4 plus extra 12 gives 16, and 3 columns sharing 100 each get (100 -
            // 32) / 3 = 22 before the last one takes the remainder.
            int hSpacing = horizontalSpacing;
            if (getExtraSpacing() >0 ){
                hSpacing += getExtraSpacing();
            }
            int couldBeTuchy = (totalHeight - (colCount - 1) * hSpacing ) / colCount;
            // Set each column to a width representing it's share.
            for (int i = 0; i < colCount; i++){
                colWidth += couldBeTuchy;
                if (i == colCount - 1 && totalHeight != colWidth){
                    couldBeTuchy = totalHeight - (colCount - 1) * hSpacing - colWidth + couldBeTuchy;
                }
                setColumnWidth(i, couldBeTuchy);
            }
        }else if (colCount == 1){
            setColumnWidth(0, totalHeight);
        }
    }

  
    //
    // Finds the specified object, sets the width of its column and the
    // height of its row to the specified measure, and returns its
    // position, or null if it is not found.
    //
    IntPair locate(com.jalrolor.reports.reportdefinition.ReportObject obj, Extent measure)
    {
        IntPair retVal = null;
        boolean bFound = false;
        int rowCount = getRowCount();
        int colCount = getColumnCount();
        int col =  0;
        int row = 0;

        // scan for the specified object
        CrystalAssert.check(obj != null);
        CrystalAssert.check(measure != null);

        for (row = 0; row < rowCount; row++){
            for (col = 0; col < colCount; col++){
                com.jalrolor.reports.reportdefinition.FieldObject currObj = getItemAt(row, col);
                CrystalAssert.check(currObj != null);

                // Matching uses equals on the items, and the first match in row-major order wins.
                // The loop variables keep that cell's position for use after the break.
                if (currObj.equals(obj)){
                    bFound = true;
                    break;
                }
            }
            if (bFound){
                break;
            }
        }

        if (bFound){
            // Applies the measure to the whole column and the whole row, not just the found item.
            // An item that is not found leaves every size unchanged.
            setColumnWidth(col, measure.getWidth());
            setRowHeight(row, measure.getHeight());
            retVal = new IntPair(row, col);
        }

        return retVal;
    }


    /**
     * Swaps the location of two items.
     */
    private void swapItems(int index1, int index2)
    {
        CrystalAssert.check(index1 < itemCount);
        CrystalAssert.check(index2 < itemCount);
        int rowIndex1 = index1 / getColumnCount();
        int colIndex1 = index1 - (rowIndex1 * getColumnCount());
        int rowIndex2 = index2 / getColumnCount();
        int colIndex2 = index2 - (rowIndex2 * getColumnCount());

        // get/check the rows containing the two items.
        List rowObj1 = (List)rows.get(rowIndex1);
        CrystalAssert.check(rowObj1 != null);
        List rowObj2 = (List)rows.get(rowIndex2);
        CrystalAssert.check(rowObj2 != null);

        com.jalrolor.reports.reportdefinition.FieldObject tempObj = (com.jalrolor.reports.reportdefinition.FieldObject)rowObj1.get(colIndex1);
        CrystalAssert.check(tempObj != null);
        // set the first item to contain the second, and set the second item
        // to be the original first (swap them).
        rowObj1.set(colIndex1, rowObj2.get(colIndex2));
        rowObj2.set(colIndex2, tempObj);
    }
     
    /** Returns whether or not the specified item is in this 
    * grid. 
    */
    boolean contains(com.jalrolor.reports.reportdefinition.ReportObject obj)
    {
        boolean retVal = false;
        int count = getItemCount();

        for (int i = 0; i < count; i++)
        {
            com.jalrolor.reports.reportdefinition.FieldObject item = getItem(i);
            CrystalAssert.check(item != null);

            if (item.equals(obj)){
                retVal = true;
                break;
            }
        }

        return retVal;
    }



    int getExtraSpacing(){
        // This is negative when horizontalSpacing exceeds 16. Every caller adds it only when it is
        // positive.
        return GRID_SIZE - horizontalSpacing;
    }
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="Measure - cols and rows">
    
    /** Calculates the aggregate size of the cell contents plus spacing. */
    TwipSize measure()
    {
        int width = 0;
        int height = 0;

        int rowCount = getRowCount();
        int colCount = getColumnCount();

        // Row Heights
        for ( int i = 0; i < rowCount; i++){
            // Each row adds its first item's height plus spacing above and below, so 2 rows of 20
            // with spacing 3 give 52.
            int tempRowHeight = getRowExtent(i);

            height += tempRowHeight;
        }

        // Column Widths
        for ( int i2 = 0; i2 < colCount; i2++){
            int tempColWidth = measureColumn(i2);
            width += tempColWidth;
        }

        if (getExtraSpacing() > 0){
            // Extra spacing appears only between columns, so n columns add n - 1 gaps.
            width += (colCount -1) * getExtraSpacing();
        }

        return new TwipSize(width, height);

    }


    /** Calculates the max item width (plus spacing). */
    private int measureColumn(int column)
    {
        if (itemCount == 0)
            return 0;
        else
        {
            CrystalAssert.check(column < getColumnCount());
            com.jalrolor.reports.reportdefinition.FieldObject columnItem = null;
            int columnWidth = 0;
            boolean bSetColWidth = false;
            int rowCount = getRowCount();
            for (int row = 0; row < rowCount; row++)
            {
                // get the current row.
                List items = (List)rows.get(row);
                CrystalAssert.check(items != null);
                columnItem = (com.jalrolor.reports.reportdefinition.FieldObject)items.get(column);

                // grab the item's width
                CrystalAssert.check(columnItem != null);
                // run the first through.
                if( columnWidth == 0){
                    columnWidth = columnItem.getWidth();
                }else{

                    if( columnItem.getWidth() != columnWidth){
                        bSetColWidth = true;
                    }

                    if ( columnItem.getWidth() > columnWidth){
                        columnWidth = columnItem.getWidth();
                    }
                }

            }

            // Now make all of them the same width.
            if (bSetColWidth){
                // Measuring has a side effect: when widths differ, every item in the column is
                // widened to the largest width.
                setColumnWidth(column, columnWidth);
            }
            // Adds spacing on both sides. A width of 50 with spacing 4 gives 58.
            return columnWidth + 2*horizontalSpacing;
        }
    }


    /** Returns the height of the first item in the row plus spacing. */
    private int getRowExtent(int row)
    {
        if (itemCount == 0)
            return 0;

        else
        {
            CrystalAssert.check(row < getRowCount());
            List items = (List)rows.get(row);
            CrystalAssert.check(items != null);

            // just need the height of any item in the list, as they should all be 
            // consistant.
            com.jalrolor.reports.reportdefinition.FieldObject item = (com.jalrolor.reports.reportdefinition.FieldObject)items.get(0);
            CrystalAssert.check(item != null);
            return item.getHeight() + 2 * verticalSpacing;
        }
    }

    //</editor-fold>
 
    //<editor-fold defaultstate="collapsed" desc="Set Row Height and Column Width">
    /** Sets the height of all items in the specified row to be
    * equal to a specified height.
    */
    void setRowHeight(int row, int height)
    {   
        CrystalAssert.check(row < getRowCount());
        List items = (List)rows.get(row);

        CrystalAssert.check(items != null);
        int rowCount = items.size();
        for (int i = 0; i < rowCount; i++){
            com.jalrolor.reports.reportdefinition.FieldObject item = (com.jalrolor.reports.reportdefinition.FieldObject)items.get(i);
            CrystalAssert.check(item != null);
            item.setHeight(height);
        }
    }

    /**
     * Sets the width of all items in the specified column to 
     * be equal to a specified width.
     */
    void setColumnWidth(int column, int columnWidth)
    {
        CrystalAssert.check(column < getColumnCount());
        
        int rowCount = getRowCount();

        for (int row = 0; row < rowCount; row++){
            // get the current row and ensure that column is within range.
            List items = (List)rows.get(row);

            CrystalAssert.check(items != null);

            if( column < items.size()){
                com.jalrolor.reports.reportdefinition.FieldObject columnItem = (com.jalrolor.reports.reportdefinition.FieldObject)items.get(column);

                CrystalAssert.check(columnItem != null);
                columnItem.setWidth(columnWidth);
            }
      

        }
    }
    

    /** Places the columns and rows at the specified position. */
    private void place(TwipPoint origin)
    {
        placeColumns(origin.x);
        placeRows(origin.y);
    }

    /** Sets the horizontal position of the items in every row,
     * starting at the specified left offset. 
     */
    void placeColumns(int left)
    {
        int x = 0;    
        int rowCount = getRowCount();
        for (int row = 0; row < rowCount; row++)
        {
            List cols = (List)rows.get(row);

            CrystalAssert.check(cols != null);

            // The x position restarts at the left edge for every row, so columns line up across
            // rows. Each step advances by width + horizontalSpacing + the positive extra spacing.
            x = left;
            x += horizontalSpacing;

            int colCount = cols.size();
            for (int i = 0; i < colCount; i++)
            {

                com.jalrolor.reports.reportdefinition.FieldObject col = (com.jalrolor.reports.reportdefinition.FieldObject)cols.get(i);
                CrystalAssert.check(col != null);
                col.setX(x);
                x += (col.getWidth() + horizontalSpacing); // throw in some spacing
                if (getExtraSpacing() > 0 ) 
                    x += getExtraSpacing();                
            }

        }
    }

    /** Sets the vertical position of the items in every row,
     * starting at the specified top offset. 
     */
    void placeRows(int top)
    {
        int y = 0;
        com.jalrolor.reports.reportdefinition.FieldObject lastInRow = null;

        int rowCount = getRowCount();
        for (int row = 0; row < rowCount; row++)
        {
            List cols = (List)rows.get(row);

            CrystalAssert.check(cols != null);

            lastInRow = null;
            // y accumulates across rows: top spacing, then the row's last item height, then bottom
            // spacing. All items in a row share one y value.
            y += verticalSpacing;

            int colCount = cols.size();
            for (int i = 0; i < colCount; i++)
            {

                com.jalrolor.reports.reportdefinition.FieldObject col = (com.jalrolor.reports.reportdefinition.FieldObject)cols.get(i);
                CrystalAssert.check(col != null);

                col.setY(top + y);
                lastInRow = col;
            }
            y += lastInRow.getHeight() + verticalSpacing ;
        }
    }
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="Insert and Add">

    /** Inserts a specified item at the front of the arrangement.
     * @param item an Object to be added to this arrangement
     */
    void add2(com.jalrolor.reports.reportdefinition.FieldObject item)
    {
        // Inserts at index 0, so each new item goes ahead of the existing ones.
        insert(item, 0);
    }

    /** Inserts an object at the specified location. */
    void insert(com.jalrolor.reports.reportdefinition.FieldObject item, int index)
    {
        List rowHolder = null;
        CrystalAssert.check(item != null);
        switch (arrangement.getValue())
        {

        case ArrangementType.VERTICAL_CODE:
            {
                // each item gets a row holder of its own.
                CrystalAssert.check(itemCount == getRowCount());
                // In vertical, an insert always creates a new one-item row at the index, which
                // keeps itemCount equal to the row count.
                rowHolder = new ArrayList();
                CrystalAssert.check(rowHolder != null);
                rows.add(index, rowHolder);  
                rowHolder.add(item);
            }
            break;

        case ArrangementType.HORIZONTAL_CODE:
            {
                // ensure that the row holder is around.
                if (rows.size() == 0){
                    rowHolder = new ArrayList();
                    CrystalAssert.check(rowHolder != null);
                    rows.add(rowHolder);
                }

                CrystalAssert.check(itemCount == getColumnCount());
                rowHolder = (List)rows.get(0);
                CrystalAssert.check(rowHolder != null);
                rowHolder.add(index, item);
            }
            break;

        default:
            CrystalAssert.check(false);
            break;
        }

        // Counted only here and in removeAtCell; the rows must stay consistent with this number.
        itemCount++;
    }

    /** Removes the specified item from the arrangement. 
        @return the removed item, or null if it is not found
    */
    com.jalrolor.reports.reportdefinition.FieldObject removeItem(com.jalrolor.reports.reportdefinition.FieldObject item)
    {
        int rowCount = getRowCount();

        // search for the specified item
        for (int row = 0; row < rowCount; row++){
            List cols = (List)rows.get(row);
            CrystalAssert.check(cols != null);

            int colCount = cols.size();
            for (int col = 0; col < colCount; col++)
            {

                // remove the item if it is a match
                if (((com.jalrolor.reports.reportdefinition.FieldObject)cols.get(col)).equals(item))
                {
                    // Only the first equal item is removed.
                    return removeAtCell(row, col);
                }

            }

        }
        return null;
    }

    /** Removes the object from the specified index. 
     * @param index int
     * @return return reference to removed object.
     */
    com.jalrolor.reports.reportdefinition.FieldObject removeAt(int index)
    {
        com.jalrolor.reports.reportdefinition.FieldObject retVal = null;

        CrystalAssert.check(index < itemCount);
        // Uses the same row-major conversion as getItem.
        int rowIndex = ((int)(index / getColumnCount()));
        int colIndex = (index - (rowIndex * getColumnCount()));
        retVal = removeAtCell(rowIndex, colIndex);

        return retVal;
    }

    /** Removes the specified cell from the arrangement. 
     * @return the removed item, or null if the cell is empty
     */
    private com.jalrolor.reports.reportdefinition.FieldObject removeAtCell(int row, int column)
    {
        com.jalrolor.reports.reportdefinition.FieldObject retVal = null;
        List cols = null;

        CrystalAssert.check((row < getRowCount()) && (column < getColumnCount()));

        // get the specified row
        cols = (List)rows.get(row);
        CrystalAssert.check(cols != null);

        // return NOTHING removed if we are in the
        // wrong range
        if (column >= cols.size()){
            retVal = null;
        }else{

            // remove the object at the specified position, keeping
            // a reference to it for the return.
            retVal = (com.jalrolor.reports.reportdefinition.FieldObject)cols.get(column);
            CrystalAssert.check(retVal != null);
            cols.remove(column);

            // For each row after this one, we remove the first
            // object in the row, and add to the last item in the 
            // previous row (up one).
            for (int i = row + 1; i < getRowCount(); i++)
            {
                // get the current, and up one, rows.
                cols = (List)rows.get(i);
                CrystalAssert.check(cols != null);
                List cols2 = (List)rows.get(i - 1);

                CrystalAssert.check(cols2 != null);

                // get the first item in the lower row, and remove it
                // assign it to the last item in the previous row.
                com.jalrolor.reports.reportdefinition.FieldObject obj = (com.jalrolor.reports.reportdefinition.FieldObject)cols.get(0);
                CrystalAssert.check(obj != null);
                cols.remove( 0);

                cols2.add(obj);
            }

            // Clean-up any lost rows.
        // remember if we have more rows, then we are in a Vertical arrangement,
        // and we should always have rows that contain one item.
            cols = (List)rows.get(getRowCount() - 1);
            CrystalAssert.check(cols != null);

            if (cols.size() == 0){
                // remove the reference to the row, and let GC clean it up.
                rows.remove(cols);
            }

            // Decremented only when an item was actually removed; an empty cell leaves the count
            // alone.
            itemCount--;
        }

        return retVal;
    }   
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="Read From">
    //<editor-fold defaultstate="collapsed" desc="Read From-Xml">  
    void readFrom(ITslvInputRecordArchive reader, com.jalrolor.reports.reportdefinition.GridObject grid)
            throws ArchiveException,  ReportException
    {
        int colCount, rowCount;
        com.jalrolor.reports.reportdefinition.FieldObject item = null;

        horizontalSpacing = reader.loadInt16s();
        verticalSpacing = reader.loadInt16s();

        itemCount = reader.loadInt32();

        rowCount = reader.loadInt32();

        colCount = reader.loadInt32();

        com.jalrolor.reports.reportdefinition.Section format = grid.getFormatting();
        // Clears the formatting parts before reading styles again, so styles from an earlier load
        // are not kept. Items are looked up in the existing rows, so the grid must already hold
        // rowCount x colCount items.
        format.getReportPart().clearParts();
        for (int row = 0; row < rowCount; row++)
        {
            for (int col = 0; col < colCount; col++)
            {
                item = getItemAt(row, col);

                ReportObjectFactory.read(reader, format);
                item.read(reader, grid);
                TwipPoint state = TwipPoint.Load(reader);
                item.setState(state);
                TwipSize s = TwipSize.Load(reader);
                item.setSize(s);
            }
        }
        
    }
    //</editor-fold>
    
    /**
     * Reads the spacing, the item count and the arrangement type, and
     * then the items, from a ITslvInputRecordArchive.
     */    
    void readFrom(ITslvInputRecordArchive reader, com.jalrolor.reports.reportdefinition.ReportDefinition doc, com.jalrolor.reports.reportdefinition.Section formatting, com.jalrolor.reports.reportdefinition.GridObject grid)
            throws ReportException, ArchiveException
    {

        int colCount;
        int rowCount;
        
        reader.loadRecord(219, 1792, 101);

        horizontalSpacing = reader.loadInt16s(); 
        verticalSpacing = reader.loadInt16s(); 

        itemCount = reader.loadInt32(); 
        rowCount = reader.loadInt32(); 
        colCount = reader.loadInt32();

        // The arrangement byte is read only if bytes remain in the record. Without it, the value
        // from the constructor or earlier state is kept.
        if (reader.getNBytesLeftInRecord() > 0)
        {
            int theValue = reader.loadInt8u(); 
            arrangement = ArrangementType.fromValue(theValue);
        }

        reader.skipRestOfRecord();
        
        com.jalrolor.reports.reportdefinition.ReportObject charObject = null;
        
        CrystalAssert.check(grid != null);

        // The FieldArrangementType indicates whether we are dealing with
        // one row of itemCount items (horizontal) or itemCount rows of one
        // item (vertical).
        if (arrangement.getValue() == ArrangementType.HORIZONTAL_CODE)
        {
            // The row and column counts from the stream are overridden by the arrangement. Only an
            // arrangement that is neither horizontal nor vertical uses the stored counts.
            colCount = itemCount;
            rowCount = 1;
        }else if (arrangement.getValue() == ArrangementType.VERTICAL_CODE){
            colCount = 1;
            rowCount = itemCount;
        }

        for (int ix = 0; ix < rowCount; ix++){
            List columns = new ArrayList();

            CrystalAssert.check(columns != null);

            for (int i = 0; i < colCount; i++){

            charObject = com.jalrolor.reports.reportdefinition.FieldObject.readItem(reader, doc, grid);

            CrystalAssert.check(charObject != null);

            columns.add(charObject); 
            }
            // Rows are appended to the existing list, so it should be empty before reading.
            rows.add(columns);
        }
        
        reader.loadRecord(220, 1792, 101);
        
        reader.skipRestOfRecord();
        
    }    
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="Update Items">
    /** Flushes every item in this arrangement. */
    void updateItems()
    {
        int rowCount = getRowCount();
        for (int row = 0; row < rowCount; row++)
        {
            // get the row at the current index, and ensure
            // that it is not null.
            List column = (List)rows.get(row);
            CrystalAssert.check(column != null);

            int colCount = column.size();
            for (int col = 0; col < colCount; col++)
            {
                com.jalrolor.reports.reportdefinition.FieldObject insert = (com.jalrolor.reports.reportdefinition.FieldObject)column.get(col);
                CrystalAssert.check(insert != null);
                insert.flush();
            }

        }
    }
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="Write To">

    /**
     * Writes the spacing, the item count and the arrangement type, and
     * then the items, to a ITslvOutputRecordArchive.
     */    
    void writeTo(ITslvOutputRecordArchive writer, com.jalrolor.reports.reportdefinition.ReportDefinition doc)
                    throws ReportException, ArchiveException
    {
        writer.startRecord(219, 1792, 1);

        writer.storeInt16s(horizontalSpacing);
        writer.storeInt16s(verticalSpacing);
        writer.storeInt32(itemCount);
        
        int rowCount = 0;
        int colCount = 0;

        // Horizontal writes the counts swapped: for 5 items in one row, it writes rowCount = 5 and
        // colCount = 1. Vertical writes them unchanged.
        if (arrangement.getValue() == ArrangementType.VERTICAL_CODE)
        {
            rowCount = getRowCount();
            colCount = getColumnCount();
        }else if (arrangement.getValue() == ArrangementType.HORIZONTAL_CODE){
            colCount = getRowCount();
            rowCount = getColumnCount();
        }

        writer.storeInt32(rowCount);
        writer.storeInt32(colCount);
        writer.storeInt8u(arrangement.getValue());
        writer.endRecord();
           
        // Items are written in row-major order, matching the order readFrom(ITslvInputRecordArchive) uses to
        // rebuild the rows.
        for ( int i = 0; i < getRowCount(); i++){
            List columns = (List)rows.get(i);
            CrystalAssert.check(columns != null);

            for (int j = 0; j < getColumnCount(); j++){
                com.jalrolor.reports.reportdefinition.FieldObject FieldInsert =  (com.jalrolor.reports.reportdefinition.FieldObject)columns.get(j);
                CrystalAssert.check(FieldInsert != null);
                FieldInsert.writeObject(writer, doc);
            }
        }
        
        
        // An empty record 220 closes the grid. The binary reader expects it after the items.
        writer.startRecord(220, 1792, 0);
        writer.endRecord();
    }
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="FieldArrangementType">
    public final static class ArrangementType
    {
        public static final int INVALID_CODE = -1;
        public static final int VERTICAL_CODE = 0;
        public static final int HORIZONTAL_CODE = 1;

        public static final ArrangementType INVALID = new ArrangementType(INVALID_CODE);
        public static final ArrangementType VERTICAL_TYPE = new ArrangementType(VERTICAL_CODE);
        public static final ArrangementType HORIZONTAL_TYPE = new ArrangementType(HORIZONTAL_CODE);
        private final int value;

        private ArrangementType(int value)
        {
            this.value = value;
        }

        public static ArrangementType fromValue(int v)
        {
            switch (v)
            {
            case INVALID_CODE:
                return INVALID;
            case VERTICAL_CODE:
                return VERTICAL_TYPE;
            case HORIZONTAL_CODE:
                return HORIZONTAL_TYPE;
            default:
                CrystalAssert.check(false);
                // Unknown codes trip the assertion but still yield a new instance. Such an
                // instance never equals the shared constants by reference, so compare with
                // getValue().
                return new ArrangementType(v);
            }
        }

        public static boolean isValid(int v)
        {
            // Accepts -1 through 1, which includes INVALID_CODE.
            return (v >= INVALID_CODE && v <= HORIZONTAL_CODE);
        }

        /** Returns the underlying value which this instance represents. */
        public int getValue()
        {
            return value;
        }

        public String toString()
        {
            switch (value)
            {
            case INVALID_CODE:
                return "invalild";
            case VERTICAL_CODE:
                return "vertical";
            case HORIZONTAL_CODE:
                return "horizontal";
            default:
                return "?";
            }
        }
    }
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="Utilities">
    public void writeTo(ITslvOutputRecordArchive writer)
			throws ReportException, ArchiveException, XmlException
	{
        com.jalrolor.reports.reportdefinition.FieldObject item = null;

        // Writes the counts from the live rows without swapping them, unlike the binary writer,
        // and every cell is expected to be non-null.
        writer.storeInt16s(horizontalSpacing);
        writer.storeInt16s(verticalSpacing);
        
        writer.storeInt32(itemCount);

        int rowCount = getRowCount();
        int colCount = getColumnCount();

        writer.storeInt32(rowCount);
        writer.storeInt32(colCount);

        for (int row = 0; row < rowCount; row++)
        {
            for (int col = 0; col < colCount; col++)
            {
                item = getItemAt(row, col);

                item.writeProperties(writer, false);

                item.getFormat().write(writer);

                item.getBorder().write(writer);

            }
        }
    }
    //</editor-fold>

}
