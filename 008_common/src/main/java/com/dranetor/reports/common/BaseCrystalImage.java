package com.dranetor.reports.common;

import com.dranetor.PNGEncoder.PNGEncoder;
import com.dranetor.reports.common.enums.ImageFormat;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Set;
import java.util.TreeSet;

import org.apache.log4j.Logger;

public abstract class BaseCrystalImage implements ICrystalImage
{
    private final static Logger LOG = Logger.getLogger("com.dranetor.common");

    /**
     * The set must hold mutually comparable formats, and duplicates collapse there. The array
     * keeps the caller's order and is returned as-is, so callers must not modify it.
     */
    private final Set supportedFormatSet = new TreeSet();

    private final ImageFormat[] supportedFormats;

    private final Color defaultBackground;

    protected BaseCrystalImage(final ImageFormat[] supportedFormats)
    {
        super();
        // Opaque white, used when flattening an image without a given background.
        this.defaultBackground = new Color(255, 255, 255, 255);
        this.supportedFormats = supportedFormats;

        for (int i = 0; i < supportedFormats.length; i++)
        {
            this.supportedFormatSet.add(supportedFormats[i]);
        }
    }

    /**
     * @see com.dranetor.reports.common.ICrystalImage#draw(java.awt.Graphics2D,
     *      int, int, int, int, java.awt.Color)
     */
    public void draw(final Graphics2D g2d, final int x, final int y, final int width, final int height, final Color background)
    {
        g2d.drawImage(this.getJavaAwtImage(), x, y, width, height, background, null);
    }

    /**
     * @see com.dranetor.reports.common.ICrystalImage#draw(java.awt.Graphics2D,
     *      int, int)
     */
    public void draw(final Graphics2D g2d, final int x, final int y)
    {
        g2d.drawImage(this.getJavaAwtImage(), x, y, null);
    }

    /**
     * @see com.dranetor.reports.common.ICrystalImage#getMetafileData()
     */
    public byte[] getMetafileData()
    {
        // By default there is no metafile form. saveAsEMFFile likewise reports false.
        return null;
    }

    /**
     * @see com.dranetor.reports.common.ICrystalImage#getDibData()
     */
    public byte[] getDibData()
    {
        return this.getDibData( (Color)null);
    }

    /**
     * @see com.dranetor.reports.common.ICrystalImage#getDibData(java.awt.Rectangle)
     */
    public byte[] getDibData(final Rectangle crop)
    {
        return this.getDibData(crop, null);
    }

    /**
     * @see com.dranetor.reports.common.ICrystalImage#getDibData(java.awt.Color)
     */
    public byte[] getDibData(final Color background)
    {
        byte[] bytesDIB = null;

        final Image javaAwtImage = this.getJavaAwtImage();

        // With no underlying image there is no DIB to produce, so the result is null.
        if (null == javaAwtImage)
        {
            return null;
        }

        final Image source = (null == background) ? javaAwtImage
            : this.prepareImage(new Rectangle(javaAwtImage.getWidth(null), javaAwtImage.getHeight(null)), background);
        final DibImageWriter dibWriter = new DibImageWriter(source, this.getResolution());
        bytesDIB = dibWriter.getDibBytes();

        return bytesDIB;
    }

    /**
     * @see com.dranetor.reports.common.ICrystalImage#getDibData(java.awt.Rectangle,
     *      java.awt.Color)
     */
    public byte[] getDibData(final Rectangle crop, final Color background)
    {
        final Image prepared = this.prepareImage(crop, background);
        if (null == prepared)
        {
            return null;
        }

        final DibImageWriter dibWriter = new DibImageWriter(prepared, this.getResolution());
        return dibWriter.getDibBytes();
    }

    /**
     * The image at the given pixel size over the given background. With neither, the native
     * image is returned as it is; otherwise it is drawn as prepareImage draws it.
     */
    public Image getImage(final Dimension size, final Color background)
    {
        final Image nativeImage = this.getJavaAwtImage();
        if (size == null && background == null && nativeImage != null)
        {
            return nativeImage;
        }
        return this.prepareImage(size == null ? null : new Rectangle(size), background);
    }

    /**
     * @see com.dranetor.reports.common.ICrystalImage#getJpegData(java.awt.Rectangle,
     *      int)
     */
    public byte[] getJpegData(final Rectangle crop, final int quality)
    {
        return this.getJpegData(crop, null, quality);
    }

    /**
     * @see com.dranetor.reports.common.ICrystalImage#getJpegData(java.awt.Rectangle,
     *      java.awt.Color, int)
     */
    public byte[] getJpegData(Rectangle crop, final Color background, final int quality)
    {
        final Image prepared = this.prepareImage(crop, background);
        if (null == prepared)
        {
            return null;
        }

        int qualityLocal = quality;
        // Negative quality falls back to 75, and values above 100 are capped at 100.
        if (quality < 0)
        {
            qualityLocal = 75;
        }
        else if (quality > 100)
        {
            qualityLocal = 100;
    	}

    	// before using the rectangle, let's make sure there is one-
    	// if not, use the image width and height
    	int sizeNeeded = 10 * 1024;
    	// sizeNeeded is only the initial buffer capacity, set to the pixel count of the crop.
    	if (null != crop)
    	{
    	    sizeNeeded = (int)(crop.getWidth() * crop.getHeight());
    	}
    	else
    	{
    	    // With no crop, the full image size is used both for the buffer and for the size given
    	    // to JpegEncoder.
    	    crop = new Rectangle(0,0,this.getJavaAwtImage().getWidth(null), this.getJavaAwtImage().getHeight(null));
    	    sizeNeeded = (int)(crop.getWidth() * crop.getHeight());
    	}
        final ByteArrayOutputStream baos = new ByteArrayOutputStream(sizeNeeded);
        try
        {
            final JpegEncoder jpegEncoder = new JpegEncoder(prepared, qualityLocal, baos, new TwipSize((int)crop.getWidth(), (int)crop.getHeight()));
            jpegEncoder.encode();
        }
        catch (final IOException | IllegalStateException ex)
        {
            // Write failures are logged and reported as null rather than thrown.
            BaseCrystalImage.LOG.error("Failed to get JPEG data for image", ex);
            return null;
        }
        return baos.toByteArray();
    }

    /**
     * @see com.dranetor.reports.common.ICrystalImage#getPngData(java.awt.Rectangle)
     */
    public byte[] getPngData(final Rectangle crop)
    {
        return this.getPngData(crop, (Color)null);
    }

    /**
     * @see com.dranetor.reports.common.ICrystalImage#getPngData(java.awt.Rectangle,
     *      java.awt.Color)
     */
    public byte[] getPngData(final Rectangle crop, final Color background)
    {
        byte[] bytesPNG = null;

        final Image prepared = this.prepareImage(crop, background);
        // PNG encoding needs a BufferedImage. Any other prepared image yields null.
        if (!(prepared instanceof BufferedImage))
        {
            return null;
        }
        final ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try
        {
            PNGEncoder.encode( (BufferedImage)prepared, baos);
        }
        catch (final IOException ex)
        {
            BaseCrystalImage.LOG.error("Unable to encode to PNG", ex);
            return null;
        }

        bytesPNG = baos.toByteArray();
        return bytesPNG;
    }

    /**
     * @see com.dranetor.reports.common.ICrystalImage#saveAsDIBFile(java.io.OutputStream)
     */
    public boolean saveAsDIBFile(final OutputStream out) throws IOException
    {
        // get the underlying representation of the JavaAwt image
        final DibImageWriter dibWriter = new DibImageWriter(this.getJavaAwtImage(), this.getResolution());
        dibWriter.writeBmp(out);
        return true;
    }

    /**
     * @see com.dranetor.reports.common.ICrystalImage#saveAsEMFFile(java.io.OutputStream)
     */
    public boolean saveAsEMFFile(final OutputStream out) throws IOException
    {
        // by default, do nothing
        return false;
    }

    /**
     * Certain operations on java.awt.Image instances have a semantic that is
     * different from the corresponding ones on java.awt.image.BufferedImage
     * instances. This method prepares the instance from this.javaAwtImage for
     * further drawing by getting a java.awt.image.BufferedImage from it. In the
     * process, the image is scaled to the size of the crop rectangle and a
     * background color is potentially drawn on a cleared background
     *
     * @param crop
     *            the rectangle whose size the image is scaled to, or null
     *
     * @param background
     *            the color to cover the background with, or null.
     */
    protected Image prepareImage(final Rectangle crop, Color background)
    {
        Image prepared = this.getJavaAwtImage();
        if (null == prepared)
        {
            return null;
        }
        // A non-buffered image is flattened onto an opaque BGR buffer, filled with the background
        // or white. This also makes background non-null, so any crop below always takes the redraw
        // branch.
        if (!(prepared instanceof BufferedImage))
        {
            final BufferedImage preliminaryImage = new BufferedImage(prepared.getWidth(null), prepared.getHeight(null), BufferedImage.TYPE_3BYTE_BGR);
            if (background == null)
            {
                background = this.defaultBackground;
            }
            final Graphics g2d = preliminaryImage.getGraphics().create();
            g2d.drawImage(prepared, 0, 0, prepared.getWidth(null), prepared.getHeight(null), background, null);
            g2d.dispose();
            prepared = preliminaryImage;
        }

        if (null == crop)
        {
            return prepared;
        }

        final int cropWidth = (int)crop.getWidth();
        final int cropHeight = (int)crop.getHeight();
        final Dimension imageSize = this.getPixelSize();

        // When the crop matches the pixel size and no background was given, the image is returned
        // unscaled.
        if (cropWidth != imageSize.getWidth() || cropHeight != imageSize.getHeight() || null != background)
        {
            // should scale the image to the crop size
            if (null == background)
            {
                // scale onto a transparent buffer, keeping the alpha of the source
                final BufferedImage scaledImage = new BufferedImage(cropWidth, cropHeight, BufferedImage.TYPE_INT_ARGB);
                final Graphics2D g2d = scaledImage.createGraphics();
                g2d.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
                g2d.drawImage(prepared, 0, 0, cropWidth, cropHeight, null);
                g2d.dispose();
                prepared = scaledImage;
            }
            else
            {
                final BufferedImage scaledImage = new BufferedImage(cropWidth, cropHeight, BufferedImage.TYPE_3BYTE_BGR);
                final Graphics g2d = scaledImage.getGraphics().create();
                g2d.drawImage(prepared, 0, 0, cropWidth, cropHeight, background, null);
                g2d.dispose();
                prepared = scaledImage;
            }
        }

        return prepared;
    }

    /**
     * @see com.dranetor.reports.common.ICrystalImage#canFetchAs(com.dranetor.reports.common.enums.ImageFormat)
     */
    public boolean canFetchAs(final ImageFormat format)
    {
        return this.supportedFormatSet.contains(format);
    }

    /**
     * @see com.dranetor.reports.common.ICrystalImage#getSupportedImageFormats()
     */
    public ImageFormat[] getSupportedImageFormats()
    {
        return this.supportedFormats;
    }

    public boolean canFetchAsMetafile()
    {
        // Either EMF or WMF support counts as metafile support.
        return this.canFetchAs(ImageFormat.EMF) || this.canFetchAs(ImageFormat.WMF);
    }

    /**
     * @see com.dranetor.reports.common.ICrystalImage#isRasterImage()
     */
    public boolean isRasterImage()
    {
        return true;
    }

    /**
     * @see com.dranetor.reports.common.ICrystalImage#isVectorImage()
     *
     * @return true if isRasterImage is false
     */
    public boolean isVectorImage()
    {
        return !this.isRasterImage();
    }

}
