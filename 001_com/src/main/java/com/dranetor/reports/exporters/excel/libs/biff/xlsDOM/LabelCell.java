package com.dranetor.reports.exporters.excel.libs.biff.xlsDOM;

import com.dranetor.reports.common.io.IEndianWriter;
import com.dranetor.reports.exporters.excel.libs.biff.records.LABELSST;

import java.io.IOException;

/**
 * A text cell referring to an entry of the string table.
 */
final class LabelCell extends ExcelCell {
    /** String table string index. */
    private final int sstIndex;
    
    /** Build a label cell.
     * 
     * @param sstIndex string table index for the text of the cell.
     */
    LabelCell(int sstIndex) {
        super(CellType.LabelCell);
        this.sstIndex = sstIndex;
    }

    /** Write the cell out to a stream.
     * @param stream the stream to write the value to.
     * 
     * @throws IOException if there is an error writting the stream out.
     */
    @Override
    boolean writeCell(IEndianWriter stream) throws IOException {
        final LABELSST record = new LABELSST();
        // Row and column are truncated to shorts; a row above 32767 is stored as a negative short
        // carrying the same 16 bits.
        record.row = (short)getRow();
        record.column = (short)getColumn();
        record.xfIndex = getFormatIndex();
        // The cell holds only an index into the shared string table, not the text itself.
        record.sstIndex = sstIndex;
        return record.write(stream);
    }
}
