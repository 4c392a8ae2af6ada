/*
 * Wraps a java.awt.Image as a report image offering DIB, JPEG and PNG export, and builds one from
 * encoded bytes. fromBytes first decodes with the AWT Toolkit and blocks on ImageLoadObserver
 * until loading finishes or fails, then falls back to ImageIO. It stores ImageUtils' info about
 * the bytes for later use. getSize converts pixel dimensions to twips with getResolution, which
 * uses the DPI recorded in that info or the screen resolution when it is unknown.
 */
package com.dranetor.reports.common;

import com.dranetor.reports.common.enums.ImageFormat;
import com.dranetor.reports.common.image.ImageUtils;

import java.awt.Dimension;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.ImageObserver;
import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class JavaImage
extends AbstractCrystalImage {
    private static final Logger logger = LogManager.getLogger("com.dranetor.reports.common.JavaImage");
    private static final ImageFormat[] supportedFormats = new ImageFormat[]{ImageFormat.DIB, ImageFormat.JPEG, ImageFormat.PNG};
    private Image image;
    private ImageUtils.ImageInfo imageInfo;

    /**
     * Blocks the loading thread until the asynchronous AWT image reports completion, a finished
     * frame or failure; imageUpdate and awaitLoad share the flags under the observer's own
     * monitor.
     */
    private static class ImageLoadObserver
    implements ImageObserver {
        private final Image image;
        boolean allBitsLoaded = false;
        boolean failed = false;
        boolean frameReady = false;

        public ImageLoadObserver(Image image) {
            this.image = image;
        }

        /**
         * The masks are ImageObserver's ALLBITS (32), ERROR|ABORT (64|128) and FRAMEBITS (16).
         * Returning false tells the producer no further updates are wanted, and notify wakes
         * awaitLoad.
         */
        @Override
        public synchronized boolean imageUpdate(Image img, int infoflags, int x, int y, int width, int height) {
            if ((infoflags & 32) != 0) {
                this.allBitsLoaded = true;
            }
            if ((infoflags & 192) != 0) {
                this.failed = true;
            }
            if ((infoflags & 16) != 0) {
                this.frameReady = true;
            }
            if (this.allBitsLoaded || this.failed || this.frameReady) {
                this.notify();
                return false;
            }
            return true;
        }

        /**
         * getHeight(this) registers the observer and starts loading. wait releases the monitor so
         * imageUpdate can set the flags, and the loop re-checks them after each wake-up.
         * Interruption returns false, and a failure flag overrides completion.
         */
        public synchronized boolean awaitLoad() {
            this.image.getHeight(this);
            if (!this.allBitsLoaded && !this.frameReady && !this.failed) {
                try {
                    while (!this.allBitsLoaded && !this.frameReady && !this.failed) {
                        this.wait();
                    }
                }
                catch (InterruptedException e) {
                    return false;
                }
                return (this.allBitsLoaded || this.frameReady) && !this.failed;
            }
            return (this.allBitsLoaded || this.frameReady) && !this.failed;
        }
    }

    /**
     * The assert checks for null only when assertions are enabled; without imageInfo,
     * getResolution always uses screen resolution.
     */
    public JavaImage(Image image) {
        super(supportedFormats);
        assert (image != null);
        this.image = image;
    }

    public JavaImage(Image image, ImageUtils.ImageInfo imageInfo) {
        super(supportedFormats);
        assert (image != null);
        this.imageInfo = imageInfo;
        this.image = image;
    }

    /**
     * Returns null when neither decoder recognises the data; ImageIO.read itself returns null for
     * unknown formats, and its exceptions are logged rather than thrown.
     */
    public static JavaImage fromBytes(byte[] data) {
        Image image = Toolkit.getDefaultToolkit().createImage(data);
        if (image != null) {
            ImageLoadObserver observer = new ImageLoadObserver(image);
            if (!observer.awaitLoad()) {
                image = null;
            }
        }
        if (image == null) {
            try {
                image = ImageIO.read(new ByteArrayInputStream(data));
            }
            catch (IOException e) {
                logger.warn("Image data not recognized", e);
            }
            catch (Exception e) {
                logger.warn("Image data not recognized", e);
            }
        }
        if (image == null) {
            return null;
        }
        ImageUtils.ImageInfo imageInfo = ImageUtils.getImageInfo(data);
        return new JavaImage(image, imageInfo);
    }

    /**
     * Width or height is -1 while still unknown, so a negative twip result is clamped to 0.
     */
    @Override
    public TwipSize getSize() {
        int height = this.image.getHeight(null);
        int width = this.image.getWidth(null);
        Dimension resolution = this.getResolution();
        return new TwipSize(Math.max(CrystalGraphicsUtil.PixelsToTwipsInt(resolution.width, width), 0), Math.max(CrystalGraphicsUtil.PixelsToTwipsInt(resolution.height, height), 0));
    }

    /**
     * Returns null instead of a zero or negative Dimension, for example when AWT has not yet
     * learned the size.
     */
    @Override
    public Dimension getPixelSize() {
        int height = this.image.getHeight(null);
        int width = this.image.getWidth(null);
        if (height <= 0 || width <= 0) {
            return null;
        }
        return new Dimension(width, height);
    }

    /**
     * If either DPI from the image info is negative, both axes take the screen resolution, so the
     * result never mixes file and screen values.
     */
    @Override
    public Dimension getResolution() {
        int verticalResolution = -1;
        int horizontalResolution = -1;
        if (this.imageInfo != null) {
            verticalResolution = this.imageInfo.getVerticalDPI();
            horizontalResolution = this.imageInfo.getHorizontalDPI();
        }
        if (verticalResolution < 0 || horizontalResolution < 0) {
            verticalResolution = horizontalResolution = CrystalGraphicsUtil.GetScreenResolution();
        }
        return new Dimension(horizontalResolution, verticalResolution);
    }

    @Override
    public Image getJavaAwtImage() {
        return this.image;
    }
}
