/*
 * Gives read access to font styling: name, size, character set, pitch and family, type, weight,
 * effects, glyph rotation and colour. It also has separate flags for italic, underline, strike-out
 * and bold, and a ready AWT Font.
 */
package com.dranetor.reports.formattedcontentmodel;

import com.dranetor.reports.common.enums.FontStyle;

import java.awt.Color;
import java.awt.Font;

public interface IFCMFontInfo extends IFCMStyle
{
    public abstract String getFontName();

    public abstract int getFontSize();

    public abstract int getCharSet();

    public abstract byte getPitchAndFamily();

    public abstract long getFontType();

    public abstract FontStyle getEffects();

    public abstract long getWeight();

    public abstract short getGlyphRotation();

    public abstract Color getFontColour();

    public abstract boolean isItalic();

    public abstract boolean isUnderlined();

    public abstract boolean isStruckOut();

    public abstract boolean isBold();

    public abstract int getDefaultsVector();

    /**
     * The only member declared without public abstract; interface methods are implicitly both, so
     * it behaves the same as the others.
     */
    Font getFont();
}
