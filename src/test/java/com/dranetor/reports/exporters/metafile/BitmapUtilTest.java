/*
 * Checks that BitmapUtil.convertToMetafile wraps a small DIB in a Windows metafile with a standard
 * header, and that it rejects empty input.
 */
package com.dranetor.reports.exporters.metafile;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import org.junit.jupiter.api.Test;

class BitmapUtilTest {

    /** A 2x2 24-bit bottom-up DIB: info header and two rows padded to 8 bytes. */
    private static byte[] dib() {
        // The buffer holds a 40-byte info header: width 2, positive height 2 (rows stored
        // bottom-up), 1 plane, 24 bits per pixel, no compression and an image size of 16. Next
        // come 2835 pixels per metre each way (about 72 dpi) and zero colour counts. Each row
        // holds 2 × 3 = 6 pixel bytes and is padded to 8, since DIB rows are aligned to four
        // bytes.
        ByteBuffer b = ByteBuffer.allocate(40 + 16).order(ByteOrder.LITTLE_ENDIAN);
        b.putInt(40).putInt(2).putInt(2).putShort((short) 1).putShort((short) 24).putInt(0).putInt(16)
            .putInt(2835).putInt(2835).putInt(0).putInt(0);
        b.put(new byte[] {0, 0, (byte) 255, 0, (byte) 255, 0, 0, 0});
        b.put(new byte[] {(byte) 255, 0, 0, (byte) 255, (byte) 255, (byte) 255, 0, 0});
        return b.array();
    }

    @Test
    void dibBecomesMetafileWithStandardHeader() {
        byte[] wmf = BitmapUtil.convertToMetafile(dib(), false, 0);
        ByteBuffer b = ByteBuffer.wrap(wmf).order(ByteOrder.LITTLE_ENDIAN);
        assertEquals(1, b.getShort(0));      // memory metafile
        assertEquals(9, b.getShort(2));      // header size in words
        assertEquals(0x0300, b.getShort(4)); // version
        assertTrue(wmf.length > 18);
    }

    @Test
    void emptyImageIsRejected() {
        // An empty byte array must throw IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> BitmapUtil.convertToMetafile(new byte[0], false, 0));
    }
}
