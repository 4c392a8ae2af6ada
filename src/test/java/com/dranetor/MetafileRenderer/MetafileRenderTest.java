package com.dranetor.MetafileRenderer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;

import org.junit.jupiter.api.Test;

class MetafileRenderTest {

    private final ByteArrayOutputStream out = new ByteArrayOutputStream();

    private void int32(int... values) {
        for (int v : values) {
            out.write(v);
            out.write(v >> 8);
            out.write(v >> 16);
            out.write(v >> 24);
        }
    }

    private void int16(int v) {
        out.write(v);
        out.write(v >> 8);
    }

    /** A 100x100 pixel EMF at 96 dpi that fills a red rectangle with a brush it creates and selects. */
    private byte[] redRectangleEmf() {
        int32(1, 88);                       // EMR_HEADER, size
        int32(0, 0, 99, 99);                // bounds
        int32(0, 0, 2645, 2645);            // frame in 0.01 mm
        out.write(' '); out.write('E'); out.write('M'); out.write('F');
        int32(0x10000, 0, 5);               // version, bytes, records
        int16(96);                          // handles
        int16(0);                           // reserved
        int32(0, 0, 0);                     // description length, offset, palette entries
        int32(960, 960, 254, 254);          // device size in pixels and millimetres
        int32(39, 24, 1, 0, 0x0000ff, 0);   // EMR_CREATEBRUSHINDIRECT: slot 1, solid, red
        int32(37, 12, 1);                   // EMR_SELECTOBJECT slot 1
        int32(43, 24, 10, 10, 50, 50);      // EMR_RECTANGLE
        int32(14, 20, 0, 16, 20);           // EMR_EOF
        return out.toByteArray();
    }

    @Test
    void rendersAnEmfItReads() throws Exception {
        byte[] data = redRectangleEmf();
        assertTrue(Metafile.isEMF(data, 0, data.length));
        assertEquals(false, Metafile.isWMF(data, 0, data.length));

        Metafile metafile = new Metafile(data);
        assertEquals(new Rectangle(0, 0, 100, 100), metafile.getFrame());
        assertTrue(!metafile.toString().contains("unimplemented"), metafile.toString());

        BufferedImage image = new BufferedImage(100, 100, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.white);
        g.fillRect(0, 0, 100, 100);
        metafile.renderAnisotropically(g, new Rectangle(0, 0, 100, 100));
        g.dispose();

        assertEquals(Color.red.getRGB(), image.getRGB(30, 30));
        assertEquals(Color.white.getRGB(), image.getRGB(80, 80));
    }

    /** A WMF whose 100x100 window holds a small ellipse and one black polyline across the middle. */
    private byte[] polylineWmf() {
        int16(1); int16(9); int16(0x300);   // META_HEADER: type, header words, version
        int32(9 + 5 + 5 + 7 + 8 + 3);       // size in words
        int16(0); int32(8); int16(0);       // objects, largest record, unused
        int32(5); int16(0x020B); int16(0); int16(0);      // SETWINDOWORG y, x
        int32(5); int16(0x020C); int16(100); int16(100);  // SETWINDOWEXT y, x
        int32(7); int16(0x0418);                          // ELLIPSE bottom, right, top, left
        int16(40); int16(40); int16(20); int16(20);
        int32(8); int16(0x0325); int16(2);                // POLYLINE, 2 points
        int16(10); int16(50); int16(90); int16(50);
        int32(3); int16(0);                               // EOF
        return out.toByteArray();
    }

    @Test
    void rendersAWmfEllipseAndPolyline() throws Exception {
        byte[] data = polylineWmf();
        assertTrue(Metafile.isWMF(data, 0, data.length));

        Metafile metafile = new Metafile(data);
        assertEquals(new Rectangle(0, 0, 100, 100), metafile.getFrame());

        BufferedImage image = new BufferedImage(100, 100, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.white);
        g.fillRect(0, 0, 100, 100);
        metafile.renderAnisotropically(g, new Rectangle(0, 0, 100, 100));
        g.dispose();

        assertEquals(Color.black.getRGB(), image.getRGB(50, 50));
        assertEquals(Color.white.getRGB(), image.getRGB(50, 20));
        assertEquals(Color.white.getRGB(), image.getRGB(30, 30));
        assertEquals(Color.black.getRGB(), image.getRGB(30, 20));
    }
}
