/*
 * Builds a new OpenType font holding only chosen glyphs of a source font. The constructor reads
 * each source table once. subset copies the fixed tables as they are, rebuilds the glyph,
 * location, metrics and character map tables for the requested glyph IDs, and writes each table to
 * an OpenTypeBuilder in a fixed order. Tables whose loaded flag is false are skipped. subset
 * overwrites fields on the shared header, horizontal header and profile objects before writing
 * them, so each call writes its own values.
 */
package com.dranetor.reports.exporters.format.page.pdf.fontembedding;

import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.exporters.format.page.pdf.fontembedding.opentype.tables.CharacterToGlyphMappingTableBuilder;
import com.dranetor.reports.exporters.format.page.pdf.fontembedding.opentype.tables.ControlValueProgramTable;
import com.dranetor.reports.exporters.format.page.pdf.fontembedding.opentype.tables.ControlValueTable;
import com.dranetor.reports.exporters.format.page.pdf.fontembedding.opentype.tables.FontHeaderTable;
import com.dranetor.reports.exporters.format.page.pdf.fontembedding.opentype.tables.FontProgramTable;
import com.dranetor.reports.exporters.format.page.pdf.fontembedding.opentype.tables.GlyphDataTableBuilder;
import com.dranetor.reports.exporters.format.page.pdf.fontembedding.opentype.tables.HorizontalHeaderTable;
import com.dranetor.reports.exporters.format.page.pdf.fontembedding.opentype.tables.HorizontalMetricsTable;
import com.dranetor.reports.exporters.format.page.pdf.fontembedding.opentype.tables.HorizontalMetricsTableBuilder;
import com.dranetor.reports.exporters.format.page.pdf.fontembedding.opentype.tables.IndexToLocationTable;
import com.dranetor.reports.exporters.format.page.pdf.fontembedding.opentype.tables.MaximumProfileTable;
import com.dranetor.reports.exporters.format.page.pdf.fontembedding.opentype.tables.NameTableBuilder;
import com.dranetor.reports.exporters.format.page.pdf.fontembedding.opentype.tables.OS2Table;
import com.dranetor.reports.exporters.format.page.pdf.fontembedding.opentype.tables.PostscriptTable;

import java.awt.FontFormatException;
import java.awt.font.OpenType;
import java.io.IOException;
import java.io.OutputStream;

public class OpenTypeSubsetter
{
    private final OS2Table os2Table;
    private final ControlValueTable controlValueTable;
    private final FontProgramTable fontProgramTable;
    private final FontHeaderTable fontHeaderTable;
    private final HorizontalHeaderTable horizontalHeaderTable;
    private final HorizontalMetricsTable horizontalMetricsTable;
    private final IndexToLocationTable indexToLocationTable;
    private final MaximumProfileTable maximumProfileTable;
    private final PostscriptTable postscriptTable;
    private final ControlValueProgramTable controlValueProgramTable;

    public OpenTypeSubsetter(final OpenType font) throws FontFormatException {
        this.os2Table = new OS2Table(font);
        this.controlValueTable = new ControlValueTable(font);
        this.fontProgramTable = new FontProgramTable(font);
        this.fontHeaderTable = new FontHeaderTable(font);
        this.horizontalHeaderTable = new HorizontalHeaderTable(font);
        this.horizontalMetricsTable = new HorizontalMetricsTable(font);
        this.indexToLocationTable = new IndexToLocationTable(font);
        this.maximumProfileTable = new MaximumProfileTable(font);
        this.postscriptTable = PostscriptTable.load(font).copy();
        this.controlValueProgramTable = new ControlValueProgramTable(font);
    }

    /**
     * glyphIds and charCodes are parallel: charCodes[i] is mapped to the new glyph built from
     * glyphIds[i]. With includeNotdef, source glyph 0 and its metrics are added ahead of the
     * requested glyphs and counted in glyphCount.
     */
    public byte[] subset(final int[] glyphIds, final int[] charCodes, final NameTableBuilder nameTableBuilder, final boolean includeNotdef) {
        CrystalAssert.ASSERT(glyphIds.length == charCodes.length);
        final OpenTypeBuilder openTypeBuilder = new OpenTypeBuilder((short)13);
        final OutputStream stream = openTypeBuilder.getOutputStream();
        try {
            int glyphCount = glyphIds.length;
            if (includeNotdef) {
                ++glyphCount;
            }
            // Each table is written to the stream and then closed under its four-character tag.
            if (this.os2Table.loaded) {
                this.os2Table.write(stream);
                openTypeBuilder.endTable(1330851634);
            }
            if (this.controlValueTable.loaded) {
                this.controlValueTable.write(stream);
                openTypeBuilder.endTable(1668707360);
            }
            if (this.fontProgramTable.loaded) {
                this.fontProgramTable.write(stream);
                openTypeBuilder.endTable(1718642541);
            }
            if (this.fontHeaderTable.loaded) {
                // In OpenType, format 1 declares 32-bit location offsets; the header is set to
                // that before writing, whatever the source font used.
                this.fontHeaderTable.indexToLocFormat = 1;
                this.fontHeaderTable.write(stream);
                openTypeBuilder.endTable(1751474532);
            }
            // The name table has no loaded check and is written unconditionally from the caller's
            // builder.
            nameTableBuilder.write(stream);
            openTypeBuilder.endTable(1851878757);
            if (this.postscriptTable.loaded) {
                this.postscriptTable.writeFields(stream);
                openTypeBuilder.endTable(1886352244);
            }
            if (this.controlValueProgramTable.loaded) {
                this.controlValueProgramTable.write(stream);
                openTypeBuilder.endTable(1886545264);
            }
            // These builders are filled by the loop below. The horizontal header and profile are
            // written only after that loop, because their counts depend on how many referenced
            // glyphs it turns up.
            final GlyphDataTableBuilder glyphDataTableBuilder = new GlyphDataTableBuilder(glyphCount, this.indexToLocationTable);
            final CharacterToGlyphMappingTableBuilder characterToGlyphMappingTableBuilder = new CharacterToGlyphMappingTableBuilder();
            final HorizontalMetricsTableBuilder horizontalMetricsTableBuilder = new HorizontalMetricsTableBuilder();
            if (includeNotdef) {
                if (this.indexToLocationTable.loaded) {
                    glyphDataTableBuilder.addGlyph(this.indexToLocationTable.getGlyphData(0));
                }
                if (this.horizontalMetricsTable.loaded) {
                    horizontalMetricsTableBuilder.add(this.horizontalMetricsTable.getMetric(0));
                }
            }
            for (int i = 0; i < glyphIds.length; ++i) {
                final int glyphId = glyphIds[i];
                if (this.indexToLocationTable.loaded) {
                    // A glyph ID with no data in the source gets glyph 0's data instead, so the
                    // character still maps to a glyph and the glyph count stays as planned.
                    byte[] glyphData = this.indexToLocationTable.getGlyphData(glyphId);
                    if (glyphData == null) {
                        glyphData = this.indexToLocationTable.getGlyphData(0);
                    }
                    final int glyphIndex = glyphDataTableBuilder.addGlyph(glyphData);
                    // The character map points at the index addGlyph returns in the new font, not
                    // at the source glyph ID.
                    characterToGlyphMappingTableBuilder.map(charCodes[i], glyphIndex);
                }
                // Metrics are added for each requested glyph even when the location table is
                // missing, keeping their number in step with glyphCount.
                if (this.horizontalMetricsTable.loaded) {
                    horizontalMetricsTableBuilder.add(this.horizontalMetricsTable.getMetric(glyphId));
                }
            }
            // These are glyphs pulled in by addGlyph beyond the requested ones; their metrics are
            // appended after those of the requested glyphs.
            final int[] referencedGlyphs = glyphDataTableBuilder.getReferencedGlyphs();
            if (this.horizontalMetricsTable.loaded) {
                for (int j = 0; j < referencedGlyphs.length; ++j) {
                    horizontalMetricsTableBuilder.add(this.horizontalMetricsTable.getMetric(referencedGlyphs[j]));
                }
            }
            if (this.horizontalHeaderTable.loaded) {
                // Counts every glyph written, requested plus referenced, and each glyph gets its
                // own metric entry; e.g. 3 IDs with includeNotdef and 2 referenced glyphs give 4 +
                // 2 = 6.
                this.horizontalHeaderTable.numberOfHMetrics = glyphCount + referencedGlyphs.length;
                this.horizontalHeaderTable.write(stream);
                openTypeBuilder.endTable(1751672161);
            }
            if (this.maximumProfileTable.loaded) {
                this.maximumProfileTable.numGlyphs = glyphCount + referencedGlyphs.length;
                this.maximumProfileTable.write(stream);
                openTypeBuilder.endTable(1835104368);
            }
            glyphDataTableBuilder.writeLocations(stream);
            openTypeBuilder.endTable(1819239265);
            glyphDataTableBuilder.writeGlyphs(stream);
            openTypeBuilder.endTable(1735162214);
            horizontalMetricsTableBuilder.write(stream);
            openTypeBuilder.endTable(1752003704);
            characterToGlyphMappingTableBuilder.write(stream);
            openTypeBuilder.endTable(1668112752);
        }
        catch (IOException ex) {}
        return openTypeBuilder.toByteArray();
    }
}
