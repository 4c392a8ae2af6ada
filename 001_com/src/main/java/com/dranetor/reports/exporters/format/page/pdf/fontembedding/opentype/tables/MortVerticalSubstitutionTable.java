/*
 * Reads a list of glyph substitutions from a font's mort table and maps glyph codes through it.
 * parse skips a fixed 66-byte header, reads five unsigned shorts, then entryCount four-byte
 * from/to pairs. Of the parsed values, only the pairs are used afterwards, by substitute.
 */
package com.dranetor.reports.exporters.format.page.pdf.fontembedding.opentype.tables;

import com.dranetor.reports.exporters.format.page.pdf.fontembedding.opentype.types.UnsignedShort;

import java.awt.FontFormatException;
import java.awt.font.OpenType;

public class MortVerticalSubstitutionTable extends Table2 {
    public static final int TAG = 1836020340;

    private static final int HEADER_SIZE = 66;

    public int chainLength;

    public int entryCount;

    public int stateSize;

    public int classCount;

    public int mappingCount;

    /**
     * One entry per entryCount, in table order; that order decides which entry wins when a from
     * code repeats.
     */
    public Substitution substitutions[];

    @Override
    public int getTag() {
        return TAG;
    }

    public MortVerticalSubstitutionTable(OpenType font) throws FontFormatException {
        byte[] data = font.getFontTable(TAG);
        if (data == null) {
            throw new FontFormatException("No font table data found");
        }
        parse(data, 0);
    }

    private void parse(byte[] data, int offset) throws FontFormatException {
        try {
            // The fields start after the fixed header; from here on offset is the header start
            // plus the bytes read so far.
            offset += HEADER_SIZE;
            chainLength = UnsignedShort.toInt(UnsignedShort.readAt(data, offset));
            offset += 2;
            entryCount = UnsignedShort.toInt(UnsignedShort.readAt(data, offset));
            offset += 2;
            stateSize = UnsignedShort.toInt(UnsignedShort.readAt(data, offset));
            offset += 2;
            classCount = UnsignedShort.toInt(UnsignedShort.readAt(data, offset));
            offset += 2;
            mappingCount = UnsignedShort.toInt(UnsignedShort.readAt(data, offset));
            offset += 2;
            substitutions = new Substitution[entryCount];
            // Each pair is two unsigned shorts, so offset advances by 4 per entry.
            for (int i = 0; i < entryCount; i++) {
                substitutions[i] = new Substitution(data, offset);
                offset += 4;
            }
        } catch (IndexOutOfBoundsException e) {
            // Reading past the end of data is reported as a malformed table.
            throw new FontFormatException("Cannot read mort table");
        }
    }

    /**
     * A linear scan that returns the first match's target, or else the code unchanged: with a
     * single pair from 10 to 42, substitute(10) is 42 and substitute(11) is 11.
     */
    public int substitute(int code) {
        int count = substitutions.length;
        if (count == 0) {
            return code;
        }
        for (int i = 0; i < count; i++) {
            if (substitutions[i].from == code) {
                return substitutions[i].to;
            }
        }
        return code;
    }

    private static class Substitution {
        public static final int ENTRY_SIZE = 4;

        public final int from;

        public final int to;

        public Substitution(byte[] data, int offset) {
            from = UnsignedShort.toInt(UnsignedShort.readAt(data, offset));
            offset += 2;
            to = UnsignedShort.toInt(UnsignedShort.readAt(data, offset));
            offset += 2;
        }
    }
}
