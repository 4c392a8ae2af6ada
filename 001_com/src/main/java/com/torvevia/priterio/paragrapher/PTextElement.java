package com.torvevia.priterio.paragrapher;

import com.dranetor.Utilities.DrawString;
import com.dranetor.Utilities.Twips;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.font.TextAttribute;
import java.lang.ref.WeakReference;
import java.text.AttributedString;

/**
 * A run of text sharing one font, colour, character spacing and direction. It caches a DrawString
 * and its layout for the last Graphics2D it was drawn or measured with.
 */
public final class PTextElement extends PParagraphElement implements TextDrawable {
    private String text;
    private final int charSpacing;
    private final boolean leftToRight;
    private DrawString drawString;
    private DrawString.Layout layout;
    /**
     * Held weakly so the cache does not keep a Graphics2D alive. A collected graphics reads as
     * null, never matches, and so forces a new DrawString.
     */
    private WeakReference graphicsRef;

    /**
     * Creates a new <code>PTextElement</code> for a string of text.
     */
    public PTextElement(String string, PFont f, Color clr, int spacing, boolean ltr) {
        // super must run first, because the symbol check below reads the inherited font field that
        // it sets.
        super(f, clr);

        // Perform any symbol replacement that might be needed, based on the
        // font being used:
        this.text = DrawString.checkForSymbols(string, font.getFont(null));

        // Converted to pixels through lpp.toNPixelsF before it reaches DrawString.
        this.charSpacing = spacing;
        this.leftToRight = ltr;
    }

    /**
     * Returns a copy of this element.
     */
    private PTextElement copy() {
        // Note a shallow copy will do here, since most attributes are final:
        return new PTextElement(text, font, colour, charSpacing, leftToRight);
    }

    public String getText() {
        return text;
    }

    public int getCharSpacing() {
        return charSpacing;
    }

    public boolean isLeftToRight() {
        return leftToRight;
    }

    public Boolean getRunDirection() {
        return leftToRight ? TextAttribute.RUN_DIRECTION_LTR : TextAttribute.RUN_DIRECTION_RTL;
    }

    /**
     * Removes trailing spaces from this text element.
     */
    void trimTrailingSpaces() {
        // Only spaces are removed, not tabs. Text made only of spaces becomes empty, and
        // drawLayout then skips it.
        if (text.endsWith(" ")) {
            int end = text.length();
            while (end > 0 && text.charAt(end - 1) == ' ') {
                --end;
            }
            text = text.substring(0, end);
            // The cached layout was built from the untrimmed text, so it is rebuilt on next use.
            this.layout = null;
        }
    }

    /**
     * Always returns <code>false</code>, so layouts are built directly from
     * the text rather than from an attributed string.
     */
    boolean needsAttributedLayout() {
        // With false, getLayout always takes the createLayout branch and never builds an
        // attributed string.
        return false;
    }

    /**
     * Returns the <code>DrawString</code> for drawing text using <code>g</code>,
     * creating a new one when <code>g</code> is not the graphics last used.
     */
    private DrawString getDrawString(Graphics2D g) {
        // Compared by identity, so an equal but distinct Graphics2D still gets a new DrawString.
        if (this.drawString == null || this.graphicsRef.get() != g) {
            setDrawString(g, new DrawString(g));
        }
        return this.drawString;
    }

    void setDrawString(Graphics2D g, DrawString aDrawString) {
        this.drawString = aDrawString;
        // The old layout belongs to the old DrawString, so it is dropped and rebuilt on next use.
        this.layout = null;
        this.graphicsRef = new WeakReference(g);
    }

    private DrawString.Layout getLayout(Graphics2D g, Twips lpp) {
        // This must come before the layout null check, because a change of graphics clears the
        // layout.
        this.drawString = getDrawString(g);
        if (this.layout == null) {
            if (needsAttributedLayout()) {
                AttributedString attributedString = createAttributedString(g, lpp);
                this.layout = new DrawString.Layout(getDrawString(g), attributedString, this.text);
            }
            else {
                this.layout = createLayout(g, lpp, this.text, getRunDirection());
            }
        }
        return this.layout;
    }

    /**
     * Text and direction are parameters so measureWidth can build a throwaway layout for a prefix
     * without touching the cached one.
     */
    private DrawString.Layout createLayout(Graphics2D g, Twips lpp, String theText, Boolean runDirection) {
        return new DrawString.Layout(getDrawString(g),
                                     theText,
                                     this.font.getFont(lpp),
                                     this.colour,
                                     this.font.isUnderlined(),
                                     this.font.isStruckOut(),
                                     runDirection,
                                     lpp.toNPixelsF(this.charSpacing),
                                     this.font.rotateCJKGlyphs());
    }

    /**
     * Returns an <code>AttributedString</code> of this element's text carrying
     * its font, colour, run direction and decorations.
     */
    private AttributedString createAttributedString(Graphics2D g, Twips lpp) {
        AttributedString string = new AttributedString(this.text);
        applyAttributes(g, lpp, string, 0);
        return string;
    }

    /**
     * Attributes cover [offset, offset + text length), so this element can be one run inside a
     * longer string. The string must hold at least that many characters.
     */
    void applyAttributes(Graphics2D g, Twips lpp, AttributedString string, int offset) {
        int end = offset + this.text.length();

        Font theFont = this.font.getFont(lpp);
        string.addAttribute(TextAttribute.FONT, theFont, offset, end);
        string.addAttribute(TextAttribute.FOREGROUND, this.colour, offset, end);
        string.addAttribute(TextAttribute.RUN_DIRECTION, getRunDirection(), offset, end);

        // Per-character attributes are added only for positive spacing or CJK rotation. Zero or
        // negative spacing adds none.
        if (this.charSpacing > 0 || this.font.rotateCJKGlyphs()) {
            DrawString.addCharacterAttributes(string, offset, this.text, theFont,
                                              lpp.toNPixelsF(this.charSpacing),
                                              this.font.rotateCJKGlyphs(),
                                              g.getFontRenderContext());
        }
        if (this.font.isUnderlined()) {
            string.addAttribute(TextAttribute.UNDERLINE, TextAttribute.UNDERLINE_LOW_ONE_PIXEL, offset, end);
        }
        if (this.font.isStruckOut()) {
            string.addAttribute(TextAttribute.STRIKETHROUGH, TextAttribute.STRIKETHROUGH_ON, offset, end);
        }
    }

    /**
     * Returns the width of this element's layout when drawn with <code>g</code>.
     */
    @Override
    public int getTextWidth(Graphics2D g, Twips lpp) {
        // Layout width is in pixels; the result is in twips.
        return lpp.fromNPixelsF(getLayout(g, lpp).getWidth());
    }

    /**
     * Returns the textWidth of the substring from this elements start to the
     * <code>nChars</code> offset relative to the start.
     */
    public int getTextWidth(Graphics2D g, Twips lpp, int nChars) {
        // nChars must be between 0 and the text length. Each call builds a new, uncached layout.
        return measureWidth(g, lpp, this.text.substring(0, nChars), getRunDirection());
    }

    private int measureWidth(Graphics2D g, Twips lpp, String theText, Boolean runDirection) {
        return lpp.fromNPixelsF(createLayout(g, lpp, theText, runDirection).getWidth());
    }

    /**
     * Returns whether this element's layout can be justified.
     */
    public boolean canJustify(Graphics2D g, Twips lpp, boolean aggressiveJustify) {
        return getLayout(g, lpp).canJustify(aggressiveJustify);
    }

    /**
     * Returns the justification score of this element's layout.
     *
     * @see #canJustify(Graphics2D,Twips,boolean)
     */
    public int getJustificationScore(Graphics2D g, Twips lpp, boolean aggressiveJustify) {
        return getLayout(g, lpp).getJustificationScore(aggressiveJustify);
    }

    /**
     * Returns a copy of this element whose layout is justified to
     * <code>width</code>.
     */
    public PTextElement justify(Graphics2D g, Twips lpp, int width, boolean aggressiveJustify) {
        // The copy starts with no DrawString, so justifying builds its own layout and leaves this
        // element's cached layout unchanged.
        PTextElement element = copy();
        // Drawing the copy with a different Graphics2D replaces this justified layout with an
        // unjustified one.
        element.layout = element.getLayout(g, lpp).justify(lpp.toNPixelsF(width), aggressiveJustify);
        return element;
    }

    /**
     * Draws this <code>PTextElement</code> in <code>g</code> at the specified
     * position.  Does not clip long segments of text; use {@link #drawClippedText
     * drawClippedText} for that.
     */
    @Override
    public void drawText(Graphics2D g, Twips lpp, int xTwips, int yTwips) {
        // A left edge of 0 and a width of Integer.MAX_VALUE are what applyClip treats as no clip.
        drawLayout(g, lpp, getLayout(g, lpp), xTwips, yTwips, 0, Integer.MAX_VALUE);
    }

    /**
     * Draws the text in <code>g</code> at the specified position.
     */
    @Override
    public void drawClippedText(Graphics2D g, Twips lpp, int xTwips, int yTwips, int clipLeftEdge, int clipWidth) {
        drawLayout(g, lpp, getLayout(g, lpp), xTwips, yTwips, clipLeftEdge, clipWidth);
    }

    private void drawLayout(Graphics2D g, Twips lpp,
                            DrawString.Layout layout, int x, int y, int clipLeftEdge, int clipWidth) {
        // An empty layout or a null colour draws nothing, and the clip is never touched.
        if (layout.length() == 0 || this.colour == null) {
            return;
        }

        // Restored in finally, so a failing draw still leaves g with the clip it had.
        Shape oldClip = g.getClip();
        try {
            applyClip(g, lpp, clipLeftEdge, clipWidth);
            layout.draw(lpp.toNPixelsF(x), lpp.toNPixelsF(y));
        }
        finally {
            g.setClip(oldClip);
        }
    }

    /**
     * Narrows the clip of <code>g</code> to the given horizontal range, if one
     * is set.
     */
    static void applyClip(Graphics2D g, Twips lpp, int clipLeftEdge, int clipWidth) {
        // clipRect intersects with the current clip, so this can only narrow it. Short.MAX_VALUE
        // serves as an open extent in pixels.
        if (clipLeftEdge > 0 || clipWidth < Integer.MAX_VALUE) {
            int clipRight = Short.MAX_VALUE;

            // A left edge of zero or less starts the clip at pixel 0.
            int clipLeft = (clipLeftEdge > 0) ? lpp.toNPixels(clipLeftEdge): 0;
            if (clipWidth < Integer.MAX_VALUE) {
                // The right edge is converted and the converted left is subtracted, so the width
                // in pixels ends exactly at the rounded right edge.
                clipRight = lpp.toNPixels(clipLeftEdge + clipWidth) - clipLeft;
            }
            g.clipRect(clipLeft, 0, clipRight, Short.MAX_VALUE);
        }
    }
}
