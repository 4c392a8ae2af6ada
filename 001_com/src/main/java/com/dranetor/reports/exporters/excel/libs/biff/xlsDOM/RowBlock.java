package com.dranetor.reports.exporters.excel.libs.biff.xlsDOM;

import com.dranetor.reports.common.CommonUtils;
import com.dranetor.reports.common.io.IEndianWriter;
import com.dranetor.reports.exporters.excel.libs.biff.records.MULBLANK;
import com.dranetor.reports.exporters.excel.libs.biff.records.ROW;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

/** Class representing a row in a worksheet.
 */
final class RowBlock {
    /** Default row properties flag. */
    private final boolean defaultFlag = true;
    
    /** The row index of the block.
     * The row index is counted from <code>0</code>.
     */
    private final int rowIndex;
    
    /** Height of the row.
     * Only the low 15 bits are transcribed in the record.
    */
    private int rowHeight = 0xff;
    
    /** Cell format for the row, used for  missing cells in the row.  A <code>-1</code>
     * value indicates "no default format".
     */
    private short formatIndex = -1;
    
    /** Row outline level, from 0 to 7.
    */
    private short outlineLevel = 0;
    
    /** The cells stored in the row, sorted by column.
    */
    private final SortedMap<Short, ExcelCell> cells = new TreeMap<Short, ExcelCell>();

    /** Create the row.
     * 
     * @param rowIndex the index of the row in the grid.  Row indexes
     *          range from <code>0</code> to <code>65535</code>.
    */
    RowBlock(int rowIndex) {
        // Rows are limited to the 65536 that a sheet can hold.
        assert 0 <= rowIndex && rowIndex < 65536;
        
        this.rowIndex = rowIndex;
    }
    
    /** Set the row height.
     * 
     * @param rowHeight the row height, or <code>0</code> if the row is hidden.
     */
    void setRowHeight(int rowHeight) {
        this.rowHeight = rowHeight;
    }

    /** Set the index of the default format for cells in the row.
     * 
     * @param formatIndex index of the format to use on cells in the row.
     *      <code>-1</code> indicates no default format.
     */
    void setFormatIndex(short formatIndex) {
        this.formatIndex = formatIndex;
    }

    /** Get the height of the row.
     * 
     * @return the height of the row.
     */
    public int getRowHeight() {
        return rowHeight;
    }

    /** Get the row index, used a block identifier.
     * 
     * @return the row index of the row, with zero-based indexing.
     */
    public int getRowIndex() {
        return rowIndex;
    }

    /** Get the number of cells in the row.
     * Note: blanks cells currently in the row are counted.
     * 
     * @return the number of cells in the row.
     */
    public int getCellCount() {
        return cells.size();
    }

    /** Get the column of the right-most cell in the row.
     * 
     * @return the column of the right-most cell in the row, or <code>-1</code> if 
     *      the row is empty.
     */
    public short getLastColumn() {
        if (cells.isEmpty()) {
            return -1;
        }
        return cells.lastKey().shortValue();
    }

    /** Returns the outline level requested for the block.
     * 
     * @return the outline level requested for the block, in the range <code>[0, 8)</code>;
     */
    int getOutlineLevel() {
        return outlineLevel;
    }

    /** Set the outline level for the row.
     * 
     * @param level the grouping level of the row, from <code>0</code> to <code>7</code>.
     */
    void setOutlineLevel(int level) {
        assert 0 <= level && level <= 7;
        
        this.outlineLevel = (short)(level);
    }

    /** Get a previously saved cell in the  row block.
     * 
     * @param column the column of the cell being sought, with <code>0</code>-based indexing.
     * 
     * @return a previous version of the cell at the location.  <code>null</code> is returned if 
     *      the cell is missing.
     */
    public ExcelCell getCell(int column) {
        // Keys are Short, so the column is cast before the lookup; an int key would never match.
        return cells.get((short)column);
    }
    
    /** Set a cell in the row.
     * 
     * @param column column at which the cell may be put.
     * @param value the value to store in the row.
     */
    void putCell(int column, ExcelCell value) {
        assert value.getColumn() == column;
        assert value.getRow() == rowIndex;

        // The TreeMap keeps cells sorted by column, and writeCells depends on that order to find
        // adjacent blanks.
        cells.put((short)column, value);
    }
    
    /** Remove a cell from the row.
     * 
     * @param column column from which the cell may removed.
     */
    void removeCell(int column) {
        assert rowIndex >= 0;

        if (null != getCell(column)) {
            // Short.valueOf is used so the key matches the boxed Short keys in the map.
            cells.remove(Short.valueOf((short)column));
        }
    }

    /** Fill in a ROW record with the properties of the row.
     *
     * @param r1 ROW record to fill in.
     */
    void fillRecord(ROW r1) {
        assert rowIndex >= 0;
        
        // Set the default values, and update them with the
        // information from the block.
        r1.xfIndex = 0;
        r1.rowIndex = (short)rowIndex;
        r1.firstColumn = 0;
        // An empty row records 0 as both its first and last column.
        r1.lastColumn = 0;

        if (!cells.isEmpty()) {
            r1.firstColumn = cells.firstKey().shortValue();
            r1.lastColumn = cells.lastKey().shortValue();
        }

        // Bit 0x20 marks a zero height row, bit 0x40 a height other than 0xff.
        r1.height = (short)(rowHeight & 0x7fff);
        r1.options = (short)0x100;
        if (0 == rowHeight) {
            r1.options |= 0x0020;
        }
        // The height check uses the masked value, so only a stored height other than 0xff sets the
        // flag.
        if (0xff != r1.height) {
            r1.options |= 0x0040;
        }
        
        // The record supports up to 8 outline levels.
        r1.options |= (short)((outlineLevel) & 0x07);

        // Set the default format for the block to be output.
        // The row's default format is transcribed in the first 12 bits of
        // the record, and the bit 7 of the option flags is used to indicate
        // if the value is to be taken into account.
        if (formatIndex != -1) {
            r1.options |= 0x0080;
            // The format index is masked to 12 bits; for example, 0x1234 is stored as 0x234.
            r1.xfIndex = (short)(formatIndex & 0xfff);
        } else {
            // This overrides the 0 set above whenever no row format exists.
            r1.xfIndex = 1;  // The value by default.
        }
    }
    
    /** Build a row record for the BIFF row written out.
     * 
     * @return the output ROW record.
     */
    ROW toRecord() {
        assert rowIndex >= 0;
        ROW row = new ROW();
        
        // Fill the rest of the attributes for the row.
        fillRecord(row);
        
        return row;
    }
    

    /** Write the cells of the row block out to a stream.
     * 
     * @param stream output stream where the worksheet should be saved to.
     * 
     * @return always <code>true</code>. 
     *
     * @throws IOException if there is an error writing the spreadsheet data.
     */
    boolean writeTo(IEndianWriter stream) throws IOException {
        // Check if the row is a empty row. If it is, skip writing.
        if (0 == cells.size()) {
            return true;
        }
        
        // Output the row cells.
        return writeCells(stream);
    }

    /** Write the cells contained in the row.  Runs of more than one blank cell are written
     * as a MULBLANK record; other cells are written on their own.
     * 
     * @return always <code>true</code>.
     * 
     * @throws IOException if there is an error writing the cell data.
     */
    private boolean writeCells(IEndianWriter stream) throws IOException {
        // Add the accumulated blank cells as wide row blank cells.
        List<ExcelCell> blankCells = new ArrayList<ExcelCell>(4);
        
        // Loop through the row and add the cells.
        final Iterator<Map.Entry<Short, ExcelCell>>cellIter = cells.entrySet().iterator();
        while (cellIter.hasNext()) {
            ExcelCell def = cellIter.next().getValue();
            switch (def.getType()) {
                case BlankCell:
                {
                    // Start a new run if the current range is empty.
                    final int curSize = blankCells.size();
                    if (0 == curSize) {
                        blankCells.add(def);
                        break;
                    }
                    
                    // Check if the cell should be appended to the current range
                    // of blank cells.
                    final ExcelCell lastBlank = blankCells.get(curSize -1);
                    // A blank cell continues the run only if it sits in the column right after the
                    // previous blank; a gap starts a new run.
                    if (lastBlank.getColumn() != def.getColumn() - 1) {
                        // The cell does not fit the current range.  Write out the
                        // range and create a new one starting with the cell.
                        writeBlankRun(stream, blankCells);
                        blankCells.clear();
                        blankCells.add(def);
                        break;
                    }
                    
                    // The cell fits the range, add it to it.
                    blankCells.add(def);
                    break;
                }
                default: 
                {
                    // Write out the current range of blank cells.
                    writeBlankRun(stream, blankCells);
                    blankCells.clear();                    
                    
                    // Add the non-blank cell.
                    def.writeCell(stream);
                    break;
                }
            }
        }
       
        // Write out any remaining blank cells in the row.
        writeBlankRun(stream, blankCells);
        // Write failures reported as false by the individual records are ignored, so this method
        // always returns true.
        return true;
    }
    
    /** Write the data contained in a run of blank cells.
     * 
     * @param blankCells the list of the blank cells in the range.  The cells are not modified
     *  by the method.  An empty list writes nothing.
     *
     * @throws IOException if an error occurs writing the output.
     */
    private void writeBlankRun(IEndianWriter stream, List<ExcelCell> blankCells) throws IOException {
        if (blankCells.size() <= 0) {
            return;
        }
            
        // If the blank block contains more than one cell, simplify it by 
        // writing a wide row blank.
        MULBLANK mulBlank = null;
        // A run longer than one cell becomes a single MULBLANK record that keeps each cell's own
        // format; a single blank uses its own record.
        if (blankCells.size() > 1) {
            mulBlank = new MULBLANK();
            ExcelCell proto = blankCells.get(0);
            mulBlank.row = CommonUtils.intToShort(proto.getRow());
            mulBlank.firstColumn = CommonUtils.intToShort(proto.getColumn());
            ExcelCell endCell = blankCells.get(blankCells.size() - 1);
            mulBlank.lastColumn = CommonUtils.intToShort(endCell.getColumn());

            // Output the blank cells.  Each cell may have different formats.
            for(int i = 0, len = blankCells.size(); i < len; ++i) {
                mulBlank.addBlank(CommonUtils.intToShort(blankCells.get(i).getFormatIndex()));
            }
            
            // Save the blank range.
            mulBlank.write(stream);
        } else {
            
            // Write out the single blank cell on its own.
            blankCells.get(0).writeCell(stream);
            
        }
    }
}
