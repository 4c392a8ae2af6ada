package com.dranetor.DIBitmap;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayOutputStream;

import org.junit.jupiter.api.Test;

class DeviceIndependentBitmapTest {

    private static final int RED = 0xFFFF0000, GREEN = 0xFF00FF00, BLUE = 0xFF0000FF;

    /** A 3x2, 4 bits-per-pixel DIB with a 3-colour palette; compression 0 (packed) or 2 (RLE4). */
    private static byte[] dib(int compression, int... pixelBytes) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int[] header = {40, 3, 2};
        for (int v : header) le32(out, v);
        le16(out, 1);
        le16(out, 4);
        le32(out, compression);
        le32(out, 0);
        le32(out, 0);
        le32(out, 0);
        le32(out, 3);
        le32(out, 0);
        le32(out, 0x000000FF << 16); // red as B,G,R,0
        le32(out, 0x0000FF00);       // green
        le32(out, 0x000000FF);       // blue
        for (int b : pixelBytes) out.write(b);
        return out.toByteArray();
    }

    private static void le32(ByteArrayOutputStream out, int v) {
        le16(out, v & 0xFFFF);
        le16(out, v >>> 16);
    }

    private static void le16(ByteArrayOutputStream out, int v) {
        out.write(v & 0xFF);
        out.write((v >> 8) & 0xFF);
    }

    @Test
    void decodesBottomUpPackedFourBitRows() throws Exception {
        // Bottom row first: indexes 2,1,0 then top row 0,1,2; each row padded to 4 bytes.
        DeviceIndependentBitmap bitmap = new DeviceIndependentBitmap(dib(0, 0x21, 0x00, 0, 0, 0x01, 0x20, 0, 0));
        assertEquals(3, bitmap.getWidth());
        assertEquals(2, bitmap.getHeight());
        assertEquals(4, bitmap.getNBitsPerPixel());
        assertArrayEquals(new int[] {RED, GREEN, BLUE, BLUE, GREEN, RED}, bitmap.getPixelData());
    }

    @Test
    void decodesRunLengthEncodedFourBitRows() throws Exception {
        // Bottom row: run of 3 alternating indexes 2,1; end of line. Top row: absolute run of 3
        // indexes 0,1,2 padded to a word; end of bitmap.
        DeviceIndependentBitmap bitmap = new DeviceIndependentBitmap(
            dib(2, 3, 0x21, 0, 0, 0, 3, 0x01, 0x20, 0, 1));
        assertArrayEquals(new int[] {RED, GREEN, BLUE, BLUE, GREEN, BLUE}, bitmap.getPixelData());
    }

    /** A 2x1, 32 bits-per-pixel bitfields DIB whose masks follow a header of the given size or, from 52 bytes on, close it. */
    private static byte[] bitfields32(int headerSize, int redMask, int greenMask, int blueMask, int... pixels) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int v : new int[] {headerSize, 2, 1}) le32(out, v);
        le16(out, 1);
        le16(out, 32);
        for (int v : new int[] {3, 0, 0, 0, 0, 0, redMask, greenMask, blueMask}) le32(out, v);
        for (int i = 52; i < headerSize; i += 4) le32(out, 0);
        for (int v : pixels) le32(out, v);
        return out.toByteArray();
    }

    @Test
    void decodesThirtyTwoBitBitfieldsWithMasksInOrAfterTheHeader() throws Exception {
        DeviceIndependentBitmap bitmap = new DeviceIndependentBitmap(
            bitfields32(56, 0x00FF0000, 0x0000FF00, 0x000000FF, 0x00123456, 0x00FF0000));
        assertArrayEquals(new int[] {0xFF123456, RED}, bitmap.getPixelData());
        // Ten bits a channel: each value keeps its top eight bits.
        bitmap = new DeviceIndependentBitmap(
            bitfields32(40, 0x3FF00000, 0x000FFC00, 0x000003FF, 0x3FF00000, 0x00080000 | 0x3FF));
        assertArrayEquals(new int[] {RED, 0xFF0080FF}, bitmap.getPixelData());
    }
}
