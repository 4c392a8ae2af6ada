package com.dranetor.reports.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.awt.Dimension;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import javax.imageio.ImageIO;

import org.apache.poi.poifs.filesystem.DirectoryEntry;
import org.apache.poi.poifs.filesystem.POIFSFileSystem;
import org.junit.jupiter.api.Test;

class OleObjectStorageTest {

    /** A 2 x 1 pixel, 24 bit DIB: the info header and one padded row. */
    private static byte[] dib() {
        ByteBuffer b = ByteBuffer.allocate(48).order(ByteOrder.LITTLE_ENDIAN);
        b.putInt(40).putInt(2).putInt(1).putShort((short) 1).putShort((short) 24).putInt(0).putInt(8)
         .putInt(3780).putInt(3780).putInt(0).putInt(0);
        b.put(new byte[] {0, 0, (byte) 255, 0, (byte) 255, 0, 0, 0});
        return b.array();
    }

    private static byte[] presentation(int marker, int format, int aspect, byte[] data) {
        ByteBuffer b = ByteBuffer.allocate(40 + data.length + 18).order(ByteOrder.LITTLE_ENDIAN);
        b.putInt(marker).putInt(format).putInt(4).putInt(aspect).putInt(-1).putInt(2).putInt(0)
         .putInt(53).putInt(26).putInt(data.length).put(data);
        return b.array();
    }

    @Test
    void picksThePresentationOfTheRequestedAspect() throws Exception {
        POIFSFileSystem fs = new POIFSFileSystem();
        DirectoryEntry object = fs.getRoot().createDirectory("Embedding 1");
        // a picture under a registered format name, which is passed over, then the DIB of the content
        object.createDocument("\u0002OlePres000", new ByteArrayInputStream(presentation(5, 0x41424344, 1, dib())));
        object.createDocument("\u0002OlePres001", new ByteArrayInputStream(presentation(-1, OleObjectStorage.CF_DIB, 1, dib())));

        ICrystalImage content = new OleObjectStorage(object).loadImage(1);
        assertNotNull(content);
        assertEquals(new Dimension(2, 1), content.getPixelSize());
        assertNull(new OleObjectStorage(object).loadImage(4), "no icon presentation is stored");
    }

    @Test
    void aConvertedPictureIsStoredAndReadBack() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(3, 2, BufferedImage.TYPE_INT_ARGB), "png", png);
        DirectoryEntry object = new POIFSFileSystem().getRoot().createDirectory("Embedding 1");

        new OleObjectStorage(object).writeData(OleObjectStorage.convert(png.toByteArray()));

        assertEquals(new Dimension(3, 2), new OleObjectStorage(object).loadImage(1).getPixelSize());
        assertNull(OleObjectStorage.convert("not a picture".getBytes("US-ASCII")));
    }
}
