package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.NotImplementedException;
import com.dranetor.reports.common.SaveLoadException;
import com.dranetor.reports.common.TwipPoint;
import com.dranetor.reports.common.TwipRect;
import com.dranetor.reports.common.TwipSize;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.archive.IInputArchive;
import com.dranetor.reports.common.archive.IOutputArchive;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import com.jalrolor.reports.reportdefinition.RowColNumberPair;

/**
 *
 * Encapsulates the "grid" of field report objects.
 */
public class FieldGrid
{
    /**
     * Column spacing target. When horizontalGap is below this value, the difference is added
     * between columns as extra gap (see getExtraGap). At or above it, no extra gap is added.
     */
    private static final int DEFAULT_GAP = 16;

    private int horizontalGap = 0;
    private int verticalGap = 0;
    /** defaults to an invalid value */
    private FieldGridArrangementType arrangementType = FieldGridArrangementType.INVALID;
    private int objectCount = 0;

    /** grid of rows (changes whenever the arrangement type changes). All rows are of equal size. */
    private List<List<FieldObject>> rows = new ArrayList<>();

    /**
     * Invariant kept by insert, remove and setArrangementType: a VERTICAL grid holds one object
     * per row, and a HORIZONTAL grid holds all objects in row 0. objectCount equals the number of
     * objects held. An empty grid may have no rows at all.
     */
    FieldGrid(FieldGridArrangementType gat)
    {
        this.arrangementType = gat;
    }

    /**
     * Disposes every held object, then drops all rows.
     */
    void disposeObjects()
    {
        Iterator itr = rows.iterator();
        while(itr.hasNext())
        {
            List row = (List) itr.next();
            Iterator itr2 = row.iterator();

            while (itr2.hasNext())
            {
                FieldObject fo = (FieldObject) itr2.next();
                fo.unregisterName();
            }
        }
        rows.clear();
    }


    //---------------------------------------------------------------------------------------------

    int getVerticalGap()
    {
        return this.verticalGap;
    }

    void setVerticalGap(int verticalGap)
    {
        this.verticalGap = verticalGap;
    }

    int getHorizontalGap()
    {
        return this.horizontalGap;
    }

    void setHorizontalGap(int horizontalGap)
    {
        this.horizontalGap = horizontalGap;
    }

    /**
     * The number of rows in the grid.
     */
    int getRowCount()
    {
        return rows.size();
    }

    /**
     * The number of columns in the grid.
     */
    int getColumnCount()
    {
        if (rows.size() == 0)
        {
            return 0;
        }
        else
        {
            java.util.List firstRow = (java.util.List) rows.get(0);
            assert(firstRow != null);

            return firstRow.size();
        }
    }

    int getObjectCount()
    {
        return objectCount;
    }

    FieldGridArrangementType getArrangementType()
    {
        return arrangementType;
    }

    /**
     * null and INVALID are rejected. Setting the current type again returns early and leaves the
     * rows untouched.
     */
    void setArrangementType(FieldGridArrangementType fgat)
    {
        if ((fgat == null) ||(fgat.getValue() == FieldGridArrangementType.INVALID_VALUE))
        {
            throw new IllegalArgumentException("FieldGridArrangementType: null or invalidType");
        }

        if (fgat.getValue() == arrangementType.getValue())
        {
            return;
        }

        // otherwise, the arrangement actually changed.
        //
        // Algorithm:
        //      First get 1-D array of all the objects in the grid. (delete the rows)
        //      Then reinsert them into the rows structure depending on the new arrangement type.

        this.arrangementType = fgat;

        // first get the objects (removing the rows as you go)

        List allObjects = new ArrayList();

        // Captured before any rows are added, so the vertical rebuild can tell reused (now
        // emptied) rows from new ones.
        int oldRowCount = getRowCount();

        for (int row = 0; row < oldRowCount; row++)
        {
            java.util.List columns = (java.util.List) rows.get(row);
            assert(columns != null);

            int columnCount = columns.size();
            for (int column = 0; column < columnCount; column++)
            {
                FieldObject next = (FieldObject) columns.get(column);
                assert(next != null);

                allObjects.add(next);
            }

            // The row is emptied but kept in the list, so the vertical rebuild can refill it in
            // place.
            columns.clear(); // empty all objects from that row.
            assert(columns.size() == 0);
        }

        // now reinsert them based on new arrangement type
        int currentObjectCount = 0;

        switch(fgat.getValue())
        {
            case FieldGridArrangementType.VERTICAL_VALUE:
            {
                currentObjectCount = allObjects.size();

                for (int i = 0; i < currentObjectCount; i++)
                {
                    java.util.List columns = null;

                    // Object i goes into row i, reusing an emptied row when one exists. Example: a
                    // horizontal grid with 3 objects has one old row; object 0 refills it and rows
                    // 1 and 2 are new.
                    if (i < oldRowCount)
                    {
                        columns = (java.util.List) rows.get(i);
                    }
                    else
                    {
                        columns = new ArrayList();
                        rows.add(columns);
                    }
                    assert(columns != null);

                    columns.add(allObjects.get(i));
                }

                break;
            }

            case FieldGridArrangementType.HORIZONTAL_VALUE:
            {
                // All objects go into row 0 and rows 1..n-1 are then removed. With no rows there
                // are no objects, so nothing is added and the grid stays empty.
                currentObjectCount = allObjects.size();

                // place all objects in row 0
                for (int i = 0; i < currentObjectCount; i++)
                {
                    ((java.util.List) rows.get(0)).add(allObjects.get(i));
                }

                // remove the remaining rows (as their objets have been moved to row0)
                for (int i = oldRowCount; i > 1; --i)
                {
                    // Removing from the highest index down keeps the indices still to be removed
                    // stable.
                    rows.remove(i-1);
                }

                assert( (rows.size() == 1) || (rows.size() == 0) );

                break;
            }

            default:
            {
                assert(false);
                break;
            }
        }
        // Rechecks the one-dimensional invariant: either at most one row holding all objects, or
        // one object per row.
        assert( (((rows.size() <= 1) && (getColumnCount() == objectCount)) || ((rows.size() == objectCount) && (getColumnCount() <= 1))) );
    }

    /*
     * Get the object by index. This index will work whether it is a horizontal or vertical list.
     */
    FieldObject getObjectByIndex(int idx)
    {
        // Maps a flat row-major index. Example: with 5 columns, idx 3 gives row 0, column 3; with
        // 1 column, idx 3 gives row 3, column 0. Needs a non-empty grid, since a column count of 0
        // makes the division throw ArithmeticException.
        assert(idx < this.objectCount);

        int rowNum = idx / getColumnCount();
        int colNum = idx - rowNum * getColumnCount();

        return getObjectAt(rowNum, colNum);
    }

    FieldObject getObjectAt(int row, int column)
    {
        assert(row < getRowCount() && column < getColumnCount());
        // Only one-dimensional grids are supported: either the row or the column must be 0.
        assert((row == 0 && column >= 0) || (row >= 0 && column == 0));

        java.util.List columns = (java.util.List) rows.get(row);
        assert(columns != null);

        // get the object at that row, index that is within bounds
        // (during resizing, the item may be still not in place)
        if (column >= columns.size())
        {
            return null;
        }

        return (FieldObject) columns.get(column);
    }

    /**
     * Distributes the given height over the rows, separated by the vertical gap.
     * @param height The total height to distribute
     */
    public void setHeight(int height)
    {
        int numberOfRows = this.getRowCount();
        if (numberOfRows == 1)
        {
            this.setRowHeight(0,height);
        }
        else if (numberOfRows > 1)
        {
            int totalGapHeight = (numberOfRows-1) * this.verticalGap;
            int heightAvailable = height - totalGapHeight;
            // Integer division drops the remainder, which the last row absorbs. Example with gap
            // 0: 3 rows and height 100 give 33 each, and the last row gets 100 - 99 + 33 = 34.
            int heightOfRow = heightAvailable / numberOfRows;

            int totalSetHeight = 0;

            for (int rowId=0; rowId<numberOfRows; rowId++)
            {
                totalSetHeight += heightOfRow;

                // Last row needs to have any missing height added to it becuase of rounding
                if ((rowId == (numberOfRows-1)) && (heightAvailable != totalSetHeight))
                {
                    heightOfRow = heightAvailable - totalSetHeight + heightOfRow;
                }

                this.setRowHeight(rowId, heightOfRow);
            }
        }
    }

    /**
     * Distributes the given width over the columns, separated by the horizontal gap
     * and any extra gap.
     *
     * @param width The total width to distribute
     */
    public void setWidth(int width)
    {
        int numberOfColumns = this.getColumnCount();
        // Deal with the single column case specially
        if (numberOfColumns == 1)
        {
            this.setColumnWidth(0,width);
        }
        else if (numberOfColumns > 1)
        {
            // Each of the n-1 spaces between columns takes the horizontal gap plus the extra gap
            // when positive. Example: 4 columns with gap 10 give an extra gap of 6, so 3 * 16 = 48
            // is taken before dividing.
            int totalGapWidth = (numberOfColumns-1) * this.horizontalGap;
            if (getExtraGap() > 0)
            {
                totalGapWidth += ((numberOfColumns-1) * getExtraGap());
            }
            int widthAvailable = width - totalGapWidth;
            int widthOfColumn = widthAvailable / numberOfColumns;

            int totalSetWidth = 0;

            for (int columnId=0; columnId<numberOfColumns; columnId++)
            {
                totalSetWidth += widthOfColumn;

                // Last column needs to have any missing width added to it because of rounding
                if ((columnId == (numberOfColumns-1)) && (widthAvailable != totalSetWidth))
                {
                    widthOfColumn = widthAvailable - totalSetWidth + widthOfColumn;
                }

                this.setColumnWidth(columnId,widthOfColumn);
            }
        }
    }

    boolean containsObject(ReportObject ro)
    {
        // Walks the flat index range, so this relies on objectCount matching the objects actually
        // held.
        int objectCount = this.getObjectCount();
        for (int objectId=0; objectId<objectCount; objectId++)
        {
            FieldObject currentObject = this.getObjectByIndex(objectId);
            assert (currentObject != null);
            if (currentObject.equals(ro))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Find the row and column for the given report object.
     * This method also sets all the other Fields to the correct size in the column so that the update after
     * sizing will be correct. Sets the given object to the correct height.
     *
     * @param ro The Report Object for which to find the row and column
     * @param newSize The size to set the found Object to
     * @return A RowColumn pair containing the row and column for the found Report Object, null if it could not be found
     */
    RowColNumberPair findObjectPosition(ReportObject ro, TwipRect newSize)
    {
        RowColNumberPair pair = null;
        boolean foundObject = false;

        int numberOfRows = this.getRowCount();
        int numberOfColumns = this.getColumnCount();

        assert(ro != null);
        assert(newSize != null);

        int row = 0;
        int column = 0;

        // On a match both loops break with row and column still holding its position; they are
        // read after the loops.
        for (row = 0; row < numberOfRows; row++)
        {
            for (column = 0; column < numberOfColumns; column++)
            {
                FieldObject fieldObject = this.getObjectAt(row,column);
                assert(fieldObject != null);
                if (fieldObject.equals(ro))
                {
                    foundObject = true;
                    break;
                }
            }
            if (foundObject)
            {
                break;
            }
        }
        // The new width goes to every field in that column and the new height to every field in
        // that row, keeping the grid aligned. When ro is not found nothing is resized and null is
        // returned.
        if (foundObject)
        {
            this.setColumnWidth(column,newSize.getWidth());
            this.setRowHeight(row,newSize.getHeight());
            pair = new RowColNumberPair(row,column);
        }
        return pair;
    }


    /**
     * Calculate and return the dimensions for this Field Grid
     *
     * @return TwipSize containing the width and height of this Field Grid
     */
    TwipSize getSize()
    {
        int totalWidth = 0;
        int totalHeight = 0;

        int numberOfRows = this.getRowCount();
        int numberOfColumns = this.getColumnCount();

        // Each row and column size already includes one gap on both sides; only the extra gap
        // between columns is added afterwards. Example: 2 columns of width 100 with gap 10 count
        // 120 each, plus one extra gap of 6, for 246 in total.
        for (int rowId=0; rowId<numberOfRows; rowId++)
        {
            totalHeight += this.computeRowHeight(rowId);
        }

        for (int columnId=0; columnId<numberOfColumns; columnId++)
        {
            totalWidth += this.computeColumnWidth(columnId);
        }

        if (getExtraGap() > 0 && numberOfColumns > 0)
        {
            totalWidth += (getExtraGap() * (numberOfColumns - 1));
        }

        return new TwipSize(totalWidth,totalHeight);
    }

    /**
     * @return the difference between the default gap and the horizontal gap
     */
    int getExtraGap()
    {
        // Negative when horizontalGap exceeds DEFAULT_GAP; every caller adds it only when
        // positive. Example: a gap of 10 gives 6, a gap of 20 gives -4.
        return DEFAULT_GAP - this.horizontalGap;
    }

    /**
     * Computes the width of the column at index column.
     * This method is 0 based.
     * If a column contains Fields with different widths the width is computed as follows:
     * 1. It iterates through each Field finding the largest width
     * 2. It then sets the width of each field to this width.
     *
     * @param column the column for which to compute the width
     * @rit.pre column >= 0 && column < this.getColumnCount()
     * @rit.pre columns.size() > column
     */
    private int computeColumnWidth(int column)
    {
        // An empty grid has no row to read, so 0 is returned early.
        if (this.objectCount == 0)
        {
            return 0;
        }

        assert(column < getColumnCount());

        int width = 0;
        boolean differentWidth = false;

        int numberOfRows = this.getRowCount();

        for (int rowId=0; rowId<numberOfRows; rowId++)
        {
            java.util.List row = (java.util.List) this.rows.get(rowId);
            assert(row != null);
            FieldObject current = (FieldObject) row.get(column);
            assert(current != null);
            // A width of 0 means "not yet set", so a zero-width field is replaced by the next
            // field's width.
            if (width == 0)
            {
                width = current.getWidth();
            }
            else
            {
                if (current.getWidth() != width)
                {
                    differentWidth = true;
                }
                width = (current.getWidth()>width)?current.getWidth():width;
            }
        }

        // if all objects in this column are of the same width, then there is no need
        // to set them all to any computer width
        if (differentWidth)
        {
            // Side effect: every field in the column is set to the widest width, so computing a
            // size also resizes fields.
            this.setColumnWidth(column, width);
        }

        // because all fields have the same size now (or rather all those in the same column)
        // the leading and trailing gaps must be due to the 1st and last Field objects only.
        return width + 2 * this.horizontalGap;
    }

    /**
     * Applies one width to the field at this column in every row.
     */
    void setColumnWidth(int column, int width)
    {
        assert(column < getColumnCount());

        int numberOfRows = this.getRowCount();

        for (int rowId=0; rowId<numberOfRows; rowId++)
        {
            java.util.List r = (java.util.List) this.rows.get(rowId);
            assert(r != null);

            // during resizing, the list may not necessarily be inserted into it until
            // later so test that there is such a column
            if (column < r.size())
            {
                FieldObject current = (FieldObject) r.get(column);
                assert(current != null);

                current.setWidth(width);
            }
        }
    }

    /**
     * Compute the height of the row at index row.
     * This method is 0 based.
     * If rows contains FieldObjects with different heights the height going to be calculated is the height
     * of the FieldObject in the 1st coluumn.
     *
     * @param row The row for which to compute the height
     * @rit.pre row >= 0 && row < this.getRowCount()
     */
    private int computeRowHeight(int row)
    {
        if (this.objectCount == 0)
        {
            return 0;
        }
        assert(row < getRowCount());

        java.util.List r = (java.util.List) this.rows.get(row);
        assert(r != null);

        // Only the first field is read; this relies on setRowHeight and insertObject keeping all
        // fields in a row at one height.
        FieldObject current = (FieldObject) r.get(0);
        assert(current != null);

        // because all fields in a row have the same height
        // a TOP/BOTTOM gap can be computed by just looking at this row
        return current.getHeight() + 2 * this.verticalGap;
    }

    /**
     * Every field in the row gets the same height, which computeRowHeight relies on.
     */
    void setRowHeight(int row, int height)
    {
        assert(row < getRowCount());

        java.util.List r = (java.util.List) this.rows.get(row);
        assert(r != null);

        int size = r.size();
        for (int i = 0; i < size; i++)
        {
            FieldObject fo = (FieldObject) r.get(i);
            assert(fo != null);

            fo.setHeight(height);
        }
    }


    /**
     * Layout the grid as if all FieldObjects were stacked side by side with MARGINS.
     * The "left" parameters is the XPosition of the FieldGrid controlling object.
     */
    void layoutHorizontally(int left)
    {
        int rowCount = getRowCount();
        for (int i = 0; i < rowCount; i++)
        {
            java.util.List columns = (java.util.List) rows.get(i);
            assert(columns != null);

            // Positions are offsets from left. The first field starts one gap in; each later field
            // follows the previous width, one gap, and the extra gap when positive. Example: gap
            // 10 and widths 100 give lefts at left+10 and left+126.
            int x = 0;

            x += this.horizontalGap;

            int cs = columns.size();
            for (int j = 0; j < cs; j++)
            {
                FieldObject current = (FieldObject) columns.get(j);
                assert(current != null);

                current.setX(left + x);
                x += current.getWidth() + this.horizontalGap;
                // add the extra gap between columns
                if (getExtraGap() > 0)
                {
                    x += getExtraGap();
                }
            }
        }
    }


    /**
     * Layout the grid as if all FieldObjects were stacked on top of each other with MARGINS including a BOTTOM margin.
     * The "top" parameter is the YPosition of the FieldGrid controlling object.
     */
    void layoutVertically(int top)
    {
        int y = 0;
        int rowCount = getRowCount();

        for (int i = 0; i < rowCount; i++)
        {
            java.util.List columns = (java.util.List) rows.get(i);
            assert(columns != null);

            // Each row adds a gap before and after its height, so adjacent rows are two gaps
            // apart, matching the 2 * verticalGap counted by computeRowHeight. Example: gap 5 and
            // heights 200 give tops at top+5 and top+215.
            y += this.verticalGap;

            FieldObject lastObject = null;
            int cs = columns.size();
            for (int j = 0; j < cs; j++)
            {
                // accross each row all objects must have the same height
                lastObject = (FieldObject) columns.get(j);
                assert(lastObject != null);

                lastObject.setY(top + y);
            }
            // jump to next row (accounting for all the heights of previous rows)
            y += lastObject.getHeight() + this.verticalGap;
        }
    }

    /**
     * index is a row index in a vertical grid and a column index in a horizontal one; later
     * objects move up by one.
     */
    void insertObject(FieldObject o, int index)
    {
        assert(o != null);

        // shift downwards the objects
        switch (arrangementType.getValue())
        {
            case FieldGridArrangementType.VERTICAL_VALUE:
            {
                // then the new object goes in a separate row
                assert(objectCount == getRowCount());
                java.util.List row = new java.util.ArrayList();

                // Make sure new object is same size as the others
                if (this.rows.size()>0)
                {
                    // The width is copied from the first row's field, so the single column keeps
                    // one width.
                    o.setWidth(((FieldObject) ((java.util.List)this.rows.get(0)).get(0)).getWidth());
                }

                row.add(o);
                rows.add(index, row);
                break;
            }

            case FieldGridArrangementType.HORIZONTAL_VALUE:
            {
                // then the new object goes in a separate column
                if (rows.size() == 0)
                {
                    // this should be the first row if we are totally empty
                    java.util.List row = new java.util.ArrayList();
                    // The first insertion into an empty horizontal grid creates row 0.
                    rows.add(row);
                }
                assert(objectCount == getColumnCount());

                java.util.List row = (java.util.List) rows.get(0); // must be 0th row if other columns are zero
                assert(row != null);

                // Make sure new object is same size as the others
                if (row.size() > 0)
                {
                    // The height is copied from the first field, so the single row keeps one
                    // height.
                    o.setHeight(((FieldObject) row.get(0)).getHeight());
                }

                row.add(index, o);

                break;
            }

            default:
            {
                assert(false);
                break;
            }
        }
        objectCount++;
    }

    /** Helper. Returns null if the object is not in the grid. */
    FieldObject removeObject(FieldObject o)
    {
        // Matches by equals and removes only the first match.
        int rowCount = getRowCount();
        for (int i = 0; i < rowCount; i++)
        {
            java.util.List columns = (java.util.List) rows.get(i);
            assert(columns != null);

            int cs = columns.size();
            for (int j = 0; j < cs; j++)
            {
                FieldObject obj = (FieldObject) columns.get(j);

                if (obj.equals(o))
                {
                    return removeObjectAt(i,j);
                }
            }
        }
        return null;
    }

    /**
     * Uses the same row-major mapping as getObjectByIndex, with the same need for a non-empty
     * grid.
     */
    FieldObject removeObjectByIndex(int idx)
    {
        assert(idx < this.objectCount);
        int rowNum = idx / getColumnCount();
        int colNum = idx - rowNum * getColumnCount();
        return removeObjectAt(rowNum, colNum);
    }

    /** @rit.pre (row < getRowCount() && column < getColumnCount()) */
    private FieldObject removeObjectAt(int row, int column)
    {
        assert(row < getRowCount() && column < getColumnCount());

        java.util.List columns = (java.util.List) rows.get(row);
        assert(columns != null);

        // If there is no column yet in that row
        if (column >= columns.size())
        {
            return null; // nothing to delete
        }

        FieldObject selectedObj = (FieldObject) columns.get(column);
        assert(selectedObj != null);

        // delete the "obj" object from row i column j
        columns.remove(column);

        // Pulls the first object of each later row into the row before it, keeping row-major order
        // and every row but the last filled. Example: [a],[b],[c] with a removed becomes
        // [b],[c],[].
        for (int k = row+1; k < getRowCount(); k++)
        {
            java.util.List currentRow = (java.util.List) rows.get(k);
            assert(currentRow != null);

            java.util.List previousRow = (java.util.List) rows.get(k-1);
            assert(previousRow != null);

            FieldObject shiftedObj = (FieldObject) currentRow.get(0); // shift left (to get row "k-1" to have all its columns)
            assert(shiftedObj != null);
            currentRow.remove(0);
            previousRow.add(shiftedObj);
        }
        // the last row will be zero (after being shifted cyclically up) so delete the last row
        java.util.List lastList = (java.util.List) rows.get(getRowCount() -1);
        assert(lastList != null);

        // remove(Object) drops the first list equal to an empty list; after the shift only the
        // last row can be empty. Removing the last object of a horizontal grid leaves no rows.
        if (lastList.size() == 0) {
            rows.remove(lastList);
        }

        objectCount--;
        return selectedObj;
    }

    /**
     * updates the contents of all FieldObjects
     */
    void updateAll()
    {
        int rowCount = getRowCount();
        for (int i = 0; i < rowCount; i++)
        {
            java.util.List columns = (java.util.List) rows.get(i);
            assert(columns != null);

            int cs = columns.size();
            for (int j = 0; j < cs; j++)
            {
                FieldObject current = (FieldObject) columns.get(j);
                assert(current != null);

                current.updateSystemProperties();
            }
        }
    }

    // load from archive
    void load(IInputArchive ar, GridObject parentGrid) throws ArchiveException, SaveLoadException
    {
        // load the object count and the 'dimensional rectangle' rows/columns
        this.horizontalGap = ar.loadInt32();
        this.verticalGap = ar.loadInt32();
        this.objectCount = ar.loadInt16u();

        // The stored counts drive the loop, but objects are read into existing entries through
        // getObjectAt, so the grid must already hold them. No arrangement type is read in this
        // format.
        int rowCount = ar.loadInt16u();
        int colCount = ar.loadInt16u();

        // load the size of the fields

        Section contextSection = parentGrid.getSection();

        for (int row = 0; row < rowCount; row++)
        {
            for (int col = 0; col < colCount; col++)
            {
                FieldObject current = getObjectAt(row, col);

                ReportObjectFactory.readObject(ar, contextSection);

                current.loadFrom(ar, parentGrid);

                // clear the loaded name if it already resolves to this object
                if ((current.getName() != null) && (parentGrid.getReportDocument().getObjectByName(current.getName()) == current) )
                {
                    current.clearName();
                }
                // Position and size follow each object's data, in the order save writes them.
                current.setPosition(TwipPoint.LoadFrom(ar));
                current.setSize(TwipSize.LoadFrom(ar));
            }
        }
    }

    void loadFromTslv(ITslvInputRecordArchive ar, ReportDefinitionModel contextIndex, Section parentSections, GridObject parentGrid) throws SaveLoadException, ArchiveException
    {
        // Pairs with record 8666 written by saveToTslv; record 8667 at the end closes the grid and
        // its content is skipped.
        ar.loadNextRecord(8666, 3072, 8001);

        this.horizontalGap = ar.loadInt32();
        this.verticalGap = ar.loadInt32();
        this.objectCount = ar.loadInt16u();
        int rowCount = ar.loadInt16u();
        int columnCount = ar.loadInt16u();

        // The arrangement type is read only when the record still has bytes; otherwise the type
        // given to the constructor stays.
        if (ar.getNBytesLeftInRecord() > 0)
        {
            this.arrangementType = FieldGridArrangementType.fromValue(ar.loadEnum());
        }
        ar.skipRestOfRecord();

        // setup the actual grid.

        assert(parentGrid != null);

        // For a known arrangement the stored counts are replaced by objectCount, so the swapped
        // horizontal counts from saveToTslv do not matter here. For INVALID the stored counts are
        // used as read.
        if (this.arrangementType.getValue() == FieldGridArrangementType.HORIZONTAL_VALUE)
        {
            columnCount = this.objectCount;
            rowCount = 1;
        }
        else if (this.arrangementType.getValue() == FieldGridArrangementType.VERTICAL_VALUE)
        {
            columnCount = 1;
            rowCount = this.objectCount;
        }

        // Objects are read in row-major order, matching saveToTslv, and the new rows are appended
        // after any existing rows.
        for (int row = 0; row < rowCount; row++)
        {
            java.util.List currentArray = new java.util.ArrayList();
            for (int col = 0; col < columnCount; col++)
            {
                FieldObject current = FieldObject.loadFromTslv(ar, contextIndex, parentGrid);
                assert(current != null);

                currentArray.add(current);
            }
            rows.add(currentArray);
        }

        ar.loadNextRecord(8667, 3072, 8001);

        ar.skipRestOfRecord();
    }

    public void save(IOutputArchive archive) throws SaveLoadException, ArchiveException, NotImplementedException
    {
        // store the object count and the 'dimensional rectangle' rows/columns
        archive.storeInt32(this.horizontalGap);
        archive.storeInt32(this.verticalGap);
        archive.storeInt16u(this.objectCount);

        // Counts are written as held, without the swap saveToTslv applies to a horizontal grid.
        int rowCount = getRowCount();
        int colCount = getColumnCount();

        // store the row count and column counts proper
        archive.storeInt16u(rowCount);
        archive.storeInt16u(colCount);

        for (int row = 0; row < rowCount; row++) // store children objects
        {
            for (int col = 0; col < colCount; col++)
            {
                FieldObject current = getObjectAt(row, col);

                current.saveWithDefinitionFlag(archive, false);

                current.getPosition().saveContentsIn(archive);
                current.getSize().saveContentsIn(archive);
            }
        }
    }

    void saveToTslv(ITslvOutputRecordArchive ar, ReportDefinitionModel context) throws SaveLoadException, ArchiveException
    {
        ar.startRecord(8666, 3072, 1);

        ar.storeInt32(this.horizontalGap);
        ar.storeInt32(this.verticalGap);
        ar.storeInt16u(this.objectCount);

        // horizontal grid rows/columns are exchanged when stored into tslv
        int rowCount = 0;
        int colCount = 0;

        // For a horizontal grid the counts are swapped: one row of n objects is stored as n rows
        // and 1 column. An INVALID grid stores 0 and 0.
        if (arrangementType.getValue() == FieldGridArrangementType.VERTICAL_VALUE)
        {
            rowCount = getRowCount();
            colCount = getColumnCount();
        }
        else if (arrangementType.getValue() == FieldGridArrangementType.HORIZONTAL_VALUE)
        {
            rowCount = getColumnCount();
            colCount = getRowCount();
        }

        ar.storeInt16u(rowCount);
        ar.storeInt16u(colCount);

        // The enum is last in the record so loadFromTslv can read it only when bytes remain.
        ar.storeEnum(this.arrangementType.getValue());
        ar.endRecord();

        // Written in row-major order, the order loadFromTslv reads back.
        for (int i = 0; i < getRowCount(); i++)
        {
            java.util.List currentRow = (java.util.List) rows.get(i);
            assert(currentRow != null);

            for (int j = 0; j < getColumnCount(); j++)
            {
                FieldObject current = (FieldObject) currentRow.get(j);
                assert(current != null);

                current.saveTslv(ar, context);
            }
        }

        ar.startRecord(8667, 3072, 0);
        ar.endRecord();
    }

    // -----------------------------------------------------------------------------------------------------------------
    // EnumerationBase for arrangement type

    public static final class FieldGridArrangementType
    {
        public final static int INVALID_VALUE = -1;
        public final static int VERTICAL_VALUE = 0;
        public final static int HORIZONTAL_VALUE = 1;

        private final int value;

        public final static FieldGridArrangementType INVALID = new FieldGridArrangementType(-1);
        public final static FieldGridArrangementType VERTICAL = new FieldGridArrangementType(0);
        public final static FieldGridArrangementType HORIZONTAL = new FieldGridArrangementType(1);
        private FieldGridArrangementType(int value)
        {
            this.value = value;
        }

        /**
         * INVALID_VALUE counts as valid here; the accepted range is -1 to 1.
         */
        public static boolean isValidValue(int value)
        {
            return (value >= INVALID_VALUE && value <= HORIZONTAL_VALUE);
        }

        public static FieldGridArrangementType fromValue(int value)
        {
            switch(value)
            {
                case INVALID_VALUE:
                {
                    return INVALID;
                }
                case VERTICAL_VALUE:
                {
                    return VERTICAL;
                }
                case HORIZONTAL_VALUE:
                {
                    return HORIZONTAL;
                }
                default:
                {
                    assert(false);
                    // Reached only with assertions disabled. This yields a new instance, so
                    // compare types by getValue(), as this file does, not by identity.
                    return new FieldGridArrangementType(value);
                }
             }
        }

        public int getValue()
        {
            return this.value;
        }

        @Override
        public String toString()
        {
            switch (value)
            {
                case INVALID_VALUE:
                {
                    return "invalild";
                }
                case VERTICAL_VALUE:
                {
                    return "vertical";
                }
                case HORIZONTAL_VALUE:
                {
                    return "horizontal";
                }
                default:
                {
                    return "?";
                }
            }
        }

    }
}
