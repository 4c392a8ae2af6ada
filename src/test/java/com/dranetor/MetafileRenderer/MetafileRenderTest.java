/*
 * Tests Metafile and WMFRecord on EMF and WMF bytes built in memory, record by record, with
 * little-endian helpers that append to one shared stream. Most tests parse the bytes with new
 * Metafile, render them through render or the same steps onto a white 100x100 image, and probe
 * single pixels, so untouched pixels read white. The target rectangle equals the 100x100 frame, so
 * the probes use the metafile's own coordinates. A test that builds a second metafile resets the
 * stream first; JUnit's default per-method instance gives each test an empty stream.
 */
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

    /**
     * ByteArrayOutputStream.write keeps only the low eight bits, so shifting without masking is
     * enough; 88 becomes 0x58, 0, 0, 0.
     */
    private void int32(int... values) {
        for (int v : values) {
            out.write(v);
            out.write(v >> 8);
            out.write(v >> 16);
            out.write(v >> 24);
        }
    }

    private void int16(int v) {
        // Negative values come out in two's complement, as -132 gives 0x7C, 0xFF.
        out.write(v);
        out.write(v >> 8);
    }

    /** The header of a 100x100 pixel EMF at 96 dpi. */
    private void emfHeader() {
        // Bounds 0 to 99 are inclusive, so they span 100 pixels; 100 pixels at 96 per inch are
        // about 26.46 mm, written as 2645 hundredths.
        int32(1, 88);                       // EMR_HEADER, size
        int32(0, 0, 99, 99);                // bounds
        int32(0, 0, 2645, 2645);            // frame in 0.01 mm
        out.write(' '); out.write('E'); out.write('M'); out.write('F');
        // Five records match the red rectangle metafile: header, brush, select, rectangle and end.
        int32(0x10000, 0, 5);               // version, bytes, records
        int16(96);                          // handles
        int16(0);                           // reserved
        int32(0, 0, 0);                     // description length, offset, palette entries
        // 960 pixels over 254 mm, which is ten inches, give the 96 dpi.
        int32(960, 960, 254, 254);          // device size in pixels and millimetres
    }

    /** A 100x100 pixel EMF at 96 dpi that fills a red rectangle with a brush it creates and selects. */
    private byte[] redRectangleEmf() {
        emfHeader();
        // The colour is a COLORREF whose low byte is red, so 0x0000ff is pure red.
        int32(39, 24, 1, 0, 0x0000ff, 0);   // EMR_CREATEBRUSHINDIRECT: slot 1, solid, red
        int32(37, 12, 1);                   // EMR_SELECTOBJECT slot 1
        int32(43, 24, 10, 10, 50, 50);      // EMR_RECTANGLE
        // End record of 20 bytes: no palette entries, palette offset 16, and its own size repeated
        // last.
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
        // Every record must have been handled; the metafile's text is the failure message.
        assertTrue(!metafile.toString().contains("unimplemented"), metafile.toString());

        BufferedImage image = new BufferedImage(100, 100, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.white);
        g.fillRect(0, 0, 100, 100);
        metafile.renderAnisotropically(g, new Rectangle(0, 0, 100, 100));
        g.dispose();

        // (30,30) lies inside the rectangle from (10,10) to (50,50); (80,80) lies outside it.
        assertEquals(Color.red.getRGB(), image.getRGB(30, 30));
        assertEquals(Color.white.getRGB(), image.getRGB(80, 80));
    }

    /** A WMF whose 100x100 window holds a small ellipse and one black polyline across the middle. */
    private byte[] polylineWmf() {
        int16(1); int16(9); int16(0x300);   // META_HEADER: type, header words, version
        // 37 words: each record is 3 header words plus its parameters, as SETWINDOWORG's 5 are 3
        // plus y and x.
        int32(9 + 5 + 5 + 7 + 8 + 3);       // size in words
        int16(0); int32(8); int16(0);       // objects, largest record, unused
        // WMF parameters come in reverse order, y before x.
        int32(5); int16(0x020B); int16(0); int16(0);      // SETWINDOWORG y, x
        int32(5); int16(0x020C); int16(100); int16(100);  // SETWINDOWEXT y, x
        // Box from (20,20) to (40,40); the probes expect a white inside at (30,30) and a black top
        // edge at (30,20) without any pen or brush selected.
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

    /** A WMF header with room for four objects and a 100x100 window. */
    private void wmfHeaderAndWindow() {
        // Object count 4 gives the table room for the pens and brushes later tests create; total
        // size and largest record are left 0.
        int16(1); int16(9); int16(0x300); int32(0); int16(4); int32(0); int16(0);
        int32(5); int16(0x020B); int16(0); int16(0);      // SETWINDOWORG y, x
        int32(5); int16(0x020C); int16(100); int16(100);  // SETWINDOWEXT y, x
    }

    /**
     * COLORREF order, red in the low byte, so RED is 0x0000ff and BLUE is 0xff0000.
     */
    private static final int RED = 0x0000ff, GREEN = 0x00ff00, BLUE = 0xff0000;

    private static BufferedImage render(Metafile metafile) {
        assertTrue(!metafile.toString().contains("unimplemented"), metafile.toString());
        BufferedImage image = new BufferedImage(100, 100, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.white);
        g.fillRect(0, 0, 100, 100);
        metafile.renderAnisotropically(g, new Rectangle(0, 0, 100, 100));
        g.dispose();
        return image;
    }

    private void emfEof() {
        int32(14, 20, 0, 16, 20);
    }

    /** EMR_POLYLINE16 from (10, y) to (90, y). */
    private void emfLine(int y) {
        // 36 bytes: type and size 8, empty bounds 16, point count 4 and two 16-bit points 8.
        int32(87, 36, 0, 0, 0, 0, 2);
        int16(10); int16(y); int16(90); int16(y);
    }

    @Test
    void pensDrawInTheirColourAndWidth() throws Exception {
        emfHeader();
        // Width 6 around y=20 covers (50,22) but not (50,26).
        int32(38, 28, 1, 0, 6, 0, RED);                    // EMR_CREATEPEN slot 1: solid, 6 wide
        int32(37, 12, 1);
        emfLine(20);
        // Style 0x10200 is geometric with flat caps; width 8, solid green brush, no style entries.
        // The 8-wide line around y=60 reaches (50,63) but not (50,67).
        int32(95, 52, 2, 0, 0, 0, 0, 0x10200, 8, 0, GREEN, 0, 0); // EMR_EXTCREATEPEN: flat, 8 wide
        int32(37, 12, 2);
        emfLine(60);
        emfEof();
        BufferedImage image = render(new Metafile(out.toByteArray()));
        assertEquals(Color.red.getRGB(), image.getRGB(50, 22));
        assertEquals(Color.white.getRGB(), image.getRGB(50, 26));
        assertEquals(Color.green.getRGB(), image.getRGB(50, 63));
        assertEquals(Color.white.getRGB(), image.getRGB(50, 67));

        out.reset();
        wmfHeaderAndWindow();
        // Style 1 is dash, width 4; 3 header words, style, width point and colour make 8.
        int32(8); int16(0x02FA); int16(1); int16(4); int16(0); int32(BLUE); // CREATEPENINDIRECT: dash
        // The pen is the first object created, so it takes index 0.
        int32(4); int16(0x012D); int16(0);                                 // SELECTOBJECT 0
        int32(8); int16(0x0325); int16(2); int16(10); int16(50); int16(90); int16(50);
        int32(3); int16(0);
        image = render(new Metafile(out.toByteArray()));
        // x=50 lies in the dash from 10 to 82, x=87 in the gap that follows it; the 4-wide line
        // reaches y=51 but not y=55.
        assertEquals(Color.blue.getRGB(), image.getRGB(50, 51));           // a dash of 72 from x=10
        assertEquals(Color.white.getRGB(), image.getRGB(50, 55));
        assertEquals(Color.white.getRGB(), image.getRGB(87, 50));          // its gap of 24
    }

    /** One DIB pixel, given as 0xRRGGBB, in its blue, green, red order. */
    private void bgr(int rgb) {
        out.write(rgb); out.write(rgb >> 8); out.write(rgb >> 16);
    }

    /** A 2x2 bottom-up 24-bit DIB (40 + 16 bytes): red and green over blue and yellow. */
    private void dib24() {
        // Each 6-byte row is padded with int16(0) to 8 bytes, 16 in all; rows run bottom-up, so
        // blue and yellow come first.
        int32(40, 2, 2); int16(1); int16(24); int32(0, 16, 0, 0, 0, 0);
        bgr(0x0000ff); bgr(0xffff00); int16(0);
        bgr(0xff0000); bgr(0x00ff00); int16(0);
    }

    private static void assertQuadrants(BufferedImage image, int left, int top, int right, int bottom) {
        assertEquals(Color.red.getRGB(), image.getRGB(left, top));
        assertEquals(Color.green.getRGB(), image.getRGB(right, top));
        assertEquals(Color.blue.getRGB(), image.getRGB(left, bottom));
        assertEquals(Color.yellow.getRGB(), image.getRGB(right, bottom));
    }

    @Test
    void stretchedAndSetToDeviceBitmapsAreDrawn() throws Exception {
        emfHeader();
        // EMR_STRETCHDIBITS: the whole 2x2 DIB onto (10,10) 40x40
        int32(81, 136, 0, 0, 0, 0, 10, 10, 0, 0, 2, 2, 80, 40, 120, 16, 0, 0xCC0020, 40, 40);
        dib24();
        // EMR_STRETCHBLT: onto (60,10) 30x30, identity source transform
        int32(77, 164, 0, 0, 0, 0, 60, 10, 30, 30, 0xCC0020, 0, 0);
        int32(Float.floatToIntBits(1), 0, 0, Float.floatToIntBits(1), 0, 0);
        int32(0xffffff, 0, 108, 40, 148, 16, 2, 2);
        dib24();
        // EMR_SETDIBITSTODEVICE: a 2x2 8-bit DIB with a blue, red palette at (70,70), unscaled
        int32(80, 132, 0, 0, 0, 0, 70, 70, 0, 0, 2, 2, 76, 48, 124, 8, 0, 0, 2);
        int32(40, 2, 2); int16(1); int16(8); int32(0, 8, 0, 0, 2, 0);
        int32(0x0000ff, 0xff0000);          // palette entries blue, red (blue, green, red, 0)
        // 0x0100 is written 00 01 00 00: indexes 0 and 1, blue then red, padded to four bytes;
        // unscaled, the top row lands at (70,70) and (71,70) and (72,70) stays white.
        int32(0x0100, 0x0001);              // bottom row blue, red; top row red, blue
        emfEof();
        BufferedImage image = render(new Metafile(out.toByteArray()));
        assertQuadrants(image, 20, 20, 40, 40);
        assertQuadrants(image, 65, 15, 85, 35);
        assertEquals(Color.red.getRGB(), image.getRGB(70, 70));
        assertEquals(Color.blue.getRGB(), image.getRGB(71, 70));
        assertEquals(Color.white.getRGB(), image.getRGB(72, 70));

        out.reset();
        wmfHeaderAndWindow();
        // META_DIBSTRETCHBLT: source height, width, y, x; destination 40x40 at (10,50)
        int32(3 + 10 + 28); int16(0x0B41); int32(0xCC0020);
        int16(2); int16(2); int16(0); int16(0); int16(40); int16(40); int16(50); int16(10);
        dib24();
        // META_DIBBITBLT: source y, x, height, width, then the destination y, x (60, 70)
        int32(3 + 8 + 28); int16(0x0940); int32(0xCC0020);
        int16(0); int16(0); int16(2); int16(2); int16(60); int16(70);
        dib24();
        int32(3); int16(0);
        image = render(new Metafile(out.toByteArray()));
        assertQuadrants(image, 20, 60, 40, 80);
        assertQuadrants(image, 70, 60, 71, 61);
    }

    @Test
    void wmfTextIsDrawnInTheTextColour() throws Exception {
        wmfHeaderAndWindow();
        int32(5); int16(0x0209); int32(RED);                                    // SETTEXTCOLOR
        // 8 words: 3 header, length 3, the text padded to four bytes and y then x.
        int32(8); int16(0x0521); int16(3); out.write('W'); out.write('W'); out.write('W'); out.write(0);
        int16(20); int16(10);                                                   // TEXTOUT "WWW" y, x
        int32(8); int16(0x0325); int16(2); int16(10); int16(80); int16(90); int16(80); // POLYLINE
        int32(3); int16(0);
        BufferedImage image = render(new Metafile(out.toByteArray()));
        // Strongly red pixels and pixels with little red are counted in the band from y=10 to 49
        // around the text.
        int red = 0, dark = 0;
        for (int x = 0; x < 100; x++) {
            for (int y = 10; y < 50; y++) {
                Color c = new Color(image.getRGB(x, y));
                red += c.getRed() > 200 && c.getGreen() < 100 && c.getBlue() < 100 ? 1 : 0;
                dark += c.getRed() < 100 ? 1 : 0;
            }
        }
        assertTrue(red > 20, "red text pixels: " + red);
        // No pixel there lacks red, so no part of the text is drawn in black; the polyline at y=80
        // below still is, in the default pen.
        assertEquals(0, dark);
        assertEquals(Color.black.getRGB(), image.getRGB(50, 80));
    }

    @Test
    void polygonsAreFilledAndClosed() throws Exception {
        emfHeader();
        int32(39, 24, 1, 0, RED, 0);                                  // red brush in slot 1
        int32(37, 12, 1);
        // 60 bytes: type, size, bounds, count and four 32-bit points; the square runs from (10,10)
        // to (40,40).
        int32(3, 60, 0, 0, 0, 0, 4, 10, 10, 40, 10, 40, 40, 10, 40);  // EMR_POLYGON, a square
        // 40 bytes: 28 before the points and three 16-bit points; the triangle has corners
        // (60,10), (90,10) and (75,40).
        int32(86, 40, 0, 0, 0, 0, 3);                                 // EMR_POLYGON16, a triangle
        int16(60); int16(10); int16(90); int16(10); int16(75); int16(40);
        emfEof();
        BufferedImage image = render(new Metafile(out.toByteArray()));
        assertEquals(Color.red.getRGB(), image.getRGB(25, 25));
        // (10,25) is on the edge from (10,40) back to (10,10), which only a closed outline draws.
        assertEquals(Color.black.getRGB(), image.getRGB(10, 25));     // the closing edge
        assertEquals(Color.white.getRGB(), image.getRGB(5, 5));       // no line from the origin
        assertEquals(Color.red.getRGB(), image.getRGB(75, 20));
    }

    @Test
    void aPlaceableHeaderGivesTheFrame() throws Exception {
        // A 22-byte placeable header precedes the usual WMF header; its 0 to 1000 box gives the
        // frame, with no window records.
        int32(0x9AC6CDD7); int16(0);                                   // placeable key, handle
        int16(0); int16(0); int16(1000); int16(1000); int16(1000);     // bounding box, units per inch
        int32(0); int16(0);                                            // reserved, checksum
        int16(1); int16(9); int16(0x300); int32(0); int16(4); int32(0); int16(0);
        int32(7); int16(0x02FC); int16(0); int32(RED); int16(0);       // CREATEBRUSHINDIRECT
        int32(4); int16(0x012D); int16(0);                             // SELECTOBJECT 0
        // Bottom, right, top, left: 500 to 1000 in a 1000-wide frame drawn on 100 pixels is 50 to
        // 100, so (75,75) is red and (25,25) white.
        int32(7); int16(0x041B); int16(1000); int16(1000); int16(500); int16(500); // RECTANGLE
        int32(3); int16(0);
        byte[] data = out.toByteArray();
        assertTrue(Metafile.isWMF(data, 0, data.length));
        Metafile metafile = new Metafile(data);
        assertEquals(new Rectangle(0, 0, 1000, 1000), metafile.getFrame());
        BufferedImage image = render(metafile);
        assertEquals(Color.red.getRGB(), image.getRGB(75, 75));
        assertEquals(Color.white.getRGB(), image.getRGB(25, 25));
    }

    @Test
    void aWorldTransformMovesWhatFollows() throws Exception {
        emfHeader();
        int one = Float.floatToIntBits(1), fifty = Float.floatToIntBits(50);
        // Six floats: identity scale and a move of 50 in x and y, so the rectangle from 0 to 20 is
        // drawn at 50 to 70.
        int32(35, 32, one, 0, 0, one, fifty, fifty);                   // EMR_SETWORLDTRANSFORM
        int32(39, 24, 1, 0, RED, 0);
        int32(37, 12, 1);
        int32(43, 24, 0, 0, 20, 20);                                   // EMR_RECTANGLE
        emfEof();
        BufferedImage image = render(new Metafile(out.toByteArray()));
        assertEquals(Color.red.getRGB(), image.getRGB(60, 60));
        assertEquals(Color.white.getRGB(), image.getRGB(10, 10));
    }

    @Test
    void aMetricMappingModeScalesByUnitsPerInch() throws Exception {
        wmfHeaderAndWindow();
        // Mode 2 counts 0.1 mm units with y growing upward.
        int32(4); int16(0x0103); int16(2);                             // SETMAPMODE: 0.1 mm units, y up
        int32(7); int16(0x02FC); int16(0); int32(RED); int16(0);       // CREATEBRUSHINDIRECT
        int32(4); int16(0x012D); int16(0);                             // SELECTOBJECT 0
        // With y up, a bottom of -132 puts the square below the origin, so it appears at the top
        // left of the image, covering (25,25) but not (75,75).
        int32(7); int16(0x041B); int16(-132); int16(132); int16(0); int16(0); // RECTANGLE 13.2 mm square
        int32(3); int16(0);
        BufferedImage image = render(new Metafile(out.toByteArray()));
        assertEquals(Color.red.getRGB(), image.getRGB(25, 25));
        assertEquals(Color.white.getRGB(), image.getRGB(75, 75));
    }

    @Test
    void croppingRewritesTheWindowRecordsInTheirOwnPlaces() throws Exception {
        // The 18-byte header is followed by SETWINDOWORG, whose function word is at byte 22 and y
        // at 24; the 16-byte polyline starts at 28, and SETWINDOWEXT at 44 has its function at 48
        // and y at 50.
        int16(1); int16(9); int16(0x300); int32(0); int16(0); int32(0); int16(0);
        int32(5); int16(0x020B); int16(0); int16(0);                   // SETWINDOWORG at byte 18
        int32(8); int16(0x0325); int16(2); int16(10); int16(50); int16(90); int16(50); // POLYLINE
        int32(5); int16(0x020C); int16(100); int16(100);               // SETWINDOWEXT at byte 44
        int32(3); int16(0);
        byte[] cropped = WMFRecord.replaceWindowRecords(out.toByteArray(),
            new Rectangle(0, 0, 100, 100), new Rectangle(50, 50, 50, 50));
        assertEquals(0x020B, (cropped[22] & 0xff) | (cropped[23] & 0xff) << 8);
        assertEquals(0x0325, (cropped[32] & 0xff) | (cropped[33] & 0xff) << 8);
        assertEquals(0x020C, (cropped[48] & 0xff) | (cropped[49] & 0xff) << 8);
        // Cropping to (50,50,50,50) sets the origin's y to 50 and the extent's y to 50, in the
        // same bytes where each record was.
        assertEquals(50, cropped[24]);
        assertEquals(50, cropped[50]);
    }
}
