/*
 * Holds report layout elements in a grid that is either one row (horizontal) or one column
 * (vertical), sizes and positions them, and stores the grid in a record archive. Fields live in
 * rows, a list of row lists: a vertical grid has one field per row and a horizontal grid keeps
 * every field in row 0, while fieldCount is updated beside the lists by addField, insertField and
 * removeFieldAt. A flat index maps to a cell by dividing by the column count, so getFieldAt,
 * removeFieldAt and swapFields all depend on that shape. Sizes are pushed into the fields by
 * placeField and the width and height setters, then read back by getPreferredSize and the position
 * setters with padding, margin and extra spacing added. readFrom and writeTo put the fields
 * between a header record and an end record.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.ScreenExtent;
import com.dranetor.reports.common.ScreenPoint;
import com.dranetor.reports.common.ScreenSize;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.common.diagnostics.Assertions;
import java.util.ArrayList;
import java.util.List;

/**
 * Maintains the fields of a GridSection arranged in rows and columns.
 * A grid has either a single row (horizontal arrangement) or a single
 * column (vertical arrangement).
 */
public class FieldGrid
{
    /**
     * Used only by getExtraSpacing, which subtracts the padding from it to get the gap placed
     * between columns.
     */
    private static final int MAX_GRID_SIZE = 16;
    /**
     * Added on both sides of each column's width and before each field's left edge.
     */
    private int padding = 0; // horizontal padding
    /**
     * Added above and below each row's height when sizing and positioning rows.
     */
    private int margin = 0;  // vertical margin
    /**
     * Starts as INVALID in the private constructor and is replaced by the package constructor,
     * setArrangementType or readFrom; addField and insertField assert on any value other than
     * VERTICAL or HORIZONTAL.
     */
    private ArrangementType arrangementType;
    /**
     * Kept apart from the lists, so each method that adds or removes a field must update it; the
     * index-based methods bound their index checks by it.
     */
    private int fieldCount;
    /**
     * Outer list of rows, each an ArrayList of LayoutElement in column order; the lists are raw,
     * so every read casts.
     */
    private List rows;

    private FieldGrid()
    {
        this.padding = 0;
        this.margin = 0;
        this.arrangementType = ArrangementType.INVALID;
        this.fieldCount = 0;
        this.rows = new ArrayList();
    }

    FieldGrid(ArrangementType arrangementType)
    {
        this();
        // Null and the INVALID code are rejected here, so a grid built through this constructor
        // starts with a usable arrangement.
        Assertions.check(arrangementType != null);
        Assertions.check(arrangementType.getCode() != -1);
        this.arrangementType = arrangementType;
    }

    int getMargin()
    {
        return (this.margin);
    }

    void setMargin(int aMargin)
    {
        this.margin = aMargin;
    }

    int getPadding()
    {
        return (this.padding);
    }

    void setPadding(int aPadding)
    {
        this.padding = aPadding;
    }

    int getRowCount()
    {
        return (this.rows.size());
    }

    int getColumnCount()
    {
        // An empty grid has no row 0 and reports zero columns; otherwise the first row's size
        // stands for every row, which fits a vertical grid (one field per row) and a horizontal
        // grid (one row).
        if (this.rows.size() == 0) return (0);
        List row = (List)this.rows.get(0);
        Assertions.check(row != null);
        return (row.size());
    }

    int getFieldCount()
    {
        return (this.fieldCount);
    }

    ArrangementType getArrangementType()
    {
        return (this.arrangementType);
    }

    void setArrangementType(ArrangementType aType)
    {
        // A change of type keeps the fields in their row-major order and only reshapes the grid;
        // passing the current type returns without touching the rows.
        if (aType == null || aType.getCode() == -1) throw new IllegalArgumentException("FieldGridArrangementType: null or invalidType");

        // ensure that we keep track of the field's newly assigned arrangement type
        if (aType.getCode() == this.arrangementType.getCode()) return;
        this.arrangementType = aType;

        // flattern field grid into a single list, first in first out
        List fieldList = new ArrayList();
        // Captured before the rows are emptied, so the vertical rebuild knows how many existing
        // row lists it may reuse.
        int rowCount = getRowCount();
        for (int row = 0; row < rowCount; row++)
        {
            List rowList = (List)this.rows.get(row);
            Assertions.check(rowList != null);
            int colCount = rowList.size();
            for (int col = 0; col < colCount; col++)
            {
                LayoutElement field = (LayoutElement)rowList.get(col);
                Assertions.check(field != null);
                fieldList.add(field);
            }
            // Rows are emptied but left in the outer list; the case below refills them.
            rowList.clear();
            Assertions.check(rowList.size() == 0);
        }

        // build resized grid on top of flattern list
        switch (aType.getCode())
        {
        // Example: a horizontal grid [[A,B,C]] flattens to A,B,C; row 0 is reused for A and two
        // new rows take B and C, giving [[A],[B],[C]].
        case FieldGrid.ArrangementType.VERTICAL_VALUE:
            int numFields = fieldList.size();
            for (int row = 0; row < numFields; row++)
            {
                List rowList;
                if (row < rowCount)
                {
                    // use existing row
                    rowList = (List)this.rows.get(row);
                }
                else
                {
                    // enlarge row count
                    rowList = new ArrayList();
                    this.rows.add(rowList);
                }
                Assertions.check(rowList != null);
                // append next field to current row
                rowList.add(fieldList.get(row));
            }
            break;
        // Example: [[A],[B],[C]] flattens to A,B,C, all appended to the reused row 0, then rows 2
        // and 1 are removed from the end, leaving [[A,B,C]].
        case FieldGrid.ArrangementType.HORIZONTAL_VALUE:
            int numColumns = fieldList.size();
            for (int col = 0; col < numColumns; col++)
            {
                List rowList = (List)this.rows.get(0);
                rowList.add(fieldList.get(col));
            }
            // remove rest of the rows
            for (int endingRow = rowCount; endingRow > 1; endingRow--)
            {
                this.rows.remove(endingRow - 1);
            }
            Assertions.check(this.rows.size() == 1 || this.rows.size() == 0);
            break;
        default :
            Assertions.check(false);
            break;
        }

        // check for invalid grid
        Assertions.check(
            (this.rows.size() <= 1 && getColumnCount() == this.fieldCount) ||
            (this.rows.size() == this.fieldCount && getColumnCount() <= 1));
    }

    LayoutElement getFieldAt(int index)
    {
        // Row is index divided by the column count and column is the remainder. A horizontal grid
        // of 3 maps index 2 to row 0, column 2; a vertical grid (one column) maps index 2 to row
        // 2, column 0.
        Assertions.check(index < this.fieldCount);
        int rowNum = index / getColumnCount();
        return (getFieldAt(rowNum, index - rowNum * getColumnCount()));
    }

    LayoutElement getFieldAt(int row, int column)
    {
        Assertions.check(row < getRowCount() && column < getColumnCount());
        // the grid has a single row or a single column
        Assertions.check((row == 0 && column >= 0) || (row >= 0 && column == 0));
        List rowList = (List)this.rows.get(row);
        Assertions.check(rowList != null);
        // A column past the end of a shorter row gives null instead of an exception.
        if (column >= rowList.size()) return (null);
        return ((LayoutElement)rowList.get(column));
    }

    private ScreenSize getCellSize(int index)
    {
        // Null for an empty cell, otherwise the field's own size; getFieldAt is called once to
        // test and again to read.
        if (getFieldAt(index) == null) return (null);
        return (getFieldAt(index).getSize());
    }

    /**
     * Returns the grid position of the given element and applies the given
     * size to its row and column, or returns null if the element is not in the grid.
     */
    GridPosition placeField(ReportElement pos, ScreenSize fieldSize)
    {
        // The element is found by equals, so it must be the same element the grid holds; with no
        // match, or an empty grid, null is returned and no size changes.
        GridPosition gridPos = null;
        boolean success = false;

        int rowCount = getRowCount();
        int colCount = getColumnCount();

        Assertions.check(pos != null);
        Assertions.check(fieldSize != null);

        int row;
        int col = 0;
        // find out where the element is located in the container
        search:
        for (row = 0; row < rowCount; row++)
        {
            // The labelled break leaves row and col at the matching cell, and they are read below
            // only when success is set.
            for (col = 0; col < colCount; col++)
            {
                LayoutElement f = getFieldAt(row, col);
                Assertions.check(f != null);
                if (f.equals(pos))
                {
                    success = true;
                    break search;
                }
            }
        }

        // The width goes to every field in the column and the height to every field in the row, so
        // placing one field also resizes the fields beside it.
        if (success)
        {
            // update RowHeight and ColumnWidth
            setColumnWidth(col, fieldSize.getWidth());
            setRowHeight(row, fieldSize.getHeight());
            gridPos = new GridPosition(row, col);
        }

        return (gridPos);
    }

    ScreenExtent getPreferredSize()
    {
        // Example: padding 4, margin 2, one row with widths 50 and 30 and height 20 gives column
        // widths 58 and 38, plus 12 for the one gap, so 108 wide, and 20 + 4 = 24 high.
        int width = 0;
        int height = 0;
        int numRows = getRowCount();
        int numColumns = getColumnCount();
        for (int r = 0; r < numRows; r++)
        {
            height += getRowHeight(r);
        }
        for (int c = 0; c < numColumns; c++)
        {
            width += getColumnWidth(c);
        }
        if (getExtraSpacing() > 0 && numColumns > 0) width += (numColumns - 1) * getExtraSpacing();
        return (new ScreenExtent(width, height));
    }

    /**
     * Returns extra horizontal spacing between columns.
     */
    int getExtraSpacing()
    {
        // Example: padding 4 gives 16 - 4 = 12; a padding of 16 or more gives zero or less, which
        // getPreferredSize and setColumnPositions then leave out.
        return (MAX_GRID_SIZE - this.padding);
    }

    /**
     * Returns current max width of a field in given column
     */
    private int getColumnWidth(int column)
    {
        // an empty field grid
        if (this.fieldCount == 0) return (0);
        // Takes the largest width in the column; a width of zero counts as none yet, so the first
        // non-zero width seeds the maximum.
        Assertions.check(column < getColumnCount());
        int colWidth = 0;
        int numRows = getRowCount();
        boolean differentHeight = false;
        for (int row = 0; row < numRows; row++)
        {
            List rowList = (List)this.rows.get(row);
            Assertions.check(rowList != null);
            LayoutElement field = (LayoutElement)rowList.get(column);
            Assertions.check(field != null);
            if (colWidth == 0)
            {
                colWidth = field.getWidth();
            }
            else
            {
                if (field.getWidth() != colWidth)
                {
                    differentHeight = true;
                }
                colWidth = field.getWidth() > colWidth ? field.getWidth() : colWidth;
            }
        }

        if (differentHeight == true)
        {
            // When widths in the column disagree, every field is set to the maximum, so reading a
            // width can change the fields.
            setColumnWidth(column, colWidth); // for consistency
        }

        // Example: widths 40 and 55 with padding 4 set both fields to 55 and return 55 + 8 = 63.
        return (colWidth + 2 * this.padding);
    }

    void setColumnWidth(int column, int width)
    {
        Assertions.check(column < getColumnCount());
        int numRows = getRowCount();
        for (int row = 0; row < numRows; row++)
        {
            List rowList = (List)this.rows.get(row);
            Assertions.check(rowList != null);
            // Rows shorter than the column are skipped instead of failing.
            if (column < rowList.size())
            {
                LayoutElement field = (LayoutElement)rowList.get(column);
                Assertions.check(field != null);
                field.setWidth(width);
            }
        }
    }

    private int getRowHeight(int row)
    {
        if (this.fieldCount == 0) return (0);
        Assertions.check(row < getRowCount());

        // assume that all fields in the same row have same height
        // The margin top and bottom is taken into account.

        List rowList = (List)this.rows.get(row);
        Assertions.check(rowList != null);
        // Only the first field is read, relying on setRowHeight keeping one height per row; height
        // 20 with margin 3 returns 26.
        LayoutElement field = (LayoutElement)rowList.get(0);
        Assertions.check(field != null);

        return (field.getHeight() + 2 * this.margin);
    }

    void setRowHeight(int row, int height)
    {
        Assertions.check(row < getRowCount());
        List rowList = (List)this.rows.get(row);
        Assertions.check(rowList != null);
        int colCount = rowList.size();
        for (int col = 0; col < colCount; col++)
        {
            LayoutElement field = (LayoutElement)rowList.get(col);
            Assertions.check(field != null);
            field.setHeight(height);
        }
    }

    private void setPosition(ScreenPoint aPos)
    {
        // Columns and rows are set separately because one writes only left edges and the other
        // only top edges.
        setColumnPositions(aPos.x);
        setRowPositions(aPos.y);
    }

    void setColumnPositions(int xpos)
    {
        int leftPos = xpos;
        int numRows = getRowCount();
        for (int row = 0; row < numRows; row++)
        {
            List rowList = (List)this.rows.get(row);
            Assertions.check(rowList != null);

            int extraSpacing = getExtraSpacing();
            // establish initial left side relative to the given x
            int xc = this.padding;

            int numColumns = rowList.size();
            for (int col = 0; col < numColumns; col++)
            {
                LayoutElement f = (LayoutElement)rowList.get(col);
                Assertions.check(f != null);

                // Example: xpos 100, padding 4, extra spacing 12 and a first width of 50 put the
                // first field at 104 and the next at 100 + 4 + 50 + 4 + 12 = 170.
                f.setLeft(leftPos + xc);
                xc += f.getWidth(); // width
                xc += this.padding;
                if (extraSpacing > 0) xc += extraSpacing;
            }
        }
    }

    void setRowPositions(int ypos)
    {
        int topPos = ypos;
        // top side relative to the given y, accumulated over the rows
        int yc = 0;
        int numRows = getRowCount();
        for (int row = 0; row < numRows; row++)
        {
            List rowList = (List)this.rows.get(row);
            Assertions.check(rowList != null);

            // Example: ypos 0, margin 2 and rows of height 20 put row 0 at top 2 and row 1 at 2 +
            // 20 + 2 + 2 = 26.
            yc += this.margin;
            LayoutElement f = null;

            int numColumns = rowList.size();
            for (int col = 0; col < numColumns; col++)
            {
                f = (LayoutElement)rowList.get(col);
                Assertions.check(f != null);
                f.setTop(topPos + yc);
            }
            // The last field read in the row gives the height, assuming the row's fields share one
            // height as setRowHeight keeps them.
            yc += f.getHeight(); // height
            yc += this.margin;
        }
    }

    /**
     * Appends a field to the grid.
     */
    void addField(LayoutElement aField)
    {
        Assertions.check(aField != null);

        switch (this.arrangementType.getCode())
        {
        case FieldGrid.ArrangementType.VERTICAL_VALUE:
            // vertical arrangement layout only
            // assume that number of rows is fieldCount
            Assertions.check(this.fieldCount == getRowCount());
            // add a new row
            List row = new ArrayList();
            Assertions.check(row != null);
            // A vertical grid holds one field per row, so appending a field means appending a new
            // single-field row.
            this.rows.add(row); // we are appending to the container
            row.add(aField);
            break;
        case FieldGrid.ArrangementType.HORIZONTAL_VALUE:
            // A horizontal grid creates its only row on the first field.
            if (this.rows.size() == 0)
            {
                List newRow = new ArrayList();
                Assertions.check(newRow != null);
                this.rows.add(newRow);
            }
            // number of columns is same as field count
            Assertions.check(this.fieldCount == getColumnCount());
            List col0 = (List)this.rows.get(0);
            Assertions.check(col0 != null);
            col0.add(aField);
            break;
        default :
            Assertions.check(false);
            break;
        }

        // Increased after the list change, so the asserts above compare with the count before the
        // new field.
        this.fieldCount++;
    }

    /*
     * Removes the given field from the grid and returns it,
     * or returns null if the field is not in the grid.
     */
    LayoutElement removeField(LayoutElement aField)
    {
        // Searches row by row with equals and hands the first match to removeFieldAt(row, col),
        // which also compacts the grid; returns null when nothing matches.
        int numRows = getRowCount();
        for (int row = 0; row < numRows; row++)
        {
            List rowList = (List)this.rows.get(row);
            Assertions.check(rowList != null);
            int colCount = rowList.size();
            for (int col = 0; col < colCount; col++)
            {
                if (((LayoutElement)rowList.get(col)).equals(aField))
                {
                    return (removeFieldAt(row, col));
                }
            }
        }
        return (null);
    }

    /*
     * Removes the field at the given index and returns it.
     */
    LayoutElement removeFieldAt(int index)
    {
        Assertions.check(index < this.fieldCount);

        // Same index-to-cell mapping as getFieldAt.
        int row = index / getColumnCount();
        int col = index - row * getColumnCount();
        return (removeFieldAt(row, col));
    }

    private LayoutElement removeFieldAt(int row, int col)
    {
        Assertions.check(row < getRowCount() && col < getColumnCount());

        List rowList = (List)this.rows.get(row);
        Assertions.check(rowList != null);
        // A column past the row's end returns null without changing the grid or the count.
        if (col >= rowList.size()) return (null);

        LayoutElement lf = (LayoutElement)rowList.get(col);
        Assertions.check(lf != null);

        // remove element at row and col of the field layout
        rowList.remove(col);

        // shift all down-rows of the targeted row to its upper row
        for (int r = row + 1; r < getRowCount(); r++)
        {
            // Example: removing B from [[A],[B],[C]] leaves [[A],[],[C]]; C moves up into row 1,
            // row 2 ends empty and is removed, giving [[A],[C]].
            List downRow = (List)this.rows.get(r);
            Assertions.check(downRow != null);
            List upRow = (List)this.rows.get(r - 1);
            Assertions.check(upRow != null);

            // move the first field of the lower row up
            LayoutElement relocateField = (LayoutElement)downRow.get(0);
            Assertions.check(relocateField != null);
            downRow.remove(0);
            upRow.add(relocateField);
        }
        // remove the last row if it became empty
        List endRow = (List)this.rows.get(getRowCount() - 1);
        Assertions.check(endRow != null);
        // In a horizontal grid, removing the last field empties row 0 and removes it, so the grid
        // goes back to no rows and zero columns.
        if (endRow.size() == 0) this.rows.remove(endRow);

        this.fieldCount--;
        return (lf);
    }

    /**
     * Inserts a field at the given index.
     * If index >= the field count, the field is appended.
     */
    private void insertField(int index, LayoutElement aField)
    {
        // Works like addField but places the field at the index; any index at or beyond the field
        // count appends. Example: inserting B at 1 into [[A],[C]] gives [[A],[B],[C]].
        Assertions.check(aField != null);

        switch (this.arrangementType.getCode())
        {
        case FieldGrid.ArrangementType.VERTICAL_VALUE:
            // vertical arrangement layout only
            // assume that number of rows is fieldCount
            Assertions.check(this.fieldCount == getRowCount());
            // add a new row
            List row = new ArrayList();
            Assertions.check(row != null);
            row.add(aField);
            if (index >= this.fieldCount) // we are appending to the container
            {
                this.rows.add(row);
            }
            else
            {
                this.rows.add(index, row);
            }
            break;
        case FieldGrid.ArrangementType.HORIZONTAL_VALUE:
            if (this.rows.size() == 0)
            {
                List newRow = new ArrayList();
                Assertions.check(newRow != null);
                this.rows.add(newRow);
            }
            // number of columns is same as field count
            Assertions.check(this.fieldCount == getColumnCount());
            List col0 = (List)this.rows.get(0);
            Assertions.check(col0 != null);
            if (index >= this.fieldCount) // we are appending to the container
            {
                col0.add(aField);
            }
            else
            {
                col0.add(index, aField);
            }
            break;
        default :
            Assertions.check(false);
            break;
        }

        this.fieldCount++;
    }

    private void swapFields(int index1, int index2)
    {
        Assertions.check(index1 < this.fieldCount);
        Assertions.check(index2 < this.fieldCount);

        // Both indices map to cells as in getFieldAt; the swap uses set, so the grid's shape and
        // the count stay the same, and equal indices leave it unchanged.
        int row1 = index1 / getColumnCount();
        int col1 = index1 - row1 * getColumnCount();
        int row2 = index2 / getColumnCount();
        int col2 = index2 - row2 * getColumnCount();

        List rowList1 = (List)this.rows.get(row1);
        Assertions.check(rowList1 != null);
        List rowList2 = (List)this.rows.get(row2);
        Assertions.check(rowList2 != null);

        LayoutElement col1Element = (LayoutElement)rowList1.get(col1);
        Assertions.check(col1Element != null);
        rowList1.set(col1, rowList2.get(col2));
        rowList2.set(col2, col1Element);
    }

    /**
     * Returns true if the given element is one of the fields in the grid.
     */
    boolean applyPosition(ReportElement newTopLeft)
    {
        // Only tests, by equals, whether the element is one of the fields; it reads no position
        // from it and changes no field.
        boolean result = false;
        int fieldCount = getFieldCount();

        for (int index = 0; index < fieldCount; index++)
        {
            LayoutElement field = getFieldAt(index);
            Assertions.check(field != null);
            if (field.equals(newTopLeft))
            {
                result = true;
                break;
            }
        }

        return (result);
    }

    /**
     * Reads the grid attributes and its fields from the archive.
     */
    void readFrom(ITslvInputRecordArchive sar, ObjectSectionFormatter fi, ObjectSource ds, GridSection gs)
            throws ReportException, ArchiveException
    {
        // Header order is padding, margin, field count, row count, column count and, if present,
        // the arrangement code, matching what writeTo stores.
        sar.loadRecord(219, 1792, 101);
        this.padding = sar.readLength();
        this.margin = sar.readLength();
        this.fieldCount = sar.loadInt32();
        int rowCount = sar.loadInt32();
        int colCount = sar.loadInt32();
        // The arrangement code is optional: when no bytes remain, arrangementType keeps its
        // current value.
        if (sar.getNBytesLeftInRecord() > 0)
        {
            this.arrangementType = ArrangementType.fromCode(sar.loadInt16s());
        }
        // Any further header bytes are skipped so the element reads start at the next record.
        sar.skipRestOfRecord();

        // make up the field layout container
        Assertions.check(gs != null);

        // row count and column count follow from the arrangement type
        if (this.arrangementType.getCode() == 1) // ArrangementType.Horizontal
        {
            // For horizontal or vertical grids the archived counts are replaced by ones derived
            // from the field count; any other code keeps the archived counts.
            colCount = this.fieldCount;
            rowCount = 1;
        }
        else if (this.arrangementType.getCode() == 0) // ArrangementType.Vertical
        {
            rowCount = this.fieldCount;
            colCount = 1;
        }

        // Elements are read row-major, row count times column count, and rows are appended to the
        // current list, so this expects a grid with no rows yet.
        for (int r = 0; r < rowCount; r++)
        {
            List row = new ArrayList();
            Assertions.check(row != null);
            for (int c = 0; c < colCount; c++)
            {
                ReportElement element = LayoutElement.readElement(sar, fi, gs);
                Assertions.check(element != null);
                row.add(element);
            }
            this.rows.add(row);
        }

        // The end record closes the grid; its contents are skipped.
        sar.loadRecord(220, 1792, 101);
        sar.skipRestOfRecord();
    }

    void writeTo(ITslvOutputRecordArchive eat, ObjectSectionFormatter fi) throws ReportException, ArchiveException
    {
        // Writes the header, then each field with writeElement, then an empty end record, the same
        // sequence readFrom expects.
        eat.startRecord(219, 1792, 1);
        eat.storeInt32(this.padding);
        eat.storeInt32(this.margin);
        eat.storeInt32(this.fieldCount);

        int rowCount = 0;
        int colCount = 0;
        if (this.arrangementType.getCode() == 0) // ArrangementType.Vertical
        {
            rowCount = getRowCount();
            colCount = getColumnCount();
        }
        else if (this.arrangementType.getCode() == 1) // ArrangementType.Horizontal
        {
            colCount = getRowCount();
            rowCount = getColumnCount();
        }
        eat.storeInt32(rowCount);
        eat.storeInt32(colCount);
        // Stored last in the header, the position readFrom reads it from when bytes remain.
        eat.storeInt16s(this.arrangementType.getCode());
        eat.endRecord();

        // write objects in grid to eat
        for (int r = 0; r < getRowCount(); r++)
        {
            // Fields are written row-major, the order in which readFrom rebuilds the rows.
            List row = (List)this.rows.get(r);
            Assertions.check(row != null);
            for (int c = 0; c < getColumnCount(); c++)
            {
                LayoutElement field = (LayoutElement)row.get(c);
                Assertions.check(field != null);
                field.writeElement(eat, fi);
            }
        }

        eat.startRecord(220, 1792, 0);
        eat.endRecord();
    }

    //{ inner class FieldGrid.ArrangementType

    public static final class ArrangementType
    {
        /**
         * INVALID_VALUE, VERTICAL_VALUE and HORIZONTAL_VALUE are the codes used as switch labels
         * in FieldGrid.
         */
        public static final int INVALID_VALUE = -1;
        public static final int VERTICAL_VALUE = 0;
        public static final int HORIZONTAL_VALUE = 1;

        /**
         * The constructor is private, so these three are the only instances and can be compared by
         * code or by identity.
         */
        public static final ArrangementType INVALID = new ArrangementType(-1);
        public static final ArrangementType VERTICAL = new ArrangementType(0);
        public static final ArrangementType HORIZONTAL = new ArrangementType(1);

        private final int code;

        private ArrangementType(int code)
        {
            this.code = code;
        }

        /**
         * Any code outside -1 to 1 throws; readFrom passes the archived code straight in, so an
         * unknown code surfaces there as IndexOutOfBoundsException.
         */
        public static ArrangementType fromCode(int code) throws IndexOutOfBoundsException
        {
            switch (code)
            {
            case -1:
                return INVALID;
            case 0:
                return VERTICAL;
            case 1:
                return HORIZONTAL;
            default:
                throw new IndexOutOfBoundsException();
            }
        }

        /**
         * Accepts the same range as fromCode, including -1 for INVALID, so true does not mean
         * addField will accept the type.
         */
        public static boolean isValidCode(int code)
        {
            return (code >= -1 && code <= 1);
        }

        public int getCode()
        {
            return this.code;
        }

        public String toString()
        {
            switch (this.code)
            {
            case -1:
                return "invalild";
            case 0:
                return "vertical";
            case 1:
                return "horizontal";
            default:
                return "?";
            }
        }
    }


    //} inner class FieldGrid.ArrangementType
}
