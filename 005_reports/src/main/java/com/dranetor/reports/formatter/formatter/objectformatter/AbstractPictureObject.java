/*
 * Base class for report objects that show a picture. Subclasses supply the picture through
 * getBounds, and this class turns it into encoded bytes, checksum input, drawn output, a cropped
 * copy and a packed cache key. The picture margins start from the report object's format state,
 * and subclasses can replace them through setMargins. draw, getBoundsInfo and adjustInsets all
 * read the margins through getMargins. Drawing paints the border fill first, then the picture
 * clipped to the object's size, then the border edges on top. getBoundsInfo re-renders into a new
 * buffer only when the picture is optimizable, the object was resized or has a bottom border, or
 * any margin is non-zero.
 */
package com.dranetor.reports.formatter.formatter.objectformatter;

import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.formatter.formatter.FormatterException;
import com.dranetor.reports.reportdefinition.AdornmentProperties;
import com.dranetor.reports.reportdefinition.FieldKey;
import com.dranetor.reports.reportdefinition.FormattedElement;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.image.BufferedImage;

/**
 * Provides common functionality for picture objects.
 */
public abstract class AbstractPictureObject	extends ChecksummedObject  
{

	
    /**
     * Insets and scales used to place and crop the picture; the constructor sets them and
     * setMargins can replace them, so other code reads them through getMargins.
     */
    private com.dranetor.reports.common.PictureMargins margins; 
	
	/**
	 * Area thresholds that lookupScale checks in ascending order; each is a side length squared,
	 * so 75*75 is 5625 and 165*165 is 27225.
	 */
	private static final int SMALL_AREA_LIMIT=75*75;
	private static final int MEDIUM_AREA_LIMIT=113*113;
	private static final int LARGE_AREA_LIMIT=150*150;
	private static final int XLARGE_AREA_LIMIT=165*165;
    
    
	/**
	 * Scale factors paired with the thresholds above, stepping down by 0.625 from 5.0 to 2.5 as
	 * the area grows.
	 */
	private static final double SCALE_MAX=5.0d;
	private static final double SCALE_HIGH=4.375d;
	private static final double SCALE_MID=3.75d;
	private static final double SCALE_LOW=3.125d;
	private static final double SCALE_MIN=2.5d;
	
	/**
	 * Determines the picture scaling factor from the area of the picture.
	 * Smaller areas get larger factors.
	 * @param pictureArea Picture area
	 * @return Scale from 2.5 to 5. 
	 */
	private double lookupScale(double pictureArea)
	{
		// This is the result for areas above XLARGE_AREA_LIMIT; otherwise the first threshold the
		// area does not exceed wins, so an area of 10000 passes 5625 and gets 4.375.
		double pictureScale=SCALE_MIN;
		
		if (pictureArea<=SMALL_AREA_LIMIT)
		{
			pictureScale=SCALE_MAX;
		}
		else if (pictureArea<=MEDIUM_AREA_LIMIT)
		{
			pictureScale=SCALE_HIGH;
		}
		else if (pictureArea<=LARGE_AREA_LIMIT)
		{
			pictureScale=SCALE_MID;
		}
		else if (pictureArea<=XLARGE_AREA_LIMIT)
		{
			pictureScale=SCALE_LOW;
		}
		
		return pictureScale; 
	}
	
	/**
	 * Returns the scale factor for the given area.
	 * @param areaInPixels
	 * @return scaling factor 
	 */
	private double computeScale(double areaInPixels)
	{
		double areaInInches=areaInPixels/400.0d;
		return lookupScale(areaInInches)/20.0d;
	}

    /**
     * Constructs the {@link AbstractPictureObject}.
     */
    AbstractPictureObject(FormatState2 parentState, FormatState2 sibling, FormattedElement reportObject,
        FieldKey fieldKey) throws FormatterException
    {
        super(parentState, sibling, reportObject, fieldKey);

		// The margins are initialized from the report object.
		margins=reportObject.getFormatState(); 
	}
    
    /**
     * Get the report object.
     */
    public FormattedElement getReportObject()
    {
        return (FormattedElement)reportObject;
    }
    	
	/**
	 * Accessor for the picture margins
	 */
	protected com.dranetor.reports.common.PictureMargins getMargins()
	{
		return margins;
	}
	
	protected void setMargins(com.dranetor.reports.common.PictureMargins margins)
	{
		this.margins=margins;
	}
    
    /**
     * Get the image.
     * @return The image, or null if there is none.
     */
    public abstract com.dranetor.reports.common.Picture getBounds();
    
	/**
	 * Returns the encoded image bytes, or null when there is no picture; the picture's own bytes
	 * are tried first and it is rendered only when those are null.
	 */
	public byte[] getContent()
	{
        // Define fill colour
        com.dranetor.reports.common.Picture image = getBounds();
        byte[] bytes = null;        
		Color backColor = null;

        // Without an adornment the back colour stays null and is passed to the picture as null.
        if (this.adornment != null)
        {
            backColor = this.adornment.getBackColour();
        }
        
        if (image != null)
        {
            bytes = image.getImageBytes(backColor);
            if (null == bytes)
            {
                double midPointWidth = com.dranetor.reports.common.Units.toDeviceDouble(getSize().width);
                double midPointHeight = com.dranetor.reports.common.Units.toDeviceDouble(getSize().height);                
                // Example: a 50 by 60 device-unit object has area 3000, which is at most 5625, so
                // the scale is 5.0 and the render target is 250 by 300; the int casts drop any
                // fraction.
                double scale = lookupScale(midPointWidth*midPointHeight);
                Rectangle dest = new Rectangle((int)(midPointWidth*scale),(int)(midPointHeight*scale));             
                bytes = image.renderImageBytes(dest, backColor);
            }
        }

		return bytes;
	}
	
    /**
     * Get the checksum source.  This is the raw image data.
     */
    public byte[] getChecksumSource()
    {
    	// Returns null both when there is no picture and when the picture has no raw data.
    	com.dranetor.reports.common.Picture image = getBounds();
        if (image != null && image.hasRawData())
        {
            return image.getRawData();
        }
        else
        {
            return null;
        }
    }
    
	/**
	 * Draws the picture.
	 */
	public void draw(Graphics2D graphics, VisibilityState interactive) 
		throws FormatterException
	{
        // retrieve fill colour etc.
        AdornmentProperties format = getFormat();
        com.dranetor.reports.formatter.formatter.drawing.BorderRenderer border = null;
        // The border is built only when a format exists, and the final drawBorder step repeats the
        // same check because border stays null otherwise.
        if (format != null)
        {
            border = new com.dranetor.reports.formatter.formatter.drawing.BorderRenderer(format, getSize());
            configureBorder(border);        
            // Fill and edges go down before the picture so that the picture is painted over the
            // fill.
            border.drawFillAndEdges(graphics);
        }
        
        com.dranetor.reports.common.Picture bounds=getBounds();
        
		if (bounds!=null)
		{
			// The size and picture margins are used.
			com.dranetor.reports.common.PictureMargins target_margins=getMargins();  
                        
			com.dranetor.reports.common.PictureMargins.Insets target_margins_values=target_margins.getInsets();
			// The left and top insets are scaled through the margins and negated below, which
			// moves the picture up and left so its inset part falls outside the clip.
			com.dranetor.reports.common.Extent withTopLeft=target_margins.scale(new com.dranetor.reports.common.Extent(target_margins_values.left, target_margins_values.top));
            
            com.dranetor.reports.common.Extent picSize = bounds.getSize();
            
            // Without a picture size, fall back to the size of the report object.
            com.dranetor.reports.common.Extent toRightBottom = null;
            if (picSize != null)
            {
                toRightBottom = target_margins.scale(picSize);
            }
            else
            {
                toRightBottom = getReportObject().getSize();
            }

			int left=-withTopLeft.width;	
			int top=-withTopLeft.height;
			int right=toRightBottom.width;
			int bottom=toRightBottom.height;
            
			// A top border moves the picture further up by the border's extent.
			if ( this.topBorder!=null )
			{
				int topBorderHeight = this.topBorder.getExtent();
				top = top - topBorderHeight;
			}
            
            // set clipping area to revert to default after we are done
            Shape oldClip = graphics.getClip();
            // Clips to the object's rectangle at the graphics origin in device units, so anything
            // shifted by a negative left or top is cut off.
            graphics.clipRect(0,0,
                com.dranetor.reports.common.Units.toDevice(getSize().width),
                com.dranetor.reports.common.Units.toDevice(getSize().height));            

            // determine transparency
            Color trans = (format != null) ? format.getBackgroundColour() : null;
            
            // The finally block restores the previous clip even if drawing the picture throws, so
            // later drawing on the same graphics is not left clipped.
            try
            {
                bounds.draw(graphics,
                    com.dranetor.reports.common.Units.toDevice(left),
                    com.dranetor.reports.common.Units.toDevice(top),
                    com.dranetor.reports.common.Units.toDevice(right),
                    com.dranetor.reports.common.Units.toDevice(bottom),
                    trans
                );
            }
            finally
            {
                // reset clipping back to original bounds
                graphics.setClip(oldClip);
            }
		} // showing real picture

        // The border lines are drawn last so they sit above the picture.
        if (format != null)
            border.drawBorder(graphics);
	}

    /**
     * Specifies whether this picture has been flipped vertically.
     */
    public boolean isFlipped()
    {
    	// Reports flipped exactly when the picture carries raw data; with no picture the result is
    	// false.
    	com.dranetor.reports.common.Picture image = getBounds();
        return (image != null) ? image.hasRawData() : false;
    }

	/**
	 * Returns the picture, cropped and drawn onto its background when needed.
	 */
	public com.dranetor.reports.common.Picture getBoundsInfo()
	{		
		// Returns the picture unchanged unless one of the three conditions below holds and a crop
		// size can be computed.
		com.dranetor.reports.common.Picture image = getBounds();

		if (image != null)
		{	
			boolean optimize = image instanceof com.dranetor.reports.common.OptimizablePicture;
			com.dranetor.reports.common.Extent reportObject = getReportObject().getSize();
						
			// Cropping is needed when the formatted size differs from the definition's size or a
			// bottom border is present.
			boolean needCrop = !getSize().equals(reportObject) || hasBottomBorder();
			com.dranetor.reports.common.PictureMargins margins = getMargins();
			boolean needMargins = hasMargins(margins);
			
			if (optimize || needCrop || needMargins)	
			{
				Dimension clip = null;
				
				com.dranetor.reports.common.PictureMargins.Insets insets = margins.getInsets();
						
				// Only in the crop case are border and height adjustments added to the margin
				// insets; otherwise the margin insets are used as they are.
				if (needCrop)
					insets = adjustInsets(margins, insets);
				
				clip = computeCropSize(image, insets);
				
				// A null clip means the picture reports no pixel size, and in that case the
				// original picture is returned.
				if (clip != null)
				{
					// The buffer has no alpha channel, so it is filled with the back colour before
					// the picture is drawn onto it.
					BufferedImage buffer = new BufferedImage(clip.width, clip.height, BufferedImage.TYPE_3BYTE_BGR);
								
					Graphics2D graphics = buffer.createGraphics();
	                // sets background
	                Color backColor = Color.white; // default background color is white
	                if (this.adornment != null)
	                {
	                    backColor = this.adornment.getBackColour();
	                }
					graphics.setColor(backColor);
					graphics.fillRect(0, 0, clip.width, clip.height);					
	
					// The picture is drawn at its full pixel size, shifted by the negated left and
					// top insets, so the buffer's edges cut off the inset parts.
					Point offset = computeOffset(image, insets);

					Dimension original = image.getPixelSize();
					
					image.draw(graphics, offset.x, offset.y, original.width, original.height, backColor);
	
					// The graphics is disposed before the buffer is wrapped and returned.
					graphics.dispose();	
					return new com.dranetor.reports.common.BufferedPicture(buffer);							
				}
			}						
		}
		return image; 
	}

	/**
	 * True when any of the four insets is non-zero; when all four are zero, no margin work is
	 * needed.
	 */
	private static boolean hasMargins(com.dranetor.reports.common.PictureMargins margins)
	{
		com.dranetor.reports.common.PictureMargins.Insets insets = margins.getInsets();
		return 
			insets.left != 0 || 
			insets.top != 0 || 
			insets.right != 0 || 
			insets.bottom != 0;  
	}

	/**
	 * Widens the insets to crop what the borders and the height change leave outside the object;
	 * the right inset stays as given.
	 */
	private com.dranetor.reports.common.PictureMargins.Insets 
		adjustInsets(com.dranetor.reports.common.PictureMargins margins, com.dranetor.reports.common.PictureMargins.Insets insets)
	{
			
		int topBorderWidth=getTopBorderWidth();
		int bottomBorderWidth=getBottomBorderWidth();
		
		com.dranetor.reports.common.Extent reportObjectSize = getReportObject().getSize(); 
		com.dranetor.reports.common.Extent containerSize = getSize();
		
		// Example: report height 1500, container height 1200 and top border 30 give |1500-1200-30|
		// = 270; abs keeps the crop positive whichever height is larger.
		int verticalCrop = 
			Math.abs(reportObjectSize.height - containerSize.height - topBorderWidth); 

		// Asserts that the width differs from the definition's width only when the object can
		// grow.
		CrystalAssert.assertTrue(
			reportObjectSize.width == containerSize.width ||
			getReportObject().getFormatting().canGrow());
			
		// Margin scales are held in thousandths, so 500 means 0.5. Dividing by the scale turns a
		// width into an unscaled inset: a top border of 20 at 0.5 adds 40 to the top, and a crop
		// of 270 adds 540 to the bottom.
		double verticalScale = margins.getVerticalScale()/1000d;
		double horizontalScale = margins.getHorizontalScale()/1000d; 
	
		int top = insets.top + (int)Math.round(topBorderWidth/verticalScale);
		int bottom = insets.bottom + (int)Math.round(verticalCrop/verticalScale);			

		// The left inset grows by the bottom border width divided by the horizontal scale.
		int left = insets.left + (int)Math.round(bottomBorderWidth/horizontalScale);			
		
		int right = insets.right; 

		return new com.dranetor.reports.common.PictureMargins.Insets(left, top, right, bottom);
	}
	
	/**
	 * Converts the left and top insets to pixels at the picture's resolution and negates them,
	 * giving the point where the full picture starts so that its inset part lies left of and above
	 * the buffer.
	 */
	private static Point computeOffset(com.dranetor.reports.common.Picture image, com.dranetor.reports.common.PictureMargins.Insets insets)
	{

		Dimension resolution = image.getResolution();

		// Fall back to 96 dpi if the picture has no resolution
		if (resolution == null)
			resolution = new Dimension(96, 96);

		return new Point(
			com.dranetor.reports.common.Units.toPixels(resolution.width,-insets.left),
			com.dranetor.reports.common.Units.toPixels(resolution.height,-insets.top));
	}
	
	/**
	 * Returns the picture's pixel size less the summed horizontal and vertical insets converted to
	 * pixels, or null when the picture reports no pixel size.
	 */
	private static Dimension computeCropSize(com.dranetor.reports.common.Picture image, com.dranetor.reports.common.PictureMargins.Insets insets)
	{
		Dimension optimized = image.getPixelSize();
        if (optimized == null)
            return null;
		Dimension resolution = image.getResolution();


		// Fall back to 96 dpi if the picture has no resolution
		if (resolution == null)
			resolution = new Dimension(96, 96);
							
		int horizontal = (insets.left + insets.right);
		int vertical = (insets.top + insets.bottom);
		int widthInset = com.dranetor.reports.common.Units.toPixels(resolution.width, horizontal);
		int heightInset = com.dranetor.reports.common.Units.toPixels(resolution.height, vertical);
		optimized.width -= widthInset;  
		optimized.height -= heightInset;
	
		return optimized;
	}
    
    /**
     * Overrides the default implementation to toss in the image size.
     */
    public long getLengthCopy()
    {
    	// Packs a width byte into bits 8 to 15 and a height byte into bits 0 to 7, ORed onto
    	// length.
    	com.dranetor.reports.common.Extent reportSize = getReportObject().getSize();
    	com.dranetor.reports.common.Extent containerSize = getSize();

        int widthOffset = 0;
        double width = containerSize.width;
        if (null != this.bottomBorder)
        {
            width += this.bottomBorder.getExtent();
            widthOffset = 0x80;
        }
        // Each byte keeps the container-to-report ratio times 127 in its low seven bits, with 0x80
        // set when a border extent was added. For example, width 1000 plus a bottom border of 100
        // over a report width of 2000 gives 69, and 69|0x80 is 0xC5. The & binds tighter than |,
        // so the flag is applied after masking.
        int objectSize = (int) (width / reportSize.width * 127.0) & 0x7F | widthOffset;
        
        int heightOffset = 0;
        double height = containerSize.height;
        if (null != this.topBorder)
        {
            height += this.topBorder.getExtent();
            heightOffset = 0x80;
        }
        int tmpSize = (int) (height / reportSize.height * 127.0) & 0x7F | heightOffset;

        // Shifts bind tighter than |, so objectSize lands in the second byte, and any bits already
        // set in length are kept.
        return this.length | objectSize << 8 | tmpSize;
    }

}
