/*
 * Wraps one AWT font for PDF embedding: glyphs are routed by the encoding schema into a
 * single-byte or a double-byte GlyphIndexTable. Per-subset files, codes, glyphs and widths are
 * then read back by a subset number, where 0 is the single-byte table's first subset and higher
 * numbers address the double-byte table. Glyph substitution and a normalized width are read lazily
 * from the font's OpenType tables through OpenTypeFontManager and kept in fields after first use.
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
import java.awt.FontMetrics;
import java.io.File;

/**
 * Tracks the glyphs used from a font in a single-byte and a double-byte
 * GlyphIndexTable and provides their per-subset data and metrics.
 */
class FontMetricsProvider
{
    final Font font;
    private final EncodingSchema encodingSchema;
    private final GlyphIndexTable singleByteTable;
    private final GlyphIndexTable doubleByteTable;
    final int baseIndex;
    /**
     * Each loaded flag separates "not read yet" from "read and absent", so a table that failed to
     * parse stays cached as null and is not parsed again.
     */
    private boolean substitutionLoaded;
    private SingleSubstitution substitution;
    private boolean verticalLoaded;
    private MortVerticalSubstitutionTable verticalSubstitution;
    /**
     * -1 marks the width as not computed yet; getNormalizedWidth replaces it with the computed
     * value or 0.
     */
    private int cachedWidth;

    public FontMetricsProvider(Font font, EncodingSchema encodingSchema)
    {
        this.font = font;
        this.encodingSchema = encodingSchema;
        singleByteTable = new GlyphIndexTable(font);
        doubleByteTable = new GlyphIndexTable(font);
        baseIndex = 0;
        substitutionLoaded = false;
        cachedWidth = -1;
    }

    public void addGlyph(int width, int charCode)
    {
        // The encoding schema alone decides which of the two tables records the glyph.
        if (encodingSchema.isSingleByte(charCode))
        {
            singleByteTable.add(width, charCode);
        }
        else
        {
            doubleByteTable.add(width, charCode);
        }
    }

    public int indexOf(int charCode, int width)
    {
        if (encodingSchema.isSingleByte(width))
        {
            return singleByteTable.lookup(charCode);
        }
        else
        {
            return doubleByteTable.lookup(charCode);
        }
    }

    public GlyphIndexTable getSingleByteTable()
    {
        return singleByteTable;
    }

    public GlyphIndexTable getDoubleByteTable()
    {
        return doubleByteTable;
    }

    /**
     * Subset 0 is the single-byte table's only subset; subset n > 0 is the double-byte table's
     * subset n - 1, so subset 3 reads double-byte subset 2.
     */
    public File getFile(int subsetIndex)
    {
        if (subsetIndex == 0)
        {
            return singleByteTable.getFile(0);
        }
        return doubleByteTable.getFile(subsetIndex - 1);
    }

    public int[] getWidths(int subsetIndex, FontMetrics metrics)
    {
        // The single-byte subset gets a dense width array over its mapped code range; double-byte
        // subsets get one width per stored code, in code order.
        if (subsetIndex == 0)
        {
            return singleByteTable.getSortedWidths(metrics, encodingSchema);
        }
        return doubleByteTable.getWidths(subsetIndex - 1, metrics);
    }

    public int[] getCharCodes(int subsetIndex)
    {
        if (subsetIndex == 0)
        {
            return singleByteTable.getCodes(0);
        }
        return doubleByteTable.getCodes(subsetIndex - 1);
    }

    public int[] getGlyphs(int subsetIndex)
    {
        if (subsetIndex == 0)
        {
            return singleByteTable.getGlyphs(0);
        }
        return doubleByteTable.getGlyphs(subsetIndex - 1);
    }

    /**
     * The GSUB single substitution wins. The vertical table is consulted only when no GSUB
     * substitution could be loaded, and when neither loads the value is returned unchanged.
     */
    public int substitute(int value)
    {
        SingleSubstitution substitutionTable = loadSubstitution();
        if (substitutionTable != null)
        {
            return substitutionTable.substitute(value);
        }
        MortVerticalSubstitutionTable verticalTable = loadVerticalSubstitution();
        if (verticalTable != null)
        {
            return verticalTable.substitute(value);
        }
        return value;
    }

    private SingleSubstitution loadSubstitution()
    {
        if (substitutionLoaded)
        {
            return substitution;
        }
        try
        {
            OpenTypeReader reader = OpenTypeFontManager.getReader(font);
            substitution = new GlyphSubstitutionTable(reader).getSingleSubstitution();
        }
        catch (Exception e)
        {
            substitution = null;
        }
        substitutionLoaded = true;
        return substitution;
    }

    private MortVerticalSubstitutionTable loadVerticalSubstitution()
    {
        if (verticalLoaded)
        {
            return verticalSubstitution;
        }
        try
        {
            OpenTypeReader reader = OpenTypeFontManager.getReader(font);
            verticalSubstitution = new MortVerticalSubstitutionTable(reader);
        }
        catch (Exception e)
        {
            verticalSubstitution = null;
        }
        verticalLoaded = true;
        return verticalSubstitution;
    }

    /**
     * Advance width of glyph 0 in PDF text-space units (1000 per em): with advanceWidth 1024 and
     * unitsPerEm 2048 the result is 1024 / 2048 * 1000 = 500, truncated toward zero by the int
     * cast.
     */
    public int getNormalizedWidth()
    {
        if (cachedWidth != -1)
        {
            return cachedWidth;
        }
        // The reader is obtained outside the try, so only a FontFormatException from parsing hmtx
        // or head maps to width 0. That 0 is cached too, since only -1 marks an empty cache.
        OpenTypeReader reader = OpenTypeFontManager.getReader(font);
        try
        {
            HorizontalMetricsTable hmtx = new HorizontalMetricsTable(reader);
            FontHeaderTable head = new FontHeaderTable(reader);
            cachedWidth = (int)((double)hmtx.getMetric(0).advanceWidth / head.unitsPerEm * 1000.0);
        }
        catch (FontFormatException e)
        {
            cachedWidth = 0;
        }
        return cachedWidth;
    }
}
