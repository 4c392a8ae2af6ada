/*
 * Wraps an AWT Image as an AbstractImage offering DIB and JPEG formats. fromBytes decodes bytes
 * with the default Toolkit and blocks on a LoadObserver until loading ends. It returns null if
 * decoding fails, aborts or the wait is interrupted. The size getters read the wrapped image's
 * width and height.
 */
package com.dranetor.reports.common;

import com.dranetor.reports.common.diagnostics.Assertions;
import com.dranetor.reports.common.format.ImageFormat;

import java.awt.Dimension;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.ImageObserver;

public final class ImageWrapper extends AbstractImage
{
    private static final ImageFormat[] SUPPORTED_FORMATS =
    { ImageFormat.DIB, ImageFormat.JPEG };

    private Image image;

    public ImageWrapper(Image image)
    {
        super(SUPPORTED_FORMATS);
        Assertions.check(image != null);
        this.image = image;
    }

    public static ImageWrapper fromBytes(byte[] data)
    {
        Toolkit toolkit = Toolkit.getDefaultToolkit();
        Image image = toolkit.createImage(data);
        if (image != null && new LoadObserver(image).waitForLoad())
        {
            return new ImageWrapper(image);
        }

        return null;
    }

    public PageSize getSize()
    {
        int height = this.image.getHeight(null);
        int width = this.image.getWidth(null);

        // getHeight(null) and getWidth(null) return -1 while unknown, and negatives become 0.
        // Pixel counts are converted as if they were points, 20 twips each.
        height = Math.max(DimensionUtil.pointsToTwips(height), 0);
        width = Math.max(DimensionUtil.pointsToTwips(width), 0);

        PageSize size = new PageSize(width, height);

        return size;
    }

    public Dimension getDisplaySize()
    {
        int height = this.image.getHeight(null);
        int width = this.image.getWidth(null);

        // null while either dimension is unknown or zero.
        if (height > 0 && width > 0)
        {
            return new Dimension(width, height);
        }

        return null;
    }

    /**
     * Gives the same 72 by 72 for every image.
     */
    public Dimension getOriginalSize()
    {
        int dpi = 72;
        return new Dimension(dpi, dpi);
    }

    public Image getImage()
    {
        return this.image;
    }

    // Blocks until the image has either finished loading or failed.
    private static class LoadObserver implements ImageObserver
    {
        private final Image image;

        boolean loaded = false;

        boolean failed = false;

        public LoadObserver(Image image)
        {
            this.image = image;
        }

        public synchronized boolean imageUpdate(Image img, int infoflags, int x, int y, int width, int height)
        {
            // 32 is ImageObserver.ALLBITS; 192 is ERROR and ABORT together.
            if ((infoflags & 32) != 0)
            {
                this.loaded = true;
            }
            if ((infoflags & 192) != 0)
            {
                this.failed = true;
            }
            // True keeps updates coming; false, after notify wakes waitForLoad, ends them.
            if (!this.loaded && !this.failed)
            {
                return true;
            }
            notify();
            return false;
        }

        public synchronized boolean waitForLoad()
        {
            Toolkit toolkit = Toolkit.getDefaultToolkit();
            toolkit.prepareImage(this.image, -1, -1, this);
            // Feeds the current status in by hand, so an image already complete when prepareImage
            // returned still ends the wait. Both methods hold the same lock, so no notify slips in
            // between the loop's check and wait.
            imageUpdate(this.image, toolkit.checkImage(this.image, -1, -1, null), 0, 0, 0, 0);
            try
            {
                while (!this.loaded && !this.failed)
                {
                    wait();
                }
            }
            catch (InterruptedException ex)
            {
                return false;
            }

            return this.loaded && !this.failed;
        }
    }
}
