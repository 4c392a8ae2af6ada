/*
 * Carries a single 16-bit width as a fixed-length BIFF record; width stays 0 until a caller sets
 * it.
 */
package com.dranetor.reports.exporters.excel.libs.biff.records;

import com.dranetor.reports.exporters.excel.libs.biff.BIFFRecordType;
import com.dranetor.reports.exporters.excel.libs.biff.FixedDataLengthBIFFRecord;

public class STANDARDWIDTH extends FixedDataLengthBIFFRecord
{
    public short width;

    public STANDARDWIDTH(  )
    {
        super( BIFFRecordType.STANDARDWIDTH );
    }


    @Override
    public String getFieldFormat(  )
    {
        return "W";
    }


    @Override
    public long[ ] getFieldValues(  )
    {
        return new long[] { width };
    }
}
