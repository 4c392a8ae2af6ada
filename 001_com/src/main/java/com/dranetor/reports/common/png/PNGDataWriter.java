package com.dranetor.reports.common.png;

import java.awt.Image;
import java.awt.image.ColorModel;
import java.awt.image.ImageConsumer;
import java.awt.image.ImageProducer;
import java.io.IOException;
import java.util.Hashtable;
import java.util.zip.DeflaterOutputStream;

/**
 * Reads in a Java AWT image through the <code>ImageConsumer</code> interface and
 * writes it out as bytes into a <code>java.util.zip.DeflaterOutputStream</code>.
 * Any <b>setProperties()</b> or <b>setColorModel()</b>
 * calls are ignored; each row of pixels is written as one filter byte (0) followed
 * by one 4-byte RGBA value per pixel.
 * There is no PNG interlacing code in this class.
 */
public class PNGDataWriter implements ImageConsumer {

    /* buffer variables required for row reordering */
    private boolean useImageBuffer = false;
    /**
     * Allocated only when pixels arrive out of top-down row order; it holds the rows from rowIndex
     * to the bottom, indexed relative to rowIndex.
     */
    private int[] imageBuffer;
    /**
     * Counts the rows already sent to the output; it only advances while pixels go out directly,
     * so it marks where the buffered part of the image begins.
     */
    private int rowIndex = 0; // number of rows already written out
    // find out if the value is an RGB int
    private static final ColorModel RGB_DEFAULT_MODEL = ColorModel.getRGBdefault();

    private ImageProducer source;
    /**
     * Stays -1 until setDimensions is called, and the buffers sized from width must not be
     * allocated before that.
     */
    private int width = -1;
    private int height = -1;

    private DeflaterOutputStream output; // where to write pixel data to

    private int hints = 0;
    private boolean bufferAllocated = false;
    private boolean producing;
    private IOException ioError;
    private byte[] rowBuffer; // one row: filter byte followed by 4 bytes per pixel

    /**
     * Creates a new <TT>PNGDataWriter</TT> which write out the image data to the
     * specified <code>java.util.zip.DeflaterOutputStream</code>
     *
     * @param img the <TT>Image</TT> object to be read in and encoded
     * @param output the <code>java.util.zip.DeflaterOutputStream</code> object to write
     *  the compressed image data to
     */
    public PNGDataWriter(Image img, DeflaterOutputStream output) {
        this.source = img.getSource();
        this.output = output;

    }

    // method to encode pixel data
    public synchronized void produce() throws IOException {
        // The flag is set before production starts because a producer may deliver everything and
        // call imageComplete inside startProduction.
        producing = true;
        ioError = null;
        source.startProduction(this);
        while (producing) {
            try {
                // Interrupts are swallowed and the wait goes on until signalDone sets producing to
                // false.
                wait();
            } catch (InterruptedException e) {  }
        }
        // Reports an error stored by a consumer callback on the calling thread once production has
        // finished.
        if (ioError != null) {
            throw ioError;
        }
    }

    private void storePixels(int x, int y, int w, int h, int pixels[], int off, int scansize) throws IOException {

        /* buffer allocated on first pixels, once the dimensions are known */
        if (!bufferAllocated) {
            bufferAllocated = true;
            // One filter byte plus four bytes per pixel, for example a width of 100 gives 401
            // bytes. Byte 0 is never written to, so every row starts with filter 0.
            this.rowBuffer = new byte[width*4 + 1];
        }

        // determine whether a temporary image buffer is needed
        if (!useImageBuffer &&
            (((this.hints&TOPDOWNLEFTRIGHT) == 0) ||
             ((this.hints&COMPLETESCANLINES) == 0)) &&
            (x != 0 || y != this.rowIndex || scansize != width)) {

            this.useImageBuffer = true;
            imageBuffer = new int[width * (height - rowIndex)];
        }

        if (useImageBuffer) { // copy pixels instead of writing out
            for (int i = 0; i < h; i++) {
                // The destination row is shifted up by rowIndex because rows before it have
                // already been written out.
                System.arraycopy(pixels, i*scansize+off, imageBuffer, ((y-rowIndex+i) * width) + x, w);
            }
        } else {
             for (int i = 0; i < h; i++) {
                 writeRows(w, 1, pixels, off + i*scansize);
             }
             // Advances by the number of rows written in this delivery.
             rowIndex += h;
        }

    }

    /**
     * Writes every buffered row at imageComplete; nothing is written here when all rows went out
     * directly.
     */
    private void flushImageBuffer() throws IOException {
        if (useImageBuffer) {
            writeRows(width, height - rowIndex, imageBuffer, 0);
        }
    }

    private void writeRows(int w, int h, int[] pixels, int off) throws IOException {

        for (int i = 0; i < h; i++) {

            // pack the row to write
            for (int j = 0; j < w; j++) {
                // Reads the source rows as packed with a stride of w, with no separate scansize,
                // so callers must pass contiguous rows.
                int pixel = pixels[off + i*w + j];
                // PNG RGBA order, starting at index 1 after the filter byte: the ARGB int is split
                // into R, G, B and then A.
                rowBuffer[(j*4)+1] = (byte) (pixel >> 16);   // red
                rowBuffer[(j*4)+2] = (byte) (pixel >> 8);    // green
                rowBuffer[(j*4)+3] = (byte) (pixel);         // blue
                rowBuffer[(j*4)+4] = (byte) (pixel >> 24);   // alpha
            }
            // write out the row
            output.write(rowBuffer);
        }
    }

    /**
     * Wakes produce(), which is waiting on this object; it must be synchronized so that notifyAll
     * is legal and producing is seen as false.
     */
    private synchronized void signalDone() {
        producing = false;
        notifyAll();
    }

    // nothing is done with colormodels
    @Override
    public void setColorModel(ColorModel model) {
    }

    @Override
    public void setHints(int hints) {
        this.hints = hints;
    }

    @Override
    public void setDimensions(int w, int h) {
        this.width = w;
        this.height = h;

    }

    // properties are ignored
    @Override
    public void setProperties(Hashtable props) {
    }

    int[] rowScratch = null;

    @Override
    public void setPixels(int x, int y, int w, int h, ColorModel model, byte pixels[], int off, int scansize) {

        // Sized from width, so it relies on setDimensions having run before the first setPixels.
        if (rowScratch == null) {
            rowScratch = new int[width];
        }

        // translate pixels to default ARGB and pass on row by row
        for (int i = 0; i < h; i++) {

            int lineOffset = off + i*scansize;
            for (int j = 0; j < w; j++) {
                // The byte is masked to 0 through 255 before the lookup, because a signed byte
                // would give a negative color index.
                rowScratch[j] = model.getRGB((int)pixels[lineOffset + j]&0xff);
            }
            try {
                // Each translated row is passed on alone with y+i, so it is checked against the
                // row order one row at a time.
                storePixels(x, y+i, w, 1, rowScratch, 0, w);
            } catch (IOException e) {
                ioError = e;
                signalDone();
                return;
            }
        }
    }




    @Override
    public void setPixels(int x, int y, int w, int h, ColorModel model, int pixels[], int off, int scansize) {
        // This is a reference comparison with the shared default ARGB model. Only that exact
        // instance skips the per-pixel translation.
        if (model == RGB_DEFAULT_MODEL) {
            try {
                storePixels(x, y, w, h, pixels, off, scansize);
            } catch (IOException e) {
                ioError = e;
                signalDone();
            }
            return;
        }

        if (rowScratch == null) {
            rowScratch = new int[width];
        }

        // translate pixels to default ARGB and pass on row by row
        for (int i = 0; i < h; i++) {

            int lineOffset = off + i*scansize;
            for (int j = 0; j < w; j++) {
                rowScratch[j] = model.getRGB(pixels[lineOffset + j]);
            }
            try {
                storePixels(x, y+i, w, 1, rowScratch, 0, w);
            } catch (IOException e) {
                ioError = e;
                signalDone();
                return;
            }
        }
    }

    @Override
    public void imageComplete(int status) {
            // Detaches first, so the producer sends no more callbacks after it has completed or
            // aborted.
            this.source.removeConsumer(this);
            if (status == IMAGEABORTED || status == IMAGEERROR) {
                this.ioError = new IOException("image aborted");
            } else {
                try {
                    flushImageBuffer();
                } catch (IOException e) {
                    ioError = e;
                }
            }
            // Always runs, on abort, on a flush failure and on success, so produce() never waits
            // forever after completion.
            signalDone();
    }
}
