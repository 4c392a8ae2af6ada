package com.dranetor.reports.formatter.formatter.lightmodel;

import com.dranetor.reports.formattedcontentmodel.IFCMFontInfo;
import com.dranetor.reports.reportdefinition.FontColourProperties;

import java.awt.Color;

/**
 * Adapts the definition object to an interface
 */

class FontInfoAdapter implements IFCMFontInfo
{

    /**
     * Adapts font and colour properties to the font info interface. Every getter reads the source
     * at call time.
     */
    final com.dranetor.reports.reportdefinition.FontColourProperties fontSource;

    /**
     * Bit indexes 0 to 3, not masks. As a mask, bit 3 is 1 << 3 = 8, and bits 0 to 3 together make
     * 15.
     */
    public static final int DEFAULT_NAME_BIT = 0;

    public static final int DEFAULT_SIZE_BIT = 1;

    public static final int DEFAULT_CHARSET_BIT = 2;

    public static final int DEFAULT_COLOUR_BIT = 3;

    public FontInfoAdapter(com.dranetor.reports.reportdefinition.FontColourProperties f)
    {
        this.fontSource = f;
    }

    /**
     * Returns the name of the font
     *
     * @return The name of the font
     * @see IFCMFontInfo#getFontName
     */

    public String getFontName()
    {
        return this.fontSource.getFontName();
    }

    /**
     * Returns the font size
     *
     * @return The font size
     * @see IFCMFontInfo#getFontSize
     */

    public int getFontSize()
    {
        return this.fontSource.getSize();
    }

    /**
     * Returns the charset of the font
     *
     * @return The charset of the font
     * @see IFCMFontInfo#getCharSet
     */

    public int getCharSet()
    {
        return this.fontSource.getKind();
    }

    /**
     * Returns the pitch and family bits of the font
     *
     * @return The pitch and family bits of the font
     * @see IFCMFontInfo#getPitchAndFamily
     */

    public byte getPitchAndFamily()
    {
        return this.fontSource.getSortOrder();
    }

    /**
     * Returns the 'font type' of the font
     *
     * @return The 'font type' of the font
     * @see IFCMFontInfo#getFontType
     */

    public long getFontType()
    {
        return this.fontSource.getDefaultValue();
    }

    /**
     * Gets the font colour
     *
     * @return The colour of the font
     * @see IFCMFontInfo#getFontColour
     */

    public Color getFontColour()
    {
        return this.fontSource.getColour();
    }

    /**
     * Indicates the display effect to be applied to the font
     *
     * @return The display effect for the font
     * @see IFCMFontInfo#getEffects
     */

    public com.dranetor.reports.common.enums.FontEffect getEffects()
    {
        long c = this.fontSource.getStyleValue();
        if ((c & 4L) != 0L)
        {
            return com.dranetor.reports.common.enums.FontEffect.STRIKEOUT;
        }
        if ((c & 2L) != 0L)
        {
            return com.dranetor.reports.common.enums.FontEffect.UNDERLINE;
        }
        if ((c & 1L) != 0L)
        {
            return com.dranetor.reports.common.enums.FontEffect.ITALIC;
        }
        return com.dranetor.reports.common.enums.FontEffect.NONE;
    }

    /**
     * Returns the font weight
     *
     * @return The font weight
     * @see IFCMFontInfo#getWeight
     */

    public long getWeight()
    {
        return this.fontSource.getWeight();
    }

    /**
     * Returns the glyph rotation
     *
     * @return The glyph rotation value
     * @see IFCMFontInfo#getGlyphRotation
     */

    public short getGlyphRotation()
    {
        return this.fontSource.getAngle();
    }

    /**
     * Returns an ID for the font
     *
     * @return An ID for the font
     * @see IFCMFontInfo#getID
     */

    public int getID()
    {
        return this.fontSource.getHash();
    }

    /**
     * Indicates if the font is displayed in italics
     *
     * @return <B>true</B> if italics should be applied to the font,
     *      otherwise <B>false</B>
     * @see IFCMFontInfo#isItalic
     */

    public boolean isItalic()
    {
        // Tested against the java.awt.Font flags, where BOLD is 1 and ITALIC is 2. Style 3 makes
        // both isBold and isItalic true.
        int i = this.fontSource.getStyle();
        if ((i & java.awt.Font.ITALIC) != 0)
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    /**
     * Indicates if the font is bold
     *
     * @return <B>true</B> to show the font using a bold typeface
     * @see IFCMFontInfo#isBold
     */

    public boolean isBold()
    {
        // The same style value as isItalic, so bold and italic can both be set at once.
        int i = this.fontSource.getStyle();
        if ((i & java.awt.Font.BOLD) != 0)
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    /**
     * Indicates if the font should be struck out
     *
     * @return <B>true</B> if strikeout should be applied to the font,
     *      otherwise <B>false</B>
     * @see IFCMFontInfo#isStruckOut
     */

    public boolean isStruckOut()
    {
        // Strikeout and underline come from their own flags, not from the style bits tested above.
        return this.fontSource.isStrikeOut();
    }

    /**
     * Indicates if the font should be underlined
     *
     * @return <B>true</B> if underlining should be applied to the font,
     *      otherwise <B>false</B>
     * @see IFCMFontInfo#isUnderlined
     */

    public boolean isUnderlined()
    {
        return this.fontSource.isUnderline();
    }

    /**
     * @see IFCMFontInfo#getDefaultsVector
     *
     * @return The bit mask indicating when certain values are explicitly set
     */

    public int getDefaultsVector()
    {
        // Passed through unchanged from the font properties, not from the object format.
        return this.fontSource.getDefaultsVector();
    }

}
