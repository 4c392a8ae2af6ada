/*
 * Holds one numeric cell as a fixed-length BIFF record: getFieldFormat and getFieldValues give
 * row, column, XF index and the value in that order, and the base class serialises them.
 */
package com.dranetor.reports.exporters.excel.libs.biff.records;

import com.dranetor.reports.exporters.excel.libs.biff.BIFFRecordType;
import com.dranetor.reports.exporters.excel.libs.biff.FixedDataLengthBIFFRecord;

public class NUMBER extends FixedDataLengthBIFFRecord
{

    //////////////////////////////////////////////////////////////////
    // data
    //////////////////////////////////////////////////////////////////
    public short row; // offset 0
    public short column; // offset 2
    public short xfIndex = 0; // offset 4
    public double value; // offset 6

    //////////////////////////////////////////////////////////////////
    // public operations
    //////////////////////////////////////////////////////////////////
    public NUMBER(  )
    {
        super( BIFFRecordType.NUMBER );
        column = 0;
        row = 0;
        value = 0;
    }


    //////////////////////////////////////////////////////////////////
    // functional BIFF record implementation details
    //////////////////////////////////////////////////////////////////

    @Override
    public String getFieldFormat(  )
    {
        // Three word codes and one F code, matching the four values below position by position.
        return "WWWF";
    }

    @Override
    public long[ ] getFieldValues(  )
    {
        // The double travels as its raw IEEE 754 bits so it fits the long array; 1.0 becomes
        // 0x3FF0000000000000.
        return new long[] { row, column, xfIndex, Double.doubleToLongBits( value ) };
    }


}
