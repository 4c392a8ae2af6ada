package com.dranetor.reports.common;

import com.dranetor.reports.common.encoding.FixedByteArrayOutputStream;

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
 * This utility grabs image/bitmap data from AWT and write out the data to a stream or in a
 * byte array. It supports DIB without the file header and with windows BMP information.
 */
public class DibWriter implements ImageConsumer
{
    /*
     * Class utility constants
     */
    private static final Logger log = Logger.getLogger("com.dranetor.common");

    /*
     * AWT Image information
     */
    private ImageProducer producer;
    private int           sourceWidth = -1;
    private int           sourceHeight = -1;
    private int 	      hints = 0;
    private boolean       headerWritten = false;
    /**
     * Guarded by this object's monitor, and cleared by wakeWaiter once the producer finishes or
     * fails.
     */
    private boolean 	  waiting;          // true means we are waiting for image fetch
    private IOException   error;            // non-null indicates error on fetch

    private static final ColorModel defaultColorModel = ColorModel.getRGBdefault();
    private java.util.Hashtable     properties = null;

    /*
     * Bitmap header fields.
     */
    private static final int FILE_HEADER_SIZE = 14;
    private static final int INFO_HEADER_SIZE = 40;

    private byte[] signature = { (byte) 'B', (byte) 'M' };
    private int fileSize = 0;
    private int reserved1 = 0;
    private int reserved2 = 0;
    private int dataOffset = FILE_HEADER_SIZE + INFO_HEADER_SIZE;
    private int infoHeaderSize = INFO_HEADER_SIZE;
    private int imageWidth  = 0;
    private int imageHeight = 0;
    private int planes = 1;
    private int bitCount = 24;
    private int compression = 0;
    /**
     * Placeholder size only; allocatePixels overwrites it once the dimensions are known.
     */
    private int imageSize = 256*256*3;
    private int xPixelsPerMeter = 0;
    private int yPixelsPerMeter = 0;
    private int colorsUsed =0;
    private int colorsImportant =0;

    int[][] pixels;	// RGB pixels for the image

    /*
     * Constructors
     */
    public DibWriter(Image bitmap)
    {
        // We should probably have a check here for getSource() being null
        producer = bitmap.getSource();
    }

    /**
     * Blocks until imageComplete or a store error calls wakeWaiter. Interrupts are swallowed, and
     * the loop keeps waiting.
     */
    public synchronized void fetchImage() throws IOException
    {
        waiting = true;	    /** true means we are waiting for image fetch */
        error = null;	  	/** non-null indicates error on fetch */
        producer.startProduction(this);
        while (waiting)
        {
            try
            {
                wait();
            }
            catch (InterruptedException e) {}
        }
        if (error != null)
            throw error;
    }

    /** This method stores the RGB colors into image data structure */
    private void storePixels(int x, int y, int w, int h, int[] newpixels, int offset,
                             int scansize) throws IOException
    {
        // The pixel array is sized from setDimensions on the first delivery, so dimensions must
        // arrive before any pixels.
        if (!headerWritten)
        {
            headerWritten = true;
            allocatePixels(sourceWidth, sourceHeight);
        }
        for (int h2 = 0; h2 < h; ++h2)
        {
            System.arraycopy(newpixels, h2 * scansize + offset,
                    pixels[y + h2], x, w);
        }
    }

    /** This method sets up the bitmap attributes that contains the RGB information */
    void allocatePixels(int w, int h) throws IOException
    {
        // Each BMP scan line is padded to a multiple of 4 bytes. For example, a width of 5 gives
        // 15 bytes per line plus 1 pad byte; a result of 4 means no padding is needed.
        int lineCorrection = 4-(w*3 % 4);/*refer to bmp file structure for the reason we need this*/
        if (lineCorrection == 4)
            lineCorrection = 0;

        imageSize = w * h * 3 + lineCorrection * h;
        // For example, a 5 x 2 image gives imageSize 32 and fileSize 86, counting the 14-byte file
        // header and the 40-byte info header.
        fileSize = (imageSize + FILE_HEADER_SIZE) + INFO_HEADER_SIZE;
        imageWidth = w;
        imageHeight = h;
        pixels = new int[h][w];
    }

    /** This method wakes up image fetch */
    private synchronized void wakeWaiter()
    {
        waiting = false;
        notifyAll();
    }

    /*
     * ImageConsumer implemenation
     */
    /** Called when the image data is complete */
    public void imageComplete(int status)
    {
        // The consumer detaches itself before waking the waiter, so no further callbacks reach it
        // after completion.
        producer.removeConsumer(this);
        if ((status == ImageConsumer.IMAGEABORTED) || (status == ImageConsumer.IMAGEERROR))
        {
            error = new IOException("image aborted");
        }
        wakeWaiter();
    }

    public void setColorModel(ColorModel model) {}

    /** Called to supply the dimensions of the image. */
    public void setDimensions(int width, int height)
    {
        sourceWidth = width;
        sourceHeight = height;
    }

    /** Called to notify the ImageConsumer of the optimal order in which
        pixels will be delivered. */
    public void setHints(int hintflags)
    {
        hints = hintflags;
    }

    /** Called to supply a rectangle of pixels from the Imageproducer
        when the pixels are delivered as bytes. */
    public void setPixels(int x, int y, int w, int h, ColorModel model, byte[] pixels_,
                          int off, int scansize)
    {
        // Byte pixels are indexes into the model, so each value is masked to 0..255 before getRGB
        // converts it.
        int[] newpixels = new int[w];
        for (int h2 = 0; h2 < h; ++h2)
        {
            int pixelstart = off + h2 * scansize;
            for (int w2 = 0; w2 < w; ++w2)
            {
                newpixels[w2] = model.getRGB((int) pixels_[pixelstart + w2] & 0xff);
            }
            try
            {
                storePixels(x, y + h2, w, 1, newpixels, 0, w);
            }
            catch (IOException e)
            {
                error = e;
                wakeWaiter();
                return;
            }
        }
    }

    /** Called to supply a rectangle of pixels from the Imageproducer
        when the pixels are delivered as ints.*/
    public void setPixels(int x, int y, int w, int h, ColorModel model, int[] pixels_,
                          int off, int scansize)
    {
        // Pixels in the default RGB model are stored as delivered, without converting each one.
        if (model == defaultColorModel)
        {
            try
            {
                storePixels(x, y, w, h, pixels_, off, scansize);
            }
            catch (IOException e)
            {
                error = e;
                wakeWaiter();
            }
            return;
        }

        int[] newpixels = new int[w];
        for (int h2 = 0; h2 < h; ++h2)
        {
            int pixelstart = off + h2 * scansize;
            for (int w2 = 0; w2 < w; ++w2)
            {
                newpixels[w2] = model.getRGB(pixels_[pixelstart + w2]);
            }
            try
            {
                storePixels(x, y + h2, w, 1, newpixels, 0, w);
            }
            catch (IOException e)
            {
                error = e;
                wakeWaiter();
                return;
            }
        }
    }

    /** Called to supply miscellaneous properties for the image. */
    public void setProperties(java.util.Hashtable properties_)
    {
        properties = properties_;
    }

    /*
     * Output methods
     */

    /** This method writes out the bitmap image to a file */
    public void writeBitmap(OutputStream writer) throws IOException
    {
        try
        {
            // Fetching happens only once; later calls reuse the stored pixels and header values.
            if (!headerWritten) // Do this just to make sure the image is being fetch correctly
            {
                fetchImage(); // Writeout only when we've finished fetching the image
            }
            writeFileHeader(writer);
            writeInfoHeader(writer);
            writePixelData(writer);
        }
        catch (Exception e)
        {
            log.error("Failed to save the DIB to a file",e);
            if (e instanceof IOException)
                throw (IOException) e;
            throw new IOException("Failed to save the DIB to a file", e);
        }
    }

    /**
     * Write the image as DIB (device-independent bitmap) -- info header and pixel data,
     * without the file header.
     *
     * @return byte[] the raw image bytes
     */
    public byte[] toDibBytes()
    {
        byte[] bitmapBytes = null;

        try
        {
            if (!headerWritten) // Do this just to make sure the image is being fetch correctly
            {
                fetchImage(); // Writeout only when we've finished fetching the image
            }

            // The buffer is sized without the 14-byte file header, because a DIB omits it.
            FixedByteArrayOutputStream writer =
                    new FixedByteArrayOutputStream(fileSize-FILE_HEADER_SIZE);
            writeInfoHeader(writer);
            writePixelData(writer);
            bitmapBytes = writer.toByteArray();
        }
        catch (Exception e)
        {
            log.error("Failed to fetch the DIB data.  Returning null for the image data.",e);
        }

        return bitmapBytes;
    }

    /**
     * Write the image as BMP (bitmap with information header and file header)
     *
     * @return byte[] the raw image bytes
     */
    public byte[] toBitmapBytes()
    {
        byte[] bitmapBytes = null;

        try
        {
            if (!headerWritten) // Do this just to make sure the image is being fetch correctly
            {
                fetchImage(); // Writeout only when we've finished fetching the image
            }
            FixedByteArrayOutputStream writer = new FixedByteArrayOutputStream(fileSize);

            writeFileHeader(writer);
            writeInfoHeader(writer);
            writePixelData(writer);
            bitmapBytes = writer.toByteArray();
        }
        catch (Exception e)
        {
            log.error("Failed to fetch the bitmap data.  Returning null for the image data.",e);
        }

        return bitmapBytes;
    }

    /** This method writes out the RGB colors into the output stream in bmp format */
    private void writePixelData(OutputStream stream)
    {
        int i, j;
        int lineCorrection = 4 - ((imageWidth * 3) % 4);// refer to bmp file structure for the reason we need this
        if (lineCorrection == 4)
            lineCorrection = 0;

        byte[] scanLineBytes = new byte[imageWidth * 3 + lineCorrection];
        int color;
        int n = 0;
        int splitOffset;
        try
        {
            // BMP stores rows bottom-up, so the last row is written first.
            for (j = imageHeight - 1; j >= 0; j--)
            {
                splitOffset = 0;
                for (i = 0; i < imageWidth; i++)
                {
                    color = pixels[j][i];
                    // Each pixel is written in blue, green, red order; the alpha byte is dropped.
                    scanLineBytes[splitOffset + 0] = (byte) ((color) & 0xff);
                    scanLineBytes[splitOffset + 1] = (byte) ((color >> 8) & 0xff);
                    scanLineBytes[splitOffset + 2] = (byte) ((color >> 16) & 0xff);
                    splitOffset += 3;
                }
                n = n +lineCorrection;
                if (lineCorrection > 0)
                    Arrays.fill(scanLineBytes, splitOffset, scanLineBytes.length-1, (byte)0);
                stream.write(scanLineBytes);
            }
        }
        catch (IOException e)
        {
            log.error("Failed write out the image scanlines.  Output stream may contain bad image data.",e);
            throw new IllegalStateException("Failed write out the image scanlines.", e);
        }
    }

    /** This method writes the file header that contains the file size and its associated data */
    private void writeFileHeader(OutputStream stream)
    {
        try
        {
            stream.write(signature);
            stream.write(intBytes(fileSize));
            stream.write(shortBytes(reserved1));
            stream.write(shortBytes(reserved2));
            stream.write(intBytes(dataOffset));
        }
        catch (IOException e)
        {
            log.error("Failed write out the bitmap file header.  Output stream may contain bad image data.",e);
        }
    }

    /** This method writes the info header that contains the image attributes */
    private void writeInfoHeader(OutputStream stream)
    {
        try
        {
            stream.write(intBytes(infoHeaderSize));
            stream.write(intBytes(imageWidth));
            stream.write(intBytes(imageHeight));
            stream.write(shortBytes(planes));
            stream.write(shortBytes(bitCount));
            stream.write(intBytes(compression));
            stream.write(intBytes(imageSize));
            stream.write(intBytes(xPixelsPerMeter));
            stream.write(intBytes(yPixelsPerMeter));
            stream.write(intBytes(colorsUsed));
            stream.write(intBytes(colorsImportant));
        }
        catch (IOException e)
        {
            log.error("Failed write out the bitmap info header.  Output stream may contain bad image data.",e);
        }
    }

    /**
     * Writes the value little-endian, low byte first, as BMP headers require.
     */
    private byte[] shortBytes(int val)
    {
        byte[] b = new byte[2];
        b[0] = (byte) (val & 0xff);
        b[1] = (byte) ((val >> 8) & 0xff);
        return b;
    }

    private byte[] intBytes(int val)
    {
        byte[] b = new byte[4];
        b[0] = (byte) (val & 0xff);
        b[1] = (byte) ((val >> 8) & 0xff);
        b[2] = (byte) ((val >> 16) & 0xff);
        b[3] = (byte) ((val >> 24) & 0xff);
        return b;
    }

}
