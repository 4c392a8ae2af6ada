/*
 * Tracks which glyphs of one font a document uses and splits them into two subsets. The encoding
 * schema decides the split by character code: single-byte codes go to one subset and all other
 * codes to the other. Each subset is exposed by a subset index, where index 0 always means the
 * byte subset and higher indices mean the character subset's files, shifted down by one. Glyph
 * substitution tables and a width scale are read from the font's OpenType data on first use and
 * cached, failures included, so the font is not reread on later calls.
 */
package com.dranetor.reports.exporters.format.page.pdf.fontembedding;

import com.dranetor.reports.exporters.format.page.pdf.fontembedding.opentype.OpenTypeFontManager;
import com.dranetor.reports.exporters.format.page.pdf.fontembedding.opentype.reader.OpenTypeReader;
import com.dranetor.reports.exporters.format.page.pdf.fontembedding.opentype.tables.FontHeaderTable;
import com.dranetor.reports.exporters.format.page.pdf.fontembedding.opentype.tables.GlyphSubstitutionTable;
import com.dranetor.reports.exporters.format.page.pdf.fontembedding.opentype.tables.HorizontalMetricsTable;
import com.dranetor.reports.exporters.format.page.pdf.fontembedding.opentype.tables.MortVerticalSubstitutionTable;
import com.dranetor.reports.exporters.format.page.pdf.fontembedding.opentype.tables.SingleSubstitution;

import java.awt.Font;
import java.awt.FontFormatException;
import java.awt.font.GlyphMetrics;
import java.io.File;

class FontSubset
{
    final Font font;
    private final EncodingSchema encoding;
    private final GlyphSubset byteChunks;
    private final GlyphSubset charChunks;
    final int offset;
    /**
     * This flag tells "not yet read" apart from "read and absent", since substitution stays null
     * after a failed or empty load.
     */
    private boolean substitutionLoaded;
    private SingleSubstitution substitution;
    private boolean verticalLoaded;
    private MortVerticalSubstitutionTable verticalSubstitution;
    /**
     * A value of -1 means the scale has not been computed yet, and 0 marks a font whose tables
     * could not be parsed.
     */
    private int widthScale;
    /**
     * How many glyphs were recorded for this font, repeats included.
     */
    int usageCount;
    
    public FontSubset(final Font font, final EncodingSchema encoding) {
        this.font = font;
        this.encoding = encoding;
        this.byteChunks = new GlyphSubset(font);
        this.charChunks = new GlyphSubset(font);
        // The constructor always sets this to zero.
        this.offset = 0;
        this.substitutionLoaded = false;
        this.widthScale = -1;
    }
    
    public void recordGlyph(final int n, final int n2, final GlyphMetrics glyphMetrics) {
        ++this.usageCount;
        // The subset is chosen only by the code n2, while n is the glyph stored in that subset.
        // The same code must later be passed to toSubsetGlyph to find the glyph in the right
        // subset.
        if (this.encoding.isSingleByte(n2)) {
            this.byteChunks.add(n, n2, glyphMetrics);
        }
        else {
            this.charChunks.add(n, n2, glyphMetrics);
        }
    }
    
    public int toSubsetGlyph(final int n, final int n2) {
        if (this.encoding.isSingleByte(n2)) {
            return this.byteChunks.indexOf(n);
        }
        return this.charChunks.indexOf(n);
    }
    
    public GlyphSubset getByteChunk() {
        return this.byteChunks;
    }
    
    public GlyphSubset getCharChunk() {
        return this.charChunks;
    }
    
    /**
     * @return the byte subset (index 0) plus one per chunk file written for the other glyphs
     */
    public int getSubsetCount() {
        return 1 + this.charChunks.getFileCount();
    }
    
    public File getSubsetFile(final int n) {
        if (n == 0) {
            return this.byteChunks.getFile(0);
        }
        // For a nonzero index, index n maps to character chunk n - 1, so getSubsetFile(2) returns
        // the second file of the character chunks.
        return this.charChunks.getFile(n - 1);
    }
    
    public int[] getSubsetGlyphs(final int n) {
        if (n == 0) {
            return this.byteChunks.getGlyphArray(0);
        }
        return this.charChunks.getGlyphArray(n - 1);
    }
    
    public int[] getSubsetCodes(final int n) {
        if (n == 0) {
            return this.byteChunks.getCharArray(0);
        }
        return this.charChunks.getCharArray(n - 1);
    }
    
    public int[] getSubsetOffsets(final int n) {
        if (n == 0) {
            return this.byteChunks.getExtraArray(0);
        }
        return this.charChunks.getExtraArray(n - 1);
    }
    
    public int substituteGlyph(final int n) {
        // A single substitution from the glyph substitution table takes precedence. The vertical
        // table is used only when no single substitution could be loaded, and the glyph comes back
        // unchanged when neither table is available.
        final SingleSubstitution loadSubstitution = this.loadSubstitution();
        if (loadSubstitution != null) {
            return loadSubstitution.substitute(n);
        }
        final MortVerticalSubstitutionTable loadVerticalSubstitution = this.loadVerticalSubstitution();
        if (loadVerticalSubstitution != null) {
            return loadVerticalSubstitution.substitute(n);
        }
        return n;
    }
    
    private SingleSubstitution loadSubstitution() {
        if (this.substitutionLoaded) {
            return this.substitution;
        }
        try {
            final OpenTypeReader reader = OpenTypeFontManager.getReader(this.font);
            this.substitution = new GlyphSubstitutionTable(reader).getSingleSubstitution();
        }
        catch (Exception ex) {
            this.substitution = null;
        }
        this.substitutionLoaded = true;
        return this.substitution;
    }
    
    private MortVerticalSubstitutionTable loadVerticalSubstitution() {
        if (this.verticalLoaded) {
            return this.verticalSubstitution;
        }
        try {
            final OpenTypeReader reader = OpenTypeFontManager.getReader(this.font);
            this.verticalSubstitution = new MortVerticalSubstitutionTable(reader);
        }
        catch (Exception ex) {
            this.verticalSubstitution = null;
        }
        this.verticalLoaded = true;
        return this.verticalSubstitution;
    }
    
    public int getWidthScale() {
        if (this.widthScale != -1) {
            return this.widthScale;
        }
        final OpenTypeReader reader = OpenTypeFontManager.getReader(this.font);
        try {
            // The advance width of glyph 0, in font units, is divided by units per em and scaled
            // to thousandths. For example, 1024 / 2048 * 1000 gives 500, and the int cast drops
            // any fraction.
            this.widthScale = (int)((double) new HorizontalMetricsTable(reader).getMetric(0).advanceWidth / new FontHeaderTable(reader).unitsPerEm * 1000.0);
        }
        catch (FontFormatException ex) {
            // Storing 0 here, rather than leaving -1, stops the check at the top from retrying a
            // font that failed to parse.
            this.widthScale = 0;
        }
        return this.widthScale;
    }
}
