/*
 * Points a cell at an entry in the shared string table, writing row, column and xfIndex as
 * two-byte values and sstIndex as a four-byte value. All four are 0 by default.
 */
package com.dranetor.reports.exporters.excel.libs.biff.records;

import com.dranetor.reports.exporters.excel.libs.biff.BIFFRecordType;
import com.dranetor.reports.exporters.excel.libs.biff.FixedDataLengthBIFFRecord;

public class LABELSST extends FixedDataLengthBIFFRecord
{
    public short row;
    public short column;
    public short xfIndex;
    public int sstIndex;
    
    public LABELSST() {
        super(BIFFRecordType.LABELSST);
        this.xfIndex = 0;
        this.sstIndex = 0;
        this.column = 0;
        this.row = 0;
    }
    
    @Override
    public String getFieldFormat() {
        // The final D gives sstIndex four bytes, matching its int type.
        return "WWWD";
    }
    
    @Override
    public long[] getFieldValues() {
        return new long[] { this.row, this.column, this.xfIndex, this.sstIndex };
    }
}
