package com.dranetor.reports.exporters.excel.libs.biff.xlsDOM;

import com.dranetor.reports.common.Margins;
import com.dranetor.reports.common.io.IEndianWriter;
import com.dranetor.reports.exporters.excel.libs.biff.BIFFCellFormat;
import com.dranetor.reports.exporters.excel.libs.biff.WorksheetLocationNotEmptyException;
import com.dranetor.reports.exporters.excel.libs.escher.EscherDrawingSheetForExcel;
import com.dranetor.reports.exporters.excel.libs.escher.ExcelShapeParameters;
import com.dranetor.reports.exporters.excel.libs.escher.MSOShapeType;

import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * A worksheet in an Excel workbook.
 */
public class ExcelWorksheet {
    /** The workbook this sheet is in. */
    private final ExcelWorkbook workbook;
    
    /** Maintainer of the worksheet cells. */
    private final WorksheetStream cellTable;
    
    /** Sheet attributes. */
    private final ExcelWorksheetProperties properties;
    
    /** Drawing (graphic) information for the sheet, if any. */
    private final EscherDrawingSheetForExcel drawing;
    
    /** Position of this sheet in the output stream. */
    private long streamPosition = -1;
    
    /** The maximum outline level in the sheet.  Computed dynamically as
     * row outline levels are set.
     */
    private int outlineLevel = 0;
    
    /** The cells pending insertion into a worksheet. */
    private final Map<Integer, Set<ExcelCell>> cellsByRow = new HashMap<Integer, Set<ExcelCell>>();
    
    // Interface with package-visible logic.
    
    /** A capability subset for the sheet writer.
     */
    class SheetAccess {
        /** Construct an interface object. */
        private SheetAccess() {}
        
        /** Get the worksheet's cell table for writing. */
        WorksheetStream getCellTable() {
            // Returns the live table, so any change the sheet writer makes through it is visible
            // to the worksheet.
            return cellTable;
        }
        
        /** Store the stream position for this sheet. */
        void setStreamPosition(long position) {
            // The value recorded here is what getStreamPosition reports and what the BOUNDSHEET
            // records take once rewritten.
            streamPosition = position;
        }
        
        /** Retrieve the drawing information for the sheet. */
        EscherDrawingSheetForExcel getDrawing() {
            return drawing;
        }
    }
    
    /** Construct a worksheet object in a workbook.
     * 
     * @param workbook the workbook the worksheet will be in.
     * @param username the name of the sheet.
     * @param streamName name of the stream for the sheet contents.
     * @param drawing drawing information for the sheet, if any.
     * 
     * @throws IOException if the sheet contents stream cannot be set up.
     */
    ExcelWorksheet(ExcelWorkbook workbook, String username, String streamName, EscherDrawingSheetForExcel drawing) throws IOException {
        this.workbook = workbook;
        // The cell table is built before the properties; the properties constructor reads the
        // workbook zoom through this worksheet, so workbook must already be assigned.
        this.cellTable = new WorksheetStream(this, streamName);
        this.properties = new ExcelWorksheetProperties(this);
        this.drawing = drawing;
        
        // Set after construction, so a null username leaves the sheet name null.
        this.properties.setSheetName(username);
    }
    
    /** Get the parent workbook for the worksheet.
     * 
     * @return the workbook object.
     */
    public ExcelWorkbook getWorkbook() {
        return workbook;
    }
    
    /** Get more information about the spreadsheet.
     * 
     * @return the page properties for the worksheet.
     */
    public ExcelWorksheetProperties getProperties() {
        return properties;
    }
    
    /** Get the drawing information for the sheet, if any.
     * 
     * @return the drawing information for the sheet, if any. 
     */
    public EscherDrawingSheetForExcel getDrawing() {
        return drawing;
    }
    
    /** Get the recorded stream position of the sheet.
     * 
     * @return the stream position of the sheet, as recorded when the sheet is written out.
     *          <code>-1</code> means the sheet has not been written out yet.
     */
    long getStreamPosition() {
        return streamPosition;
    }
    
    /** Called when writing is finished.
     * Releases the cell table and the drawing of the sheet.
     * 
     * @throws IOException if for an error clearing up the sheet stream.
     */
    void flush() throws IOException {
        // Disposes the cell table before closing the drawing; both are unusable after this call,
        // so it must run only after the sheet writer is done.
        cellTable.dispose();
        // The drawing is optional, so it is only closed when present.
        if (null != drawing) {
            drawing.dispose();
        }
    }
    
    /** Set the outline level for a row (group level).
     * 
     * @param row index of the row being touched.
     * @param level outline level the row.  Maximum value allowed is <code>7</code>.
     */
    public void setRowOutlineLevel(int row, int level) {
        // Outline levels are limited to 0..7, matching the three bits RowBlock keeps for them in
        // the ROW record.
        if (level < 0 || 7 < level) {
            throw new IllegalArgumentException();
        }
        
        // The maximum only grows; lowering a row's level later never reduces the reported maximum.
        if (level > outlineLevel) {
            outlineLevel = level;
        }
        
        // The level is passed as the second argument to touchCell, not as a column.
        cellTable.touchCell(row, level);
    }
    
    /** Get the number of cells in a row of the worksheet.
     * 
     * @param row the index of the row
     * 
     * @return the number of cells in the row, <code>0</code> for empty rows.
     */
    public int getRowHeight(int row) {
        // Despite the method name, this returns the cell count of the row, not a height.
        return cellTable.getRowCellCount(row);
    }
    
    /** Return the maximum outline level used in the worksheet.
     * 
     * @return the maximum outline level used in the worksheet.
     */
    public int getMaxOutlineLevel() {
        return outlineLevel;
    }
    
    /** Get the number of rows used in the worksheet.
     * The value points one<sub>(1)</sub> beyond the last used row.
     * 
     * @return the index one beyond the last used row.
     */
    public int getRowCount() {
        return cellTable.getRowExtent();
    }
    
    /** Get the number of non-blank rows in the worksheet.
     * 
     * @return the number of non-blank rows in the worksheet. 
     */
    public int getBlockCount() {
        return cellTable.getRowCount();
    }
    
    /** Get the number of unused rows in the worksheet.
     * 
     * @return the number of unused rows in the worksheet.
     */
    public int getFreeRowCount() {
        // 65536 is the row limit of a sheet; for example, 100 used rows leave 65436 free.
        return 65536 - getRowCount();
    }

    /** Get the right-most cell in a row.
     * 
     * @param row the row to query
     * 
     * @return the index of the last column in the specified row, or <code>-1</code> if
     * the row is empty.
     */
    public int getLastColumn(int row) {
        RowBlock rowBlock = cellTable.getRow(row);
        // A row with no block is treated the same as an empty row.
        return rowBlock == null ? -1 : rowBlock.getLastColumn();
    }
    
    /** Set the page orientation and scale parameters.
     * 
     * @param paperSize the size of the output paper; see the definitions in {@link com.dranetor.reports.exporters.excel.libs.biff.records.SETUP}.
     * @param scale the default zoom level set for the worksheet.
     * @param draft flag whether to output worksheets as a draft.
     * @param verticalResolution printer vertical resolution.
     * @param horizontalResolution printer horizontal resolution.
     */
    public void setPageSetup(short paperSize, short scale, boolean draft, short verticalResolution, short horizontalResolution) {
        properties.setPageSetupParams(paperSize, scale, draft, verticalResolution, horizontalResolution);
    }
    
    /** Add a cell to the worksheet.<br>
     * The cell is kept pending until the sheet is finished.
     * 
     * @param row the row index for the new cell.  
     * @param column the column index for the new cell.
     * @param cell the new cell to add to the worksheet.  A cell should already be present
     *          at the chosen location.
     * @param useFormat whether to keep the format of the new cell; if <code>false</code> the format of the
     *          cell currently at the location is copied to it.
     * 
     * @return always <code>true</code>.
     */
    public boolean addCell(int row, int column, ExcelCell cell, boolean useFormat) {
        // The cell location must already be occupied, because the format may be copied from the
        // cell currently there.
        assert row >= 0 && row < 65536 && column >= 0 && column < 256 &&
                !cellTable.isCellEmpty(row, column);
        
        Integer intRow = Integer.valueOf(row);
        
        // Format the cell being added.
        if (!useFormat) {
            // If useFormat is false, the format index is taken from the existing cell at the
            // location; the assert above is what keeps this from being null.
            ExcelCell cellCopyFormat = getCell(row, column);
            cell.setFormatIndex(cellCopyFormat.getFormatIndex());
        }
        
        // Set the static cell parameters.
        cell.setPosition(row, column);
        
        // Add the cell to the recorded additions.        
        Set<ExcelCell> rowSet = cellsByRow.get(intRow);
        if (null == rowSet) {
            rowSet = new HashSet<ExcelCell>();
            // Pending cells are grouped by row, so flushPendingCells can commit each row in one
            // pass.
            cellsByRow.put(intRow, rowSet);
        }
        // Cells go into a HashSet, so the order within a row is not kept; a cell equal to one
        // already pending is not added again.
        rowSet.add(cell);
        
        return true;
    }
    
    /** Create a worksheet cell.
     * 
     * @param row the cell row.
     * @param column the cell column.
     * @param cellType the type of cell to create.  
     * @param cellValue the value of the new cell.
     * @param format format for the cell.
     * 
     * @return the created cell.
     * 
     * @throws WorksheetLocationNotEmptyException if the cell location is occupied by a cell of another type.
     */
    public ExcelCell createCell(int row, int column, ExcelCell.CellType cellType, ExcelCellValue cellValue, BIFFCellFormat format)
            throws WorksheetLocationNotEmptyException {
        
        assert row >= 0 && row < 65536 && column >= 0 && column < 256;
                
        // An occupied location may only be reused when the old cell is blank or of the same type;
        // any other type raises an exception.
        if (!cellTable.isCellEmpty(row, column)) {
            // Get the cell present there.
            ExcelCell cellOld = cellTable.getCell(row, column);
            
            // Check if the cell is of the correct type.
            ExcelCell.CellType cellOldType = cellOld.getType();
            if (cellOldType != cellType && cellOldType != ExcelCell.CellType.BlankCell) {
                throw new WorksheetLocationNotEmptyException(row, column, cellOldType, cellType);
            }
            
            // Remove the old cell.
            removeCell(row, column);
        }
        
        // Create a new cell.
        ExcelCell cellNew = ExcelCell.create(cellType, this, cellValue);
        // The position is set before putCell, which asserts that the cell's row and column match
        // its slot.
        cellNew.setPosition(row, column);
        
        // A null format leaves whatever format index ExcelCell.create assigned.
        if (null != format) {
            cellNew.setFormatIndex(workbook.getCellFormatIndex(format));
        }
        
        // The cell is written straight into the table rather than into the pending set that
        // addCell uses.
        cellTable.getOrCreateRow(row).putCell(column, cellNew);
        
        return cellNew;
    }
    
    /** Add an object to the worksheet.
     * 
     * @param msoShape the shape to add
     * @param params the parameters for the object, see {@link com.dranetor.reports.exporters.excel.libs.escher.ExcelShapeParameters}
     *      for values.
     * 
     * @return the index of the new shape
     */
    public int addShape(MSOShapeType msoShape, ExcelShapeParameters params) {
        return drawing.getShapeIndex(msoShape, params);
    }

    /** Remove a cell on the worksheet.
     * 
     * @param row the row of the cell.
     * @param column the column of the cell.
     */
    public void removeCell(int row, int column) {
        RowBlock rowBlock = cellTable.getRow(row);
        if (null == rowBlock) {
            // Removing from a row that does not exist is a no-op.
            return;
        }
        
        rowBlock.removeCell(column);
    }

    /** Get the cell at a worksheet location.
     * The search does not change the state of the object.
     *
     * @param row the row of the cell to search.
     * @param column the column of the cell to search.
     * 
     * @return the cell at the specified location.  <code>null</code> is returned if there 
     *          is no cell there.
     */
    public ExcelCell getCell(int row, int column) {
        return cellTable.getCell(row, column);
    }
    
    /** Set the format for a range of cells.  Cells not present on the worksheet are ignored unless
     * adding them is requested.
     * 
     * @param row1 one of the rows that bound the range of cell. 
     * @param column1 one of the columns that bound the range of cell. 
     * @param row2 the other row that bound the range of cell. 
     * @param column2 the other column that bound the range of cell.
     * @param format the format for the range of cells.
     * @param addMissing whether to create the cell on the spreadsheet if no cell is currently
     *      present on that location.  <code>cellType</code> must be set.
     * @param cellType if <code>addMissing</code> is <code>true</code>, the type of cell to add
     *      to the sheet.
     */
    public void setRangeFormat(int row1, int column1, int row2, int column2, BIFFCellFormat format, boolean addMissing,
            ExcelCell.CellType cellType) {
        
        // Bound the range, so that rowStart<=rowEnd and colStart<=colEnd.
        int rowStart = Math.min(row1, row2);
        // The bounds are normalized, so the corners may be passed in either order.
        int rowEnd = Math.max(row1, row2);
        int colStart = Math.min(column1, column2);
        int colEnd = Math.max(column1, column2);
        
        // Get the new format.
        short formatIndex = workbook.getCellFormatIndex(format);
        
        // Search the range.
        for (int row = rowStart; row <= rowEnd; ++row) {
            for (int column = colStart; column <= colEnd; ++column) {
                // Missing cells are only created when addMissing is true and cellType is non-null;
                // otherwise they are skipped.
                ExcelCell it = cellTable.getCell(row, column);
                
                // Create a new cell if it is not present on the spreadsheet.
                if (null == it && addMissing && null != cellType) {
                    try {
                        // The location is empty at this point, so createCell should not throw; the
                        // assert documents that expectation.
                        it = createCell(row, column, cellType, null, null);
                    } catch (WorksheetLocationNotEmptyException e) {
                        assert false;   // A new cell should not be replacing existing cells.
                    }
                }
                
                // The cell may still be missing.
                if (null != it) {
                    it.setFormatIndex(formatIndex);
                }
            }
        }
    }
    
    /** Copy a cell format.
     * 
     * @param srcRow the row of the source cell that should be copied.  The cell should be present
     *          on the worksheet.
     * @param srcColumn the column of the source cell that should be copied.  The cell should be present
     *          on the worksheet.
     * @param destRow the row of the destination cell that should receive the copy format; if the cell
     *          is currently not present on the worksheet no action is performed.   
     * @param destColumn the column of the destination cell that should receive the copy format; if the 
     *          cell is currently not present on the spreadsheet no action is performed.
     */
    public void copyCellFormat(int srcRow, int srcColumn, int destRow, int destColumn) {
        ExcelCell srcCell = cellTable.getCell(srcRow, srcColumn);
        ExcelCell destCell = cellTable.getCell(destRow, destColumn);
        
        // Nothing happens if either cell is missing or if the source and destination are the same
        // cell.
        if (null == srcCell || null == destCell || srcCell == destCell) {
            return;
        }
        
        destCell.setFormatIndex(srcCell.getFormatIndex());
    }
    
    /** Copy a cell format to neighboring cells.
     * 
     * @param srcRow the row of the source cell.  The cell should be present on the worksheet.
     * @param srcColumn the column of the source cell. The cell should be present on the worksheet.
     * @param destRow1 one of the rows that bound the range to which the format should be propagated.  The range
     *      may correspond to a set of non-existent cells. 
     * @param destRow2 the other row that bounds the range to which the format should be propagated.  The range
     *      may correspond to a set of non-existent cells. 
     * @param destColumn1 one of the columns that bounds the range to which the format should be propagated.  The range
     *      may correspond to a set of non-existent cells. 
     * @param destColumn2 the other column that bounds the range to which the format should be propagated.  The range
     *      may correspond to a set of non-existent cells. 
     */
    public void propagateFormat(int srcRow, int srcColumn, int destRow1, int destRow2, int destColumn1, int destColumn2) {
        ExcelCell cellSrc = cellTable.getCell(srcRow, srcColumn);

        if (null == cellSrc) {
            return; // Cannot copy from non-existent cell.
        }
        
        // Bound the range being propagated to.
        int destRowStart = Math.min(destRow1, destRow2);
        int destRowEnd = Math.max(destRow1, destRow2);
        int destColumnStart = Math.min(destColumn1, destColumn2);
        int destColumnEnd = Math.max(destColumn1, destColumn2);
        
        short cellFormat = cellSrc.getFormatIndex();
        // After the min/max normalization the start is never above the end, so this ternary always
        // picks the start value.
        for (int row = destRowStart > destRowEnd ? destRowEnd : destRowStart; row <= destRowEnd; ++row) {
            for (int column = destColumnStart > destColumnEnd ? destColumnEnd : destColumnStart; column <= destColumnEnd; ++column) {
                ExcelCell cellTargetInCurrentSheet = cellTable.getCell(row, column);
                // The source cell is skipped, and locations with no cell are left without one.
                if (cellTargetInCurrentSheet == cellSrc || null == cellTargetInCurrentSheet) {
                    continue;
                }

                cellTargetInCurrentSheet.setFormatIndex(cellFormat);
            }
        }
    }
    
    /** Set the default format for a cell. 
     * If no cell exists at the specified location, no action is performed.

     * @param row the row of the cell to set as default format.  The cell should be present on the worksheet.
     * @param column the column of the cell to set as default format.  The cell should be present on the worksheet.
     */
    public void setCellDefaultFormat(int row, int column) {
        ExcelCell cell = cellTable.getCell(row, column);
    
        if (null == cell) {
            return; // Cannot find the cell to set to default format.
        }

        // The workbook's default XF index replaces whatever format the cell had.
        cell.setFormatIndex(workbook.getDefaultXfIndex());
    }
    
    /** Get a flag indicating whether the specified row is present in the cell table.
     * 
     * @param row the row index to be checked.
     * 
     * @return whether the specified row is present. 
     */
    public boolean hasRow(int row) {
        return null != cellTable.getRow(row);
    }
    
    /** Set the cell format for a row.
     * 
     * @param row the row to format.
     * @param format the cell format for the row.
     */
    public void setRowFormat(int row, BIFFCellFormat format) {
        // The row block is created if it does not exist, so this call can add an empty row.
        RowBlock rowBlock = cellTable.getOrCreateRow(row);
        rowBlock.setFormatIndex(workbook.getCellFormatIndex(format));
    }
    
    /** Set the height of a row.
     * 
     * @param row the row to set.
     * @param heightToRemember height of the row.
     */
    public void setRowHidden(int row, int heightToRemember) {
        // Despite the name, this stores the given height; passing 0 makes RowBlock mark the row as
        // hidden in its ROW record.
        RowBlock rowBlock = cellTable.getOrCreateRow(row);
        rowBlock.setRowHeight(heightToRemember);
    }
    
    /** Get the height of a row, defaulting to the sheet default height if the row is unused.
     * 
     * @param row the row to query.
     * 
     * @return if the row is unused, the default height for the sheet is returned. Otherwise the row 
     *  height is returned.
     */
    public int getRowHeightOrDefault(int row) {
        RowBlock rowBlock = cellTable.getRow(row);
        if (null == rowBlock) {
            // Rows with no block report the properties' maxOutlineLevel value, which defaults to
            // 255 and is used as the default row height.
            return properties.getMaxOutlineLevel();
        }
        return rowBlock.getRowHeight();
    }

    /** Get the collection of cells pending insertion in a row.
     * The collection is live and modifying it changes the state of the sheet.
     * Do <strong>not</strong> modify the collection when iteration through it.
     *
     * @param row the row index to be queried.
     * 
     * @return the pending cells in the specified row, or <code>null</code> if there are none. 
     */
    Set<ExcelCell> getRowCells(int row) {
        // Autoboxing makes this an Integer lookup, matching the keys that addCell stores.
        return cellsByRow.get(row);
    }
    
    /** Commit pending cell modifications present in the cache to the cell table. 
     */
    private void flushPendingCells() {
        // Commit cell modifications to the spreadsheet.
        Iterator<Integer> rowIterator = cellsByRow.keySet().iterator();
        while (rowIterator.hasNext()) {
            Integer rowIntKey = rowIterator.next();
            int row = rowIntKey.intValue();
            // Cells pending for a row that is already flushed stay in the map, which makes the
            // assert in finish fail.
            if (cellTable.isFlushed(row)) {
                continue;
            }
            
            RowBlock rowBlock = cellTable.getOrCreateRow(row);
            
            // Add cells on row to spreadsheet.
            Set<ExcelCell> rowCache = cellsByRow.get(rowIntKey);
            for (ExcelCell def : rowCache) {
                // Pending cells overwrite whatever cell the table holds at the same column.
                rowBlock.putCell(def.getColumn(), def);
            }
            
            // Clear out the cache.
            rowIterator.remove();
        }
    }
    
    /** Merge a group of cells into a single cell.
     *
     * @param row1 row index, must be one of the rows that bound the range of cells to merge.
     * @param column1 column index, must be one of the columns that bound the range of cells to merge.
     * @param row2 other row index, the range of cells is bounded by <code>row1</code> and <code>row2</code>.
     * @param column2 the other column index, the range of cells is bounded by <code>column1</code> and <code>column2</code>.
     * 
     * @return whether the cells were merged.
     * 
     * @throws WorksheetLocationNotEmptyException if the destination cell is non-empty when it should not be.
     */
    public boolean mergeCells(int row1, int column1, int row2, int column2) throws WorksheetLocationNotEmptyException {
        // The cell table takes its arguments column first, so row and column are swapped relative
        // to this method's parameters.
        return cellTable.mergeRange(this, column1, row1, column2, row2);
    }
    
    /** Add a hyperlink to cell on the worksheet.
     * Use {@link #getCell(int, int)} to apply formatting to the added cell. 
     * 
     * @param row1 one of the rows that bound the range to which the hyperlink should be attached.  The range
     *      may correspond to a set of non-existent cells. 
     * @param row2 the other row that bounds the range to which the hyperlink should be attached.  The range
     *      may correspond to a set of non-existent cells. 
     * @param column1 one of the columns that bound the range to which the hyperlink should be attached.  The range
     *      may correspond to a set of non-existent cells. 
     * @param column2 the other the columns that bound the range to which the hyperlink should be attached.  The range
     *      may correspond to a set of non-existent cells. 
     * @param link the link data to add to the spreadsheet.
     * 
     * @return if the link is attached to the cells successfully. 
     */
    public boolean setHyperlink(int row1, int column1, int row2, int column2, String link) {
        return cellTable.addHyperlink(row1, column1, row2, column2, link);
    }
    
    /** Commit worksheet modifications.
     * 
     * @throws IOException if for an IO error commiting the sheet.
     */
    public void finish() throws IOException {
        // Pending cells must be committed before the table flushes, or they would be missing from
        // the output.
        flushPendingCells();
        
        // Flush any unwritten data.
        cellTable.flush();
        
        assert cellsByRow.isEmpty();
    }

    /** Located position in a row or column. */
    public static final class PositionAndOffset {
        /** The row or column index found. */
        public int index;
        
        /** Offset within the row or column. */
        public int offset;
    }
    
    /** Find the left-most column intersected by a distance on a row.  The operation
     * does not change the state of the object.
     * 
     * @param startIndex the the column at which to start counting the distance.
     * @param distance the distance from the start of <code>startIndex</code> to search
     *      the new position at.
     * 
     * @return the position in completed columns and offset into the column.  If the required distance could
     *  not be found, <code>null</code> is returned.
     */
    public PositionAndOffset findColumnPosition(int startIndex, int distance) {
        int accDistance = 0;
        int currentIndex;
        // Column widths are summed until the total passes the distance, so the loop stops one
        // column past the one containing the distance.
        for (currentIndex = startIndex; accDistance <= distance && currentIndex < 256;
                accDistance += properties.getColumnWidth(currentIndex), ++currentIndex) {
        }
        
        // Could not find the column indicated.
        if (currentIndex >= 256) {
            return null;
        }
        
        // Add the fraction of column width missing.
        double colWidthOld = properties.getColumnWidth(currentIndex - 1);
        PositionAndOffset position = new PositionAndOffset();
        // Subtracting the last column's width gives the left edge of the found column.
        int iColLeftBound = (int)(accDistance - colWidthOld);
        position.index = currentIndex - 1;
        // The offset is expressed in 1/1024 of the column. For example, with width 80 and the
        // distance 40 past the left edge: 1024*40/80 = 512.
        position.offset = (int)Math.round(1024 * (distance - iColLeftBound) / colWidthOld); // 1024 is a magic number in Excel.
        return position;
    }

    /** Find the top-most row intersected by a distance on a column. Note
     * the operation does not change the state of the object.
     * 
     * @param startIndex the row index at which to start counting the distance.
     * @param distance the distance from the start of <code>startIndex</code> to search
     *      the new position at.
     * 
     * @return the position in completed rows and offset into rows.  If the required distance could
     *  not be found, <code>null</code> is returned.
     */
    public PositionAndOffset findRowPosition(int startIndex, int distance) {
        int accDistance = 0;
        int currentIndex;
        for (currentIndex = startIndex; accDistance <= distance && currentIndex < 65536;
                accDistance += getRowHeightOrDefault(currentIndex), ++currentIndex ) {
        }
        
        // Could not find the row indicated.
        if (currentIndex >= 65536) {
            return null;
        }
        
        // Add the fraction of row height missing.
        double rowHeightOld = getRowHeightOrDefault(currentIndex - 1);
        PositionAndOffset position = new PositionAndOffset();
        // Subtracting the last row's height gives the top edge of the found row.
        int fullHeightRows = (int)(accDistance - rowHeightOld);
        position.index = currentIndex - 1;
        // The offset is expressed in 1/255 of the row. For example, with height 255 and the
        // distance 51 into the row: 255*51/255 = 51.
        position.offset = (int)Math.round(255 * (distance - fullHeightRows) / rowHeightOld); // 255 is just a magic number in Excel.
        return position;
    }
    
    /** Writes the worksheet out.
     * 
     * @param stream writer object to record the sheet with.
     * 
     * @return the result of the sheet writer.
     * 
     * @throws IOException if for an IO error writing the sheet.
     */
    boolean writeSheet(IEndianWriter stream) throws IOException {
        // Force the flushing of any remaining cells pending for the sheet.
        finish();
        
        // Write the records.
        boolean result;
        try {
            SheetWriter sheetWriter = new SheetWriter(this, new SheetAccess(), stream);
            result = sheetWriter.writeSheet();
        } finally {
            // Do final clean up.
            flush();
        }

        return result;
    }

    /** Set the page margins for the sheet.
     * 
     * @param margins the margins for the worksheet.
     */
    public void setMargins(Margins margins) {
        properties.setMargins(margins);
    }
}
