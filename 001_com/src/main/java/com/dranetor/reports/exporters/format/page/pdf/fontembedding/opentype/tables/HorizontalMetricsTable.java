/*
 * Reads and writes a font's horizontal metrics table: a run of advance-width and left-side-bearing
 * pairs, then bare left-side bearings for the remaining glyphs. The constructor first builds the
 * horizontal header and maximum profile tables of the same font to learn the pair and glyph
 * counts, then parses the bytes fetched by TAG. The parsed arrays sit in public fields that write,
 * getSize and getMetric all read, so parse must run before any of them. getMetric hides the split
 * layout by handing back a full pair for any glyph index.
 */
package com.dranetor.reports.exporters.format.page.pdf.fontembedding.opentype.tables;

import com.dranetor.reports.exporters.format.page.pdf.fontembedding.opentype.types.SignedShort;
import com.dranetor.reports.exporters.format.page.pdf.fontembedding.opentype.types.UnsignedShort;

import java.awt.FontFormatException;
import java.awt.font.OpenType;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class HorizontalMetricsTable extends Table2 {
    public static final int TAG = 1752003704;

    /**
     * Bearings for glyphs numberOfHMetrics through numGlyphs - 1, which share the last pair's
     * advance width.
     */
    public short[] leftSideBearings;

    public LongHorMetrics[] hMetrics;

    @Override
    public int getTag() {
        return TAG;
    }

    public HorizontalMetricsTable(OpenType font) throws FontFormatException {
        HorizontalHeaderTable hhea = new HorizontalHeaderTable(font);
        MaximumProfileTable maxp = new MaximumProfileTable(font);
        byte[] data = font.getFontTable(TAG);
        parse(data, hhea.numberOfHMetrics, maxp.numGlyphs);
    }

    public void parse(byte[] data, int numberOfHMetrics, int numGlyphs) throws FontFormatException {
        ByteArrayInputStream bais = new ByteArrayInputStream(data);
        try {
            hMetrics = new LongHorMetrics[numberOfHMetrics];
            for (int i = 0; i < numberOfHMetrics; i++) {
                hMetrics[i] = new LongHorMetrics(bais);
            }
            // Clamped to zero, so a glyph count below the pair count gives an empty array instead
            // of a negative size.
            int leftSideBearingsSize = Math.max(0, numGlyphs - numberOfHMetrics);
            leftSideBearings = new short[leftSideBearingsSize];
            for (int i = 0; i < leftSideBearingsSize; i++) {
                leftSideBearings[i] = SignedShort.read(bais);
            }
        } catch (IOException e) {
            throw new FontFormatException("Cannot read hmtx table");
        }
    }

    public void write(OutputStream os) throws IOException {
        int l = hMetrics.length;
        for (int i = 0; i < l; i++) {
            hMetrics[i].write(os);
        }
        l = leftSideBearings.length;
        for (int i = 0; i < l; i++) {
            SignedShort.write(leftSideBearings[i], os);
        }
    }

    public int getSize() {
        // Each pair takes four bytes and each bare bearing two: 3 pairs and 2 bearings give 3 * 4
        // + 2 * 2 = 16.
        return hMetrics.length * LongHorMetrics.ENTRY_SIZE + leftSideBearings.length * 2;
    }

    public LongHorMetrics getMetric(int glyph) {
        int l = hMetrics.length;
        // Indices past both arrays get a zero-width, zero-bearing metric instead of an exception.
        if (glyph >= l + leftSideBearings.length) {
            return new LongHorMetrics(0, (short) 0);
        }
        if (glyph < l) {
            return hMetrics[glyph];
        }
        // glyphs past the last full metric reuse its advance width
        int advanceWidth = l > 0 ? hMetrics[l - 1].advanceWidth : 0;
        // With 3 pairs and 2 bearings, glyph 4 takes leftSideBearings[1] and the advance width of
        // hMetrics[2].
        int lsb = leftSideBearings[glyph - l];
        return new LongHorMetrics(advanceWidth, (short) lsb);
    }

    public static class LongHorMetrics {
        private static final int ENTRY_SIZE = 4;

        public final int advanceWidth;

        public final short leftSideBearing;

        LongHorMetrics(int advanceWidth, short lsb) {
            this.advanceWidth = advanceWidth;
            this.leftSideBearing = lsb;
        }

        LongHorMetrics(InputStream i) throws IOException {
            // The advance width is read as unsigned so values above 32767 stay positive; the
            // bearing stays signed.
            advanceWidth = UnsignedShort.toInt(UnsignedShort.read(i));
            leftSideBearing = SignedShort.read(i);
        }

        public void write(OutputStream o) throws IOException {
            UnsignedShort.write(UnsignedShort.fromInt(advanceWidth), o);
            SignedShort.write(leftSideBearing, o);
        }

        public int getSize() {
            return ENTRY_SIZE;
        }
    }
}
