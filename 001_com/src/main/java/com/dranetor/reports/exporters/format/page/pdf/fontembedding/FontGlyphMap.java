/*
 * Tracks which glyphs of one AWT font are used, splitting them between a single-byte subset and a
 * double-byte subset according to the encoding's verdict on each target. Per-subset files and
 * arrays are exposed through one combined index, where 0 means the single-byte subset and n means
 * double-byte entry n-1. It also answers two font-wide questions lazily: the glyph to draw in
 * place of a given glyph ID, and the width of glyph 0 in thousandths of an em. Each lazy answer is
 * read once through OpenTypeFontManager's reader and cached, failures included.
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

class FontGlyphMap {
    final Font font;
    private final EncodingSchema encoding;

    private final GlyphSubset singleByteSubset;
    private final GlyphSubset doubleByteSubset;

    /**
     * Set to 0 in the constructor and never changed in this class.
     */
    final int reserved;

    /**
     * The loaded flags are kept apart from the values because a failed load leaves the value null;
     * the flag stops that load from being retried on every call.
     */
    private boolean substitutionLoaded;
    private SingleSubstitution substitution;
    private boolean mortLoaded;
    private MortVerticalSubstitutionTable mortTable;
    /**
     * -1 means not yet computed; any computed width, including the 0 stored on a format error, is
     * cached.
     */
    private int notdefWidth;

    public FontGlyphMap(final Font font, final EncodingSchema encoding) {
        this.font = font;
        this.encoding = encoding;
        this.singleByteSubset = new GlyphSubset(font);
        this.doubleByteSubset = new GlyphSubset(font);
        this.reserved = 0;
        this.substitutionLoaded = false;
        this.notdefWidth = -1;
    }

    public void add(final int code, final int target, final GlyphMetrics glyphMetrics) {
        // indexOf applies the same isSingleByte test to target, so a code is found only if the
        // caller passes the same target it was added with.
        if (this.encoding.isSingleByte(target)) {
            this.singleByteSubset.add(code, target, glyphMetrics);
        }
        else {
            this.doubleByteSubset.add(code, target, glyphMetrics);
        }
    }

    public int indexOf(final int code, final int target) {
        if (this.encoding.isSingleByte(target)) {
            return this.singleByteSubset.indexOf(code);
        }
        return this.doubleByteSubset.indexOf(code);
    }

    public GlyphSubset getByteSubset() {
        return this.singleByteSubset;
    }

    public GlyphSubset getCharSubset() {
        return this.doubleByteSubset;
    }

    // Index 0 is the single-byte subset; higher indices address the double-byte subset's entries.
    public File getFile(final int index) {
        if (index == 0) {
            return this.singleByteSubset.getFile(0);
        }
        return this.doubleByteSubset.getFile(index - 1);
    }

    public int[] getExtras(final int index) {
        if (index == 0) {
            return this.singleByteSubset.getExtra();
        }
        return this.doubleByteSubset.getExtra(index - 1);
    }

    public int[] getGlyphArrays(final int index) {
        if (index == 0) {
            return this.singleByteSubset.getGlyphArray(0);
        }
        return this.doubleByteSubset.getGlyphArray(index - 1);
    }

    public int[] getCharArrays(final int index) {
        if (index == 0) {
            return this.singleByteSubset.getCharArray(0);
        }
        return this.doubleByteSubset.getCharArray(index - 1);
    }

    /**
     * Returns the single-substitution result when that table is available. The mort table is
     * consulted only when it is not, and with neither table the ID comes back unchanged.
     */
    public int substitute(final int glyphId) {
        final SingleSubstitution loadSubstitution = this.loadSubstitution();
        if (loadSubstitution != null) {
            return loadSubstitution.substitute(glyphId);
        }
        final MortVerticalSubstitutionTable loadMortTable = this.loadMortTable();
        if (loadMortTable != null) {
            return loadMortTable.substitute(glyphId);
        }
        return glyphId;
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

    private MortVerticalSubstitutionTable loadMortTable() {
        if (this.mortLoaded) {
            return this.mortTable;
        }
        try {
            final OpenTypeReader reader = OpenTypeFontManager.getReader(this.font);
            this.mortTable = new MortVerticalSubstitutionTable(reader);
        }
        catch (Exception ex) {
            this.mortTable = null;
        }
        this.mortLoaded = true;
        return this.mortTable;
    }

    public int getNotdefWidth() {
        if (this.notdefWidth != -1) {
            return this.notdefWidth;
        }
        // The reader is obtained outside the try, so only a FontFormatException from the two table
        // constructors falls back to a width of 0.
        final OpenTypeReader reader = OpenTypeFontManager.getReader(this.font);
        try {
            final HorizontalMetricsTable horizontalMetricsTable = new HorizontalMetricsTable(reader);
            final FontHeaderTable fontHeaderTable = new FontHeaderTable(reader);
            // Scales glyph 0's advance to 1000 units per em; e.g. advance 1024 with 2048 units per
            // em gives 1024 / 2048 * 1000 = 500, and the cast truncates any fraction.
            this.notdefWidth = (int)((double)horizontalMetricsTable.getMetric(0).advanceWidth / fontHeaderTable.unitsPerEm * 1000.0);
        }
        catch (FontFormatException ex) {
            this.notdefWidth = 0;
        }
        return this.notdefWidth;
    }
}
