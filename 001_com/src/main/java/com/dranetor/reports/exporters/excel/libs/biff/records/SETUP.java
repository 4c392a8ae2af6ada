/*
 * Holds page setup settings as a fixed-length BIFF record of eight words, two doubles and a final
 * word, which the base class serialises from getFieldFormat and getFieldValues. Defaults come
 * first from the field initializers and then from the constructor. The constructor runs after
 * them, so it wins where both set a field.
 */
package com.dranetor.reports.exporters.excel.libs.biff.records;

import com.dranetor.reports.exporters.excel.libs.biff.BIFFRecordType;
import com.dranetor.reports.exporters.excel.libs.biff.FixedDataLengthBIFFRecord;

/**
 * This record contains page setup information used for printouts.
 */
public class SETUP extends FixedDataLengthBIFFRecord
{

    //////////////////////////////////////////////////////////////////
    // data
    //////////////////////////////////////////////////////////////////
    public short paperSize; // offset  0
    public short scale = 100; // offset  2
    public short pageStart = 1; // offset  4
    public short fitWidth; // offset  6
    public short fitHeight = 1; // offset  8
    public short options; // offset 10
    public short horizontalResolution; // offset 12
    public short verticalResolution; // offset 14
    public double headerMargin; // offset 16
    public double footerMargin; // offset 24
    public short copies; // offset 32

    //////////////////////////////////////////////////////////////////
    // constants
    //////////////////////////////////////////////////////////////////
    public static final short FLAG_BIT_1 = 0x1;

    public static final short FLAG_BIT_2 = 0x2;

    public static final short FLAG_BIT_4 = 0x4;

    public static final short FLAG_DRAFT = 0x8;

    public static final short FLAG_NOTES = 0x10;

    public static final short FLAG_ORIENTATION = 0x20;

    public static final short FLAG_USE_PAGE_START = 0x40;

    /**
     * Bit values for options; nothing here sets them, so callers OR them in.
     */
    public static final short FLAG_NO_PLS = 0x80;

    //////////////////////////////////////////////////////////////////
    // public operations
    //////////////////////////////////////////////////////////////////

    public SETUP(  )
    {
        super( BIFFRecordType.SETUP );
        copies = verticalResolution = horizontalResolution = options = 0;
        // Overrides the initializers, so fitWidth becomes 1 rather than 0; scale 100 and pageStart
        // 1 stay from their initializers.
        fitHeight = fitWidth = 1;
        footerMargin = headerMargin = 0.0;
        // paperSize starts at 1 here, not at the initializer's 0.
        paperSize = 1;
    }


    //////////////////////////////////////////////////////////////////
    // functional BIFF record implementation details
    //////////////////////////////////////////////////////////////////

    @Override
    public String getFieldFormat(  )
    {
        // W8 covers paperSize through verticalResolution, F2 covers the two margins and the last W
        // covers copies, eleven values in all; by the offset comments that spans 34 bytes.
        return "W8F2W";
    }


    @Override
    public long[ ] getFieldValues(  )
    {
        // The margins go out as their raw double bits so they fit the long array.
        return new long[] { paperSize, scale, pageStart, fitWidth, fitHeight, options, horizontalResolution,
            verticalResolution, Double.doubleToLongBits( headerMargin ), Double.doubleToLongBits( footerMargin ),
            copies };
    }

}
