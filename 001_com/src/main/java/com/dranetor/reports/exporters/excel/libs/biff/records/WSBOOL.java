/*
 * Packs worksheet option bits into a single-word BIFF record. Callers combine the flag constants
 * into flags, and getFieldValues hands that one word to the base class for serialising.
 */
package com.dranetor.reports.exporters.excel.libs.biff.records;

import com.dranetor.reports.exporters.excel.libs.biff.BIFFRecordType;
import com.dranetor.reports.exporters.excel.libs.biff.FixedDataLengthBIFFRecord;

public final class WSBOOL extends FixedDataLengthBIFFRecord
{
    //////////////////////////////////////////////////////////////////
    // data
    //////////////////////////////////////////////////////////////////
    public short flags = FLAG_NONE;

    //////////////////////////////////////////////////////////////////
    // flag constants
    //////////////////////////////////////////////////////////////////
    public static final short FLAG_NONE = 0;
    /**
     * The cast is needed because 0x8000 exceeds the short range, so the stored value is -32768.
     */
    public static final short FLAG_PREVIEW = (short) 0x8000;
    public static final short FLAG_CHARTS_ONLY = 0x4000;
    public static final short FLAG_OUTLINE_LEVEL_3 = 0x3000;
    public static final short FLAG_OUTLINE_LEVEL_2 = 0x2000;
    public static final short FLAG_OUTLINE_LEVEL_1 = 0x1000;
    /**
     * The outline constants share bits 12 and 13, so they are values within this field rather than
     * separate flags: FLAG_OUTLINE_LEVEL_3 equals LEVEL_1 | LEVEL_2. Test a level with (flags &
     * OUTLINE_LEVEL_MASK) == FLAG_OUTLINE_LEVEL_2, not with a single-bit check.
     */
    public static final short OUTLINE_LEVEL_MASK = 0x3000;
    public static final short FLAG_PRINT_GRID = 0x800;
    public static final short FLAG_SHOW_OUTLINE = 0x400;
    public static final short FLAG_SHOW_BREAKS = 0x200;
    public static final short FLAG_FIT_ROW = 0x100;
    public static final short FLAG_FIT_TO_PAGE = 0x80;
    public static final short FLAG_SUMMARY_RIGHT = 0x40;
    public static final short FLAG_SUMMARY_BELOW = 0x20;
    public static final short FLAG_APPLY_STYLES = 0x10;
    public static final short FLAG_DIALOG_SHEET = 0x1;

    //////////////////////////////////////////////////////////////////
    // public operations
    //////////////////////////////////////////////////////////////////
    public WSBOOL(  )
    {
        super( BIFFRecordType.WSBOOL );
    }


    //////////////////////////////////////////////////////////////////
    // functional BIFF record implementation details
    //////////////////////////////////////////////////////////////////
    @Override
    protected long[ ] getFieldValues(  )
    {
        return new long[] { flags };
    }


    @Override
    public String getFieldFormat(  )
    {
        return "W";
    }

}
