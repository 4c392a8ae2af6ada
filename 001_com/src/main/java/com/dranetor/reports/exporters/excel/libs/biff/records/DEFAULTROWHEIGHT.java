/*
 * Writes two short values, options then height, both zero until set.
 */
package com.dranetor.reports.exporters.excel.libs.biff.records;

import com.dranetor.reports.exporters.excel.libs.biff.BIFFRecordType;
import com.dranetor.reports.exporters.excel.libs.biff.FixedDataLengthBIFFRecord;

public class DEFAULTROWHEIGHT extends FixedDataLengthBIFFRecord
{
    public short options;
    public short height;
    /**
     * The four flags are distinct bits (1, 2, 4 and 8), so they can be combined into options with
     * bitwise OR; for example, 1 | 8 gives 9.
     */
    public static final short FLAG_UNSYNCED = 1;
    public static final short FLAG_DEFAULT_HIDDEN = 2;
    public static final short FLAG_EXTRA_ABOVE = 4;
    public static final short FLAG_EXTRA_BELOW = 8;
    
    public DEFAULTROWHEIGHT() {
        super(BIFFRecordType.DEFAULTROWHEIGHT);
    }
    
    @Override
    public String getFieldFormat() {
        return "WW";
    }
    
    @Override
    public long[] getFieldValues() {
        return new long[] { this.options, this.height };
    }
}
