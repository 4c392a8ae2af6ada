/*
 * Serves as the base for fill styles. Subclasses supply the actual rectangle, polygon, oval and
 * alpha-polygon fills. The base adds an optional Paint that the Rectangle and Polygon overloads
 * set on a Graphics2D before delegating. It also helps load images and read their pixels, and
 * fills text. fillText draws the text white on black as a mask and fills a same-sized image with
 * the subclass fill. compositeWithMask keeps only the fill pixels under the text and draws them at
 * the target rectangle.
 */
package com.dranetor.threedg.pfj.shapes;

import com.dranetor.threedg.chart.ChartCanvas;
import com.dranetor.threedg.chart.CoordinateMapper;

import java.awt.AWTException;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Paint;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.image.FilteredImageSource;
import java.awt.image.ImageFilter;
import java.awt.image.MemoryImageSource;
import java.awt.image.PixelGrabber;
import java.io.Serializable;

import org.apache.log4j.Logger;

public abstract class FillObject
    implements Serializable
{

    public FillObject()
    {
        // Paint is off by default, so the overloads below leave the Graphics paint unchanged.
        usePaint = false;
        paint = null;
    }

    public abstract void applyStyle(FillObject fillobject);

    public void setPaint(Paint paint2)
    {
        paint = paint2;
    }

    public void setUsePaint(boolean flag)
    {
        usePaint = flag;
    }

    public void fillRect(Graphics g, Component parentFrame, Rectangle bounds)
    {
        // When usePaint is set, g must be a Graphics2D. The Paint is set before the subclass fill
        // runs, so the fill can use it.
        if(usePaint)
            ((Graphics2D)g).setPaint(paint);
        fillRect(g, parentFrame, bounds.x, bounds.y, bounds.width, bounds.height);
    }

    public void fillPolygon(Graphics g, Component parentFrame, Polygon poly)
    {
        if(usePaint)
            ((Graphics2D)g).setPaint(paint);
        fillPolygon(g, parentFrame, poly.xpoints, poly.ypoints, poly.npoints);
    }

    /**
     * Behaves the same as fillRect(Graphics, Component, Rectangle).
     */
    public void fillRectBounds(Graphics g, Component parentFrame, Rectangle bounds)
    {
        if(usePaint)
            ((Graphics2D)g).setPaint(paint);
        fillRect(g, parentFrame, bounds.x, bounds.y, bounds.width, bounds.height);
    }

    public abstract void fillRect(Graphics g, Component component, int x, int y, int width, int height);

    public abstract void fillPolygon(Graphics g, Component component, int xPoints[], int yPoints[], int nPoints);

    public abstract void fillOval(Graphics g, Component component, int x, int y, int width, int height);

    public abstract void fillPolygonAlpha(Graphics g, Component component, int xPoints[], int yPoints[], int nPoints, int i);

    /**
     * Blocks until the MediaTracker reports the image loaded, aborted or errored. An interrupt or
     * other throwable is only logged, and the error check still runs. The result is false only
     * when the tracker reports an error.
     */
    protected boolean waitForImage(Component parentFrame, Image image)
    {
        MediaTracker tracker = new MediaTracker(parentFrame);
        try
        {
            tracker.addImage(image, 0);
            while(!tracker.checkID(0, true)) 
                tracker.waitForAll();
        }
        catch(InterruptedException e)
        {
            LOG.warn("FillObj.waitForImage: InterruptedException caught");
        }
        catch(Throwable throwable)
        {
            LOG.error("FillObj.waitForImage: unexpected exception caught: ", throwable);
        }
        try
        {
            if(tracker.isErrorAny())
                throw new AWTException((new StringBuffer("error with image ")).append(image.toString()).toString());
            return true;
        }
        catch(AWTException e)
        {
            System.err.println((new StringBuffer("Error with image ")).append(image.toString()).toString());
            return false;
        }
    }

    /**
     * Returns the image's ARGB pixels in row-major order for the width and height of size, or null
     * if the grab is interrupted, throws, or its status has the 0x80 bit (ImageObserver.ABORT)
     * set.
     */
    protected int[] extractPixels(Component parentFrame, Image image, Rectangle size)
    {
        int pixels[] = new int[size.width * size.height];
        waitForImage(parentFrame, image);
        PixelGrabber grabber = new PixelGrabber(image, 0, 0, size.width, size.height, pixels, 0, size.width);
        try
        {
            grabber.grabPixels();
        }
        catch(InterruptedException e)
        {
            LOG.warn("extractPixels was interrupted waiting for pixels!");
            return null;
        }
        catch(Throwable throwable)
        {
            LOG.error("FillObj.extractPixels: unexpected error grabbing pixels: ", throwable);
            return null;
        }
        if((grabber.status() & 0x80) != 0)
        {
            LOG.warn("image fetch aborted or errored");
            return null;
        } else
        {
            return pixels;
        }
    }

    protected void compositeWithMask(Graphics g, Component c, Image fill, Image t, Rectangle sz, Rectangle r, LabelFormatter colorspec)
    {
        int pixels[] = extractPixels(c, fill, sz);
        int maskPixels[] = extractPixels(c, t, sz);
        // Clears each fill pixel's alpha so it is transparent, then makes it opaque where the mask
        // pixel has any non-zero RGB. White text over a black background leaves only the text
        // opaque. Both pixel arrays must be non-null. A null from extractPixels throws here, and
        // fillText catches and logs it.
        for(int i = 0; i < sz.height; i++)
        {
            for(int j = 0; j < sz.width; j++)
            {
                pixels[i * sz.width + j] &= 0xffffff;
                if((maskPixels[i * sz.width + j] & 0xffffff) != 0)
                    pixels[i * sz.width + j] |= 0xff000000;
            }

        }

        // Flushes the mask image once its pixels are read.
        t.flush();
        Image composite = c.createImage(new MemoryImageSource(sz.width, sz.height, pixels, 0, sz.width));
        Point point = new Point(r.x, r.y);
        // The composite is drawn at the target rectangle's top-left corner.
        g.drawImage(composite, point.x, point.y, null);
        composite.flush();
    }

    public void fillText(Graphics g, Component c, String s, Rectangle r, Color negative, Dimension minimumsz, LabelFormatter colorspec, CoordinateMapper scaling, 
            Color colorupstate, int mode, boolean lastSpecificRate, Dimension metricsize, int paintmode)
    {
        // For rotated text, the layout rectangle takes swapped width and height. The text is laid
        // out unrotated and turned back by the filter. Text in a 40×100 target is laid out in
        // 100×40 and ends up 40×100 after rotation.
        boolean rotated = colorspec.getRotation() != 0;
        Rectangle rectangle = new Rectangle(0, 0, r.width, r.height);
        Image image = null;
        Graphics graphics = null;
        Rectangle size = null;
        if(r.width <= 0 || r.height <= 0)
            return;
        if(rotated)
        {
            int i = rectangle.width;
            rectangle.width = rectangle.height;
            rectangle.height = i;
        }
        Dimension dimension = colorspec.measureFitted(g, s, rectangle, scaling, minimumsz);
        rectangle.width = Math.min(rectangle.width, dimension.width);
        rectangle.height = Math.min(rectangle.height, dimension.height);
        // Nothing is drawn when the fitted text is 1 pixel or less on either side.
        if(rectangle.width <= 1 || rectangle.height <= 1)
            return;
        // c must be a ChartCanvas. The cast throws ClassCastException otherwise.
        Component parentFrame = (ChartCanvas)c;
        // text is drawn white on black and later used as a mask
        image = c.createImage(rectangle.width, rectangle.height);
        graphics = image.getGraphics();
        graphics.setColor(Color.black);
        graphics.fillRect(0, 0, rectangle.width, rectangle.height);
        graphics.setColor(Color.white);
        colorspec.paint(graphics, c, s, rectangle, null, minimumsz, scaling, paintmode);
        graphics.dispose();
        if(rotated)
        {
            ImageFilter imagefilter = new ImageRotationFilter(colorspec.getRotation());
            image = c.createImage(new FilteredImageSource(image.getSource(), imagefilter));
        }
        // After rotation the mask image has the swapped dimensions, so the fill image and the
        // pixel reads use them.
        if(rotated)
            size = new Rectangle(0, 0, rectangle.height, rectangle.width);
        else
            size = new Rectangle(0, 0, rectangle.width, rectangle.height);
        Image image1 = c.createImage(size.width, size.height);
        graphics = image1.getGraphics();
        // Draws the subclass's own fill into the fill image, which the mask then cuts down to the
        // text shape.
        fillRect(graphics, c, 0, 0, size.width, size.height);
        graphics.dispose();
        try
        {
            compositeWithMask(g, c, image1, image, size, r, colorspec);
        }
        catch(Throwable throwable)
        {
            LOG.error("FillObj.fillText: unexpected exception during applyFilter: ", throwable);
        }
    }

    static final Logger LOG = Logger.getLogger("com.dranetor.threedg.pfj.FillObj");
    public static final int MODE_ONE = 1;
    public static final int MODE_TWO = 2;
    public static final int MODE_THREE = 3;
    protected boolean usePaint;
    Paint paint;

}
