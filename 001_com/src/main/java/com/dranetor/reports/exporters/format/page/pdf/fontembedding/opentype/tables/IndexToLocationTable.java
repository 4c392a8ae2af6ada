/*
 * Parses a font's glyph location table into numGlyphs + 1 byte offsets, so glyph i occupies
 * offsets[i] up to offsets[i + 1], and uses them to cut single glyphs out of the glyph data table.
 * The first constructor takes the offset format and glyph count from the header and maximum
 * profile tables, and the second takes both from the caller. The font is kept so getGlyphData can
 * fetch slices later.
 */
package com.dranetor.reports.exporters.format.page.pdf.fontembedding.opentype.tables;

import com.dranetor.reports.exporters.format.page.pdf.fontembedding.opentype.types.UnsignedLong;
import com.dranetor.reports.exporters.format.page.pdf.fontembedding.opentype.types.UnsignedShort;

import java.awt.FontFormatException;
import java.awt.font.OpenType;

public class IndexToLocationTable extends Table2 {
    public static final int TAG = 1819239265;

    @Override
    public int getTag() {
        return TAG;
    }

    private final OpenType font;

    private final boolean shortOffsets;

    public long[] offsets;

    private final int numGlyphs;

    public IndexToLocationTable(OpenType font) throws FontFormatException {
        FontHeaderTable hdr = new FontHeaderTable(font);
        MaximumProfileTable maxp = new MaximumProfileTable(font);
        this.font = font;
        shortOffsets = (hdr.indexToLocFormat == 0);
        numGlyphs = maxp.numGlyphs;
        byte[] data = font.getFontTable(TAG);
        parse(data, 0);
    }

    public IndexToLocationTable(OpenType font, boolean shortOffsets, int numGlyphs) throws FontFormatException {
        this.font = font;
        this.shortOffsets = shortOffsets;
        this.numGlyphs = numGlyphs;
        byte[] data = font.getFontTable(TAG);
        parse(data, 0);
    }

    public void parse(byte[] data, int o) throws FontFormatException {
        try {
            offsets = new long[numGlyphs + 1];
            if (shortOffsets) {
                // short offsets are stored divided by two
                for (int i = 0; i <= numGlyphs; i++) {
                    // A stored value of 16 becomes 16 * 2 = 32 bytes.
                    offsets[i] = UnsignedShort.toInt(UnsignedShort.readAt(data, o)) * 2;
                    o += 2;
                }
            } else {
                for (int i = 0; i <= numGlyphs; i++) {
                    offsets[i] = UnsignedLong.readAt(data, o);
                    o += 4;
                }
            }
        } catch (IndexOutOfBoundsException e) {
            // Offsets that run past the end of data surface as an index exception and are reported
            // as a malformed table.
            throw new FontFormatException("Cannot read the loca table.");
        }
    }

    public byte[] getGlyphData(int index) {
        // Indices at or beyond numGlyphs have no following offset, so they yield an empty array.
        if (index >= offsets.length - 1) {
            return new byte[0];
        }
        int offset = (int) offsets[index];
        // Equal neighbouring offsets give size 0, an empty glyph; offsets 200 and 260 give 60
        // bytes starting at 200.
        int size = (int) (offsets[index + 1] - offsets[index]);
        // 1735162214 is the tag of the glyf table
        return font.getFontTable(1735162214, offset, size);
    }
}
