/*
 * Declares how a piece of text reports its width in twips and draws itself at a twips position,
 * with or without a horizontal clip.
 */
package com.torvevia.priterio.paragrapher;

import com.dranetor.Utilities.Twips;

import java.awt.Graphics2D;

interface TextDrawable {
    int getTextWidth(Graphics2D g, Twips lpp);

    void drawText(Graphics2D g, Twips lpp, int xTwips, int yTwips);

    void drawClippedText(Graphics2D g, Twips lpp, int xTwips, int yTwips, int clipLeftEdge,
                         int clipWidth);
}
