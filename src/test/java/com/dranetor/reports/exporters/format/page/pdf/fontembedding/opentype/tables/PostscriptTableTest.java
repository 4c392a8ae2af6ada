/*
 * Checks that PostscriptTable.load reads a version 2.0 post table into PostscriptTable20, writes
 * it back byte for byte, and that copy turns it into a version 3.0 table with only the fixed
 * header. The font helper serves the given bytes for the post tag alone.
 */
package com.dranetor.reports.exporters.format.page.pdf.fontembedding.opentype.tables;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.font.OpenType;
import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;

import org.junit.jupiter.api.Test;

class PostscriptTableTest {

    private static OpenType fontWithPost(byte[] post) {
        // Only getFontTable with the post tag returns data; every other lookup returns null or 0.
        return new OpenType() {
            public int getVersion() { return 0x00010000; }
            public byte[] getFontTable(int tag) { return tag == PostscriptTable.TAG ? post : null; }
            public byte[] getFontTable(String tag) { return null; }
            public byte[] getFontTable(int tag, int offset, int count) { return null; }
            public byte[] getFontTable(String tag, int offset, int count) { return null; }
            public int getFontTableSize(int tag) { return 0; }
            public int getFontTableSize(String tag) { return 0; }
        };
    }

    @Test
    void version2TableWritesBackItsGlyphNamesAndCopiesAsVersion3() throws Exception {
        ByteBuffer b = ByteBuffer.allocate(41);
        // The 32-byte fixed header: version 2.0, italic angle 0, underline position -100,
        // thickness 50, fixed-pitch 1 and four zero memory fields.
        b.putInt(0x00020000).putInt(0).putShort((short) -100).putShort((short) 50);
        b.putInt(1).putInt(0).putInt(0).putInt(0).putInt(0);
        // Two glyphs: glyph 0 uses name index 0 and glyph 1 uses index 258, the first custom name,
        // which follows as the length-prefixed string "ab"; 32 + 2 + 4 + 3 = 41 bytes.
        b.putShort((short) 2).putShort((short) 0).putShort((short) 258);
        b.put((byte) 2).put((byte) 'a').put((byte) 'b');
        byte[] post = b.array();

        PostscriptTable table = PostscriptTable.load(fontWithPost(post));
        assertTrue(table instanceof PostscriptTable20);
        assertEquals(post.length, table.getLength());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        table.writeFields(out);
        assertArrayEquals(post, out.toByteArray());

        PostscriptTable copy = table.copy();
        ByteArrayOutputStream header = new ByteArrayOutputStream();
        copy.writeFields(header);
        // The copy writes only the 32-byte header, with version 3.0, and keeps the underline
        // position.
        assertEquals(32, header.size());
        assertEquals(0x00030000, ByteBuffer.wrap(header.toByteArray()).getInt());
        assertEquals(-100, copy.underlinePosition);
    }
}
