/*
 * Writes compact shorts, ints, longs and unsigned shorts in both byte orders, then a UTF-8 and a
 * UTF-16 string, through the extended output stream. It checks the total byte count and one
 * flipped byte, then reads everything back in the same order with the matching readers. A separate
 * test checks that a little-endian int read from too few bytes ends with EOFException.
 */
package com.jalrolor.reports.common.filemanagement;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import org.junit.jupiter.api.Test;

class ExtendedDataStreamTest {

    @Test
    void compactFieldsAndStringsRoundTripInBothByteOrders() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ExtendedDataOutputStream out = new ExtendedDataOutputStream(bytes);
        for (boolean flip : new boolean[] {false, true}) {
            out.writeCompactShort(-2, flip);
            out.writeCompactInt(0x12345678, flip);
            out.writeCompactLong(-5L, flip);
            out.writeCompactUnsignedShort(65000, flip);
        }
        out.writeUtf8String("Zeile €");
        out.writeUtf16String("Λ");
        out.flush();
        byte[] data = bytes.toByteArray();
        // Each pass writes 2 + 4 + 8 + 2 bytes, twice over. "Zeile €" then takes 4 + 9 bytes, with
        // the euro sign taking three of the nine, and the single UTF-16 character takes 4 + 2, so
        // each string carries a 4-byte prefix.
        assertEquals(2 * (2 + 4 + 8 + 2) + 4 + 9 + 4 + 2, data.length);
        // The flipped pass starts at byte 16, and its int follows the 2-byte short, so byte 18 is
        // the int's low byte, 0x78.
        assertEquals(0x78, data[16 + 2] & 0xFF, "flipped int is written low byte first");

        ExtendedDataInputStream in = new ExtendedDataInputStream(new ByteArrayInputStream(data));
        for (boolean flip : new boolean[] {false, true}) {
            assertEquals(-2, in.readCompactShort(flip));
            assertEquals(0x12345678, in.readCompactInt(flip));
            assertEquals(-5L, in.readCompactLong(flip));
            // The unsigned short 65000 comes back through readCompactCount.
            assertEquals(65000, in.readCompactCount(flip));
        }
        assertEquals("Zeile €", in.readUtf8String());
        assertEquals("Λ", in.readUtf16String());
    }

    @Test
    void truncatedLittleEndianIntIsEndOfFile() {
        LEDataInputStream in = new LEDataInputStream(new ByteArrayInputStream(new byte[] {1, 2}));
        // Two bytes are too few for a 4-byte int.
        assertThrows(EOFException.class, in::readInt);
    }
}
