/*
 * Acts as an AWT ImageConsumer that encodes an image into a deflater stream as rows of four bytes
 * per pixel, in red, green, blue, alpha order. encode starts production and blocks until
 * signalDone runs, then rethrows any error that was recorded. signalDone runs from imageComplete
 * or when storing pixels fails. The pixel callbacks convert pixels to default RGB where needed and
 * pass them to storePixels. storePixels writes rows at once when the hints promise top-down
 * complete scan lines or the pixels are the next full rows, and otherwise buffers them until
 * imageComplete. setDimensions must come before any pixels, because the buffer sizes are taken
 * from width and height.
 */
package com.dranetor.reports.common.imaging;

import java.awt.Image;
import java.awt.image.ColorModel;
import java.awt.image.ImageConsumer;
import java.awt.image.ImageProducer;
import java.io.IOException;
import java.util.Hashtable;
import java.util.zip.DeflaterOutputStream;

public class PngImageWriter implements ImageConsumer {
    private ImageProducer producer;

    private DeflaterOutputStream output;

    private int width = -1;

    private int height = -1;

    private int hints = 0;

    private boolean headerWritten = false;

    private boolean waiting;

    private IOException error;

    private byte[] rowBuffer;

    private boolean buffering = false;

    private int[] pixelBuffer;

    private static final ColorModel defaultModel = ColorModel.getRGBdefault();

    private int rowsWritten = 0;

    int[] rowScratch = null;

    public PngImageWriter(Image image, DeflaterOutputStream output) {
        this.producer = image.getSource();
        this.output = output;
    }

    /**
     * Synchronized so that wait releases the monitor for signalDone; interruptions are swallowed,
     * and the loop keeps waiting until waiting is cleared.
     */
    public synchronized void encode() throws IOException {
        waiting = true;
        error = null;
        producer.startProduction(this);
        while (waiting) {
            try {
                wait();
            } catch (InterruptedException e) {
                // ignore any interruptions
            }
        }
        // Set by a failed pixel store, or by imageComplete for an aborted or failed image.
        if (error != null) {
            throw error;
        }
    }

    private void storePixels(int x, int y, int w, int h, int[] pixels, int offset,
            int scanSize) throws IOException {
        // Sized on the first pixels: a width of 3 gives 13 bytes, with four per pixel after a
        // leading byte that is never written and so stays zero.
        if (!headerWritten) {
            headerWritten = true;
            rowBuffer = new byte[width * 4 + 1];
        }
        // if the producer doesn't promise top-down, complete scan lines, and
        // these pixels aren't the next full rows, then we need to buffer the pixels.
        if (!buffering
                && ((hints & (ImageConsumer.TOPDOWNLEFTRIGHT | ImageConsumer.COMPLETESCANLINES)) != (ImageConsumer.TOPDOWNLEFTRIGHT | ImageConsumer.COMPLETESCANLINES))
                && !(x == 0 && y == rowsWritten && scanSize == width)) {
            // Buffering is never turned off again, and the buffer covers only rows not yet
            // written: width 5, height 10 and rowsWritten 4 give 30 ints.
            buffering = true;
            pixelBuffer = new int[width * (height - rowsWritten)];
        }

        if (buffering) {
            // store in buffer
            for (int row = 0; row < h; row++) {
                // Rows are placed relative to the first unwritten row: with y 6, row 0,
                // rowsWritten 4, x 2 and width 5, the row lands at index 12.
                System.arraycopy(pixels, row * scanSize + offset, pixelBuffer, (y + row
                        - rowsWritten)
                        * width + x, w);
            }
        } else {
            // no buffering, ok to write immediately, one row per scan line
            for (int row = 0; row < h; row++) {
                // Each source scan line starts scanSize ints after the previous one.
                writeRows(w, 1, pixels, offset + row * scanSize);
            }
            rowsWritten += h;
        }
    }

    private void flushBuffer() throws IOException {
        if (buffering) {
            // Writes every unwritten row from the start of the buffer; this is reached only from
            // imageComplete.
            writeRows(width, height - rowsWritten, pixelBuffer, 0);
        }
    }

    private void writeRows(int columns, int rows, int[] pixels, int offset)
            throws IOException {
        for (int row = 0; row < rows; row++) {
            for (int col = 0; col < columns; col++) {
                int pixel = pixels[row * columns + offset + col];
                // Unpacks an ARGB int, so 0x80FF0000 becomes the bytes FF, 00, 00, 80.
                rowBuffer[col * 4 + 1] = (byte) (pixel >> 16); // red
                rowBuffer[col * 4 + 2] = (byte) (pixel >> 8); // green
                rowBuffer[col * 4 + 3] = (byte) pixel; // blue
                rowBuffer[col * 4 + 4] = (byte) (pixel >> 24); // alpha
            }
            output.write(rowBuffer);
        }
    }

    /**
     * Synchronized because notifyAll needs the monitor that encode waits on.
     */
    private synchronized void signalDone() {
        waiting = false;
        notifyAll();
    }

    /** ImageConsumer interface methods follow. * */

    @Override
    public void setDimensions(int width, int height) {
        this.width = width;
        this.height = height;
    }

    @Override
    public void setProperties(Hashtable props) {
        // we don't support any props
    }

    @Override
    public void setColorModel(ColorModel model) {
    }

    @Override
    public void setHints(int hints) {
        this.hints = hints;
    }

    @Override
    public void setPixels(int x, int y, int w, int h, ColorModel model, byte[] pixels,
            int offset, int scanSize) {
        if (rowScratch == null) {
            rowScratch = new int[width];
        }

        for (int row = 0; row < h; row++) {
            // convert to RGB then store the row
            int rowOffset = offset + row * scanSize;
            for (int col = 0; col < w; col++) {
                // Byte pixels are color-model indexes; the mask makes them unsigned, so byte -1
                // looks up index 255.
                rowScratch[col] = model.getRGB(pixels[rowOffset + col] & 255);
            }
            try {
                // Each converted row is stored on its own, with its own y and a scan size of w.
                storePixels(x, y + row, w, 1, rowScratch, 0, w);
            } catch (IOException e) {
                error = e;
                signalDone();
                return;
            }
        }
    }

    @Override
    public void setPixels(int x, int y, int w, int h, ColorModel model, int[] pixels,
            int offset, int scanSize) {
        // An identity check against the shared default model; any other model is converted pixel
        // by pixel through getRGB.
        if (model == defaultModel) {
            try {
                storePixels(x, y, w, h, pixels, offset, scanSize);
            } catch (IOException e) {
                error = e;
                signalDone();
                return;
            }
        } else {
            if (rowScratch == null) {
                rowScratch = new int[width];
            }
            for (int row = 0; row < h; row++) {
                int rowOffset = offset + row * scanSize;
                for (int col = 0; col < w; col++) {
                    rowScratch[col] = model.getRGB(pixels[rowOffset + col]);
                }
                try {
                    storePixels(x, y + row, w, 1, rowScratch, 0, w);
                } catch (IOException e) {
                    error = e;
                    signalDone();
                    return;
                }
            }

        }
    }

    @Override
    public void imageComplete(int status) {
        // Detaches this consumer from the producer before finishing.
        producer.removeConsumer(this);
        if (status == ImageConsumer.IMAGEABORTED || status == ImageConsumer.IMAGEERROR) {
            error = new IOException("image aborted");
        } else {
            try {
                flushBuffer();
            } catch (IOException e) {
                error = e;
            }
        }

        // Wakes encode in both branches, and encode then rethrows any error set here.
        signalDone();
    }
}
