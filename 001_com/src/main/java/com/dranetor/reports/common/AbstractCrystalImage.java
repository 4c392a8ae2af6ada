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
import java.lang.ref.SoftReference;
import java.util.Set;
import java.util.TreeSet;

import org.apache.log4j.Logger;

/**
 * Provides common implementation for the ICrystalImage interface.
 */
public abstract class AbstractCrystalImage implements ICrystalImage
{
    private static final Logger log = Logger.getLogger("com.dranetor.common");

    /**
     * List of supported image formats published by this class instance.
     */
    private final Set<ImageFormat> formatSet = new TreeSet<ImageFormat>();
    private final ImageFormat[] formats;

    /**
     * In able to produce a transparent image Java does not use a standard transparent
     * color (eg. white) but adds an alpha value of 0 to a color to make it transparent.
     */
    protected final Color transparentColor = new Color(255, 255, 255, 0);

    /**
     * Stores a cached PNG byte array for later use.
     */
    private SoftReference<byte[]> cachedPngData = new SoftReference<byte[]>(null);

    /**
     * Constructs a new class instance and stores the list of published formats for later use.
     *
     * @param formats List of supported image formats.
     */
    protected AbstractCrystalImage(final ImageFormat[] formats)
    {
        // The array is kept by reference and returned as-is by getSupportedImageFormats, so
        // changes a caller makes to it show up there but not in formatSet, which is filled once
        // here.
        this.formats = formats;
        for (int i = 0; i < formats.length; i++)
        {
            // A TreeSet drops duplicate formats, so canFetchAs stays correct even if the array
            // repeats an entry.
            formatSet.add (formats[i]);
        }
    }

    /**
     * Draws this image object to a graphics context.
     *
     * @param graphics Graphics context to draw to.
     * @param x X coordinate to draw to image at.
     * @param y Y coordinate to draw to image at.
     * @param width Desired width to scale image to.
     * @param height Desired height to scale image to.
     * @param backgroundColor Background color drawn beneath transparent pixels.
     */
    public void draw (final Graphics2D graphics, final int x, final int y, final int width, final int height, final Color backgroundColor)
    {
        // The caller's interpolation hint is saved so that forcing bicubic for this draw does not
        // leak into later drawing on the same context.
        final Object saved = graphics.getRenderingHint(RenderingHints.KEY_INTERPOLATION);
        graphics.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);

        // The background colour fills transparent pixels; a null observer means the image is
        // expected to be fully loaded already.
        graphics.drawImage(getJavaAwtImage(), x, y, width, height, backgroundColor, null);

        // A null hint means none was set, so the key is removed rather than set to null, leaving
        // the context as it was found.
        if (saved != null)
            graphics.setRenderingHint(RenderingHints.KEY_INTERPOLATION, saved);
        else
        {
            final RenderingHints hints = graphics.getRenderingHints();
            hints.remove(RenderingHints.KEY_INTERPOLATION);
            graphics.setRenderingHints(hints);
        }
    }

    /**
     * Draws this image object to a graphics context.
     *
     * @param graphics Graphics context to draw to.
     * @param x X coordinate to draw to image at.
     * @param y Y coordinate to draw to image at.
     */
    public void draw (final Graphics2D graphics, final int x, final int y)
    {
        // Same save, force and restore of the interpolation hint as the scaling overload, so the
        // caller's graphics state is left unchanged.
        final Object saved = graphics.getRenderingHint(RenderingHints.KEY_INTERPOLATION);
        graphics.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);

        graphics.drawImage(getJavaAwtImage(), x, y, null);

        if (saved != null)
            graphics.setRenderingHint(RenderingHints.KEY_INTERPOLATION, saved);
        else
        {
            final RenderingHints hints = graphics.getRenderingHints();
            hints.remove(RenderingHints.KEY_INTERPOLATION);
            graphics.setRenderingHints(hints);
        }
    }

    /**
     * Raster images have no metafile form, so null is the default; subclasses that publish EMF or
     * WMF return real data.
     */
    public byte[] getMetafileData ()
    {
        return null;
    }

    /**
     * Retrieves a scaled image that must be fetched as a Java AWT image (e.g. BufferedImage).
     * This object should do any scaling or transformation necessary to obtain the desired
     * image rendition.<br/><br/>
     * Where possible the image is delivered as a Java AWT image.
     *
     * @param size Size (in pixels) of the desired image rendition (specified as null to use the native size).
     * @param backgroundColor Background color drawn beneath transparent pixels.
     * @return Java AWT image of image object requested.
     */
    public Image getImage(final Dimension size, final Color backgroundColor)
    {
        final Image nativeImage = getJavaAwtImage();
        // The native image is returned untouched only when no size and no background are asked
        // for; any other request goes through renderImage, which may build a new image.
        if (size == null && backgroundColor == null && nativeImage != null)
            return nativeImage;

        if (size == null)
            return renderImage(null, backgroundColor);
        else
            return renderImage(new Rectangle(size), backgroundColor);
    }

    /**
     * Retrieves a scaled image as a byte array containing a bitmap (DIB) file.
     * This object should do any scaling or transformation necessary to obtain the desired
     * image rendition.
     *
     * @return DIB file as a byte array.
     */
    public byte[] getDibData()
    {
        return getDibData(null, null);
    }

    /**
     * Retrieves a scaled image as a byte array containing a bitmap (DIB) file.
     * This object should do any scaling or transformation necessary to obtain the desired
     * image rendition.
     *
     * @param size Size (in pixels) of the desired image rendition (specified as null to use the native size).
     * @return DIB file as a byte array.
     */
    public byte[] getDibData (final Rectangle size)
    {
        return getDibData(size, null);
    }

    /**
     * Retrieves a scaled image as a byte array containing a bitmap (DIB) file.
     * This object should do any scaling or transformation necessary to obtain the desired
     * image rendition.
     *
     * @param backgroundColor Background color drawn beneath transparent pixels.
     * @return DIB file as a byte array.
     */
    public byte[] getDibData (final Color backgroundColor)
    {
        return getDibData(null, backgroundColor);
    }

    /**
     * Retrieves a scaled image as a byte array containing a bitmap (DIB) file.
     * This object should do any scaling or transformation necessary to obtain the desired
     * image rendition.
     *
     * @param size Size (in pixels) of the desired image rendition (specified as null to use the native size).
     * @param backgroundColor Background color drawn beneath transparent pixels.
     * @return DIB file as a byte array.
     */
    public byte[] getDibData (final Rectangle size, final Color backgroundColor)
    {
        // The image is rendered first so that size and background apply, and the resolution from
        // getResolution is passed so the DIB header carries it.
        final DIBEncoder encoder = new DIBEncoder(renderImage(size, backgroundColor), getResolution());
        return encoder.getDibData();
    }

    /**
     * Retrieves a scaled image as a byte array containing a JPEG file.
     *
     * @param size Physical size of JPEG image.
     * @param quality Image quality (in the range of 0-100).
     * @return JPEG file as a byte array.
     */
    public byte[] getJpegData (final Rectangle size, final int quality)
    {
        return getJpegData(size, null, quality);
    }

    /**
     * Retrieves a scaled image as a byte array containing a JPEG file.
     *
     * @param size Physical size of JPEG image.
     * @param backgroundColor Background color drawn beneath transparent pixels.
     * @param quality Image quality (in the range of 0-100).
     * @return JPEG file as a byte array.
     */
    public byte[] getJpegData (Rectangle size, final Color backgroundColor, final int quality)
    {
        final Image image = renderImage(size, backgroundColor);

        // Out-of-range quality is clamped: negative falls back to 75 and anything over 100 becomes
        // 100, so the encoder always gets 0 to 100.
        int actualQuality;
        if (quality < 0)
            actualQuality = 75;
        else if (quality > 100)
            actualQuality = 100;
        else
            actualQuality = quality;

        // The buffer is sized to one byte per pixel as a first guess, e.g. 200 x 100 gives 20000
        // bytes; the stream grows if the JPEG is larger.
        int initialBufferLength = 10240;
        if (null != size)
        {
            initialBufferLength = (int) (size.getWidth() * size.getHeight());
        }
        else
        {
            // With no size given, the native pixel size is used both for the buffer guess and for
            // the size handed to the encoder.
            size = new Rectangle (0, 0, getJavaAwtImage().getWidth(null), getJavaAwtImage().getHeight(null));
            initialBufferLength = (int) (size.getWidth() * size.getHeight());
        }
        final ByteArrayOutputStream outStream = new ByteArrayOutputStream(initialBufferLength);
        try
        {
            final JpegEncoder jpegEncoder = new JpegEncoder(image, actualQuality, outStream, false, new TwipSize((int) size.getWidth(), (int) size.getHeight()));
            jpegEncoder.encode();
        }
        catch (IOException | IllegalStateException e)
        {
            log.error("Failed to get JPEG data for image", e);
            // An encoding failure is logged and returned as null, so callers must check for null.
            return null;
        }

        return outStream.toByteArray();
    }

    /**
     * Retrieves a scaled image as a byte array containing a PNG file.
     *
     * @param size Physical size of PNG image.
     * @return PNG file as a byte array.
     */
    public byte[] getPngData (final Rectangle size)
    {
        return getPngData(size, (Color) null);
    }

    /**
     * Retrieves a scaled image as a byte array containing a PNG file.
     *
     * @param size Physical size of PNG image.
     * @param backgroundColor Background color drawn beneath transparent pixels.
     * @return PNG file as a byte array.
     */
    public byte[] getPngData (final Rectangle size, final Color backgroundColor)
    {
        // Simple shortcut to allow caching of rendered PNG data in the simple scenario...
        final boolean canBeCached = size == null && backgroundColor == null;
        // The reference is soft, so the cached bytes may be reclaimed under memory pressure; a
        // null here simply means re-encode.
        byte[] outData = cachedPngData.get();
        if (canBeCached && outData != null)
            return outData;

        final Image image = renderImage(size, backgroundColor);
        // PNGEncoder needs a BufferedImage; renderImage returns one, and any other image yields
        // null.
        if (image instanceof BufferedImage)
        {
            final ByteArrayOutputStream outStream = new ByteArrayOutputStream();
            try
            {
                PNGEncoder.encode((BufferedImage) image, outStream);
            }
            catch (IOException e)
            {
                log.error("Unable to encode to PNG", e);
                return null;
            }

            outData = outStream.toByteArray();
            if (canBeCached)
                cachedPngData = new SoftReference<byte[]>(outData);

            return outData;
        }

        return null;
    }

    /**
     * Saves this image object as a DIB file stream.
     *
     * @param outputStream Stream where the DIB file should be written.
     * @return True if the image was saved successfully, otherwise false.
     * @throws IOException Any I/O error during processing.
     */
    public boolean saveAsDIBFile (final OutputStream outputStream) throws IOException
    {
        // This writes the unscaled native image and ignores any size or background settings.
        final DIBEncoder encoder = new DIBEncoder(getJavaAwtImage(), getResolution());
        encoder.saveAsDIBFile(outputStream);

        return true;
    }

    /**
     * Saves this image object as an EMF file stream.
     *
     * @param stream Stream where the EMF file should be written.
     * @return True if the image was saved successfully, otherwise false.
     * @throws java.io.IOException Any I/O error during processing.
     */
    public boolean saveAsEMFFile (final OutputStream stream) throws IOException
    {
        // No EMF output exists at this level, so this always reports failure; subclasses that can
        // write EMF override it.
        return false;
    }

    /**
     * Renders the specified image, scaling and or transforming it as necessary.
     * First creates a BufferedImage from the underlying image if it is not one already.
     *
     * @param size The required rendering size or null if the images intrinsic size.
     * @param backgroundColor Background color drawn beneath transparent pixels.
     * @return Java AWT image (always a BufferedImage).
     */
    protected Image renderImage (final Rectangle size, final Color backgroundColor)
    {
        Image image = getJavaAwtImage();

        // Turn a non-buffered image into a BufferedImage.
        if (!(image instanceof BufferedImage))
        {
            // The copy uses TYPE_3BYTE_BGR, which has no alpha channel, so transparent pixels are
            // flattened onto the background colour here.
            BufferedImage bufferedImage = new BufferedImage(image.getWidth(null), image.getHeight(null), BufferedImage.TYPE_3BYTE_BGR);

            Color forBackgroundColor = backgroundColor;
            if (forBackgroundColor == null)
                forBackgroundColor = transparentColor;

            Graphics graphics = bufferedImage.getGraphics().create();
            graphics.drawImage(image, 0, 0, image.getWidth(null), image.getHeight(null), forBackgroundColor, null);
            graphics.dispose();

            image = bufferedImage;
        }

        // Scale to the size requested (if requested).
        if (null != size)
        {
            final int width = (int) size.getWidth();
            final int height = (int) size.getHeight();

            // The requested size is compared to the native pixel size so that a same-size request
            // with no background skips scaling entirely.
            final Dimension originalSize = getPixelSize();

            if (width != originalSize.getWidth() || height != originalSize.getHeight() || null != backgroundColor)
            {
                if (null == backgroundColor)
                {
                    // Without a background colour the original image, not the copy made above, is
                    // scaled onto a transparent buffer, so the result is a BufferedImage too.
                    BufferedImage bufferedImage = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
                    Graphics2D graphics = bufferedImage.createGraphics();

                    graphics.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
                    graphics.drawImage(getJavaAwtImage(), 0, 0, width, height, null);
                    graphics.dispose();
                    image = bufferedImage;
                }
                else
                {
                    // With a background colour the image is redrawn into an opaque buffer with
                    // bicubic interpolation, so the result is always a BufferedImage.
                    BufferedImage bufferedImage = new BufferedImage(width, height, BufferedImage.TYPE_3BYTE_BGR);
                    Graphics2D graphics = (Graphics2D) bufferedImage.getGraphics().create();

                    graphics.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
                    graphics.drawImage(image, 0, 0, width, height, backgroundColor, null);
                    graphics.dispose();
                    image = bufferedImage;
                }
            }
        }

        return image;
    }

    /**
     * Indicates whether or not the requested image format can be produced.
     *
     * @param format Format of image that may be requested later on.
     * @return True if the data can be fetched in the requested form, otherwise false.
     */
    public boolean canFetchAs (final ImageFormat format)
    {
        return formatSet.contains(format);
    }

    public ImageFormat[] getSupportedImageFormats ()
    {
        return formats;
    }

    /**
     * Indicates whether or not metafile data can be produced.
     *
     * @return True if metafile data can be fetched, otherwise false.
     */
    public boolean canFetchAsMetafile ()
    {
        // Either metafile flavour counts as metafile support.
        return canFetchAs(ImageFormat.EMF) || canFetchAs(ImageFormat.WMF);
    }

    /**
     * Indicates whether or not the underlying image is 'vector' or 'raster' based.
     * By default all images are considered to be 'raster' based, so this method will return true.
     *
     * @return True if this image is raster data, otherwise false.
     */
    public boolean isRasterImage ()
    {
        return true;
    }

    /**
     * Indicates whether or not the underlying image is 'vector' or 'raster' based.
     * By default all images are considered to be 'raster' based, so this method will return false.
     *
     * @return True if this image is vector data, otherwise false.
     */
    public boolean isVectorImage()
    {
        // Defined as the inverse of isRasterImage, so subclasses need only override that method.
        return !isRasterImage();
    }
}
