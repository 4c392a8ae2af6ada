package com.dranetor.reports.exporters.format.page.pdf.fontembedding;

/**
 * A struct holding the glyphs in the font subset and their
 * translated mapping to the true code point in the original
 * font.
 */
public class TranslatedGlyphs {
    /**
     * Parallel to charCodes: entry i is the glyph shown for charCodes[i].
     */
    public int[] glyphIds;
    public int[] charCodes;
    /**
     * Parallel to charCodes: the subset font each code is shown with, 0 for the byte subset.
     */
    public int[] subsetIndexes;
}
