/*
 * Checks that IndexToLocationTable reads glyph offsets in both loca formats and slices glyph data
 * out of the glyph table, and that a font without a head table is rejected. MemoryFont serves
 * tables from a map by integer tag, and the font helper fills it with a head, a maxp holding the
 * glyph count, the given loca, and an 18-byte glyph table.
 */
package com.dranetor.reports.exporters.format.page.pdf.fontembedding.opentype.tables;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.awt.FontFormatException;
import java.awt.font.OpenType;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

class IndexToLocationTableTest {

    /** An in-memory font holding the given tables. */
    private static final class MemoryFont implements OpenType {
        /**
         * Tables keyed by integer tag; the String-tag methods return null or 0, so only integer
         * lookups find anything.
         */
        final Map<Integer, byte[]> tables = new HashMap<>();

        public int getVersion() { return 0x00010000; }
        public byte[] getFontTable(int tag) { return tables.get(tag); }
        public byte[] getFontTable(String tag) { return null; }
        public byte[] getFontTable(int tag, int offset, int count) {
            byte[] t = tables.get(tag);
            // Returns bytes offset to offset + count of the table, or null when the tag is
            // missing.
            return t == null ? null : Arrays.copyOfRange(t, offset, offset + count);
        }
        public byte[] getFontTable(String tag, int offset, int count) { return null; }
        public int getFontTableSize(int tag) { byte[] t = tables.get(tag); return t == null ? 0 : t.length; }
        public int getFontTableSize(String tag) { return 0; }
    }

    private static MemoryFont font(short locFormat, byte[] loca, int numGlyphs) {
        MemoryFont f = new MemoryFont();
        ByteBuffer head = ByteBuffer.allocate(54);
        head.putInt(0, 0x00010000);
        head.putShort(18, (short) 2048);   // unitsPerEm
        head.putShort(50, locFormat);      // indexToLocFormat
        f.tables.put(FontHeaderTable.TAG, head.array());
        // The glyph count is written as a short at offset 4, after a 4-byte version.
        f.tables.put(MaximumProfileTable.TAG, ByteBuffer.allocate(6).putInt(0x00005000).putShort((short) numGlyphs).array());
        f.tables.put(IndexToLocationTable.TAG, loca);
        byte[] glyf = new byte[18];
        // Every byte of the glyph table equals its own offset, so a slice shows directly which
        // offsets were read.
        for (int i = 0; i < glyf.length; i++) glyf[i] = (byte) i;
        f.tables.put(1735162214, glyf);
        return f;
    }

    @Test
    void shortOffsetsAreDoubledAndSliceTheGlyphTable() throws Exception {
        // Short offsets 0, 5, 9 are doubled to 0, 10, 18, so glyph 1 covers bytes 10 to 17.
        byte[] loca = ByteBuffer.allocate(6).putShort((short) 0).putShort((short) 5).putShort((short) 9).array();
        MemoryFont f = font((short) 0, loca, 2);

        assertEquals(2048, new FontHeaderTable(f).unitsPerEm);
        IndexToLocationTable table = new IndexToLocationTable(f);

        assertArrayEquals(new long[] {0, 10, 18}, table.offsets);
        assertArrayEquals(new byte[] {10, 11, 12, 13, 14, 15, 16, 17}, table.getGlyphData(1));
        // Index 2 is past the last glyph of a two-glyph font and yields an empty array.
        assertEquals(0, table.getGlyphData(2).length);
    }

    @Test
    void longFormatReadsFourByteOffsets() throws Exception {
        // Long offsets 0, 3, 18 are used as they are, so glyph 0 covers bytes 0 to 2.
        byte[] loca = ByteBuffer.allocate(12).putInt(0).putInt(3).putInt(18).array();
        IndexToLocationTable table = new IndexToLocationTable(font((short) 1, loca, 2));

        assertArrayEquals(new long[] {0, 3, 18}, table.offsets);
        assertArrayEquals(new byte[] {0, 1, 2}, table.getGlyphData(0));
    }

    @Test
    void fontWithoutHeaderIsRejected() {
        MemoryFont f = font((short) 0, new byte[6], 2);
        f.tables.remove(FontHeaderTable.TAG);
        // The constructor needs head, so removing it must throw FontFormatException.
        assertThrows(FontFormatException.class, () -> new IndexToLocationTable(f));
    }
}
