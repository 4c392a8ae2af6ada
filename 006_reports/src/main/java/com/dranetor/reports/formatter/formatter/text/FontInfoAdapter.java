/*
 * Presents a FontColourProperties as an IFCMFontInfo. Most values pass straight through, while
 * bold, italic and effects are decoded from bit flags. The kind constants are also read by other
 * objects in this package, such as FieldObject.getKind.
 */
package com.dranetor.reports.formatter.formatter.text;

import com.dranetor.reports.common.enums.FontEffect;
import com.dranetor.reports.formattedcontentmodel.IFCMFontInfo;
import com.dranetor.reports.reportdefinition.FontColourProperties;

import java.awt.Color;
import java.awt.Font;

class FontInfoAdapter implements IFCMFontInfo
{
    final FontColourProperties properties;

    /**
     * Kind codes that objects in this package return from getKind; FieldObject returns NAME_KIND.
     */
    static final public int DEFAULT_KIND = 0;
    static final public int NAME_KIND = 1;
    static final public int SIZE_KIND = 2;
    static final public int STYLE_KIND = 3;

    public FontInfoAdapter(FontColourProperties objectProperties)
    {
        this.properties = objectProperties;
    }

    public String getFontName()
    {
        return properties.getFontName();
    }

    public int getFontSize()
    {
        return properties.getFontSize();
    }

    public int getCharSet()
    {
        return properties.getCharSet();
    }

    public byte getPitchAndFamily()
    {
        return properties.getPitchAndFamily();
    }

    public long getFontType()
    {
        return properties.getFontType();
    }

    public Color getFontColour()
    {
        return properties.getFontColour();
    }

    /**
     * The low two bits of the effect flags choose the effect. Both bits set (3) gives COMBINED,
     * only the 2 bit gives HIGH_BIT, only the 1 bit gives LOW_BIT, and neither gives NONE.
     * Example: flags 6 has the 2 bit set and the 1 bit clear, so the result is HIGH_BIT. Higher
     * bits are ignored.
     */
    public FontEffect getEffects()
    {
        long value = properties.getEffectFlags();

        if ((value & 3) == 3)
        {
            return FontEffect.COMBINED;
        }

        if ((value & 2) != 0)
        {
            return FontEffect.HIGH_BIT;
        }

        if ((value & 1) != 0)
        {
            return FontEffect.LOW_BIT;
        }

        return FontEffect.NONE;
    }

    public long getWeight()
    {
        return properties.getWeight();
    }

    public short getGlyphRotation()
    {
        return properties.getGlyphRotation();
    }

        public int getID()
    {
        return properties.getId();
    }

    /**
     * Italic is the 2 bit of the style flags and bold (in isBold) is the 1 bit, so flags of 3 mean
     * both.
     */
    public boolean isItalic()
    {
        int n = properties.getStyleFlags();

        if( (n & 2) != 0)
        {
            return true;
        }

        return false;
    }

    public boolean isUnderlined()
    {
        return properties.getFontUnderline();
    }

    public boolean isStruckOut()
    {
        return properties.getFontStrikeOut();
    }

    public boolean isBold()
    {
        int n = properties.getStyleFlags();

        if( (n & 1) != 0)
        {
            return true;
        }

        return false;
    }

    public int getDefaultsVector()
    {
       return properties.getDefaultsVector();
    }

    public Font getFont()
    {
       return properties.getFontDescriptor().getFont();
    }
}
