/*
 * Reads and writes a version 2.0 post table: the base header handled by PostscriptTable, then a
 * glyph count, one name index per glyph, and a run of length-prefixed custom glyph names. Parsing
 * starts after the base header at offset LENGTH, reads the indices, counts those above
 * STANDARD_GLYPH_COUNT, and then reads that many names. writeFields emits the same three parts in
 * the same order, and getLength adds up their sizes, so both rely on the fields that parse sets.
 */
package com.dranetor.reports.exporters.format.page.pdf.fontembedding.opentype.tables;

import com.dranetor.reports.exporters.format.page.pdf.fontembedding.opentype.types.UnsignedByte;
import com.dranetor.reports.exporters.format.page.pdf.fontembedding.opentype.types.UnsignedShort;

import java.awt.FontFormatException;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

/**
 * Version 2.0 post table, which adds glyph name data after the header.
 */
public class PostscriptTable20 extends PostscriptTable {
    
    public int numGlyphs;
    public int[] glyphNameIndices;
    public PascalString[] customNames;

    public PostscriptTable20(byte[] source) throws FontFormatException {
        super();
        parse(source);
    }

    @Override
    public void parse(byte[] source) throws FontFormatException {
        super.parse(source);
        // The stream starts at LENGTH, skipping the header bytes that super.parse has already
        // consumed.
        InputStream in = new ByteArrayInputStream(source, LENGTH, source.length);
        try {
            numGlyphs = UnsignedShort.toInt(UnsignedShort.read(in));
            glyphNameIndices = new int[numGlyphs];
            int customCount = 0;
            for (int i = 0; i < numGlyphs; i += 1) {
                glyphNameIndices[i] = UnsignedShort.toInt(UnsignedShort.read(in));
                // An index above STANDARD_GLYPH_COUNT refers to a custom name, and each such glyph
                // adds one name to read after the index array.
                if (glyphNameIndices[i] > STANDARD_GLYPH_COUNT) {
                    customCount += 1;
                }
            }
            customNames = new PascalString[customCount];
            // The names follow the index array directly, so they can only be read once every index
            // has been read.
            for (int i = 0; i < customCount; i += 1) {
                customNames[i] = new PascalString(in);
            }
        } catch (IOException e) {
            // Any IOException from the reads, including one from a PascalString, is rethrown as a
            // FontFormatException.
            throw new FontFormatException("Cannot read post table.");
        }
    }

    @Override
    public void writeFields(OutputStream out) throws IOException {
        super.writeFields(out);
        UnsignedShort.write(UnsignedShort.fromInt(numGlyphs), out);
        int nameIndexCount = glyphNameIndices.length;
        for (int i = 0; i < nameIndexCount; i += 1) {
            UnsignedShort.write(UnsignedShort.fromInt(glyphNameIndices[i]), out);
        }
        int customNameCount = customNames.length;
        for (int i = 0; i < customNameCount; i += 1) {
            customNames[i].write(out);
        }
    }
    
    @Override
    public int getLength() {
        int length = LENGTH + 2;     // header and NumberOfGlyphs
        // Each index takes two bytes and each name takes one length byte plus its bytes; for
        // example, two glyphs and one name of three bytes give LENGTH + 2 + 4 + 4.
        length += 2 * glyphNameIndices.length;
        int customNameCount = customNames.length;
        for (int i = 0; i < customNameCount; i += 1) {
            length += 1;
            length += UnsignedByte.toInt(customNames[i].length);
        }
        return length;
    }

    /**
     * Holds a byte-length-prefixed string whose stored byte is read as unsigned, so a name holds 0
     * to 255 bytes.
     */
    public static class PascalString {
        private final byte length;
        private final byte[] bytes;
        
        public PascalString(InputStream in) throws IOException {
            length = UnsignedByte.read(in);
            bytes = new byte[UnsignedByte.toInt(length)];
            in.read(bytes);
        }

        public void write(OutputStream out) throws IOException {
            out.write(length);
            out.write(bytes);
        }
        
        @Override
        public String toString() {
            String result = null;
            try {
                // The bytes are decoded as UTF-8 only for display, while write emits the stored
                // bytes unchanged.
                result = new String(bytes, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                // ignore
            }
            return result;
        }
    }

}
