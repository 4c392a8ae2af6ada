package com.dranetor.reports.common;

import com.dranetor.MetafileRenderer.Metafile;
import com.dranetor.reports.common.enums.ImageFormat;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;

import org.apache.log4j.Logger;

/**
 * Base class for metafile images. Provides a draw method that can
 * draw the metafile data onto a graphics context.
 */
public abstract class MetafileImage extends BaseCrystalImage
{

    private static final Logger logger;
    private Metafile metafile;
    private final byte data[];
    private final TwipSize size;
    private WeakReference cachedData;
    private Rectangle cachedBounds;
    private Color cachedColor;
    private ImageFormat format;
    static boolean debugEnabled = false;
    private static int fileCounter = 0;

    static
    {
        logger = Logger.getLogger("com.dranetor.common");
    }

    /**
     * Construct a metafileimage object from the data.
     * @param data Data of metafile
     * @param startAt where to start in the data
     * @param dataTypes List of data types that the image data supports
     */
    protected MetafileImage(ImageFormat imageType, byte data[], int startAt, ImageFormat dataTypes[])
    {
        this(imageType, data, startAt, null, dataTypes);
    }

    /**
     * Construct a metafile image from a body of bytes.
     * 
     * @param data The raw image data
     * @param startAt The index of the first byte to use
     * @param wantedSize Specifies the desired size of the image. Otherwise it will be calculated
     *   from the metafile
     * @param dataTypes The list of data types that the image supports
     */
    protected MetafileImage(ImageFormat imageType, byte data[], int startAt, TwipSize wantedSize, ImageFormat dataTypes[])
    {
        super(dataTypes);
        this.data = new byte[data.length - startAt];
        System.arraycopy(data, startAt, this.data, 0, this.data.length);
        metafile = loadMetafile(this.data, 0);
        format = imageType;
        if(wantedSize != null)
            size = wantedSize;
        else
            size = computeSize(metafile);
        cachedData = null;
        cachedBounds = null;
    }

    public boolean canFetchAsMetafile()
    {
        return true;
    }

    /**
     * @return true if this image is a Windows Metafile
     */
    public boolean isWmf()
    {
        return ImageFormat.WMF == format;
    }

    /**
     * @return true if this image is an Enhanced Metafile
     */
    public boolean isEmf()
    {
        return ImageFormat.EMF == format;
    }

    /**
     * Load the specified metafile.
     * Loads the metafile from a body of bytes, optionally starting at a certain index into those bytes.
     * 
     * @param metaFileData The metafile bytes
     * @param startAt Byte index where to begin parsing the body of bytes
     * @return A loaded Metafile object, or null if the data cannot be parsed
     */
    protected static Metafile loadMetafile(byte metaFileData[], int startAt)
    {
        try
        {
            return new Metafile(metaFileData, startAt, metaFileData.length - startAt);
        } catch(IOException ex) {
            logger.error("Failed to load a metafile.  Metafile is set to null.", ex);
        }
        return null;
    }

    /**
     * Compute the logical size of the metafile
     * 
     * @param metaFile The metafile.
     * @return The logical size of the metafile, in Twips.
     */
    private static TwipSize computeSize(Metafile metaFile)
    {
        Rectangle frame = metaFile == null ? null : metaFile.getFrame();
        if(frame == null)
        {
            return null;
        } else
        {
            int horiz = 96;
            int vert = 96;
            Dimension dpi = metaFile.getResolution();
            if(dpi != null && dpi.width != 0 && dpi.height != 0)
            {
                horiz = dpi.width;
                vert = dpi.height;
            }
            return new TwipSize((frame.width * 1440) / horiz, (frame.height * 1440) / vert);
        }
    }

    /**
     * Dump the metafile to a file on disk.
     * Utility function for dumping metafile data to disk for examination in external tools
     * 
     * @param data The raw metafile data.
     * @param startAt byte index to start parsing of data 
     * @param fileSuffix extension to append to the local filename
     */
    protected static void dumpToFile(byte data[], int startAt, String fileSuffix)
    {
        int numBytes = data.length - startAt;
        String filename = (new StringBuffer("Metafile")).append(fileCounter++).append(".").append(fileSuffix).toString();
        try
        {
            FileOutputStream fos = new FileOutputStream(filename);
            fos.write(data, startAt, numBytes);
            fos.close();
        }
        catch(IOException ioe)
        {
        }
    }

    /* Draws the image onto the specified graphics context */
    public void draw(Graphics2D graphics, int xPos, int yPos, int width, int height, Color clipColor)
    {
        Graphics2D ctx = (Graphics2D)graphics.create();
        if(null != clipColor)
        {
            ctx.setColor(clipColor);
            ctx.fillRect(xPos, yPos, width, height);
            ctx.drawRect(xPos, yPos, width, height);
        }
        metafile.renderAnisotropically(ctx, new Rectangle(xPos, yPos, width, height));
        ctx.dispose();
    }

    /**
     * Render the image in device-independent bitmap format.
     * 
     * @param imageBounds The bounding rectangle of the image, in pixels.
     * @param clipColor The background color; white if null.
     * @return An array of bytes containing the rendered image data.
     */
    public byte[] getDibData(Rectangle imageBounds, Color clipColor)
    {
        if(null != cachedData)
        {
            byte cache[] = (byte[])cachedData.get();
            if(null != cache && cachedBounds.equals(imageBounds) && (null == clipColor ? Color.white : clipColor).equals(cachedColor))
                return cache;
        }
        int width = (int)imageBounds.getWidth();
        int height = (int)imageBounds.getHeight();
        BufferedImage bitmap = new BufferedImage(width, height, 4);
        Graphics2D bitmapGraphics = (Graphics2D)bitmap.getGraphics();
        if(null == clipColor)
            clipColor = Color.white;
        bitmapGraphics.setColor(clipColor);
        bitmapGraphics.fillRect(0, 0, width, height);
        bitmapGraphics.drawRect(0, 0, width, height);
        metafile.renderAnisotropically(bitmapGraphics, new Rectangle(width, height));
        bitmapGraphics.dispose();
        byte data[] = (new DibImageWriter(bitmap, null)).getDibBytes();
        cachedBounds = imageBounds;
        cachedColor = clipColor;
        cachedData = new WeakReference(data);
        return data;
    }

    public TwipSize getSize()
    {
        return size;
    }

    /**
     * Compute this image's logical size in pixels.
     * 
     * @return The image's logical size, or null if not available.
     */
    public Dimension getPixelSize()
    {
        Dimension pixelSize = null;
        TwipSize twipSize = size;
        Dimension resolution = getResolution();
        if(twipSize != null && resolution != null)
        {
            int width = CrystalGraphicsUtil.TwipsToPixelsInt(resolution.width, twipSize.cx);
            int height = CrystalGraphicsUtil.TwipsToPixelsInt(resolution.height, twipSize.cy);
            pixelSize = new Dimension(width, height);
        }
        return pixelSize;
    }

    public Dimension getResolution()
    {
        return metafile.getResolution();
    }

    public Image getJavaAwtImage()
    {
        return null;
    }

    public byte[] getMetafileData()
    {
        return (byte[])data.clone();
    }
}
