/*
 * Exposes a FontColourProperties through the content model's font interface, mostly by forwarding
 * each getter to it. Style is decoded by bit masks. Bit 1 means bold and bit 2 means italic in the
 * font style for isBold and isItalic. getEffects applies the same masks to a separate effects
 * value, so the two can disagree.
 */
package com.dranetor.reports.formatter.formatter.lightmodel;

import com.dranetor.reports.common.enums.FontStyle;
import com.dranetor.reports.formattedcontentmodel.IFCMFontInfo;
import com.dranetor.reports.reportdefinition.FontColourProperties;

import java.awt.Color;
import java.awt.Font;

class FontInfo
    implements IFCMFontInfo {
    /**
     * The wrapped properties that every getter reads from when it is called.
     */
    final FontColourProperties properties;
    /**
     * Style bit masks; BOLD_ITALIC is the two single bits combined.
     */
    public final static int NORMAL = 0;
    public final static int BOLD = 1;
    public final static int ITALIC = 2;
    public final static int BOLD_ITALIC = 3;

    public FontInfo(final FontColourProperties properties) {
        this.properties = properties;
    }

    public java.lang.String getFontName() {
        return properties.getFontName();
    }

    public int getFontSize() {
        return properties.getFontSize();
    }

    public int getCharSet() {
        return properties.getCharSet();
    }

    public byte getPitchAndFamily() {
        return properties.getPitchAndFamily();
    }

    public long getFontType() {
        return properties.getFontType();
    }

    public Color getFontColour() {
        return this.properties.getColour();
    }

    public com.dranetor.reports.common.enums.FontStyle getEffects() {
        final long efx = properties.getEffects();
        // Both bits are tested first, because a value with both set would otherwise stop at the
        // italic test. Effects 3 gives boldItalic, 2 gives italic, and 5 gives bold (5 & 2 is 0, 5
        // & 1 is 1).
        if ((efx & 3) == 3)
            return FontStyle.boldItalic;
        else if ((efx & 2) != 0)
            return FontStyle.italic;
        else if ((efx & 1) != 0)
            return FontStyle.bold;
        else
            return FontStyle.normal;
    }

    public long getWeight() {
        return this.properties.getFontWeight();
    }

    public short getGlyphRotation() {
        return this.properties.getGlyphRotation();
    }

    public int getID() {
        return this.properties.getFontID();
    }

    public boolean isItalic() {
        // This reads the font style, not the effects value that getEffects uses.
        return (properties.getFontStyle() & ITALIC) != 0;
    }

    public boolean isUnderlined() {
        return this.properties.getFontUnderline();
    }

    public boolean isStruckOut() {
        return this.properties.getFontStrikeOut();
    }

    public boolean isBold() {
        return (properties.getFontStyle() & BOLD) != 0;
    }

    public int getDefaultsVector() {
        return this.properties.getDefaultsVector();
    }

    public Font getFont() {
        // The properties' font object is unwrapped to the AWT Font it holds.
        return this.properties.getFont().getFont();
    }

}
