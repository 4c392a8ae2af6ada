package com.dranetor.Utilities;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;

/**
 * Used to translate levels of zoom for displaying a *.RPT in different pixel dimensioned displays.
 * One twip represents 1/1440 of an inch.
 * There are 20 twips per PostScript point 72 points per inch 1440 twips per inch, 566.9291339 per centimeter 
 */
public final class Twips
{
	
	public static final int nTwipsPerPoint = 20;					// 20
	public static final int nPointsPerInch = 72;					// 72
	public static final int nTwipsPerInch  = nPointsPerInch * nTwipsPerPoint;	// 1440

	/**
	 * 1440 / 2.54, about 566.93.
	 */
	public static final double nTwipsPerCm = (72.0* nTwipsPerPoint)/ 2.54;		// ~= 566.9291339
	public static final double nPointsPerCm = 72.0 / 2.54;	
	
	public static final int noZoomFactor = 100;

	//pixels per inch of the display
	private final int pixelsPerInch;						// initialized by constructor
	
	private final double twipsPerPixel;

	//default is 100%
	private int zoomFactor = noZoomFactor;	// default is 100% (referenced input for all methods)

	/**
	 * gets the number of pixels per inch on the user's screen.
	 */
	 public Twips (Graphics g) {
		pixelsPerInch = Environment.getNPixelsPerInch(g);
		// Example: at 96 pixels per inch this is 15.0 twips per pixel.
		twipsPerPixel = (double)nTwipsPerInch/(double)pixelsPerInch;
	}//constructor

	public double getNTwipsPerPixel()
	{
		return twipsPerPixel;
	}
	public void setNTwipsPerPixel(int referencedPixels)
	{
		// Sets the zoom, not twipsPerPixel. Example at 15 twips per pixel with an argument of 15:
		// 100*1000/1000.5 = 99.95, truncated to 99.
		setZoomFactor(calcZoomFactor(referencedPixels * 1000, 1000));
	}	
	public int getZoomFactor( )
	{
		return zoomFactor;
	}
	public void setZoomFactor(int referencedFactor)
	{
		zoomFactor = referencedFactor;
	}

	//computes appropriate zoom factor and centers the report in the pane
	public void setZoomFactor(Dimension referencedRptSize, Dimension referencedPaneSize, Point referencedTopLeft)
	{
		// Reset to 100% so the pane size converts without the previous zoom.
		setZoomFactor(noZoomFactor);

		int paneWidth = toNPixels(referencedPaneSize.width);
		int paneHeight = toNPixels(referencedPaneSize.height);

		// ratio(1.0 means no change, 0.5 = half, 2 = double)
		double fitReportInDisplay = Math.min((double) referencedPaneSize.width/referencedRptSize.width, (double) referencedPaneSize.height/referencedRptSize.height);
		// never zoom in beyond 100%
		if (fitReportInDisplay > 1.0) fitReportInDisplay = 1.0;
		setZoomFactor((int)Math.round(fitReportInDisplay * (double)noZoomFactor));

		// The report is measured at the new zoom. Half the spare pixels are converted back to
		// twips and added into the caller's Point, which is changed in place.
		int rptWidth = toNPixels(referencedRptSize.width);
		int midWidthOffset = 0;
		if (paneWidth > rptWidth)
			{
			midWidthOffset = (paneWidth - rptWidth)/2;
			referencedTopLeft.x += fromNPixels(midWidthOffset);
			}			
		int rptHeight =toNPixels( referencedRptSize.height);
		int midHeightOffset = 0;
		if (paneHeight > rptHeight )
			{
			midHeightOffset = (paneHeight - rptHeight )/2;
			referencedTopLeft.y += fromNPixels(midHeightOffset);
			}			
	}//setZoomFactor

	public int calcZoomFactor(int referencedLength, int refTwipsPerPixel)
	{ 
		// Adding half a pixel before dividing rounds the length, and the final int cast truncates
		// the factor.
		return (int) (100.0 * refTwipsPerPixel / ((referencedLength + twipsPerPixel / 2.0) / twipsPerPixel));
	}

	// factor all input by zoomFactor, display normalized, output as input
	public int toNPixels(int referencedTwips)
	{
		// The twips*zoom product is int, so inputs must stay below about 2^31/zoomFactor. Adding
		// 0.5 rounds non-negative values. Example: 1440 twips, zoom 50, 15 twips per pixel gives
		// 720/15 = 48 pixels.
		return (int) ((double) (referencedTwips * zoomFactor / noZoomFactor) / twipsPerPixel + 0.5);
	}
			
	//returns null for a null Dimension
	public Dimension toNPixels(Dimension referencedDim) 
	{
		if (referencedDim == null) return null;
		return new Dimension(toNPixels(referencedDim.width), toNPixels(referencedDim.height));
	}
	//returns null for a null Point
	public Point toNPixels(Point referencedPt) 
	{
		if (referencedPt == null) return null;
		return new Point(toNPixels(referencedPt.x), toNPixels(referencedPt.y));
	}
	//returns null for null Insets
	public Insets toNPixels(Insets referencedIns) 
	{
		if (referencedIns == null) return null;
		return new Insets(toNPixels(referencedIns.top), toNPixels(referencedIns.left),
			              toNPixels(referencedIns.bottom), toNPixels(referencedIns.right));
	}
	//returns null for a null Rectangle
	public Rectangle toNPixels(Rectangle referencedRect) 
	{
		if (referencedRect == null) return null;
		return new Rectangle(toNPixels(referencedRect.x), toNPixels(referencedRect.y),
			                 toNPixels(referencedRect.width), toNPixels(referencedRect.height));
	}
	//returns fractional pixels instead of rounding to int's
	public float toNPixelsF(int referencedTwips)
	{
		// No rounding, for callers that need sub-pixel positions.
		return (float) ((float) referencedTwips * zoomFactor / 100.0F / twipsPerPixel);
	}

	//converts fractional pixels back to twips
	public int fromNPixelsF(float referencedFloat)
	{
		// Inverse of toNPixelsF, rounded to the nearest twip.
		return Math.round((float) (referencedFloat * twipsPerPixel * (double)Twips.noZoomFactor) / zoomFactor);
	}

	// factor all input by zoomFactor, output normalized as input
	public int fromNPixels(int referencedPixels)
	{
		// Example: 48 pixels, zoom 50, 15 twips per pixel gives 48*15*100/50 = 1440 twips.
		return (int) ((referencedPixels * twipsPerPixel * noZoomFactor) / zoomFactor + 0.5);
	}

	//returns null for a null Dimension
	public Dimension fromNPixels(Dimension referencedDim)
	{
		if (referencedDim == null) return null;
		return new Dimension(fromNPixels(referencedDim.width), fromNPixels(referencedDim.height));
	}
	//returns null for a null Point
	public Point fromNPixels(Point referencedPt)
	{
		if (referencedPt == null) return null;
		return new Point(fromNPixels(referencedPt.x), fromNPixels(referencedPt.y));
	}
	//returns null for null Insets
	public Insets fromNPixels(Insets referencedIns)
	{
		if (referencedIns == null) return null;
		return new Insets(fromNPixels(referencedIns.top), fromNPixels(referencedIns.left),
				          fromNPixels(referencedIns.bottom), fromNPixels(referencedIns.right));
	}
	//returns null for a null Rectangle
	public Rectangle fromNPixels(Rectangle referencedRect)
	{
		if (referencedRect == null) return null;
		return new Rectangle(fromNPixels(referencedRect.x), fromNPixels(referencedRect.y),
			                 fromNPixels(referencedRect.width), fromNPixels(referencedRect.height));
	}

}//Twips
