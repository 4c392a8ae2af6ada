/*
 * Records the used cell range as two four-byte row bounds, two two-byte column bounds and a
 * trailing zero, matching the format "DDWWW".
 */
package com.dranetor.reports.exporters.excel.libs.biff.records;

import com.dranetor.reports.exporters.excel.libs.biff.BIFFRecordType;
import com.dranetor.reports.exporters.excel.libs.biff.FixedDataLengthBIFFRecord;

public final class DIMENSIONS extends FixedDataLengthBIFFRecord
{
    public int firstRow;
    public int lastRow;
    public short firstCol;
    public short lastCol;
    public static final short RESERVED = 0;
    
    public DIMENSIONS() {
        super(BIFFRecordType.DIMENSIONS);
    }
    
    @Override
    public String getFieldFormat() {
        return "DDWWW";
    }
    
    @Override
    public long[] getFieldValues() {
        // The rows are ints because they fill the four-byte D slots, and the last 0 fills the
        // RESERVED word.
        return new long[] { this.firstRow, this.lastRow, this.firstCol, this.lastCol, 0L };
    }
}
