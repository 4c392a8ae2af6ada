package com.dranetor.reports.formatter.formatter.objectformatter;

import com.dranetor.Utilities.Twips;
import com.dranetor.reports.common.BitmapImage;
import com.dranetor.reports.common.CrystalGraphicsUtil;
import com.dranetor.reports.common.ICrystalImage;
import com.dranetor.reports.common.JavaImage;
import com.jalrolor.reports.common.Twip;
import com.dranetor.reports.common.TwipRect;
import com.dranetor.reports.common.TwipSize;
import com.dranetor.reports.common.WMFImage;
import com.dranetor.reports.common.enums.GraphicType;
import com.dranetor.reports.formatter.formatter.encapsulation.EncapsulationException;
import com.dranetor.reports.formatter.formatter.encapsulation.EncapsulationInfo;
import com.dranetor.reports.reportdefinition.IReportDefinition;
import com.dranetor.reports.reportdefinition.ReportObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.security.MessageDigest;

/**
 * Base for formatted objects that carry an image. Subclasses supply the image, its bytes, the
 * encapsulation data, the graphic type, the draw rectangle and whether the image is rasterised.
 */
public abstract class FormattedImageObject extends FormattedReportObject
{
    protected long cacheKey = 0L;

    
    
    /**
     * Alpha 0 makes this white fully transparent. It is used wherever the colour properties give
     * no background.
     */
    protected final Color defaultBackground = new Color(255,255,255,0);
    

    FormattedImageObject(FormattedObjectState obr, FormattedObjectState parent, ReportObject object, FormattingContext context)
    {
        super(obr, parent, object, context);
    }

    /**
     * Returns true if the image is rasterised.
     */
    public abstract boolean isRasterised();

    
    /**
     * @return The bytes of the image, or null.
     */
    public abstract byte [] getImageBytes();

    
    /**
     * @return The data to be stored in encapsulation. May be the image file, or some other data or null. 
     */
    public abstract byte [] getImageData();

    public abstract GraphicType getGraphicType();

    
    /**
     * Returns the image of this object, or null if there is none.
     */
    public abstract ICrystalImage getCrystalImage();

    /**
     * The size of the native image object: the report object's design size, not the formatted size.
     */
    protected TwipSize getObjectSize()
    {
        return reportObject.getSize();
    }
    
    
    
    public IReportDefinition getReportDefinition()
    {
        return ((ReportObject) getReportObject()).getDefinition();
    }

    @Override
    public void prepare(EncapsulationInfo encapsulationInfo) throws EncapsulationException
    {
        // The base class's information is collected before this object registers itself as an
        // image.
        super.prepare(encapsulationInfo);
        encapsulationInfo.addImageObject(this);
    }

    /**
     * Retrieves whether the image is an encapsulated bitmap
     * @param encapType the type of encapsulation the image is written for.
     * @return false for metafile only, true for bitmap only, and whether the image is rasterised for
     *         bitmap and metafile or bitmap or metafile.
     */
    public boolean isEncapsulatedBitmap(EncapsulationInfo.EncapImageType encapType)
    {
        // Read this together with isEncapsulatedMetafile. Bitmap and metafile is always a
        // metafile, and also a bitmap when rasterised. Bitmap or metafile is exactly one of the
        // two, chosen by isRasterised.
        switch (encapType.getCode())
        {
            case EncapsulationInfo.EncapImageType.metafileOnlyCode:
                return false;
            case EncapsulationInfo.EncapImageType.bitmapOnlyCode:
                return true;
            case EncapsulationInfo.EncapImageType.bitmapAndMetafileCode:
            case EncapsulationInfo.EncapImageType.bitmapOrMetafileCode:
                return isRasterised();
            default:
                return false;
        }
    }

    /**
     * Retrieves whether the image is an encapsulated metafile
     * @param encapType the type of encapsulation the image is written for.
     * @return true for metafile only and bitmap and metafile, false for bitmap only, and whether the image
     *         is not rasterised for bitmap or metafile.
     */
    public boolean isEncapsulatedMetafile(EncapsulationInfo.EncapImageType encapType)
    {
        switch (encapType.getCode())
        {
            case EncapsulationInfo.EncapImageType.metafileOnlyCode:
                return true;
            case EncapsulationInfo.EncapImageType.bitmapOnlyCode:
                return false;
            case EncapsulationInfo.EncapImageType.bitmapAndMetafileCode:
                return true;
            case EncapsulationInfo.EncapImageType.bitmapOrMetafileCode:
                return !isRasterised();
            default:
                return false;
        }
    }
    
    
    /**
     * This returns the same value as getCacheStampValue. The key stays 0 unless a subclass assigns
     * cacheKey.
     */
    public long getCacheKey()
    {
        return cacheKey;
    }
    
    
    public byte [] getImageHash()
    {
        byte [] imageHash = null;
        
        // grab the image
        byte [] imageBytes = this.getImageBytes();
        try
        {
            // MD5 gives a 16-byte digest. Any exception from getInstance, update or digest leaves
            // the result null, so callers must handle a null hash.
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(imageBytes);
            imageHash = md.digest();
        }
        catch (Exception e)
        {
            // the hash could not be created, so null is returned
        }
        return imageHash;
    }
    
    /**
     * Returns a Java image of this field at screen resolution.
     */
    public ICrystalImage getScreenResolutionImage()
    {
        // Passing true makes the first argument irrelevant, because screenResolution overrides it.
        return getImageAtResolution(CrystalGraphicsUtil.GetScreenResolution(), true);
    }
    
    
    /**
     * Returns a Java image of this field, rendered at the size of the formatted object.
     * Rules:
     * If the image is neither cropped nor scaled, it is returned "as is".
     * For WMFs, a copy with updated window and viewport records is returned when one can be made.
     * Otherwise the image is painted onto a bitmap at the geometry and cropping of the formatted object.
     * 
     * The background colour is read from the formatted object.  If none exists, a fully transparent white is
     * used.
     * 
     */
    public ICrystalImage getImageAtResolution(int desiredResolution, boolean screenResolution)
    {
        ICrystalImage image = getCrystalImage();
        if (image == null)
        {
            // no image
            return null;
        }
        
        // An uncropped image at its native size is returned before any resolution is chosen, so it
        // keeps its own resolution.
        if (isFullSizeImage())
        {
            // Return the image "as is": it is neither scaled nor cropped.
            return image;
        }

        int resolution = desiredResolution;
        if (screenResolution)
        {
            // screen resolution overrides the desired resolution
            resolution = CrystalGraphicsUtil.GetScreenResolution();
        }
        else
        {
            // Only a bitmap uses its encoded resolution here; other images use desiredResolution.
            // Only the horizontal value is read, and it is applied to both axes.
            if (image instanceof BitmapImage)
            {
                // the resolution we will use is the resolution that the bitmap was encoded at
                resolution = image.getResolution().width;
            }
        }
        
        
        // Render the resized (or cropped) image to a bitmap.
        

        // if the width or height is zero, there is nothing to render
        TwipSize imageSizeTwips = this.getSize();
        // A zero-pixel BufferedImage would throw IllegalArgumentException, so an empty object
        // yields null instead.
        if ((imageSizeTwips.getWidth() == 0) ||
            (imageSizeTwips.getHeight() == 0))
        {
            return null;
        }
        
        // for a WMF, the window and viewport records are re-scaled to the geometry of this object.
        if (image instanceof WMFImage)
        {
            // the offsets and size the object is to appear at
            int left = getLeftOffset();
            int top = getTopOffset();
            // The window is the native object size at the origin. The viewport places it at the
            // offsets with the formatted size, so a metafile is rescaled without being rasterised.
            // A null offset counts as 0.
            java.awt.Rectangle windowRect =  new java.awt.Rectangle(0, 0, getObjectSize().getWidth(), getObjectSize().getHeight());
            java.awt.Rectangle viewPortRect = new java.awt.Rectangle(left, top, getSize().getWidth(), getSize().getHeight());
            
            WMFImage metafile = ((WMFImage) image).replaceWindowRecords(windowRect,viewPortRect);
            // If no copy can be made, execution falls through to the bitmap path below.
            if (metafile != null)
            {
                return metafile;
            }
        }
        
        Color backgroundColour = null;
        if (this.getAdornmentProperties() != null)
        {
            backgroundColour = this.getAdornmentProperties().getBackgroundColour();
        }
        if (backgroundColour == null)
        {
            backgroundColour = defaultBackground;
        }
        
        
        // With 1440 twips to the inch, a width of 2880 twips at 96 dpi gives 192 pixels.
        int widthPixels = CrystalGraphicsUtil.TwipsToPixelsInt(resolution, imageSizeTwips.cx);
        int heightPixels = CrystalGraphicsUtil.TwipsToPixelsInt(resolution, imageSizeTwips.cy);
        
        // create a buffered image
        BufferedImage bi = new BufferedImage(widthPixels, heightPixels, BufferedImage.TYPE_INT_ARGB);

        // get the Graphics2D from said buffered image
        Graphics2D g2 = bi.createGraphics();
        
        // assign the background colour
        g2.setColor(backgroundColour);
        g2.fillRect(0,0,CrystalGraphicsUtil.TwipsToPixelsInt(resolution, imageSizeTwips.cx), CrystalGraphicsUtil.TwipsToPixelsInt(resolution, imageSizeTwips.cy));       
        
        // scaling it to the pixels per point
        float scalar = (float) ((double) resolution / 72.0);
        // The scale is resolution / 72, which lets paintImage draw in points. At 96 dpi the scalar
        // is about 1.333, so 72 points fill 96 pixels.
        g2.scale(scalar, scalar);
        
        // Render image to the buffered image, at the correct size and cropping it as necessary
        paintImage(g2);
        
        // dispose of the graphics
        g2.dispose();

        return new JavaImage(bi);

    }
    
    
    
    /**
     * Paints the image to the graphics at a size determined by the size and cropping of this formatter object.
     */
    protected final void paintImage(Graphics2D g2)
    {
        // grab the image
        ICrystalImage image = this.getCrystalImage();
        if (image == null)
        {
            // no image
            return;
        }
        
        // background colour, or transparent white, if not defined
        Color backgroundColour = null;
        // paintImage reads the background again because it can be called with any Graphics2D, not
        // only from getImageAtResolution.
        if (this.getAdornmentProperties() != null)
        {
            backgroundColour = this.getAdornmentProperties().getBackgroundColour();
        }
        if (backgroundColour == null)
        {
            backgroundColour = defaultBackground;
        }
        
        TwipRect drawRect = getImageBounds();

        // if the width or height is less than 1 pixel, we simply return, as
        // we may have a divide by zero below.
        Twips twips = new Twips(g2);
        // The twips per pixel depend on the transform already set on g2, including the scale
        // applied by getImageAtResolution.
        double oneTwip = twips.getNTwipsPerPixel();
        if ((drawRect.getWidth() < oneTwip) ||
            (drawRect.getHeight() < oneTwip))
        {
            return;
        }

        // The rectangle is converted from twips to whole points, at 20 twips per point. For
        // example, 400 twips wide becomes 20 points.
        image.draw(g2,Twip.TwipsToPointsInt(drawRect.getLeft()),Twip.TwipsToPointsInt(drawRect.getTop()),Twip.TwipsToPointsInt(drawRect.getWidth()),Twip.TwipsToPointsInt(drawRect.getHeight()),backgroundColour);
    }
    
    
    /**
     * 
     * @return The rectangle that represents the drawing area for the image.
     */
    protected abstract TwipRect getImageBounds();

    
    /**
     * @return True if this image is a "full size image", which is an image whose size is identical to the size of the native
     * image object and which is NOT cropped; False if it is scaled or cropped.
     */
    protected boolean isFullSizeImage()
    {
        // If the image is cropped or resized, it is not full size
        if ((getLeftInset() != 0) ||
            (getTopInset() != 0) ||
            (!getSize().equals(getObjectSize())))
        {
            // the image needs to be rendered to a bitmap as we are modifying it.
            return false;
        }
        else
        {
            // we're not cropped
            return true;
        }
    }
    
    
    public long getCacheStampValue()
    {
        return cacheKey;
    }
    

}
