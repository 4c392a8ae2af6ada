/*
 * Stores one workbook window's position, size, options and tab state as a fixed-length BIFF record
 * of nine 16-bit words. The base class serialises them from getFieldFormat and getFieldValues in
 * declaration order. Every field starts at 0, and the constructor sets only the record type.
 */
package com.dranetor.reports.exporters.excel.libs.biff.records;

import com.dranetor.reports.exporters.excel.libs.biff.BIFFRecordType;
import com.dranetor.reports.exporters.excel.libs.biff.FixedDataLengthBIFFRecord;

/**
 * This record specifies properties of a single
 * window in a workbook.
 */
public class WINDOW1 extends FixedDataLengthBIFFRecord
{
    //////////////////////////////////////////////////////////////////
    // data
    //////////////////////////////////////////////////////////////////
    public short x; // offset 0
    public short y; // offset 2
    public short width; // offset 4
    public short height; // offset 6
    public short options; // offset 8
    public short activeTab; // offset 10
    public short firstVisibleTab; // offset 12
    public short selectedTabCount; // offset 14
    public short tabBarWidth; // offset 16

    //////////////////////////////////////////////////////////////////
    // constants
    //////////////////////////////////////////////////////////////////
    public static final short FLAG_SHOW_TABS = 0x20;
    /**
     * Bit values for options, combined with | by callers; nothing in this class applies them.
     */
    public static final short FLAG_HSCROLL = 0x8;
    public static final short FLAG_VSCROLL = 0x10;

    //////////////////////////////////////////////////////////////////
    // public operations
    //////////////////////////////////////////////////////////////////
    public WINDOW1(  )
    {
        super( BIFFRecordType.WINDOW1 );
    }


    //////////////////////////////////////////////////////////////////
    // functional BIFF record implementation details
    //////////////////////////////////////////////////////////////////

    @Override
    public String getFieldFormat(  )
    {
        // Nine repetitions of one code for the nine values below, 18 bytes by the offset comments.
        return "W9";
    }


    @Override
    public long[ ] getFieldValues(  )
    {
        return new long[] { x, y, width, height, options, activeTab, firstVisibleTab, selectedTabCount, tabBarWidth };
    }

}
