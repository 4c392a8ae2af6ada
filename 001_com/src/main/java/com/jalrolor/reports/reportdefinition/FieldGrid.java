/*
 * Holds field objects in a grid of row lists, laid out either vertically with one object per row
 * or horizontally with every object in a single row, and keeps objectCount equal to the number of
 * objects held. Flat positions map to cells row-major through getColumnCount, which reads only the
 * first row, so lookup, insert and remove all depend on that shape. Sizing and placement push
 * widths, heights, lefts and tops down into each FieldObject, using horizontalGap, verticalGap and
 * a column padding of 16 minus the horizontal gap. Two serialisation paths exist: load and store
 * wrap the objects in tagged records 219 and 220, while readFrom and writeTo use a plain archive
 * and fill cells that must already exist.
 */
package com.jalrolor.reports.reportdefinition;

import com.jalrolor.reports.common.NotImplementedException;
import com.jalrolor.reports.common.SaveLoadException;
import com.jalrolor.reports.common.TwipPoint;
import com.jalrolor.reports.common.TwipRect;
import com.jalrolor.reports.common.TwipSize;
import com.jalrolor.reports.common.archive.ArchiveException;
import com.jalrolor.reports.common.archive.IInputArchive;
import com.jalrolor.reports.common.archive.IOutputArchive;
import com.jalrolor.reports.common.archive.ITslvInputRecordArchive;
import com.jalrolor.reports.common.archive.ITslvOutputRecordArchive;
import com.jalrolor.reports.common.asserts.CrystalAssert;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class FieldGrid {
    private static final int DEFAULT_PADDING = 16;
    /**
     * Gaps apply on both sides of each object: getColumnWidth and getRowHeight add twice the gap,
     * and setLeft and setTop offset each row and object by it.
     */
    private int horizontalGap = 0;
    private int verticalGap = 0;
    /**
     * The private constructor leaves this INVALID; insertFieldObject only places objects for
     * VERTICAL and HORIZONTAL, so a grid needs a real arrangement before objects are added.
     */
    private FieldGrid.FieldGridArrangementType arrangement = FieldGrid.FieldGridArrangementType.INVALID;
    /**
     * Raised by insertFieldObject, lowered by removeCell, zeroed by clear and read by load;
     * setArrangement's closing assertion checks the grid shape against it.
     */
    private int objectCount = 0;
    /**
     * Raw List of row Lists of FieldObject; in either arrangement every row has the same length,
     * which getColumnCount relies on.
     */
    private List cells = new ArrayList();

    private FieldGrid() {
    }

    FieldGrid(FieldGrid.FieldGridArrangementType arrangement) {
        this.arrangement = arrangement;
    }

    /**
     * Each object is unlinked from its row before dispose is called, and each row is dropped once
     * emptied, so the grid is empty when objectCount is zeroed.
     */
    void clear() {
        Iterator i = this.cells.iterator();

        while(i.hasNext()) {
            Iterator j = ((List)i.next()).iterator();

            while(j.hasNext()) {
                ReportObject object = (ReportObject)j.next();
                j.remove();
                object.dispose();
            }

            i.remove();
        }

        this.objectCount = 0;

    }

    int getVerticalGap() {
        return this.verticalGap;
    }

    void setVerticalGap(int verticalGap_) {
        this.verticalGap = verticalGap_;
    }

    int getHorizontalGap() {
        return this.horizontalGap;
    }

    void setHorizontalGap(int horizontalGap_) {
        this.horizontalGap = horizontalGap_;
    }

    int getRowCount() {
        return this.cells.size();
    }

    /**
     * Taken from the first row alone, which holds because a vertical grid has one object per row
     * and a horizontal grid has a single row.
     */
    int getColumnCount() {
        if (this.cells.size() == 0) {
            return 0;
        } else {
            List firstRow = (List)this.cells.get(0);
            CrystalAssert.assertTrue(firstRow != null);
            return firstRow.size();
        }
    }

    int getObjectCount() {
        return this.objectCount;
    }

    FieldGrid.FieldGridArrangementType getArrangement() {
        return this.arrangement;
    }

    // Re-lays all objects out: one object per row when vertical, a single row when horizontal.
    void setArrangement(FieldGrid.FieldGridArrangementType newArrangement) {
        // Null or an INVALID value throws; an arrangement equal to the current one returns without
        // touching the cells.
        if (newArrangement != null && newArrangement.getValue() != -1) {
            if (newArrangement.getValue() != this.arrangement.getValue()) {
                this.arrangement = newArrangement;
                // Objects are gathered row-major into tempList and each row is emptied but kept,
                // so the existing row lists can be reused below.
                List tempList = new ArrayList();
                int rowCount = this.getRowCount();

                int index;
                int i;
                for(index = 0; index < rowCount; ++index) {
                    List currentRow = (List)this.cells.get(index);
                    CrystalAssert.assertTrue(currentRow != null);
                    int rowSize = currentRow.size();

                    for(i = 0; i < rowSize; ++i) {
                        FieldObject currentCell = (FieldObject)currentRow.get(i);
                        CrystalAssert.assertTrue(currentCell != null);
                        tempList.add(currentCell);
                    }

                    currentRow.clear();
                    CrystalAssert.assertTrue(currentRow.size() == 0);
                }

                switch (newArrangement.getValue()) {
                    case -1:
                    default:
                        CrystalAssert.assertTrue(false);
                        break;
                    // Example: a single row A, B, C turning vertical puts A in the emptied row 0
                    // and creates two new rows for B and C.
                    case 0:
                        int currentRowCount = tempList.size();

                        for(i = 0; i < currentRowCount; ++i) {
                            Object o = null;
                            List currentRowCells = null;
                            if (i < rowCount) {
                                currentRowCells = (List)this.cells.get(i);
                            } else {
                                currentRowCells = new ArrayList();
                                this.cells.add(currentRowCells);
                            }

                            CrystalAssert.assertTrue(currentRowCells != null);
                            currentRowCells.add(tempList.get(i));
                        }
                        break;
                    // Every object goes to row 0, then rows are removed from the end down to index
                    // 1; row 0 exists whenever there is an object to add, since objects imply
                    // rows.
                    case 1:
                        int cellCount = tempList.size();

                        for(i = 0; i < cellCount; ++i) {
                            ((List)this.cells.get(0)).add(tempList.get(i));
                        }

                        for(i = rowCount; i > 1; --i) {
                            this.cells.remove(i - 1);
                        }

                        CrystalAssert.assertTrue(this.cells.size() == 1 || this.cells.size() == 0);
                }

                // Checks the shape: at most one row holding all objects, or one row per object
                // with at most one column.
                CrystalAssert.assertTrue(this.cells.size() <= 1 && this.getColumnCount() == this.objectCount || this.cells.size() == this.objectCount && this.getColumnCount() <= 1);
            }
        } else {
            throw new IllegalArgumentException("FieldGridArrangementType: null or invalidType");
        }
    }

    /**
     * Dividing the flat index by the column count gives the row (held in column) and the remainder
     * the position in that row; in a vertical grid index 2 is row 2, column 0.
     */
    FieldObject getFieldObjectAt(int index) {
        CrystalAssert.assertTrue(index < this.objectCount);
        int column = index / this.getColumnCount();
        return this.getFieldObject(column, index - column * this.getColumnCount());
    }

    /**
     * Only the first row or the first column may be addressed, matching the two arrangements; a
     * column past the row's end yields null.
     */
    FieldObject getFieldObject(int iRow, int iColumn) {
        CrystalAssert.assertTrue(iRow < this.getRowCount() && iColumn < this.getColumnCount());
        CrystalAssert.assertTrue(iRow == 0 && iColumn >= 0 || iRow >= 0 && iColumn == 0);
        List row = (List)this.cells.get(iRow);
        CrystalAssert.assertTrue(row != null);
        if (iColumn >= row.size()) {
            return null;
        } else {
            return (FieldObject)row.get(iColumn);
        }
    }

    private TwipRect getFieldRect(int index) {
        return this.getFieldObjectAt(index) == null ? null : this.getFieldObjectAt(index).getFullRect();
    }

    /**
     * A single row takes the whole height; otherwise the height less the gaps between rows is
     * split evenly. Example with verticalGap 0: 100 over 3 rows gives 33, 33 and 34.
     */
    public void setTotalHeight(int totalHeight) {
        int h = this.getRowCount();
        if (h == 1) {
            this.setRowHeight(0, totalHeight);
        } else {
            int troveredHeight = 0;
            int areaWithoutGaps = totalHeight - (h - 1) * this.verticalGap;
            int heightOfIndivudualRect = areaWithoutGaps / h;

            for(int i = 0; i < h; ++i) {
                troveredHeight += heightOfIndivudualRect;
                // The last row takes whatever the integer division left over.
                if (i == h - 1 && totalHeight != troveredHeight) {
                    heightOfIndivudualRect += totalHeight - troveredHeight;
                }

                this.setRowHeight(i, heightOfIndivudualRect);
            }
        }

    }

    /**
     * The gap between columns is horizontalGap plus the column padding when that is positive; with
     * horizontalGap 4 the padding is 12 and the gap 16.
     */
    public void setTotalWidth(int totalWidth) {
        int w = this.getColumnCount();
        if (w == 1) {
            this.setColumnWidth(0, totalWidth);
        } else {
            int gap = this.horizontalGap;
            if (this.getColumnPadding() > 0) {
                gap += this.getColumnPadding();
            }

            int troveredWidth = 0;
            int areaWithoutGaps = totalWidth - (w - 1) * gap;
            int widthOfIndividualRect = areaWithoutGaps / w;

            for(int i = 0; i < w; ++i) {
                troveredWidth += widthOfIndividualRect;
                // The last column takes whatever the integer division left over.
                if (i == w - 1 && totalWidth != troveredWidth) {
                    widthOfIndividualRect += totalWidth - troveredWidth;
                }

                this.setColumnWidth(i, widthOfIndividualRect);
            }
        }

    }

    /**
     * Scans every row and column for the object by equals; when found, the whole column gets the
     * rect's width and the whole row its height, and the returned pair holds the row then the
     * column. Returns null when the object is not in the grid.
     */
    com.jalrolor.reports.reportdefinition.RowColNumberPair setCellSize(ReportObject object, TwipRect rect) {
        int rowIndex = 0;
        int colIndex = 0;
        boolean found = false;
        int totalRows = this.getRowCount();
        int totalCols = this.getColumnCount();
        CrystalAssert.assertTrue(object != null);
        CrystalAssert.assertTrue(rect != null);

        int i;
        int j;
        search:
        for(i = 0; i < totalRows; ++i) {
            for(j = 0; j < totalCols; ++j) {
                FieldObject cell = this.getFieldObject(i, j);
                CrystalAssert.assertTrue(cell != null);
                if (cell.equals(object)) {
                    rowIndex = i;
                    colIndex = j;
                    found = true;
                    break search;
                }
            }
        }

        if (found) {
            this.setColumnWidth(colIndex, rect.getWidth());
            this.setRowHeight(rowIndex, rect.getHeight());
            i = colIndex;
            j = rowIndex;
            return new RowColNumberPair(j, i);
        }
        return null;
    }

    /**
     * Sums row heights and column widths, each already including twice its gap, plus padding
     * between columns when positive. Example: two columns of base width 100 with horizontalGap 4
     * give 108 each plus 12 padding, a width of 228.
     */
    TwipSize getSize() {
        int width = 0;
        int height = 0;
        int rowCount = this.getRowCount();
        int colCount = this.getColumnCount();

        int i;
        for(i = 0; i < rowCount; ++i) {
            height += this.getRowHeight(i);
        }

        for(i = 0; i < colCount; ++i) {
            width += this.getColumnWidth(i);
        }

        if (this.getColumnPadding() > 0 && colCount > 0) {
            width += (colCount - 1) * this.getColumnPadding();
        }

        return new TwipSize(width, height);
    }

    /**
     * Positive only while horizontalGap is below 16; callers skip zero or negative results.
     */
    int getColumnPadding() {
        return 16 - this.horizontalGap;
    }

    // Widest object in the column; evens out the column if its objects differ in width.
    private int getColumnWidth(int c) {
        if (this.objectCount == 0) {
            return 0;
        } else {
            CrystalAssert.assertTrue(c < this.getColumnCount());
            int mw = 0;
            boolean diffWidths = false;
            int rows = this.getRowCount();

            for(int i = 0; i < rows; ++i) {
                List row = (List)this.cells.get(i);
                CrystalAssert.assertTrue(row != null);
                FieldObject fo = (FieldObject)row.get(c);
                CrystalAssert.assertTrue(fo != null);
                if (mw == 0) {
                    mw = fo.getBaseWidth();
                } else {
                    if (fo.getBaseWidth() != mw) {
                        diffWidths = true;
                    }

                    mw = fo.getBaseWidth() > mw ? fo.getBaseWidth() : mw;
                }
            }

            // This getter writes: when widths differ every object in the column is widened to the
            // largest, so getSize can resize objects.
            if (diffWidths) {
                this.setColumnWidth(c, mw);
            }

            // Example: base widths 80 and 120 with horizontalGap 5 set both objects to 120 and
            // return 130.
            return mw + 2 * this.horizontalGap;
        }
    }

    /**
     * Rows shorter than col are skipped, so in a vertical grid only column 0 is ever set.
     */
    void setColumnWidth(int col, int colWidth) {
        CrystalAssert.assertTrue(col < this.getColumnCount());
        int rows = this.getRowCount();

        for(int i = 0; i < rows; ++i) {
            List row = (List)this.cells.get(i);
            CrystalAssert.assertTrue(row != null);
            if (col < row.size()) {
                FieldObject fo = (FieldObject)row.get(col);
                CrystalAssert.assertTrue(fo != null);
                fo.setWidth(colWidth);
            }
        }

    }

    /**
     * Reads only the row's first object; insertFieldObject gives new objects in a horizontal row
     * that object's height and setRowHeight sets every object in a row alike.
     */
    private int getRowHeight(int r) {
        if (this.objectCount == 0) {
            return 0;
        } else {
            CrystalAssert.assertTrue(r < this.getRowCount());
            List row = (List)this.cells.get(r);
            CrystalAssert.assertTrue(row != null);
            FieldObject fo = (FieldObject)row.get(0);
            CrystalAssert.assertTrue(fo != null);
            return fo.getBaseHeight() + 2 * this.verticalGap;
        }
    }

    void setRowHeight(int row, int rowHeight) {
        CrystalAssert.assertTrue(row < this.getRowCount());
        List rowObj = (List)this.cells.get(row);
        CrystalAssert.assertTrue(rowObj != null);
        int cols = rowObj.size();

        for(int i = 0; i < cols; ++i) {
            FieldObject fo = (FieldObject)rowObj.get(i);
            CrystalAssert.assertTrue(fo != null);
            fo.setHeight(rowHeight);
        }

    }

    private void setTopLeft(TwipPoint topLeft) {
        this.setLeft(topLeft.x);
        this.setTop(topLeft.y);
    }

    /**
     * Each row restarts at left plus horizontalGap, and each object moves the next one right by
     * its base width, the gap and any positive padding. Example: left 0, gap 4, widths 100 place
     * objects at 4 and 120.
     */
    void setLeft(int left) {
        int rows = this.getRowCount();

        for(int i = 0; i < rows; ++i) {
            List row = (List)this.cells.get(i);
            CrystalAssert.assertTrue(row != null);
            int lPad = this.getColumnPadding();
            int startLeft = left + this.horizontalGap;
            int cols = row.size();

            for(int j = 0; j < cols; ++j) {
                FieldObject fo = (FieldObject)row.get(j);
                CrystalAssert.assertTrue(fo != null);
                fo.setLeft(startLeft);
                startLeft = startLeft + fo.getBaseWidth() + this.horizontalGap;
                if (lPad > 0) {
                    startLeft += lPad;
                }
            }
        }

    }

    /**
     * Each row starts a verticalGap below the previous row's bottom gap and rows advance by the
     * base height of their last object. Example: top 0, gap 10, height 200 place rows at 10 and
     * 230.
     */
    void setTop(int top) {
        int startTop = 0;
        int rows = this.getRowCount();

        for(int i = 0; i < rows; ++i) {
            List row = (List)this.cells.get(i);
            CrystalAssert.assertTrue(row != null);
            FieldObject fo = null;
            startTop += this.verticalGap;
            int cols = row.size();

            for(int j = 0; j < cols; ++j) {
                fo = (FieldObject)row.get(j);
                CrystalAssert.assertTrue(fo != null);
                fo.setTop(top + startTop);
            }

            // An empty row leaves fo null and adds no height.
            if (fo != null) {
                startTop += fo.getBaseHeight();
            }

            startTop += this.verticalGap;
        }

    }

    /**
     * Vertical: the object gets a new row at beforeIndex and the width of the first row's object.
     * Horizontal: it goes into row 0 at beforeIndex, creating that row when the grid is empty, and
     * takes the height of the row's first object. beforeIndex outside 0 to the current size makes
     * List.add throw IndexOutOfBoundsException.
     */
    void insertFieldObject(FieldObject object, int beforeIndex) {
        CrystalAssert.assertTrue(object != null);
        List newRow;
        switch (this.arrangement.getValue()) {
            case -1:
            default:
                CrystalAssert.assertTrue(false);
                break;
            case 0:
                CrystalAssert.assertTrue(this.objectCount == this.getRowCount());
                newRow = new ArrayList();
                CrystalAssert.assertTrue(newRow != null);
                if (this.cells.size() > 0) {
                    object.setWidth(((FieldObject)((List)this.cells.get(0)).get(0)).getBaseWidth());
                }

                newRow.add(object);
                this.cells.add(beforeIndex, newRow);
                break;
            case 1:
                if (this.cells.size() == 0) {
                    newRow = new ArrayList();
                    CrystalAssert.assertTrue(newRow != null);
                    this.cells.add(newRow);
                }

                CrystalAssert.assertTrue(this.objectCount == this.getColumnCount());
                List row = (List)this.cells.get(0);
                CrystalAssert.assertTrue(row != null);
                if (row.size() > 0) {
                    object.setHeight(((FieldObject)row.get(0)).getBaseHeight());
                }

                row.add(beforeIndex, object);
        }

        ++this.objectCount;
    }

    /**
     * Linear search by equals over all cells; returns the removed object, or null when it is
     * absent.
     */
    FieldObject removeFieldObject(FieldObject del) {
        int rowCount = this.getRowCount();

        for(int r = 0; r < rowCount; ++r) {
            List rowObj = (List)this.cells.get(r);
            CrystalAssert.assertTrue(rowObj != null);
            int colCount = rowObj.size();

            for(int c = 0; c < colCount; ++c) {
                FieldObject fo = (FieldObject)rowObj.get(c);
                if (fo.equals(del)) {
                    return this.removeCell(r, c);
                }
            }
        }

        return null;
    }

    /**
     * Maps the position to a cell row-major, as getFieldObjectAt does.
     */
    FieldObject removeFieldObjectAt(int position) {
        CrystalAssert.assertTrue(position < this.objectCount);
        int rowIndex = position / this.getColumnCount();
        return this.removeCell(rowIndex, position - rowIndex * this.getColumnCount());
    }

    // Removes the cell and moves the first object of each following row up to the end of the row before it.
    private FieldObject removeCell(int iRow, int iColumn) {
        CrystalAssert.assertTrue(iRow < this.getRowCount() && iColumn < this.getColumnCount());
        List row = (List)this.cells.get(iRow);
        CrystalAssert.assertTrue(row != null);
        if (iColumn >= row.size()) {
            return null;
        } else {
            FieldObject fo = (FieldObject)row.get(iColumn);
            CrystalAssert.assertTrue(fo != null);
            row.remove(iColumn);

            FieldObject curFO;
            // In a vertical grid this closes the gap: with rows A, B, C, removing B empties row 1,
            // C moves up into it and the emptied last row is dropped. In a horizontal grid there
            // is one row and the loop does not run.
            for(int r = iRow + 1; r < this.getRowCount(); ++r) {
                List curRow = (List)this.cells.get(r);
                CrystalAssert.assertTrue(curRow != null);
                List prevRow = (List)this.cells.get(r - 1);
                CrystalAssert.assertTrue(prevRow != null);
                curFO = (FieldObject)curRow.get(0);
                CrystalAssert.assertTrue(curFO != null);
                curRow.remove(0);
                prevRow.add(curFO);
            }

            // After the shift only the last row can be empty; dropping it keeps a vertical grid at
            // one row per object and leaves no rows when the last object goes.
            List finalRow = (List)this.cells.get(this.getRowCount() - 1);
            CrystalAssert.assertTrue(finalRow != null);
            if (finalRow.size() == 0) {
                this.cells.remove(finalRow);
            }

            --this.objectCount;
            return fo;
        }
    }

    /**
     * Both flat indices map row-major to cells and the two objects trade places; counts and sizes
     * are unchanged.
     */
    private void swapFieldObjects(int indexA, int indexB) {
        CrystalAssert.assertTrue(indexA < this.objectCount);
        CrystalAssert.assertTrue(indexB < this.objectCount);
        int columns = this.getColumnCount();
        int rowA = indexA / columns;
        int columnA = indexA - rowA * columns;
        int rowB = indexB / columns;
        int columnB = indexB - rowB * columns;
        List rowListA = (List)this.cells.get(rowA);
        CrystalAssert.assertTrue(rowListA != null);
        List rowListB = (List)this.cells.get(rowB);
        CrystalAssert.assertTrue(rowListB != null);
        FieldObject fo = (FieldObject)rowListA.get(columnA);
        CrystalAssert.assertTrue(fo != null);
        rowListA.set(columnA, rowListB.get(columnB));
        rowListB.set(columnB, fo);
    }

    /**
     * Compares by equals through flat indices 0 to objectCount - 1.
     */
    boolean contains(ReportObject ro) {
        int count = this.getObjectCount();

        for(int j = 0; j < count; ++j) {
            FieldObject fo = this.getFieldObjectAt(j);
            CrystalAssert.assertTrue(fo != null);
            if (fo.equals(ro)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Record 219 holds gaps, object count, rows and columns, plus an arrangement only when bytes
     * remain in the record; otherwise the current arrangement is kept. Rows are appended to cells,
     * not replacing any already there.
     */
    void load(ITslvInputRecordArchive archive, ReportDefinition archivecontext, Section section, GridObject gridObject) throws SaveLoadException, ArchiveException {
        archive.startRecord(219, 1792, 101);
        this.horizontalGap = archive.readByte();
        this.verticalGap = archive.readByte();
        this.objectCount = archive.readLength();
        int rows = archive.readLength();
        int columns = archive.readLength();
        if (archive.getRemainingRecordLength() > 0) {
            this.arrangement = FieldGrid.FieldGridArrangementType.fromValue(archive.readLength());
        }

        archive.endRecord();
        CrystalAssert.assertTrue(gridObject != null);
        // For a valid arrangement the stored rows and columns are replaced by the shape
        // objectCount implies; 4 objects laid out horizontally read as 1 row of 4.
        if (this.arrangement.getValue() == 1) {
            columns = this.objectCount;
            rows = 1;
        } else if (this.arrangement.getValue() == 0) {
            columns = 1;
            rows = this.objectCount;
        }

        // Objects are read row-major, each through FieldObject.readObjectRecord bound to
        // gridObject.
        for(int currentRow = 0; currentRow < rows; ++currentRow) {
            List rowList = new ArrayList();
            CrystalAssert.assertTrue(rowList != null);

            for(int c = 0; c < columns; ++c) {
                ReportObject newField = FieldObject.readObjectRecord(archive, archivecontext, gridObject);
                CrystalAssert.assertTrue(newField != null);
                rowList.add(newField);
            }

            this.cells.add(rowList);
        }

        // The closing record 220 carries no data.
        archive.startRecord(220, 1792, 101);
        archive.endRecord();
    }

    /**
     * Resets every field object of the grid.
     */
    void resetState() {
        int rowCount = this.getRowCount();

        for(int r = 0; r < rowCount; ++r) {
            List row = (List)this.cells.get(r);
            CrystalAssert.assertTrue(row != null);
            int colCount = row.size();

            for(int c = 0; c < colCount; ++c) {
                FieldObject fo = (FieldObject)row.get(c);
                CrystalAssert.assertTrue(fo != null);
                fo.onReset();
            }
        }

    }

    /**
     * Makes the same walk as resetState, calling onReset on every object.
     */
    void updateAll() {
        int rowCount = this.getRowCount();

        for(int r = 0; r < rowCount; ++r) {
            List row = (List)this.cells.get(r);
            CrystalAssert.assertTrue(row != null);
            int colCount = row.size();

            for(int c = 0; c < colCount; ++c) {
                FieldObject fo = (FieldObject)row.get(c);
                CrystalAssert.assertTrue(fo != null);
                fo.onReset();
            }
        }

    }

    /**
     * Reads the header in writeTo's order: gaps, count, rows, columns. Objects are then loaded
     * into cells that already exist, since getFieldObject returns held objects and nothing is
     * added here.
     */
    void readFrom(IInputArchive inputArchive, GridObject gridObject) throws ArchiveException, SaveLoadException {
        this.horizontalGap = inputArchive.readByte();
        this.verticalGap = inputArchive.readByte();
        this.objectCount = inputArchive.readLength();
        int rows = inputArchive.readLength();
        int columns = inputArchive.readLength();
        Section section = gridObject.getSection();
        // The first commit called section.getDocument().prepareForLoad() here. No ReportDocument
        // copy has such a member and the com.dranetor FieldGrid.load has no step here.
        // section.getDocument().prepareForLoad();

        int currentRow;
        int currentColumn;
        for(currentRow = 0; currentRow < rows; ++currentRow) {
            for(currentColumn = 0; currentColumn < columns; ++currentColumn) {
                FieldObject currentFieldObject = this.getFieldObject(currentRow, currentColumn);
                // The object produced by ReportObjectFactory.readObject is not kept; the existing
                // cell object then loads the following contents.
                ReportObjectFactory.readObject(inputArchive, section);
                currentFieldObject.loadContentsFrom(inputArchive, gridObject);
                // A name is cleared only when the document's lookup for it returns this very
                // object.
                if (currentFieldObject.getName() != null && gridObject.getDocument().lookupNamedObject(currentFieldObject.getName()) == currentFieldObject) {
                    currentFieldObject.clearName();
                }

                currentFieldObject.setPosition(TwipPoint.readFrom(inputArchive));
                currentFieldObject.setSize(TwipSize.LoadFrom(inputArchive));
            }
        }

    }

    /**
     * Header record 219 holds gaps, count, rows, columns and arrangement; for a horizontal grid
     * the row and column counts are written swapped, and load recomputes both from objectCount for
     * either valid arrangement.
     */
    void store(ITslvOutputRecordArchive outputArchive, ReportDefinition archivecontext) throws SaveLoadException, ArchiveException {
        outputArchive.startRecord(219, 1792, 1);
        outputArchive.writeInt(this.horizontalGap);
        outputArchive.writeInt(this.verticalGap);
        outputArchive.writeTag(this.objectCount);
        int rows = 0;
        int columns = 0;
        if (this.arrangement.getValue() == 0) {
            rows = this.getRowCount();
            columns = this.getColumnCount();
        } else if (this.arrangement.getValue() == 1) {
            columns = this.getRowCount();
            rows = this.getColumnCount();
        }

        outputArchive.writeTag(rows);
        outputArchive.writeTag(columns);
        outputArchive.writeTag(this.arrangement.getValue());
        outputArchive.endRecord();

        int r;
        FieldObject fo;
        int rowCount;
        // Objects are written row-major, each as its own record, in the order load reads them
        // back.
        for(int cols = 0; cols < this.getRowCount(); ++cols) {
            List row = (List)this.cells.get(cols);
            CrystalAssert.assertTrue(row != null);
            rowCount = this.getColumnCount();

            for(r = 0; r < rowCount; ++r) {
                fo = (FieldObject)row.get(r);
                CrystalAssert.assertTrue(fo != null);
                fo.writeRecord(outputArchive, archivecontext);
            }
        }

        outputArchive.startRecord(220, 1792, 0);
        outputArchive.endRecord();
    }

    /**
     * Writes the header readFrom reads, then each object followed by its position and size.
     */
    public void writeTo(IOutputArchive archive) throws SaveLoadException, ArchiveException, NotImplementedException {
        archive.writeInt(this.horizontalGap);
        archive.writeInt(this.verticalGap);
        archive.writeTag(this.objectCount);
        int rows = this.getRowCount();
        int cols = this.getColumnCount();
        archive.writeTag(rows);
        archive.writeTag(cols);

        for(int r = 0; r < rows; ++r) {
            for(int c = 0; c < cols; ++c) {
                FieldObject fo = this.getFieldObject(r, c);
                fo.saveContentsIn(archive);
                fo.getPosition().writeTo(archive);
                fo.getSize().saveContentsIn(archive);
            }
        }

    }

    /**
     * Type-safe constants for -1, 0 and 1; the code compares by getValue, since fromValue returns
     * a new instance for an unknown value after a failed assertion.
     */
    public static final class FieldGridArrangementType {
        public static final int INVALID_VALUE = -1;
        public static final int VERTICAL_VALUE = 0;
        public static final int HORIZONTAL_VALUE = 1;
        public static final FieldGrid.FieldGridArrangementType INVALID;
        public static final FieldGrid.FieldGridArrangementType VERTICAL;
        public static final FieldGrid.FieldGridArrangementType HORIZONTAL;
        private final int value;

        private FieldGridArrangementType(int newValue) {
            this.value = newValue;
        }

        public static FieldGrid.FieldGridArrangementType fromValue(int val) {
            switch (val) {
                case -1:
                    return INVALID;
                case 0:
                    return VERTICAL;
                case 1:
                    return HORIZONTAL;
                default:
                    CrystalAssert.assertTrue(false);
                    return new FieldGrid.FieldGridArrangementType(val);
            }
        }

        /**
         * Accepts the whole range -1 to 1, INVALID included.
         */
        public static boolean isValid(int val) {
            return val >= -1 && val <= 1;
        }

        public int getValue() {
            return this.value;
        }

        @Override
        public String toString() {
            switch (this.value) {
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

        static {
            // fromValue hands out these shared instances for the three known values.
            INVALID = new FieldGrid.FieldGridArrangementType(-1);
            VERTICAL = new FieldGrid.FieldGridArrangementType(0);
            HORIZONTAL = new FieldGrid.FieldGridArrangementType(1);
        }
    }
}
