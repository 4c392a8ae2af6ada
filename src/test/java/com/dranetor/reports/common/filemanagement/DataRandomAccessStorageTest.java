/*
 * Round-trips UTF-8 and UTF-16 strings and compact numbers through a data storage backed by a
 * fixed 64-byte array. It also checks that a negative string length in the data is refused.
 */
package com.dranetor.reports.common.filemanagement;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.UTFDataFormatException;

import org.junit.jupiter.api.Test;

class DataRandomAccessStorageTest {

    @Test
    void extendedValuesRoundTripAndFlipReversesTheBytes() throws Exception {
        DataRandomAccessStorage das = new DataRandomAccessStorage(new FixedByteArrayRandomAccessStorage(new byte[64]));
        das.writeUtf8String("\u00fcber \u20ac");
        // With the flag true the bytes are stored reversed, so reading them back as a plain int
        // gives 0x04030201.
        das.writeCompactInt(0x01020304, true);
        das.writeUtf16String("hi");
        das.writeCompactUnsignedShort(0xfffe, true);
        das.writeCompactLong(5L, false);

        das.seek(0);
        assertEquals("\u00fcber \u20ac", das.readUtf8String());
        assertEquals(0x04030201, das.readInt());
        assertEquals("hi", das.readUtf16String());
        // The value was written as a compact unsigned short with the flag true, and it is read
        // back as a count with the same flag.
        assertEquals(0xfffe, das.readCompactCount(true));
        assertEquals(5L, das.readCompactLong(false));
    }

    @Test
    void aNegativeStringLengthIsRejected() throws Exception {
        DataRandomAccessStorage das = new DataRandomAccessStorage(new FixedByteArrayRandomAccessStorage(new byte[8]));
        // The int -3 sits where readUtf8String expects the string's length.
        das.writeInt(-3);
        das.seek(0);
        assertThrows(UTFDataFormatException.class, das::readUtf8String);
    }
}
