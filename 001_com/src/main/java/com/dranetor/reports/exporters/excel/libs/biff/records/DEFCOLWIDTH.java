/*
 * Emits a single two-byte value, the width field, which stays 0 unless a caller assigns it.
 */
package com.dranetor.reports.exporters.excel.libs.biff.records;

import com.dranetor.reports.exporters.excel.libs.biff.BIFFRecordType;
import com.dranetor.reports.exporters.excel.libs.biff.FixedDataLengthBIFFRecord;

public class DEFCOLWIDTH extends FixedDataLengthBIFFRecord
{
    public short width;
    
    public DEFCOLWIDTH() {
        super(BIFFRecordType.DEFCOLWIDTH);
    }
    
    @Override
    public String getFieldFormat() {
        // One W matches the one short the value array holds.
        return "W";
    }
    
    @Override
    public long[] getFieldValues() {
        return new long[] { this.width };
    }
}
