/*
 * Reads the font header table of a java.awt.font.OpenType font into public fields and writes them
 * back in the same order, so code that builds a subset can change a field, such as
 * indexToLocFormat, before writing. The constructor rejects a missing table or one under 54 bytes.
 * It reads each field in table order and turns a read failure into FontFormatException. write
 * emits the fields in that same order, and getSize reports the fixed 54 bytes.
 */
package com.dranetor.reports.exporters.format.page.pdf.fontembedding.opentype.tables;

import com.dranetor.reports.exporters.format.page.pdf.fontembedding.opentype.types.Fixed;
import com.dranetor.reports.exporters.format.page.pdf.fontembedding.opentype.types.LongDateTime;
import com.dranetor.reports.exporters.format.page.pdf.fontembedding.opentype.types.SignedShort;
import com.dranetor.reports.exporters.format.page.pdf.fontembedding.opentype.types.UnsignedLong;
import com.dranetor.reports.exporters.format.page.pdf.fontembedding.opentype.types.UnsignedShort;

import java.awt.FontFormatException;
import java.awt.font.OpenType;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * The 'head' font header table: 54 bytes giving the units per em, the font bounding box and the
 * format of the glyph location table.
 */
public class FontHeaderTable extends BaseTable {
    public static final int TAG = 0x68656164;

    /**
     * Byte count of the fields: four 4-byte values (16), flags and unitsPerEm (4, total 20), two
     * 8-byte dates (36), four box coordinates (44), then five 2-byte values (54).
     */
    public static final int SIZE = 54;

    public int version;
    public int fontRevision;
    public int checkSumAdjustment;
    public int magicNumber;
    public int flags;
    public int unitsPerEm;
    public long created;
    public long modified;
    public short xMin;
    public short yMin;
    public short xMax;
    public short yMax;
    public int macStyle;
    public int lowestRecPPEM;
    public short fontDirectionHint;
    /** 0 for 16-bit 'loca' offsets, 1 for 32-bit ones. */
    public short indexToLocFormat;
    public short glyphDataFormat;

    @Override
    public int getTag() {
        return TAG;
    }

    public FontHeaderTable(OpenType font) throws FontFormatException {
        byte[] data = font.getFontTable(TAG);
        // The reads below consume exactly SIZE bytes, so a shorter table would run out partway. A
        // longer one is accepted, and its bytes past 54 are never read or written.
        if (data == null || data.length < SIZE) {
            throw new FontFormatException("No font header table found");
        }
        ByteArrayInputStream in = new ByteArrayInputStream(data);
        try {
            version = Fixed.read(in);
            fontRevision = Fixed.read(in);
            checkSumAdjustment = UnsignedLong.read(in);
            magicNumber = UnsignedLong.read(in);
            flags = UnsignedShort.toInt(UnsignedShort.read(in));
            unitsPerEm = UnsignedShort.toInt(UnsignedShort.read(in));
            // created and modified are 8-byte LongDateTime values, kept as long without
            // conversion.
            created = LongDateTime.ReadValue(in);
            modified = LongDateTime.ReadValue(in);
            xMin = SignedShort.read(in);
            yMin = SignedShort.read(in);
            xMax = SignedShort.read(in);
            yMax = SignedShort.read(in);
            macStyle = UnsignedShort.toInt(UnsignedShort.read(in));
            lowestRecPPEM = UnsignedShort.toInt(UnsignedShort.read(in));
            fontDirectionHint = SignedShort.read(in);
            indexToLocFormat = SignedShort.read(in);
            glyphDataFormat = SignedShort.read(in);
        } catch (IOException e) {
            throw new FontFormatException("Cannot read head table.");
        }
        // loaded is set only once all fields have been read; a failed read throws before reaching
        // it.
        loaded = true;
    }

    /**
     * Writes the table with checkSumAdjustment as read; whoever assembles the font file sets it.
     */
    public void write(OutputStream os) throws IOException {
        // The writes must stay in the same order and widths as the reads in the constructor, or
        // the table's layout would shift. Together they emit the SIZE bytes that getSize reports.
        Fixed.write(version, os);
        Fixed.write(fontRevision, os);
        UnsignedLong.write(checkSumAdjustment, os);
        UnsignedLong.write(magicNumber, os);
        UnsignedShort.write(UnsignedShort.fromInt(flags), os);
        UnsignedShort.write(UnsignedShort.fromInt(unitsPerEm), os);
        LongDateTime.WriteValue(created, os);
        LongDateTime.WriteValue(modified, os);
        SignedShort.write(xMin, os);
        SignedShort.write(yMin, os);
        SignedShort.write(xMax, os);
        SignedShort.write(yMax, os);
        UnsignedShort.write(UnsignedShort.fromInt(macStyle), os);
        UnsignedShort.write(UnsignedShort.fromInt(lowestRecPPEM), os);
        SignedShort.write(fontDirectionHint, os);
        SignedShort.write(indexToLocFormat, os);
        SignedShort.write(glyphDataFormat, os);
    }

    public int getSize() {
        return SIZE;
    }
}
