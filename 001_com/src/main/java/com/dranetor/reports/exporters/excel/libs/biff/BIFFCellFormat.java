package com.dranetor.reports.exporters.excel.libs.biff;

import java.awt.Color;

/**
 * The format of a cell as the exporter builds it: font, alignment, borders and fill. The workbook
 * turns it into a font record and an XF record. A new format holds the defaults of an XF record
 * (locked, general/bottom alignment, no borders, no fill) and the default font, Arial 10 in black.
 */
public class BIFFCellFormat implements Cloneable
{
    // font
    public String fontName = "Arial";
    public float fontSize = 10.0f;
    public Color fontColor = Color.black;
    public boolean bold;
    public boolean italic;
    public boolean underlined;
    public boolean strikeout;
    public boolean superscript;
    public boolean subscript;
    public boolean outline;
    public boolean shadow;
    public byte fontFamily;
    public byte fontCharset;

    // number format: index in the workbook's format string table (0 = General)
    public short formatIndex;

    // protection
    public boolean locked = true;
    public boolean hidden;

    // alignment
    public BIFFEnums.HorizontalAlignment horizontalAlignment = BIFFEnums.HorizontalAlignment.GENERAL;
    public BIFFEnums.VerticalAlignment verticalAlignment = BIFFEnums.VerticalAlignment.BOTTOM;
    public boolean wrapText;
    public int rotation;
    public short indent;
    public boolean shrinkToFit;
    public boolean mergeCells;
    public BIFFEnums.CellReadingOrder readingOrder = BIFFEnums.CellReadingOrder.CONTEXT;

    // borders
    public BIFFEnums.BorderLineStyle leftBorderStyle = BIFFEnums.BorderLineStyle.NONE;
    public BIFFEnums.BorderLineStyle rightBorderStyle = BIFFEnums.BorderLineStyle.NONE;
    public BIFFEnums.BorderLineStyle topBorderStyle = BIFFEnums.BorderLineStyle.NONE;
    public BIFFEnums.BorderLineStyle bottomBorderStyle = BIFFEnums.BorderLineStyle.NONE;
    public BIFFEnums.BorderLineStyle diagonalBorderStyle = BIFFEnums.BorderLineStyle.NONE;
    public Color topLeftBorderColor;
    public Color bottomRightBorderColor;

    // fill
    public BIFFEnums.FillPattern pattern = BIFFEnums.FillPattern.NO_FILL;
    public Color patternColor;
    public Color patternBackgroundColor;

    @Override
    public BIFFCellFormat clone()
    {
        try
        {
            return (BIFFCellFormat) super.clone();
        }
        catch (CloneNotSupportedException e)
        {
            throw new IllegalStateException(e);
        }
    }
}
