/*
 * Reads and writes a font's maximum profile table, whose glyph count sizes the metrics and
 * location tables. parse reads a Fixed version and the glyph count, then thirteen more unsigned
 * shorts unless the version marks the short form. write emits the same fields in the same order
 * under the same test, and getSize reports the matching byte count. readNumGlyphs is a static
 * shortcut that pulls out only the glyph count without building a table.
 */
package com.dranetor.reports.exporters.format.page.pdf.fontembedding.opentype.tables;

import com.dranetor.reports.exporters.format.page.pdf.fontembedding.opentype.reader.OpenTypeReader;
import com.dranetor.reports.exporters.format.page.pdf.fontembedding.opentype.types.Fixed;
import com.dranetor.reports.exporters.format.page.pdf.fontembedding.opentype.types.UnsignedShort;

import java.awt.FontFormatException;
import java.awt.font.OpenType;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;

public class MaximumProfileTable extends Table2 {
    public static final int TAG = 1835104368;

    /**
     * A four-byte version plus the two-byte glyph count.
     */
    private static final int SHORT_HEADER_SIZE = 6;

    /**
     * The short header plus thirteen two-byte fields: 6 + 13 * 2 = 32.
     */
    private static final int FULL_HEADER_SIZE = 32;

    public int version;

    /**
     * Read as unsigned so counts above 32767 stay positive; it is the only field set for a
     * short-form table.
     */
    public int numGlyphs;

    /**
     * This field and the twelve after it stay 0 when the version is the short form.
     */
    public int maxPoints;

    public int maxContours;

    public int maxCompositePoints;

    public int maxCompositeContours;

    public int maxZones;

    public int maxTwilightPoints;

    public int maxStorage;

    public int maxFunctionDefs;

    public int maxInstructionDefs;

    public int maxStackElements;

    public int maxSizeOfInstructions;

    public int maxComponentElements;

    public int maxComponentDepth;

    @Override
    public int getTag() {
        return TAG;
    }

    public MaximumProfileTable(OpenType font) throws FontFormatException {
        byte[] data = font.getFontTable(TAG);
        // Missing table data becomes a FontFormatException here instead of reaching parse.
        if (data == null) {
            throw new FontFormatException("No font table data found");
        }
        parse(data);
    }

    public void parse(byte[] data) throws FontFormatException {
        ByteArrayInputStream bais = new ByteArrayInputStream(data);
        try {
            version = Fixed.read(bais);
            numGlyphs = UnsignedShort.toInt(UnsignedShort.read(bais));
            // a version 0.5 table (0x00005000) holds only the glyph count
            if (version != 20480) {
                maxPoints = UnsignedShort.toInt(UnsignedShort.read(bais));
                maxContours = UnsignedShort.toInt(UnsignedShort.read(bais));
                maxCompositePoints = UnsignedShort.toInt(UnsignedShort.read(bais));
                maxCompositeContours = UnsignedShort.toInt(UnsignedShort.read(bais));
                maxZones = UnsignedShort.toInt(UnsignedShort.read(bais));
                maxTwilightPoints = UnsignedShort.toInt(UnsignedShort.read(bais));
                maxStorage = UnsignedShort.toInt(UnsignedShort.read(bais));
                maxFunctionDefs = UnsignedShort.toInt(UnsignedShort.read(bais));
                maxInstructionDefs = UnsignedShort.toInt(UnsignedShort.read(bais));
                maxStackElements = UnsignedShort.toInt(UnsignedShort.read(bais));
                maxSizeOfInstructions = UnsignedShort.toInt(UnsignedShort.read(bais));
                maxComponentElements = UnsignedShort.toInt(UnsignedShort.read(bais));
                maxComponentDepth = UnsignedShort.toInt(UnsignedShort.read(bais));
            }
        } catch (IOException e) {
            throw new FontFormatException("Cannot read maxp table.");
        }
    }

    public void write(OutputStream os) throws IOException {
        Fixed.write(version, os);
        UnsignedShort.write(UnsignedShort.fromInt(numGlyphs), os);
        // The same version test as parse, so a parsed table is written back in the layout it was
        // read with.
        if (version != 20480) {
            UnsignedShort.write(UnsignedShort.fromInt(maxPoints), os);
            UnsignedShort.write(UnsignedShort.fromInt(maxContours), os);
            UnsignedShort.write(UnsignedShort.fromInt(maxCompositePoints), os);
            UnsignedShort.write(UnsignedShort.fromInt(maxCompositeContours), os);
            UnsignedShort.write(UnsignedShort.fromInt(maxZones), os);
            UnsignedShort.write(UnsignedShort.fromInt(maxTwilightPoints), os);
            UnsignedShort.write(UnsignedShort.fromInt(maxStorage), os);
            UnsignedShort.write(UnsignedShort.fromInt(maxFunctionDefs), os);
            UnsignedShort.write(UnsignedShort.fromInt(maxInstructionDefs), os);
            UnsignedShort.write(UnsignedShort.fromInt(maxStackElements), os);
            UnsignedShort.write(UnsignedShort.fromInt(maxSizeOfInstructions), os);
            UnsignedShort.write(UnsignedShort.fromInt(maxComponentElements), os);
            UnsignedShort.write(UnsignedShort.fromInt(maxComponentDepth), os);
        }
    }

    public int getSize() {
        if (version == 20480) {
            return SHORT_HEADER_SIZE;
        }
        return FULL_HEADER_SIZE;
    }

    /**
     * Returns the glyph count stored at byte offset 4 of the table, right after the version, or 0
     * when it cannot be read.
     */
    public static int readNumGlyphs(OpenType font) {
        int numGlyphs = 0;
        // An OpenTypeReader reads the value itself; any other OpenType has the two bytes copied
        // out through getFontTable.
        if (font instanceof com.dranetor.reports.exporters.format.page.pdf.fontembedding.opentype.reader.OpenTypeReader) {
            OpenTypeReader otsr = (OpenTypeReader) font;
            try {
                numGlyphs = UnsignedShort.toInt(otsr.readShortValue(TAG, 4));
            } catch (FontFormatException e) {
                // Read errors are printed and swallowed, which leaves the result at 0.
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            byte[] buffer = font.getFontTable(TAG, 4, 2);
            if (null == buffer) {
                return 0;
            }
            // Big-endian join; the masks undo sign extension of Java bytes, so bytes 0x01 and 0x9C
            // give 0x019C = 412 rather than a negative value.
            numGlyphs = buffer[0] << 8 & 0xff00 | buffer[1] & 0xff;
        }
        return numGlyphs;
    }
}
