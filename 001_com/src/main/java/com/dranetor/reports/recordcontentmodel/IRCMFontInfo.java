package com.dranetor.reports.recordcontentmodel;

import java.awt.Color;
import java.awt.Font;

/**
 * Records the characteristics of the font used for the rendering of the object.
 */
public interface IRCMFontInfo {
    /**
     * Style codes as returned by fontStyle(); BOLDITALIC is BOLD plus ITALIC, 1 + 2 = 3, so the
     * values can be tested as bit flags.
     */
    int PLAIN = 0;
    int BOLD = 1;
    int ITALIC = 2;
    int BOLDITALIC = 3;

    /**
     * The familiar name of the font used.
     */
    String fontName();

    /**
     * Font size.
     */
    int fontSize();
    /**
     * The font style. See values like PLAIN, BOLD, ITALIC above.
     */
    int fontStyle();
    /**
     * Indicate whether the font has an underline character style.
     */
    boolean underline();
    /**
     * Indicate whether the font has a strikeout character style.
     */
    boolean strikeout();
    /**
     * Access the colour associated with the text.
     */
    Color colour();

    /**
     * The font as a java.awt.Font.
     */
    Font javaFont();
}
