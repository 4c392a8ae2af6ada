/*
 * Draws a text element through one java.awt.font.TextLayout in which spaces, punctuation and
 * separators get negative spacing, as an alternative to drawing the PTextElement directly. The
 * create factory returns the PTextElement unchanged when the text is empty, has character spacing,
 * contains none of the six tightened characters, or uses a fixed-pitch font. Otherwise it builds
 * an attributed string and lays it out once. Width is the layout's advance converted to twips, and
 * both draw methods share a path that clips through PTextElement.applyClip and then restores the
 * clip.
 */
package com.torvevia.priterio.paragrapher;

import com.dranetor.Utilities.DrawString;
import com.dranetor.Utilities.Twips;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.font.FontRenderContext;
import java.awt.font.TextAttribute;
import java.awt.font.TextLayout;
import java.text.AttributedString;

class TextLayoutElement implements TextDrawable {
    private final TextLayout layout;

    // returns the element itself when no TextLayout is needed
    public static TextDrawable create(Graphics2D g, Twips lpp, PTextElement info) {
        String text = info.getText();
        PFont pFont = info.getFont();
        // Any one of these four conditions returns the original element. For example, the text
        // "AB" contains no spacing character, so no TextLayout is built.
        if (text.length() == 0 || info.getCharSpacing() > 0 ||
            !containsSpacingChars(text) || isFixedPitch(pFont.getFont(lpp), g.getFontRenderContext())) {
            return info;
        }
        AttributedString attributedString = buildAttributedString(g, lpp, text, pFont, info.getColour(), info.isLeftToRight());
        // The layout is built once with the current render context and kept in a final field, so
        // every later width query and draw reuses it.
        return new TextLayoutElement(new TextLayout(attributedString.getIterator(), g.getFontRenderContext()));
    }

    private static AttributedString buildAttributedString(Graphics2D g, Twips lpp, String text, PFont pFont,
                                                          Color clr, boolean isLeftToRight) {
        AttributedString string = new AttributedString(text);
        Font theFont = pFont.getFont(lpp);
        string.addAttribute(TextAttribute.FONT, theFont);
        string.addAttribute(TextAttribute.FOREGROUND, clr);
        if (pFont.isUnderlined()) {
            string.addAttribute(TextAttribute.UNDERLINE, TextAttribute.UNDERLINE_LOW_ONE_PIXEL);
        }
        if (pFont.isStruckOut()) {
            string.addAttribute(TextAttribute.STRIKETHROUGH, TextAttribute.STRIKETHROUGH_ON);
        }

        // Each character's spacing is -0.6 for '.', ',', ':' or space, -0.8 for '/' or '-', and
        // otherwise 0. A per-character attribute is added only when the spacing is nonzero or CJK
        // rotation is on. So "a-b" with no rotation gets one call, at index 1.
        FontRenderContext frc = g.getFontRenderContext();
        int charsLen = text.length();
        for (int i = 0; i < charsLen; i++) {
            char ch = text.charAt(i);
            float charSpace = 0;
            if (isSpacingPunctuation(ch)) {
                charSpace = -0.6f;
            }
            else if (isSeparatorChar(ch)) {
                charSpace = -0.8f;
            }
            if (charSpace != 0 || pFont.rotateCJKGlyphs()) {
                DrawString.addCharacterAttribute(string, i, ch, theFont, charSpace, pFont.rotateCJKGlyphs(), frc);
            }
        }

        string.addAttribute(TextAttribute.RUN_DIRECTION,
                            isLeftToRight ? TextAttribute.RUN_DIRECTION_LTR : TextAttribute.RUN_DIRECTION_RTL);
        return string;
    }

    /**
     * Returns true at the first character that buildAttributedString would give negative spacing.
     */
    private static boolean containsSpacingChars(String text) {
        int charsLen = text.length();
        for (int i = 0; i < charsLen; i++) {
            char ch = text.charAt(i);
            if (isSpacingPunctuation(ch) || isSeparatorChar(ch)) {
                return true;
            }
        }
        return false;
    }

    private static boolean isSpacingPunctuation(char ch) {
        switch (ch) {
            case '.':
            case ',':
            case ':':
            case ' ':
                return true;
            default:
                return false;
        }
    }

    private static boolean isSeparatorChar(char ch) {
        switch (ch) {
            case '/':
            case '-':
                return true;
            default:
                return false;
        }
    }

    // Fixed pitch fonts are left to PTextElement instead of being drawn through a TextLayout
    private static boolean isFixedPitch(Font font, FontRenderContext frc) {
        // The font counts as fixed pitch when 'i' and 'W' measure exactly the same width in this
        // render context.
        return font.getStringBounds("i", frc).getWidth() == font.getStringBounds("W", frc).getWidth();
    }

    private TextLayoutElement(TextLayout layout) {
        this.layout = layout;
    }

    @Override
    public int getTextWidth(Graphics2D g, Twips lpp) {
        // lpp converts the layout's advance with fromNPixelsF, the reverse of the toNPixelsF
        // conversion used when drawing.
        return lpp.fromNPixelsF(this.layout.getAdvance());
    }

    @Override
    public void drawClippedText(Graphics2D g, Twips lpp, int xTwips, int yTwips, int clipLeftEdge, int clipWidth) {
        drawWithClip(g, lpp, xTwips, yTwips, clipLeftEdge, clipWidth);
    }

    @Override
    public void drawText(Graphics2D g, Twips lpp, int xTwips, int yTwips) {
        // A left edge of 0 and a width of Integer.MAX_VALUE make applyClip leave the clip
        // unchanged.
        drawWithClip(g, lpp, xTwips, yTwips, 0, Integer.MAX_VALUE);
    }

    private void drawWithClip(Graphics2D g, Twips lpp, int xTwips, int yTwips, int clipLeftEdge, int clipWidth) {
        // The caller's clip is saved and restored in finally, so the narrowed clip does not carry
        // over to later drawing on g, even if draw throws.
        Shape oldClip = g.getClip();
        try {
            PTextElement.applyClip(g, lpp, clipLeftEdge, clipWidth);
            this.layout.draw(g, lpp.toNPixelsF(xTwips), lpp.toNPixelsF(yTwips));
        }
        finally {
            g.setClip(oldClip);
        }
    }
}
