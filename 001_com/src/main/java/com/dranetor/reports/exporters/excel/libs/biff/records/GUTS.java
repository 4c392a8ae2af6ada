/*
 * Writes four two-byte values: the row and column gutter sizes, then the row and column maximum
 * levels. The constructor sets all four to 0.
 */
package com.dranetor.reports.exporters.excel.libs.biff.records;

import com.dranetor.reports.exporters.excel.libs.biff.BIFFRecordType;
import com.dranetor.reports.exporters.excel.libs.biff.FixedDataLengthBIFFRecord;

public final class GUTS extends FixedDataLengthBIFFRecord
{
    public short rowGutterSize;
    public short colGutterSize;
    public short rowLevelMax;
    public short colLevelMax;
    
    public GUTS() {
        super(BIFFRecordType.GUTS);
        this.rowGutterSize = 0;
        this.colGutterSize = 0;
        this.rowLevelMax = 0;
        this.colLevelMax = 0;
    }
    
    @Override
    public long[] getFieldValues() {
        return new long[] { this.rowGutterSize, this.colGutterSize, this.rowLevelMax, this.colLevelMax };
    }
    
    @Override
    public String getFieldFormat() {
        // Four W slots, one per value in getFieldValues; the two must keep the same order.
        return "WWWW";
    }
}
