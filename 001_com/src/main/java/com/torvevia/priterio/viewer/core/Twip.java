package com.torvevia.priterio.viewer.core;

/**
 *  utility routines for converting between screen pixels and twips (1/1440 of an inch).
 */
public final class Twip
{
	public static final int	nTwipsPerInch	= 1440;

	/**
	 * 1440 / 2.54 is about 566.9, rounded to 567.
	 */
	public static final int	nTwipsPerCm		= 567;

	//---------------------------------------------------------------
	//   Zoom factors
	//---------------------------------------------------------------

	public static final int	noZoomFactor	= 100;

	/**
	 * Zoom factors are percentages, 100 meaning actual size.
	 */
	public static final int	maxZoomFactor	= 400;

	public static final int	minZoomFactor	= 10;

	//---------------------------------------------------------------
	//   zoom converters for screen and printer
	//---------------------------------------------------------------
	private static ZoomScale	screenConverter, printerConverter;

	//---------------------------------------------------------------
	//   methods that use current zoom converter
	//---------------------------------------------------------------
	//getNTwipsPerPixel : int (Graphics graphics)
	public static int getNTwipsPerPixel(java.awt.Graphics graphics)
	{
		return converterFor(graphics).getTwipsPerPixel();
	}

	// getZoomFactor : int (Graphics graphics)
	public static int getZoomFactor(java.awt.Graphics graphics)
	{
		return converterFor(graphics).getZoomPercent();
	}

	//setZoomFactor : void (Graphics graphics, int aZoomFactor)
	public static void setZoomFactor(java.awt.Graphics graphics, int aZoomFactor)
	{
		converterFor(graphics).setZoomPercent(aZoomFactor);
	}

	// setZoomFactor: void(Graphics graphics, Dimension viewSize,
	//                  Dimension contentSize,
	//                  Point scrollPos)        // scroll position is adjusted to center the content
	public static void setZoomFactor(java.awt.Graphics graphics, java.awt.Dimension viewSize,
		java.awt.Dimension contentSize, java.awt.Point scrollPos)
	{
		// Shares the cached converter, so the zoom chosen here stays in effect for every later
		// call with the same kind of graphics.
		ZoomScale z = converterFor(graphics);
		// Ensure that everything calculated below relies on 100% scaling
		z.setZoomPercent(noZoomFactor);
		// Content size is measured at 100%, but the view sizes below are measured after the new
		// zoom is set.
		int contentPixelWidth = z.toPixels(contentSize.width);
		int contentPixelHeight = z.toPixels(contentSize.height);
		// Get the scaling factor, capped at full size
		double zoomFactor = Twip.calcScalingFactor(viewSize, contentSize);
		if (zoomFactor > 1.0)
			zoomFactor = 1.0;
		z.setZoomPercent((int) Math.round(zoomFactor * 100.0));
		// Adjust the scroll position so that the content is centered on the view size
		int viewPixelWidth = z.toPixels(viewSize.width);
		if (contentPixelWidth > viewPixelWidth)
			scrollPos.x += z.toTwips((contentPixelWidth - viewPixelWidth) / 2);
		int viewPixelHeight = z.toPixels(viewSize.height);
		if (contentPixelHeight > viewPixelHeight)
			scrollPos.y += z.toTwips((contentPixelHeight - viewPixelHeight) / 2);
	}

	// calcZoomFactor : int(Graphics graphicsContext, int contentPixelSize, int viewPixelSize)
	// Calculate a zoom factor in terms of a:b (contentPixelSize:viewPixelSize), using
	// the zoom converter for the given graphics context.
	public static int calcZoomFactor(java.awt.Graphics graphics, int contentPixelSize,
		int viewPixelSize)
	{
		return converterFor(graphics).percentFor(contentPixelSize, viewPixelSize);
	}

	// calcScalingFactor: double(Dimension totalAvailableSize, Dimension sizeRequired)
	// The smaller of the width and height ratios of the available size to the required
	// size; 1.0 if the required size has a zero dimension.
	public static double calcScalingFactor(java.awt.Dimension totalAvailableSize,
		java.awt.Dimension sizeRequired)
	{
		if ((sizeRequired.width != 0) && (sizeRequired.height != 0))
		{
			double widthRatio = ((double) totalAvailableSize.width) / ((double) sizeRequired.width);
			double heightRatio = ((double) totalAvailableSize.height)
				/ ((double) sizeRequired.height);
			return Math.min(widthRatio, heightRatio);
		}
		else
			return 1.0;
	}

	//----------- twips -> pixels

	public static int toNPixels(java.awt.Graphics graphics, int nTwips)
	{
		return converterFor(graphics).toPixels(nTwips);
	}

	public static java.awt.Dimension toNPixels(java.awt.Graphics graphics, java.awt.Dimension sizeT)
	{
		ZoomScale z = converterFor(graphics);
		return new java.awt.Dimension(z.toPixels(sizeT.width), z.toPixels(sizeT.height));
	}

	public static java.awt.Point toNPixels(java.awt.Graphics graphics, java.awt.Point posT)
	{
		ZoomScale z = converterFor(graphics);
		return new java.awt.Point(z.toPixels(posT.x), z.toPixels(posT.y));
	}

	public static java.awt.Insets toNPixels(java.awt.Graphics graphics, java.awt.Insets insetsT)
	{
		ZoomScale z = converterFor(graphics);
		return new java.awt.Insets(z.toPixels(insetsT.top), z.toPixels(insetsT.left), z
			.toPixels(insetsT.bottom), z.toPixels(insetsT.right));
	}

	public static java.awt.Rectangle toNPixels(java.awt.Graphics graphics, java.awt.Rectangle rectT)
	{
		ZoomScale z = converterFor(graphics);
		return new java.awt.Rectangle(z.toPixels(rectT.x), z.toPixels(rectT.y), z
			.toPixels(rectT.width), z.toPixels(rectT.height));
	}

	public static float toNPixelsF(java.awt.Graphics graphics, int nTwips)
	{
		return converterFor(graphics).toPixelsFloat(nTwips);
	}

	//----------- pixels -> twips

	public static int fromNPixels(java.awt.Graphics graphics, int nPixels)
	{
		return converterFor(graphics).toTwips(nPixels);
	}

	public static java.awt.Dimension fromNPixels(java.awt.Graphics graphics,
		java.awt.Dimension sizeT)
	{
		ZoomScale z = converterFor(graphics);
		return new java.awt.Dimension(z.toTwips(sizeT.width), z.toTwips(sizeT.height));
	}

	public static java.awt.Point fromNPixels(java.awt.Graphics graphics, java.awt.Point posT)
	{
		ZoomScale z = converterFor(graphics);
		return new java.awt.Point(z.toTwips(posT.x), z.toTwips(posT.y));
	}

	public static java.awt.Insets fromNPixels(java.awt.Graphics graphics, java.awt.Insets insetsT)
	{
		ZoomScale z = converterFor(graphics);
		return new java.awt.Insets(z.toTwips(insetsT.top), z.toTwips(insetsT.left), z
			.toTwips(insetsT.bottom), z.toTwips(insetsT.right));
	}

	public static java.awt.Rectangle fromNPixels(java.awt.Graphics graphics,
		java.awt.Rectangle rectT)
	{
		ZoomScale z = converterFor(graphics);
		return new java.awt.Rectangle(z.toTwips(rectT.x), z.toTwips(rectT.y), z.toTwips(rectT.width),
			z.toTwips(rectT.height));
	}

	public static int fromNPixelsF(java.awt.Graphics graphics, float nPixels)
	{
		// Fractional pixels are rounded; the int overloads use toTwips instead.
		return converterFor(graphics).toTwipsRounded(nPixels);
	}

	//---------------------------------------------------------------
	//   converterFor
	//---------------------------------------------------------------
	private static synchronized ZoomScale converterFor(java.awt.Graphics graphics)
	{
		// One converter is cached per kind, screen or printer. It is rebuilt when a different
		// Graphics object arrives, and the zoom percent carries over. Synchronized because both
		// caches are shared static state.
		boolean isScreen = !com.dranetor.Utilities.Environment.isPrinterGraphics(graphics);
		ZoomScale result = isScreen ? Twip.screenConverter : Twip.printerConverter;
		if ((result == null) || (result.getGraphics() != graphics))
		{
			// The first converter of each kind starts at 100%.
			int initialZoomFactor = (result == null) ? noZoomFactor : result.getZoomPercent();
			result = new ZoomScale(graphics);
			result.setZoomPercent(initialZoomFactor);
			if (isScreen)
				Twip.screenConverter = result;
			else
				Twip.printerConverter = result;
		}
		return result;
	}
}
