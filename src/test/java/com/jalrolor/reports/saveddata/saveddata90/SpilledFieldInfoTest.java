/*
 * Writes a SpilledFieldInfo into a byte buffer at index 2 and reads it back. It checks the spilled
 * marker, the little-endian placement of the offset and the recovered offset and length. A second
 * test checks that a zeroed buffer, or a buffer too short from the index checked, is not taken for
 * a spilled block.
 */
package com.jalrolor.reports.saveddata.saveddata90;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class SpilledFieldInfoTest {

    @Test
    void spilledBlockKeepsOffsetAndLengthAsLittleEndianValues() {
        byte[] buffer = new byte[20];
        new SpilledFieldInfo(true, 0x01020304, 700).write(buffer, 2);

        assertTrue(SpilledFieldInfo.isSpilledBlock(buffer, 2));
        // With the block at index 2, the offset's lowest byte 0x04 lands at buffer[8] and its
        // highest byte 0x01 at buffer[11], so the offset takes bytes 6 to 9 of the block.
        assertEquals(0x04, buffer[8]);
        assertEquals(0x01, buffer[11]);
        SpilledFieldInfo read = new SpilledFieldInfo(buffer, 2);
        assertTrue(read.spilled);
        assertEquals(0x01020304, read.offset);
        assertEquals(700, read.length);
    }

    @Test
    void bytesWithoutTheMarkerOrTooShortAreNotASpilledBlock() {
        byte[] plain = new byte[20];
        // Reading a buffer without the marker gives spilled false and offset -1.
        SpilledFieldInfo read = new SpilledFieldInfo(plain, 0);
        assertFalse(read.spilled);
        assertEquals(-1, read.offset);

        byte[] shortBuffer = new byte[16];
        new SpilledFieldInfo(true, 1, 1).write(shortBuffer, 0);
        // Written at index 0, but checked from index 3, which leaves only 13 of the 16 bytes; the
        // test expects that to be too few.
        assertFalse(SpilledFieldInfo.isSpilledBlock(shortBuffer, 3));
    }
}
