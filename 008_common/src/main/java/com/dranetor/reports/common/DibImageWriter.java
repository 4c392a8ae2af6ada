package com.dranetor.reports.common;

import com.dranetor.reports.common.io.FixedByteArrayOutputStream;

import java.awt.Dimension;
import java.awt.Image;
import java.awt.image.ColorModel;
import java.awt.image.ImageConsumer;
import java.awt.image.ImageProducer;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Hashtable;

import org.apache.log4j.Logger;

/**
 * Collects the pixels of an AWT image through the ImageConsumer callbacks, then writes them as a
 * 24-bit uncompressed BMP. The output is either a full file with the 14-byte file header or a bare
 * DIB made of the info header and the pixel rows.
 */
public class DibImageWriter implements ImageConsumer {

    private static final Logger logger = Logger.getLogger("com.dranetor.common");

    // used for receiving image production events
    private ImageProducer producer;
    private int width;
    private int height;
    /**
     * Turns true when the first pixels arrive and the pixel array is allocated. The write methods
     * run production only while it is still false.
     */
    private boolean done;
    /**
     * Set by awaitProduction and cleared by signalDone; both change it while holding this object's
     * monitor.
     */
    private boolean waiting;
    private IOException error;

    // used for converting pixels
    private static final ColorModel defaultColorModel = ColorModel.getRGBdefault();
    // inches per meter, converts dpi to pixels per meter
    private static final double INCHES_PER_METER = 39.37007874015748;
    // bmp constants
    private static final int FILE_HEADER_SIZE = 14;
    private static final int INFO_HEADER_SIZE = 40;

    // bmp file header stuff
    private byte[] signature = { 0x42, 0x4d };
    private int fileSize = 0;
    private int reserved1 = 0;
    private int reserved2 = 0;
    private int dataOffset = FILE_HEADER_SIZE + INFO_HEADER_SIZE;

    // bmp info header stuff
    private int infoHeaderSize = INFO_HEADER_SIZE;
    private int pixelWidth = 0;
    private int pixelHeight = 0;
    private int planes = 1;
    private int bitCount = 24;
    private int compression = 0;
    /**
     * Holds only until allocatePixels computes the real size from the delivered dimensions.
     */
    private int imageSize = 256 * 256 * 3;
    private int xPixelsPerMeter = 0;
    private int yPixelsPerMeter = 0;
    private int colorsUsed = 0;
    private int colorsImportant = 0;

    // pixel data
    int[][] pixels;

    /**
     * width and height stay -1 until the producer calls setDimensions.
     */
    public DibImageWriter(Image image, Dimension resolution) {
        done = false;
        width = -1;
        height = -1;
        applyResolution(resolution);
        // grab the producer from the image
        producer = image.getSource();
    }

    public DibImageWriter(ICrystalImage image) {
        done = false;
        width = -1;
        height = -1;
        applyResolution(image.getResolution());
        // grab the producer from the image
        producer = image.getJavaAwtImage().getSource();
    }

    /**
     * Apply the specified dpi resolution to the image.
     *
     * @param resolution resolution in dpi.
     */
    private void applyResolution(Dimension resolution) {
        // A null resolution, or a zero or negative axis, leaves that axis at 0 in the info header.
        if (resolution != null) {
            if (resolution.width > 0)
                xPixelsPerMeter = (int) (resolution.width * INCHES_PER_METER);

            if (resolution.height > 0)
                yPixelsPerMeter = (int) (resolution.height * INCHES_PER_METER);
        }
    }

    /**
     * Wait for image production to start and complete.
     * @throws IOException if the image cannot be read for some reason.
     */
    public synchronized void awaitProduction() throws IOException {
        // waiting must be set before startProduction, because a producer may finish and call
        // imageComplete on this thread before it returns. The monitor is re-entrant, so signalDone
        // then clears the flag and the loop never waits.
        waiting = true;
        error = null;
        producer.startProduction(this);
        while (waiting) {
            try {
                // Interrupts are swallowed; the loop ends only when signalDone clears waiting.
                wait();
            } catch (InterruptedException e) {
            }
        }
        // Set either by imageComplete on an abort or by a failed row write in setPixels.
        if (error != null)
            throw error;
    }

    /**
     * rows are increasing top to bottom
     * columns are increasing left to right
     */
    private void writeRows(int offX, int offY,
            int w, int h,
            int[] rgbPixels, int off, int scansize) throws IOException {
        // Allocation waits for the first rows, because width and height are only known after
        // setDimensions.
        if (!done) {
            done = true;
            allocatePixels(width, height);
        }

        int dstOff = offX;
        int srcOff = off;
        int dstRow = offY;
        int endRow = dstRow + h;
        // Source rows are scansize apart in rgbPixels. A rectangle outside the allocated width and
        // height makes arraycopy throw.
        for (int y = dstRow; y < endRow;) {
            System.arraycopy(rgbPixels, srcOff, pixels[y], dstOff, w);
            y++;
            srcOff += scansize;
        }
    }

    void allocatePixels(int width, int height) throws IOException {
        // BMP rows are padded to a multiple of 4 bytes. Width 5 gives 15 bytes plus padding 1;
        // width 4 gives 12 bytes and padding 4, which becomes 0.
        int padding = 4 - (width * 3) % 4;
        // if the padding is 4 (per scanline) then it is really zero
        if (padding == 4) {
            padding = 0;
        }
        // image size is pixels + padding per scanline
        imageSize = (width * height * 3) + (padding * height);
        // file size is all that + the sizes of the two headers
        fileSize = imageSize + FILE_HEADER_SIZE + INFO_HEADER_SIZE;
        pixelWidth = width;
        pixelHeight = height;
        // Indexed [row][column], with the top row first.
        pixels = new int[height][width];
    }

    private synchronized void signalDone() {
        waiting = false;
        notifyAll();
    }

    //----------------- ImageConsumer methods ------------------- //

    public void imageComplete(int status) {
        // Detaches first, so the producer sends nothing more to this consumer.
        producer.removeConsumer(this);
        // An abort or an error is reported as an IOException; every other status ends production
        // normally.
        if (status == ImageConsumer.IMAGEABORTED || status == ImageConsumer.IMAGEERROR) {
            // error occurred
            error = new IOException("image aborted");
        }
        signalDone();
    }

    /**
     * The color model is taken from each setPixels call instead.
     */
    public void setColorModel(ColorModel model) {

    }

    /**
     * This method is called by the image producer to notify the
     * ImageConsumer of the dimensions of the underlying data to be
     * delivered.
     */
    public void setDimensions(int width, int height) {
        // These must arrive before any pixels, because the first delivered rows allocate the array
        // with them.
        this.width  = width;
        this.height = height;
    }

    /**
     * This method is called by the ImageProducer to inform the
     * ImageConsumer that it can ignore certain aspects of the
     * complete image byte layout.
     */
    public void setHints(int hints) {
        logger.warn("setHints() doesn't do anything.");
    }

    /**
     * This method is called by the ImageProducer to deliver a
     * decoded set of pixels to the ImageConsumer.
     */
    public void setPixels(int x, int y, int w, int h, ColorModel model,
            byte[] pixels, int off, int scansize) {
        // use int pixels
        int[] intPixels = new int[w];
        // iterate over each row
        for (int yy = 0; yy < h;) {
            // compute the start of the row;
            int start = off + yy * scansize;
            // put all pixels in the row into the int buffer
            for (int xx = 0; xx < w; xx++) {
                // Byte pixels are indices into the model; the & 0xff mask keeps indices 128 to 255
                // from turning negative.
                intPixels[xx] = model.getRGB(pixels[start + xx] & 0xff);
            }
            try {
                // store the converted row
                writeRows(x, y + yy, w, 1, intPixels, 0, w);
                yy++;
            } catch (IOException e) {
                // The error is recorded and the waiter is released; the rest of the rectangle is
                // dropped.
                error = e;
                signalDone();
                return;
            }
        }
    }

    /**
     * This method is called by the ImageProducer to deliver a
     * decoded set of pixels to the ImageConsumer.
     */
    public void setPixels(int x, int y, int w, int h, ColorModel model,
            int[] pixels, int off, int scansize) {
        // Pixels already in the default ARGB model are copied unchanged. Any other model is
        // converted to ARGB row by row through getRGB.
        if (model == defaultColorModel) {
            try {
                writeRows(x, y, w, h, pixels, off, scansize);
            } catch (IOException e) {
                error = e;
                signalDone();
                return;
            }
        } else {
            // use int pixels
            int[] intPixels = new int[w];
            // iterate over each row
            for (int yy = 0; yy < h;) {
                // compute the start of the row;
                int start = off + yy * scansize;
                // put all pixels in the row into the int buffer
                for (int xx = 0; xx < w; xx++) {
                    intPixels[xx] = model.getRGB(pixels[start + xx]);
                }
                try {
                    // store the converted row
                    writeRows(x, y + yy, w, 1, intPixels, 0, w);
                    yy++;
                } catch (IOException e) {
                    error = e;
                    signalDone();
                    return;
                }
            }
        }
    }

    /**
     * This method is called by the ImageProducer to inform the
     * ImageConsumer of any additional cachable properties for this
     * Image.
     */
    public void setProperties(Hashtable properties) {
        logger.warn("setProperties() doesn't do anything.");
    }

    //------------- bmp writing methods --------------//

    /**
     * Write the image out as a BMP to the specified stream.
     * Errors are logged and thrown as an IOException.
     *
     * @param stream the stream into which the data is exported.
     */
    public void writeBmp(OutputStream stream) throws IOException {
        try {
            if (!done) {
                awaitProduction();
            }
            // write the header
            writeFileHeader(stream);
            writeInfoHeader(stream);
            writePixelData(stream);
        }
        catch (Exception e) {
            logger.error("Failed to save the DIB to a file", e);
            if (e instanceof IOException)
                throw (IOException) e;
            throw new IOException("Failed to save the DIB to a file", e);
        }
    }

    /**
     * Return the bytes of the DIB (all but the 14 byte file header).
     *
     * @return bytes of the DIB of the specified image, or null on failure.
     */
    public byte[] getDibBytes() {
        byte[] rc = null;
        try {
            if (!done) {
                awaitProduction();
            }
            // Note: we subtract away the size of the file header we don't want to return.
            FixedByteArrayOutputStream dibStream =
                new FixedByteArrayOutputStream(fileSize - FILE_HEADER_SIZE);
            // write only the info header stuff
            writeInfoHeader(dibStream);
            writePixelData(dibStream);
            // Reached only if every step succeeded; otherwise rc stays null.
            rc = dibStream.toByteArray();
        } catch (Exception e) {
            logger.error(
                "Failed to fetch the DIB data.  Returning null for the image data.",
                e);
        }
        return rc;
    }

    /**
     * Return the bytes of the bitmap, including the 14 byte file header.
     *
     * @return bytes of the bitmap of the specified image, or null on failure.
     */
    public byte[] getBitmapBytes() {
        byte[] rc = null;
        try {
            if (!done) {
                awaitProduction();
            }
            FixedByteArrayOutputStream dibStream = new FixedByteArrayOutputStream(fileSize);
            // write both headers and the pixel data
            writeFileHeader(dibStream);
            writeInfoHeader(dibStream);
            writePixelData(dibStream);
            rc = dibStream.toByteArray();
        } catch (Exception e) {
            logger.error(
                "Failed to fetch the bitmap data.  Returning null for the image data.",
                e);
        }
        return rc;
    }

    private void writePixelData(OutputStream stream) {

        int i = 0;
        // the image data in the file is 24 bit
        // for RGB packed in an integer.  Windows like
        // the order of the scanlines reversed.
        // figure out the 4 byte boundary padding
        int pad0 = 4 - (pixelWidth * 3) % 4;
        if (pad0 == 4) {
            // if we have already hit the 4 boundary, set pad to 0
            pad0 = 0;
        }
        // increment the length by the padding for each row
        byte[] scanLine = new byte[(pixelWidth * 3) + pad0];

        try {
            // Starting with the last scanline, iterate up to 0.
            for (int y = this.pixelHeight-1; y>=0; y--) {
                int offset = 0;
                int x = 0;
                int pixel;
                // get each pixel of the scanline
                while (x < pixelWidth) {
                    pixel = pixels[y][x];
                    // alpha is ignored by windows DIB
                    // Note: DIB also wants BGR from 24 bit images
                    // we can do that by just reversing our order here.
                    scanLine[offset    ]= (byte) (pixel       & 0xFF);
                    scanLine[offset + 1]= (byte) ((pixel >> 8)& 0xFF);
                    scanLine[offset + 2]= (byte) ((pixel >> 16)& 0xFF);
                    offset += 3;
                    x++;
                }
                i += pad0;
                if (pad0 > 0) {
                    // 0 the padding out again
                    Arrays.fill(scanLine, offset, scanLine.length - 1, (byte)0);
                }
                // Each row goes out whole, padding included.
                stream.write(scanLine);
            }
        } catch (IOException e) {
            logger.error("Failed write out the image scanlines.  Output stream may contain bad image data.", e);
            throw new IllegalStateException("Failed write out the image scanlines.", e);
        }

    }

    /**
     * Write out the binary data for the BMP header.
     *
     * @param stream the stream to write the data to.
     */
    private void writeFileHeader(OutputStream stream) {
        try {
            // File header layout: 2 + 4 + 2 + 2 + 4 = 14 bytes, little-endian. fileSize is only
            // valid after allocatePixels.
            stream.write(signature);
            stream.write(intToBytes(fileSize));
            stream.write(shortToBytes(reserved1));
            stream.write(shortToBytes(reserved2));
            stream.write(intToBytes(dataOffset));
        } catch (IOException e) {
            logger.error("Failed write out the bitmap file header.  Output stream may contain bad image data.", e);
        }
    }

    /**
     * Write out the binary data for the BMP info header.
     */
    private void writeInfoHeader(OutputStream stream) {
        try {
            // Info header layout: 4 + 4 + 4 + 2 + 2 + 6 * 4 = 40 bytes.
            stream.write(intToBytes(infoHeaderSize));
            stream.write(intToBytes(pixelWidth));
            // A positive height means bottom-up rows, which matches the order in writePixelData.
            stream.write(intToBytes(pixelHeight));
            stream.write(shortToBytes(planes));
            stream.write(shortToBytes(bitCount));
            stream.write(intToBytes(compression));
            stream.write(intToBytes(imageSize));
            stream.write(intToBytes(xPixelsPerMeter));
            stream.write(intToBytes(yPixelsPerMeter));
            stream.write(intToBytes(colorsUsed));
            stream.write(intToBytes(colorsImportant));
        } catch (IOException e) {
            logger.error("Failed write out the bitmap info header.  Output stream may contain bad image data.", e);
        }
    }

    /**
     * Convert a short to 2 bytes.
     */
    private byte[] shortToBytes(int value) {
        byte buf[] = new byte[2];
        // Little-endian: low byte first. Bits above 16 are dropped.
        buf[0] = (byte) (value & 0xFF);
        buf[1] = (byte) ((value >> 8) & 0xFF);
        return buf;
    }

    /**
     * Convert an int to 4 bytes.
     */
    private byte[] intToBytes(int value) {
        byte buf[] = new byte[4];
        // Little-endian. For example, 54 (0x36) becomes 36 00 00 00.
        buf[0]= (byte) (value     & 0xFF);
        buf[1]= (byte) ((value >> 8) & 0xFF);
        buf[2]= (byte) ((value >> 16) & 0xFF);
        buf[3]= (byte) ((value >> 24) & 0xFF);
        return buf;
    }

}
