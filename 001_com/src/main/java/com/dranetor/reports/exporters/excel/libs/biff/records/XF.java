/*
 * Builds an XF BIFF record from plain fields that describe a cell or style format: font and number
 * format indexes, protection, alignment, borders and fill. getFieldValues packs those fields into
 * nine values only when called, so the fields can change freely until serialisation. When parent
 * is set, parentXfIndex goes into the link word, and each attribute group that differs from the
 * parent raises a flag bit in the offset 8 word. reset holds the defaults and is also what the
 * constructor uses.
 */
package com.dranetor.reports.exporters.excel.libs.biff.records;

import com.dranetor.reports.exporters.excel.libs.biff.BIFFEnums;
import com.dranetor.reports.exporters.excel.libs.biff.BIFFRecordType;
import com.dranetor.reports.exporters.excel.libs.biff.FixedDataLengthBIFFRecord;

public class XF extends FixedDataLengthBIFFRecord
{

    //////////////////////////////////////////////////////////////////
    // data
    //////////////////////////////////////////////////////////////////
    private int index;

    // common
    public short fontIndex; // offset 0
    public short formatIndex; // offset 2
    public boolean locked; // offset 4 bit 0
    public boolean hidden; // offset 4 bit 1
    public boolean isStyle; // offset 4 bit 2

    /**
     * The parent XF the offset 8 flags compare against; while it is set, parentXfIndex goes into
     * bits 4 to 15 of the offset 4 word.
     */
    public XF parent; // offset 4 bit 4:15
    /** Index of the parent XF as the cell properties give it. */
    public short parentXfIndex;

    // alignment
    public BIFFEnums.HorizontalAlignment horizontalAlignment = BIFFEnums.HorizontalAlignment.GENERAL; // offset 6 bit 0:2
    public boolean wrapText; // offset 6 bit 3
    public BIFFEnums.VerticalAlignment verticalAlignment = BIFFEnums.VerticalAlignment.BOTTOM; // offset 6 bit 4:6
    public int rotation; // offset 7 (1 to 90 as is, -1 to -90 stored as 91 to 180)
    public short indent; // offset 8 bit 0:3
    public boolean shrinkToFit; // offset 8 bit 4
    public boolean justifyLast; // offset 8 bit 5
    public BIFFEnums.CellReadingOrder readingOrder = BIFFEnums.CellReadingOrder.CONTEXT; // offset 8

    // border/background flags
    public BIFFEnums.BorderLineStyle leftBorder = BIFFEnums.BorderLineStyle.NONE; // offset 10 bit 0:3
    public BIFFEnums.BorderLineStyle rightBorder = BIFFEnums.BorderLineStyle.NONE; // offset 10 bit 4:7
    public BIFFEnums.BorderLineStyle topBorder = BIFFEnums.BorderLineStyle.NONE; // offset 10 bit 8:11 
    public BIFFEnums.BorderLineStyle bottomBorder = BIFFEnums.BorderLineStyle.NONE; // offset 10 bit 12:15
    public short leftBorderColor; // offset 12 bit 0:6
    public short rightBorderColor; // offset 12 bit 7:13
    public short topBorderColor; // offset 14 bit 0:6
    public short bottomBorderColor; // offset 14 bit 7:13
    public BIFFEnums.FillPattern fillPattern = BIFFEnums.FillPattern.NO_FILL; // offset 14 bit 26:31
    public short fillForeColor; // offset 18 bit 0:6
    public short fillBackColor; // offset 18 bit 7:13

    //////////////////////////////////////////////////////////////////
    // constants
    //////////////////////////////////////////////////////////////////
    private static final int PARENT_MASK = 0xFFF0;
    private static final int PARENT_SHIFT = 4;

    //////////////////////////////////////////////////////////////////
    // public operations
    //////////////////////////////////////////////////////////////////
    public XF(  )
    {
        super( BIFFRecordType.XF );
        // Defaults come from reset, so a new record and a reset one agree.
        reset(  );
    }


    //////////////////////////////////////////////////////////////////
    // functional BIFF record implementation details
    //////////////////////////////////////////////////////////////////

    @Override
    public String getFieldFormat(  )
    {
        // Seven words, a double-word and a final word: nine codes for the nine values returned
        // below, 20 bytes with the double-word at offset 14.
        return "W7DW";
    }


    /**
     * Restores every format field to its default, with locked on. parentXfIndex keeps its value;
     * it is read only while parent is set, and reset clears parent.
     */
    public void reset(  )
    {
        // common
        formatIndex = fontIndex = 0;
        locked = true;
        hidden = isStyle = false;
        parent = null;

        // alignment
        horizontalAlignment = BIFFEnums.HorizontalAlignment.GENERAL;
        wrapText = false;
        verticalAlignment = BIFFEnums.VerticalAlignment.BOTTOM;
        rotation = indent = 0;
        shrinkToFit = justifyLast = false;
        readingOrder = BIFFEnums.CellReadingOrder.CONTEXT;

        // border/background
        leftBorder = rightBorder = topBorder = bottomBorder = BIFFEnums.BorderLineStyle.NONE;
        leftBorderColor = rightBorderColor = topBorderColor = bottomBorderColor = 0;
        fillPattern = BIFFEnums.FillPattern.NO_FILL;
        fillForeColor = fillBackColor = 0;
    }


    /**
     * The casts to short keep each packed word to 16 bits, so a word with bit 15 set is negative
     * and widens sign-extended into the long array.
     */
    @Override
    public long[ ] getFieldValues(  )
    {
        //////////////////////////////////////////////////////////////////
        // calculate offset 4 (link flags and attributes)
        //////////////////////////////////////////////////////////////////
        short attributes = (short) (0
            | (locked ? (short) 1 : (short) 0)
            | (hidden ? (short) 2 : (short) 0)
            | (isStyle ? (short) 4 : (short) 0));
        // With a parent, its index fills bits 4 to 15: parentXfIndex 15 gives 0x00F0, so a locked
        // cell gets 0x00F1. A style with no parent sets all twelve bits instead, so locked plus
        // isStyle gives 0xFFF5. A cell with neither leaves them zero.
        if( null != parent )
        {
            attributes |= (short) (((parentXfIndex << PARENT_SHIFT) & PARENT_MASK));
        }
        else if( isStyle )
        {
            attributes |= (short) PARENT_MASK;
        }

        //////////////////////////////////////////////////////////////////
        // calculate offset 6 (alignment)
        //////////////////////////////////////////////////////////////////
        short alignment = (short) (0
            | (short) ((horizontalAlignment.getCode()) & 0x7)
            | (short) (wrapText ? 0x8 : 0)
            | (short) ((verticalAlignment.getCode() << 4) & 0x70));

        // negative angles are stored as 91 to 180
        short rotationValue = 0;
        // Only 1 to 90 and -1 to -90 are encoded; 0 and anything outside those ranges write 0. For
        // -45 the value is 45 + 90 = 135 (0x87), which lands in the high byte as 0x8700.
        if( rotation > 0 && rotation <= 90 )
        {
            rotationValue = (short) (rotation & 0xFFFF);
        }
        else if( rotation < 0 && rotation >= -90 )
        {
            rotationValue = (short) ((rotation * -1 + 90) & 0xFFFF);
        }

        alignment |= (short) ((rotationValue << 8) & 0xFF00);

        //////////////////////////////////////////////////////////////////
        // calculate offset 8
        //////////////////////////////////////////////////////////////////
        short attributes2 = (short) (0
            | (short) (indent & 0x0F)            // low four bits
            | (short) (shrinkToFit ? 0x10 : 0x0) // fifth bit
            | (short) (justifyLast ? 0x20 : 0x0)); // sixth bit
        // Indent keeps only its low four bits, so 17 is written as 1. A null reading order adds
        // nothing; otherwise its code is ORed in unshifted.
        if( null != readingOrder )
        {
            attributes2 |= readingOrder.getCode();
        }

        //////////////////////////////////////////////////////////////////
        // offset 8: flags for attributes that differ from the parent
        //////////////////////////////////////////////////////////////////
        if( null != parent )
        {
            // Each flag marks a group that differs from the parent: 0x0400 format, 0x0800 font,
            // 0x1000 horizontal alignment or wrap, 0x2000 border styles, 0x4000 fill, 0x8000
            // hidden or locked. Vertical alignment, rotation, indent and border colours are not
            // compared.
            if( formatIndex != parent.formatIndex )
            {
                attributes2 |= (short) 0x0400;
            }
            if( fontIndex != parent.fontIndex )
            {
                attributes2 |= (short) 0x0800;
            }
            if( horizontalAlignment != parent.horizontalAlignment || wrapText != parent.wrapText )
            {
                attributes2 |= (short) 0x1000;
            }
            if( topBorder != parent.topBorder
                || leftBorder != parent.leftBorder
                || bottomBorder != parent.bottomBorder
                || rightBorder != parent.rightBorder )
            {
                attributes2 |= (short) 0x2000;
            }
            if( fillPattern != parent.fillPattern
                || fillForeColor != parent.fillForeColor
                || fillBackColor != parent.fillBackColor )
            {
                attributes2 |= (short) 0x4000;
            }
            if( hidden != parent.hidden || locked != parent.locked )
            {
                attributes2 |= (short) 0x8000;
            }
        }
        else
        {
            if( isStyle )
            {
                // Keeps only bits 0 to 9, so a parentless style carries none of the six group
                // flags in bits 10 to 15.
                attributes2 &= 0x03FF; // turn off 'copy format' bits;
            }
        }

        //////////////////////////////////////////////////////////////////
        // calculate offset 10 (border styles)
        //////////////////////////////////////////////////////////////////
        short borderStyles = (short) (0
            | (short) (leftBorder.getCode() & 0x0F)
            | (short) (rightBorder.getCode() << 4 & 0xF0)
            | (short) (topBorder.getCode() << 8 & 0xF00)
            | (short) (bottomBorder.getCode() << 12 & 0xF000));

        //////////////////////////////////////////////////////////////////
        // calculate offsets 12 to 18 (border colors and fill)
        //////////////////////////////////////////////////////////////////

        short leftRightColors = (short) (0
            | (short) (leftBorderColor & 0x7F)
            | (short) (rightBorderColor << 7 & 0x3F80));
        // Top and bottom colours take bits 0 to 13, like the left/right word. The fill pattern's
        // six-bit code goes to bits 26 to 31, so pattern code 1 adds 0x04000000, and codes of 32
        // or more set bit 31, making the int negative.
        int topBottomColorsAndPattern = 0
            | (topBorderColor & 0x7F)
            | (bottomBorderColor << 7 & 0x3F80)
            | (fillPattern.getCode() & 0x3F) << 26;
        // Each colour index keeps seven bits, foreground in bits 0 to 6 and background in 7 to 13;
        // 10 and 64 give 0x200A.
        short fillColors = (short) (0
            | (short) (fillForeColor & 0x7F)
            | (short) (fillBackColor << 7 & 0x3F80));

        //
        // return result
        return new long[] {
            fontIndex,
            formatIndex,
            attributes,
            alignment,
            attributes2,
            borderStyles,
            leftRightColors,
            topBottomColorsAndPattern,
            fillColors
        };
    }
}
