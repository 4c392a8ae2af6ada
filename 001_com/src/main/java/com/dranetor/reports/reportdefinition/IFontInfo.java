/*
 * Read-only font description: name, size, character set, pitch and family, weight, rotation,
 * colour, style flags, effects, a defaults bit vector, and a LogicalFont.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.LogicalFont;

import java.awt.Color;

public interface IFontInfo {
   String getFontName();

   int getFontSize();

   int getCharSet();

   byte getPitchAndFamily();

   long getFontType();

   long getEffects();

   int getFontWeight();

   short getGlyphRotation();

   Color getColour();

   boolean getFontItalic();

   boolean getFontUnderline();

   boolean getFontStrikeOut();

   boolean getFontBold();

   int getDefaultsVector();

   LogicalFont getFont();
}
