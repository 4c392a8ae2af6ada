/*
 * Holds sheet window settings as a fixed-length BIFF record: option bits, the top-left visible
 * cell, a header colour, two zoom values and a trailing zero. The base class serialises the values
 * from getFieldValues against the codes in getFieldFormat, position by position.
 */
package com.dranetor.reports.exporters.excel.libs.biff.records;

import com.dranetor.reports.exporters.excel.libs.biff.BIFFRecordType;
import com.dranetor.reports.exporters.excel.libs.biff.FixedDataLengthBIFFRecord;

public final class WINDOW2 extends FixedDataLengthBIFFRecord
{
    //////////////////////////////////////////////////////////////////
    // data
    //////////////////////////////////////////////////////////////////
    public short options; // offset 0
    public short topRow; // offset 2
    public short leftColumn; // offset 4
    public int headerColor; // offset 6
    public short pageBreakZoom; // offset 10
    public short normalZoom; // offset 12

    //////////////////////////////////////////////////////////////////
    // constants
    //////////////////////////////////////////////////////////////////
    public static final int DEFAULT_ZERO = 0;
    public static final short FLAG_SHOW_FORMULAS = 1;
    public static final short FLAG_SHOW_GRID = 2;
    public static final short FLAG_SHOW_HEADINGS = 4;
    public static final short FLAG_FROZEN = 8;
    public static final short FLAG_SHOW_ZEROS = 0x10;
    /**
     * Option bits for callers to OR into options; nothing in this class sets them.
     */
    public static final short FLAG_DEFAULT_GRID_COLOR = 0x20;

    public static final short FLAG_OUTLINE = 0x80;
    public static final short FLAG_SELECTED = 0x200;
    public static final short FLAG_PAGE_BREAK_PREVIEW = 0x800;

    //////////////////////////////////////////////////////////////////
    // public operations
    //////////////////////////////////////////////////////////////////
    public WINDOW2(  )
    {
        super( BIFFRecordType.WINDOW2 );
    }


    //////////////////////////////////////////////////////////////////
    // functional BIFF record implementation details
    //////////////////////////////////////////////////////////////////

    @Override
    public String getFieldFormat(  )
    {
        // W3 covers options, topRow and leftColumn, D covers headerColor, the two Ws cover the
        // zooms and the last D covers DEFAULT_ZERO: seven codes for seven values, 18 bytes by the
        // offset comments.
        return "W3DWWD";
    }


    @Override
    public long[ ] getFieldValues(  )
    {
        return new long[] {
            options, topRow, leftColumn, headerColor, pageBreakZoom, normalZoom, DEFAULT_ZERO };
    }

}
