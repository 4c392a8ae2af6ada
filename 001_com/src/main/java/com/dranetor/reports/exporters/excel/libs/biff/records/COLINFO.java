/*
 * Describes the format of a column range firstCol..lastCol as six two-byte values: the two column
 * bounds, then width, xfIndex and options, then a zero. Unset fields stay at Java's default 0.
 */
package com.dranetor.reports.exporters.excel.libs.biff.records;

import com.dranetor.reports.exporters.excel.libs.biff.BIFFRecordType;
import com.dranetor.reports.exporters.excel.libs.biff.FixedDataLengthBIFFRecord;

public final class COLINFO extends FixedDataLengthBIFFRecord
{
    public short firstCol;
    public short lastCol;
    public short width;
    public short xfIndex;
    public short options;
    public static final short RESERVED = 0;
    
    public COLINFO() {
        super(BIFFRecordType.COLINFO);
    }
    
    @Override
    public String getFieldFormat() {
        return "W6";
    }
    
    @Override
    public long[] getFieldValues() {
        // The trailing 0 fills the RESERVED slot.
        return new long[] { this.firstCol, this.lastCol, this.width, this.xfIndex, this.options, 0L };
    }
}
