/*
 * Describes one worksheet row as a fixed-length BIFF record of eight 16-bit words, from the row
 * index through the XF word. The constants are bit values and masks for callers to combine into
 * the option fields; nothing in this class applies them.
 */
package com.dranetor.reports.exporters.excel.libs.biff.records;

import com.dranetor.reports.exporters.excel.libs.biff.BIFFRecordType;
import com.dranetor.reports.exporters.excel.libs.biff.FixedDataLengthBIFFRecord;

public class ROW extends FixedDataLengthBIFFRecord
{
    //////////////////////////////////////////////////////////////////
    // data
    //////////////////////////////////////////////////////////////////
    public short rowIndex; // offset  0
    public short firstColumn; // offset  2
    public short lastColumn; // offset  4
    public short height; // offset  6
    public short optionFlags; // offset  8
    /**
     * Always zero but still written, so the words after it keep their positions.
     */
    public final short reserved = 0; // offset 10     (MUST BE ZERO)
    public short options; // offset 12
    /**
     * The row's XF index in the low 12 bits, with the FLAG_PHONETIC/FLAG_EXPANDED bits above.
     */
    public short xfIndex = 0; // offset 14

    //////////////////////////////////////////////////////////////////
    // constants
    //////////////////////////////////////////////////////////////////
    public static final short MIN_VALUE = -32768;
    public static final short MAX_VALUE = 32767;
    /**
     * Covers the three low bits, so values run from 0 to 7.
     */
    public static final short OUTLINE_LEVEL_MASK = 7;
    public static final short FLAG_COLLAPSED = 32;
    public static final short FLAG_HIDDEN = 64;
    public static final short FLAG_VISIBLE = 1;
    public static final short NO_FLAGS = 0;
    public static final short FLAG_UNSYNCED = 256;
    public static final short FLAG_THICK_TOP = 16;
    public static final short FLAG_THICK_BOTTOM = 128;
    public static final short ICON_INDEX_MASK = 7;
    public static final short FLAG_PHONETIC = 4096;
    public static final short FLAG_EXPANDED = 8192;
    /**
     * 0x0FFF: xfIndex & MASK_12BIT recovers the XF index, so 0x100F gives 15 with FLAG_PHONETIC
     * set.
     */
    public static final short MASK_12BIT = 4095;

    //////////////////////////////////////////////////////////////////
    // public operations
    //////////////////////////////////////////////////////////////////

    public ROW(  )
    {
        super( BIFFRecordType.ROW );
        // The chained assignment zeroes every settable field except options, which already starts
        // at zero.
        xfIndex = optionFlags = height = firstColumn = lastColumn = rowIndex = 0;
    }


    //////////////////////////////////////////////////////////////////
    // functional BIFF record implementation details
    //////////////////////////////////////////////////////////////////

    @Override
    public String getFieldFormat(  )
    {
        // One code repeated eight times, matching the eight values below in order; changing either
        // side alone misaligns the record.
        return "W8";
    }


    @Override
    public long[ ] getFieldValues(  )
    {
        return new long[] {
            rowIndex, firstColumn, lastColumn, height, optionFlags, reserved, options, xfIndex };
    }


}
