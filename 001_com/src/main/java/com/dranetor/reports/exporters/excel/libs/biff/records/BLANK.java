/*
 * Describes an empty but formatted cell by its row, column and xfIndex, which are all zero until a
 * caller sets them.
 */
package com.dranetor.reports.exporters.excel.libs.biff.records;

import com.dranetor.reports.exporters.excel.libs.biff.BIFFRecordType;
import com.dranetor.reports.exporters.excel.libs.biff.FixedDataLengthBIFFRecord;

public class BLANK extends FixedDataLengthBIFFRecord
{
    public short row;
    public short column;
    public short xfIndex;

    public BLANK() {
        super(BIFFRecordType.BLANK);
        this.xfIndex = 0;
        this.column = 0;
        this.row = 0;
    }

    @Override
    public String getFieldFormat() {
        // The count 3 covers three short fields, in the order getFieldValues returns them.
        return "W3";
    }

    @Override
    public long[] getFieldValues() {
        return new long[] { this.row, this.column, this.xfIndex };
    }
}
