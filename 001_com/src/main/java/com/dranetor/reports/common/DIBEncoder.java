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
 * <p> The <b>DIBEncoder</b> class takes an <b>Image</b> (JDK) and provides a <code>getDibData</code> and
 * <code>getBitmapData</code> method that return the raw bitmap data.  The bitmap data is formated to the
 * standard &quot;DIB file format&quot; with 24 bits per pixel.</p>
 *
 * @see Image
 */
public class DIBEncoder implements ImageConsumer
{

    // Allows us to log some output
    private static final Logger logger = Logger.getLogger("com.dranetor.common");

    // The source from witch we draw our image
    private ImageProducer source;

    // The total image width
    private int width = -1;

    // The total image height
    private int height = -1;

    // A boolean in witch we keep track of whether or not we have intialilzed
    // the buffer
    private boolean initialized = false;

    // A boolean to note whether or not we're producing the image
    private boolean producing;

    // Any exception that occurred in the production process
    private IOException error;

    // The default RGB color model; pixels in this model are stored without conversion
    private static final ColorModel defaultColorModel = ColorModel.getRGBdefault();


    /**
     * Inches per meter, used to turn a resolution per inch into one per meter
     */
    private static final double dpiFactor = 39.37007874015748;  // 1 / 0.0254

    /**
     * Total size of the file header
     */
    private static final int FILE_HEADER_SIZE = 14;

    /**
     * Total size of the information header
     */
    private static final int INFO_HEADER_SIZE = 40;


    // ==========================================================================
    // GLOBAL AND CONSTRUCTOR VARIABLE INSTANTIATION
    // ==========================================================================


    /**
     * Just a signature that identifies this file as a DIB
     */
    private final byte signature[] = {'B', 'M'};

    /**
     * Total size of the file in bytes
     */
    private int fileSize = 0;

    /**
     * This value must be 0
     */
    private final int reserved1 = 0;

    /**
     * This value must also be 0
     */
    private final int reserved2 = 0;

    /**
     * Location in file where image data starts
     */
    private final int pixelDataOffset = 54;

    /**
     * Size of the information header in bytes
     */
    private final int infoHeaderSize = 40;

    /**
     * The image width in pixels
     */
    private int pixelWidth = 0;

    /**
     * The image height in pixels
     */
    private int pixelHeight = 0;

    /**
     * Number of planes in the image.  (This value must be 1).
     */
    private final int planes = 1;

    /**
     * Number of bits per pixel.  Color depth of the data.
     */
    private final int bitsPerPixel = 24;

    /**
     * Compression information.  (This value must be 0).
     */
    private final int compression = 0;

    // Size of the image data in bytes
    private int imageSize = 196608;

    // Horizontal and vertical resolutions in pixels per meter.
    private int xPixelsPerMeter = 0;
    private int yPixelsPerMeter = 0;

    /**
     * Number of colors used by the image. (This value must be 0).
     */
    private final int colorsUsed = 0;

    /**
     * Number of important colors.  (This value must be 0).
     */
    private final int importantColors = 0;

    /**
     * A temp array that keeps track of the actual pixels
     */
    int[][] pixels;


    /**
     * A public constructor that converts an <b>awt.Image</b> into a <b>DIBEncoder</b> class
     *
     * @param image An <b>Image</b> to be transformed into a <b>DIBEncoder</b> object.
     *
     * @param size The horizontal and vertical print resolution per inch.
     */
    public DIBEncoder(Image image, Dimension size)
    {
        // Set the print resolution
        applyResolution(size);

        // Get the image source
        source = image.getSource();
    }

    /**
     * A public constructor that converts an <b>ICrystalImage</b> into a <b>DIBEncoder</b> class
     *
     * @param image An <b>ICrystalImage</b> whose image and resolution are used.
     */
    public DIBEncoder(ICrystalImage image)
    {
        // Set the print resolution
        applyResolution(image.getResolution());

        // Get the image source
        source = image.getJavaAwtImage().getSource();
    }

    /**
     * Converts a resolution per inch into pixels per meter.  Missing or non-positive values are left at 0.
     */
    private void applyResolution(Dimension size)
    {
        // Change the size to pixel measurement
        if (size != null)
        {
            // Set the width in pixels per meters
            if (size.width > 0)
            {
                // Example: 96 per inch times 39.37 gives 3779 per meter after truncation.
                xPixelsPerMeter = (int) ((size.width)*dpiFactor);
            }

            // Set the height in pixels per meters
            if (size.height > 0)
            {
                yPixelsPerMeter = (int) ((size.height)*dpiFactor);
            }
        }

    }


    // ==========================================================================
    // THE ACTUAL ENCODING METHODS AND THE CONSTRUCTOR METHODS
    // ==========================================================================

    /**
     * Starts production of the image and waits until it is finished.
     *
     * @exception IOException If the image production was aborted or failed.
     */
    public synchronized void encode() throws IOException
    {
        // Fire up the JDK encoder
        producing = true;
        error = null;
        // A producer may deliver pixels and call imageComplete on this same thread before
        // returning, so the flag must be set before starting.
        source.startProduction(this);

        // Loops rather than waiting once, because wait can return spuriously and interrupts are
        // swallowed; only finishProduction clearing the flag ends the loop.
        while (producing)
        {
            // Let's wait for it to finish encoding (like a good thread!)
            try
            {
                // Releases this object's monitor so finishProduction, which is synchronized, can
                // run from the producer thread.
                wait();
            }
            catch (InterruptedException e)
            {
                // Eat the exception
            }
        }

        // If there was an error ... dump it out
        if (error != null)
        {
            // An aborted or failed image sets error; other statuses end encoding without an
            // exception.
            throw error;
        }
    }

    /**
     * Store the pixels so they can be written out later
     *
     * @param x Horizontal offset
     * @param y Vertical offset
     * @param w Width in pixels
     * @param h Height in pixels
     * @param rgbPixels The RGB pixel data
     * @param off Offset in this pixel array
     * @param scansize Total size of a scanline of pixels
     */
    private void storePixels(int x, int y, int w, int h, int[] rgbPixels, int off, int scansize)
    {
        // Initialize the image size, image buffer and indexes

        if (!initialized)
        {
            // The buffer is allocated once, on the first pixel delivery; later calls only copy
            // into it.
            initialized = true;
            allocatePixels(width, height);
        }

        // Populate the buffer with the pixel data
        for (int a = 0; a < h; ++a)
        {
            // Precondition: setDimensions has run before the first pixels arrive, since the buffer
            // is sized from width and height; row y + a and columns x..x+w must lie inside it.
            System.arraycopy(rgbPixels, a * scansize + off, pixels[y + a], x, w);
        }

    }


    /**
     * Initializes the pixel array and the header sizes for an image of the given dimensions.  Each scanline is
     * padded to a multiple of 4 bytes.
     *
     * @param width Width of array
     * @param height Height of array
     */
    void allocatePixels(int width, int height)
    {
        // Initialize the buffer size and new image information
        int padding = 4 - (width * 3) % 4;
        if (padding == 4)
        {
            padding = 0;
        }

        // Example: width 5, height 2 gives 15 bytes per row, padding 1, so imageSize is 5*2*3 +
        // 1*2 = 32 and fileSize is 14 + 40 + 32 = 86.
        this.imageSize = width * height * 3 + padding * height;
        this.fileSize = FILE_HEADER_SIZE + INFO_HEADER_SIZE + imageSize;
        this.pixelWidth = width;
        this.pixelHeight = height;
        pixels = new int[height][width];
    }


    private synchronized void finishProduction()
    {
        // Kill the input stream
        producing = false;
        // Wakes the thread blocked in encode.
        notifyAll();
    }

    /**
     * Function to set if an image was complete
     *
     * @param status If the image was complete or not
     */
    public void imageComplete(int status)
    {
        // Kill the source producing the image
        source.removeConsumer(this);

        // If the production was aborted or failed, gen an exception
        if (status == ImageConsumer.IMAGEABORTED || status == ImageConsumer.IMAGEERROR)
        {
            // Set before finishProduction so encode sees it once it wakes.
            error = new IOException("image aborted");
        }

        // Finish up the producing
        finishProduction();
    }

    /**
     * Function to set the ColorModel of the pixel data passed to it in the setPixels method described below.
     *
     * @param colorModel
     */
    public void setColorModel(ColorModel colorModel)
    {
        // Does nothing
    }


    /**
     * Function to set the global horizontal and vertical dimensions for the image size.  (Not necessarily the
     * destination bounding box!)
     *
     * @param width Width of the image
     * @param height Height of the image
     */
    public void setDimensions(int width, int height)
    {
        // If the size of the source is changing, do it
        this.width = width;
        this.height = height;
    }


    /**
     * Receives the delivery hints of the image producer.  The hints are ignored.
     *
     * @param hints Misc. hints for the image to be set
     */
    public void setHints(int hints)
    {
        logger.warn("setHints() doesn't do anything.");
    }

    /**
     * Function to set the pixel array in the buffer
     *
     * @param x Horizontal offset
     * @param y Vertical offset
     * @param w Width
     * @param h Height
     * @param model Colour model
     * @param pixels Pixel array data
     * @param off Offset
     * @param scansize Scanning position
     */
    public void setPixels(int x, int y, int w, int h, ColorModel model, byte[] pixels, int off, int scansize)
    {
        int[] bytePixels = new int[w];

        for (int i = 0; i < h; i++)
        {
            int base = off + i * scansize;

            for (int t = 0; t < w; t++)
            {
                // Masking turns the signed byte into an index 0 to 255 before the colour model
                // looks it up.
                bytePixels[t] = model.getRGB(pixels[base + t] & 0xff);
            }

            // Each row is converted to default RGB and stored alone, reusing one w-sized buffer.
            storePixels(x, y + i, w, 1, bytePixels, 0, w);
        }
    }

    /**
     * Function to set the pixel array in the buffer
     *
     * @param x Horizontal offset
     * @param y Vertical offset
     * @param w Width
     * @param h Height
     * @param model Colour model
     * @param pixels Pixel array data
     * @param off Offset
     * @param scansize Scanning position
     */
    public void setPixels(int x, int y, int w, int h, ColorModel model, int[] pixels, int off, int scansize)
    {
        // Reference comparison: only the shared default model's pixels are copied without
        // conversion; an equal but distinct model takes the slower per-pixel path.
        if (model == defaultColorModel)
        {
            storePixels(x, y, w, h, pixels, off, scansize);
        }
        else
        {
            int[] intPixels = new int[w];
            for (int i = 0; i < h; i++)
            {
                int base = off + i * scansize;
                for (int t = 0; t < w; t++)
                {
                    intPixels[t] = model.getRGB(pixels[base + t]);
                }

                storePixels(x, y + i, w, 1, intPixels, 0, w);
            }
        }
    }

    /**
     * Receives the properties of the image.  The properties are ignored.
     *
     * @param hashtable A hashtable of properties
     */
    public void setProperties(Hashtable hashtable)
    {
        // Properties are ignored
        logger.warn("setProperties() doesn't do anything.");
    }

    /**
     * Errors are logged and then thrown as an IOException, so a caller can tell a partial write from success.
     */
    public void saveAsDIBFile(OutputStream out) throws IOException
    {
        try
        {
            // Encode the file
            if (!initialized)
            {
                // Encoding happens only once; if no pixel was ever delivered, initialized stays
                // false and each call restarts production.
                encode();
            }

            writeFileHeader(out);
            writeInfoHeader(out);
            writePixelData(out);
        }
        catch (Exception ex)
        {
            logger.error("Failed to save the DIB to a file", ex);
            throw new IOException("Failed to save the DIB to a file", ex);
        }
    }

    /**
    * Returns the DIB data: the info header followed by the pixel data, without the file header.
    * @return The DIB data, or null if it could not be produced.
    */
    public byte[] getDibData()
    {
        byte[] retVal = null;
        try
        {
            // Encode the file
            if (!initialized)
            {
                encode();
            }

            // Using a fixed byte array output stream so we don't have to worry about
            // the dynamic growing/copying/allocating stuff.
            FixedByteArrayOutputStream out = new FixedByteArrayOutputStream(fileSize - FILE_HEADER_SIZE);

            writeInfoHeader(out);
            writePixelData(out);

            // On any failure, including no pixels delivered, the exception is logged and null is
            // returned.
            retVal = out.toByteArray();
        }
        catch (Exception ex)
        {
            logger.error("Failed to fetch the DIB data.  Returning null for the image data.", ex);
        }

        return retVal;
    }

    /**
    * Returns the complete bitmap file: file header, info header and pixel data.
    * @return The bitmap data, or null if it could not be produced.
    */
    public byte[] getBitmapData()
    {
        byte[] retVal = null;
        try
        {
            // Encode the file
            if (!initialized)
            {
                encode();
            }

            // Using a fixed byte array output stream so we don't have to worry about
            // the dynamic growing/copying/allocating stuff.
            FixedByteArrayOutputStream out = new FixedByteArrayOutputStream(fileSize);

            writeFileHeader(out);
            writeInfoHeader(out);
            writePixelData(out);

            retVal = out.toByteArray();
        }
        catch (Exception ex)
        {
            logger.error("Failed to fetch the bitmap data.  Returning null for the image data.", ex);
        }

        return retVal;
    }


    private void writePixelData(OutputStream out)
    {
        // Write out the image pixel data, bottom row first, as blue, green, red
        int padding = 4 - (pixelWidth * 3) % 4;
        if (padding == 4)
        {
            padding = 0;
        }

        byte[] pixelRow = new byte[pixelWidth * 3 + padding];
        int pastRow = 0;
        try
        {
            // DIB rows are stored bottom-up, so the last image row is written first; a positive
            // height in the info header tells readers to expect this order.
            for (int row = pixelHeight - 1; row >= 0; row--)
            {
                int runner = 0;
                for (int col = 0; col < pixelWidth; col++)
                {
                    int pix = pixels[row][col];
                    // Default RGB pixels are 0xAARRGGBB; the low byte is blue, so bytes come out
                    // blue, green, red and alpha is dropped.
                    pixelRow[runner + 0] = (byte) (pix & 0xFF);
                    pixelRow[runner + 1] = (byte) ((pix >> 8) & 0xFF);
                    pixelRow[runner + 2] = (byte) ((pix >> 16) & 0xFF);
                    runner += 3;
                }
                // pastRow is only accumulated and never read.
                pastRow += padding;

                if (padding > 0)
                {
                    // The fill stops one byte short of the row end, so the last padding byte is
                    // never cleared by this call; it stays 0 only because new byte arrays start
                    // zeroed and the column loop never writes past pixelWidth * 3.
                    Arrays.fill(pixelRow, runner, (pixelRow.length-1), (byte) 0);
                }
                out.write(pixelRow);
            }
         }
        catch (IOException ex)
        {
            logger.error("Failed write out the image scanlines.  Output stream may contain bad image data.", ex);
            throw new RuntimeException("Failed write out the image scanlines", ex);
        }
     }

    private void writeFileHeader(OutputStream out)
    {
        try
        {
            out.write( signature );
            // Header fields are written little-endian, as the DIB format requires.
            out.write( toLittleEndian4( fileSize ) );
            out.write( toLittleEndian2( reserved1 ) );
            out.write( toLittleEndian2( reserved2 ) );
            // 54 is the 14-byte file header plus the 40-byte info header, since no colour table is
            // written at 24 bits per pixel.
            out.write( toLittleEndian4( pixelDataOffset ) );
        }
        catch (IOException ex)
        {
            logger.error("Failed write out the bitmap file header.  Output stream may contain bad image data.", ex);
            throw new RuntimeException("Failed write out the bitmap file header", ex);
        }

     }

    private void writeInfoHeader(OutputStream out)
    {
        try
        {
            out.write( toLittleEndian4(infoHeaderSize) );
            out.write( toLittleEndian4(pixelWidth) );
            // Positive height marks the bottom-up row order used by writePixelData.
            out.write( toLittleEndian4(pixelHeight) );
            out.write( toLittleEndian2(planes) );
            out.write( toLittleEndian2(bitsPerPixel) );
            out.write( toLittleEndian4(compression) );
            out.write( toLittleEndian4(imageSize) );
            out.write( toLittleEndian4(xPixelsPerMeter) );
            out.write( toLittleEndian4(yPixelsPerMeter) );
            out.write( toLittleEndian4(colorsUsed) );
            out.write( toLittleEndian4(importantColors) );
        }
        catch (IOException ex)
        {
            logger.error("Failed write out the bitmap info header.  Output stream may contain bad image data.", ex);
            throw new RuntimeException("Failed write out the bitmap info header", ex);
        }

    }


    private byte[] toLittleEndian2(int a)
    {
        byte[] buffer = new byte[2];
        buffer[0] = (byte) (a & 0xFF);
        buffer[1] = (byte) ((a >> 8) & 0xFF);
        return buffer;
    }

    /**
     * Writes the low byte first; negative values keep their two's complement bytes.
     */
    private byte[] toLittleEndian4(int a)
    {
        byte[] buffer = new byte[4];
        buffer[0] = (byte) (a & 0xFF);
        buffer[1] = (byte) ((a >> 8) & 0xFF);
        buffer[2] = (byte) ((a >> 16) & 0xFF);
        buffer[3] = (byte) ((a >> 24) & 0xFF);
        return buffer;
    }

}
