package com.dranetor.reports.exporters.excel.libs.biff.xlsDOM;

import com.dranetor.reports.common.io.IEndianWriter;
import com.dranetor.reports.exporters.excel.libs.biff.records.NUMBER;

import java.io.IOException;

/**
 * A cell with numeric data in it.
 */
final class NumericCell extends ExcelCell {
    /** Value for the cell. */
    private final double value;
    
    /** Build a numeric cell.
     * 
     * @param value numeric value for the cell
     */
    NumericCell(double value) {
        super(CellType.NumberCell);
        this.value = value;
    }

    /** Get the value of the cell.
     * 
     * @return the value of the cell.
     */
    public double getValue() {
        return value;
    }

    /** Write the cell data to a record.
     * 
     * @param stream connection where the cell should be written.
     * 
     * @throws IOException if there is an error writing the stream.
     */
    @Override
    boolean writeCell(IEndianWriter stream) throws IOException {
        final NUMBER record = new NUMBER();
        record.column = (short)getColumn();
        // As in the other cell types, the row is truncated to a short, so rows 32768 through 65535
        // keep their low 16 bits.
        record.row = (short)getRow();
        record.xfIndex = getFormatIndex();
        record.value = getValue();
        return record.write(stream);
    }
}
