package com.jalrolor.reports.common.png;

import java.awt.Image;
import java.awt.image.ColorModel;
import java.awt.image.ImageConsumer;
import java.awt.image.ImageProducer;
import java.io.IOException;
import java.util.Hashtable;
import java.util.zip.DeflaterOutputStream;

/**
 * Implements ImageConsumer. Takes pixel data from an Image and writes it as
 * RGBA scanlines to a DeflaterOutputStream.
 */
public class PNGDataWriter implements ImageConsumer
{
    private ImageProducer producer;

    private DeflaterOutputStream output;

    /**
     * Image properties.
     */
    private int width = -1;

    private int height = -1;

    private int hints = 0; // initially no hints can be relied upon

    /**
     * Temporaries for delayed output of data for non-interlaced images.
     */
    private boolean headerWritten = false;

    /**
     * Cleared only by signalDone. produceRows keeps waiting while it is true.
     */
    private boolean producing;

    /**
     * Set by the consumer callbacks when a write fails or the image aborts. produceRows rethrows
     * it after it wakes.
     */
    private IOException ioException;

    /**
     * One PNG row: a filter-type byte, left at zero (no filter), then four bytes per pixel.
     */
    private byte[] scanline;

    private boolean buffered = false;

    private int[] pixelBuffer;

    private static final ColorModel defaultModel = ColorModel.getRGBdefault();

    /**
     * Temporaries for on-the-fly output of rows. Covers both interlaced and
     * non-interlaced.
     */
    private int rowsWritten = 0;

    /**
     * Conversion row reused for non-default color models. It is sized to the image width on first
     * use.
     */
    int[] rgbRow = null;

    public PNGDataWriter(Image img, DeflaterOutputStream output)
    {
        this.producer = img.getSource();
        this.output = output;
    }

    /**
     * Call to produce the rows of data that are written to the
     * DeflaterOutputStream.
     *
     * Waits until Image has been processed.
     *
     * @throws IOException
     */
    public synchronized void produceRows() throws IOException
    {
        // Set before startProduction, because a producer may deliver every callback, including
        // imageComplete, during that call.
        producing = true;
        ioException = null;
        producer.startProduction(this);
        // A loop rather than a single wait, so interrupted or spurious wakeups go back to waiting
        // until signalDone clears the flag.
        while (producing)
        {
            try
            {
                wait(); // wait for production to finish...
            }
            catch (InterruptedException exc)
            {
            }
        }
        if (ioException != null)
            throw ioException;
    }

    // Write a set of rows from the image -
    //
    // If image pixels are non-interlaced we can write them out as they arrive
    // and save
    // a lot of memory. But interlaced rows are all delivered at once and we
    // have to buffer
    // them all to output them in the correct sequence for the encoding - double
    // the memory
    // use just for one call.
    private void writePixels(int x, int y, int w, int h, int[] pixels, int offset, int scansize)
            throws IOException
    {

        if (!headerWritten)
        {
            headerWritten = true;
            // Allocated on the first pixels, once setDimensions has supplied the width. Example:
            // width 100 gives 401 bytes.
            scanline = new byte[width * 4 + 1];
        }

        // Unless the producer promised top-down, complete scanlines, each delivery is checked. Any
        // rectangle that is not the next full row switches to buffering the rest of the image for
        // good.
        if (!buffered && ((hints & TOPDOWNLEFTRIGHT) == 0 || (hints & COMPLETESCANLINES) == 0))
        {
            if (x != 0 || y != rowsWritten || scansize != width)
            {
                buffered = true;
                // The buffer covers only rows not yet written, so a row's index in it is y minus
                // rowsWritten.
                pixelBuffer = new int[width * (height - rowsWritten)];
            }
        }

        // For safety, write the current area to the buffer - we may just have
        // got lucky, so
        // although the rectangle is the anticipated rectangle it could actually
        // still be interlaced.
        if (buffered)
        {
            // copy the image into the buffer a line at a time
            for (int i = 0; i < h; i++)
                System.arraycopy(pixels, offset + i * scansize, pixelBuffer, (y + i - rowsWritten) * width + x,
                    w);
        }
        else
        {
            // not interlaced, spring out image a line at a time
            for (int i = 0; i < h; i++)
                writeRows(w, 1, pixels, offset + i * scansize);
            rowsWritten += h;
        }
    }

    /**
     * Spring out any rows that we buffered (occurs if one or more of the
     * ImageConsumer ConsumerHints was not set true before startProduction was
     * called).
     */
    private void flushRows() throws IOException
    {
        if (buffered)
            writeRows(width, height - rowsWritten, pixelBuffer, 0);
    }

    /**
     * Rows are read with a stride of w, so the pixels must be packed with no padding between rows.
     */
    private void writeRows(int w, int h, int[] pixels, int offset) throws IOException
    {

        // spring out image a line at a time
        for (int i = 0; i < h; i++)
        {
            for (int p = 0; p < w; p++)
            {
                int rgb = pixels[offset + i * w + p];
                // Byte 0 stays as the filter-type byte, and pixel p fills bytes 4p+1 to 4p+4.
                // Example: ARGB 0x80FF2010 gives FF 20 10 80.
                scanline[p * 4 + 1] = (byte) (rgb >> 16);
                scanline[p * 4 + 2] = (byte) (rgb >> 8);
                scanline[p * 4 + 3] = (byte) rgb;
                scanline[p * 4 + 4] = (byte) (rgb >> 24);
            }
            output.write(scanline);
        }
    }

    /**
     * Wakes produceRows. notifyAll needs the monitor, hence synchronized.
     */
    private synchronized void signalDone()
    {
        producing = false;
        notifyAll();
    }

    public void setDimensions(int width, int height)
    {
        this.width = width;
        this.height = height;
    }

    public void setProperties(Hashtable props)
    {
    }

    /**
     * Ignored. Pixels are converted through the model passed with each setPixels call.
     */
    public void setColorModel(ColorModel model)
    {
    }

    /**
     * The hints decide whether writePixels may stream rows without checking each rectangle.
     */
    public void setHints(int hints)
    {
        this.hints = hints;
    }

    public void setPixels(int x, int y, int w, int h, ColorModel model, byte[] pixels, int off, int scansize)
    {

        if (rgbRow == null)
            rgbRow = new int[width];

        // convert each line to RGB format and write out
        for (int i = 0; i < h; i++)
        {
            int offset = off + i * scansize;
            for (int p = 0; p < w; p++)
            {
                // Byte pixels are color indexes, so they are masked to 0..255 before the lookup.
                rgbRow[p] = model.getRGB(pixels[offset + p] & 0xff);
            }
            try
            {
                // Each converted row goes out as a one-row rectangle at y + i.
                writePixels(x, y + i, w, 1, rgbRow, 0, w);
            }
            catch (IOException ioe)
            {
                // On failure the error is recorded and the waiting thread released. Remaining rows
                // are not written.
                ioException = ioe;
                signalDone();
                return;
            }
        }
    }

    public void setPixels(int x, int y, int w, int h, ColorModel model, int[] pixels, int off, int scansize)
    {
        // Pixels already in the default ARGB model are written as they are. Any other model is
        // converted row by row.
        if (model == defaultModel)
        {
            try
            {
                writePixels(x, y, w, h, pixels, off, scansize);
            }
            catch (IOException ioe)
            {
                ioException = ioe;
                signalDone();
                return;
            }
        }
        else
        {
            // convert each line to RGB format and write out
            if (rgbRow == null)
                rgbRow = new int[width];

            for (int i = 0; i < h; i++)
            {
                int offset = off + i * scansize;
                for (int p = 0; p < w; p++)
                {
                    rgbRow[p] = model.getRGB(pixels[offset + p]);
                }
                try
                {
                    writePixels(x, y + i, w, 1, rgbRow, 0, w);
                }
                catch (IOException ioe)
                {
                    ioException = ioe;
                    signalDone();
                    return;
                }
            }
        }
    }

    public void imageComplete(int status)
    {
        // Detached first, so the producer sends no further callbacks to this consumer.
        producer.removeConsumer(this);

        // set any error if reported from the notifier
        if (status == ImageConsumer.IMAGEABORTED || status == ImageConsumer.IMAGEERROR)
        {
            // An aborted image leaves no usable data, so nothing buffered is flushed.
            ioException = new IOException("image aborted");
        }
        else
        {
            // attempt to write out any delayed output
            try
            {
                // Writes out rows held back while buffering. It does nothing if rows were
                // streamed.
                flushRows();
            }
            catch (IOException ioe)
            {
                ioException = ioe;
            }
        }

        // release the production thread now
        signalDone();
    }
}
