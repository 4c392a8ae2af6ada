/*
 * Checks that CrystalImage.createImage gets the size of a 2-by-1, 24-bit image both from a full
 * bitmap file and from the same bytes without the file header.
 */
package com.dranetor.reports.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Dimension;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.junit.jupiter.api.Test;

class CrystalImageTest {

    @Test
    void readsABitmapFileAndABareDib() {
        // The bytes are a 14-byte file header, a 40-byte info header and one 8-byte pixel row: 2
        // pixels at 3 bytes make 6, padded to 8 as a multiple of 4. The total, 62, is the size
        // written after BM.
        ByteBuffer b = ByteBuffer.allocate(14 + 48).order(ByteOrder.LITTLE_ENDIAN);
        b.put((byte) 'B').put((byte) 'M').putInt(62).putInt(0).putInt(54);
        b.putInt(40).putInt(2).putInt(1).putShort((short) 1).putShort((short) 24).putInt(0).putInt(8)
         .putInt(3780).putInt(3780).putInt(0).putInt(0);
        b.put(new byte[] {0, 0, (byte) 255, 0, (byte) 255, 0, 0, 0});
        byte[] file = b.array();

        ICrystalImage fromFile = CrystalImage.createImage(file);
        assertEquals(new Dimension(2, 1), fromFile.getPixelSize());
        assertTrue(fromFile.isRasterImage());

        byte[] dib = new byte[48];
        System.arraycopy(file, 14, dib, 0, 48);
        assertEquals(new Dimension(2, 1), CrystalImage.createImage(dib).getPixelSize());
    }
}
