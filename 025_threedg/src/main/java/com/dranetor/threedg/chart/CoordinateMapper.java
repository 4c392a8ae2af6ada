package com.dranetor.threedg.chart;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.io.Serializable;

/**
 * Maps between pixel coordinates and a virtual coordinate space that is
 * centered on the origin and whose y axis points up. Points, polygons,
 * rectangles, sizes and lengths can be mapped in both directions.
 */
public final class CoordinateMapper implements Serializable {

    public static final int MAX_X = 16000;
    public static final int MAX_Y = 16000;
  
    // half of the pixel size, and the pixel center used by polygon mapping.
    private int halfWidth;
    private int halfHeight;
    private double centerX;
    private double centerY;

    // pixel size.
    private int width;
    private int height;

    // virtual extent.
    private int extentX;
    private int extentY;    

    // pixels per virtual unit.
    private double xScale;
    private double yScale;
    // virtual units per pixel.
    private double inverseXScale;
    private double inverseYScale;

    // virtual coordinates of the pixel origin.
    private int xOffset;
    private int yOffset;

    /** Constructs a mapper for the given pixel size and a virtual extent of 32000 by 32000. */
    public CoordinateMapper(double w, double h) {
    	// An extent of 32000 spans -16000..16000, matching MAX_X and MAX_Y.
    	this(w, h, 32000.0, 32000.0);
    }
    
    /** Constructs a mapper for the given pixel size and virtual extent. */
    public CoordinateMapper(double w, double h, double x_extent, double y_extent) {
	    // Division is in double, so a zero w or h yields infinity rather than an exception.
	    this.inverseXScale = x_extent / w;
	    this.inverseYScale = y_extent / h;
	    this.xScale = w / x_extent;
	    this.yScale = h / y_extent;

        // The cast binds before the division, so the offsets are integers. With 32000 they are
        // -16000 and 16000, and pixel (0,0) maps to the upper-left virtual corner.
        this.xOffset = ((int)-x_extent / 2);
    	this.yOffset = ((int) y_extent / 2);

    	// Truncates, so a width of 801 gives 400 and centerX 400.5.
    	this.halfWidth = (int) w / 2;
	    this.halfHeight = (int) h / 2;
    	this.extentX = (int)x_extent;
	    this.extentY = (int)y_extent;
	    this.width = (int) w;
    	this.height = (int) h;
	    this.centerX = this.halfWidth + 0.5D;
	    this.centerY = this.halfHeight + 0.5D;
    }
    
    public CoordinateMapper(CoordinateMapper source) {
    	// Rebuilt from the truncated int sizes, so any fractional size is lost.
    	this(source.width,source.height,source.extentX,source.extentY);
    }
    
    /** Maps a pixel point to virtual coordinates. */
    public Point toDevicePoint(int x, int y) {
        return toDevicePoint(new Point(x, y));
    }

    /** Scales a pixel size to virtual units. */
    public Dimension toModelDimension(Dimension dimension) {
        int width = (int) (dimension.width * inverseXScale);
        int height = (int) (dimension.height * inverseYScale);
        return new Dimension(width,height);
    }
    
    /** Maps a pixel point to virtual coordinates. */
    public Point toDevicePoint(Point point) {
        // Example: width 800 and extent 32000 give 40 units per pixel, so pixel x 400 maps to 0.
        double x = mapX(point.x);
        double y = mapY(point.y);
        // The casts truncate toward zero rather than flooring negative values.
        return new Point((int) x, (int) y);
    }

    /** Maps a pixel polygon to virtual coordinates. */
    public Polygon toDevicePolygon(Polygon polygon) {
        Polygon pol = new Polygon();
        for (int i = 0; i < polygon.npoints; i++) {
            pol.addPoint((int) mapX(polygon.xpoints[i]),
                          (int) mapY(polygon.ypoints[i]));
        }
        return pol;
    }

    /** Maps a pixel rectangle to a virtual rectangle whose origin is its lower left corner. */
    public Rectangle toDeviceRect(Rectangle rect) {
        double x = mapX(rect.x);
        // Uses the pixel bottom edge because virtual y points up and the virtual origin is the
        // lower-left corner.
        double y = mapY(rect.y + rect.height);
        double w = rect.width * inverseXScale;
        double h = rect.height * inverseYScale;
        return new Rectangle((int) x, (int) y, (int) w, (int) h);
    }

    /** Scales a vertical pixel length to virtual units. */
    public int toModelHeight(int i) {
        return (int) (i * inverseYScale);
    }

    /** Scales a horizontal pixel length to virtual units. */
    public int toModelWidth(int i) {
        return (int) (i * inverseXScale);
    }

    /** Maps a pixel x coordinate to a virtual coordinate. */
    public int toDeviceX(int i) {
        return (int) mapX(i);
    }

    /** Maps a pixel y coordinate to a virtual coordinate. */
    public int toDeviceY(int i) {
        return (int) mapY(i);
    }

    /** Maps a pixel x coordinate to a virtual coordinate. */
    private double mapX(double d) {
        return d * inverseXScale + xOffset;
    }

    /** Maps a pixel y coordinate to a virtual coordinate. */
    private double mapY(double d) {
        return d * -inverseYScale + yOffset;
    }

    /** Returns the pixel bounds as a rectangle. */
    public Rectangle getBounds() {
        return new Rectangle(0, 0, width, height);
    }
    
    /** Returns the virtual bounds, centered on the origin. */
    public Rectangle getCenteredBounds() {
        return new Rectangle( -extentX/2,  -extentY/2, extentX, extentY);
    }
    
    /** Limits a virtual size to the virtual extent; a negative length becomes 0. */
    public Dimension clampToLimits(Dimension dim) {
        return new Dimension(Math.max(0, Math.min(dim.width, extentX)), Math.max(0, Math.min(dim.height, extentY)));
    }
    /** Returns the virtual extent as a dimension. */
    public Dimension getExtent() {
        return new Dimension(extentX, extentY);
    }

    /** Maps a virtual x coordinate to pixels. */
    private double mapModelX(double d) {
        // Uses the truncated halfWidth, so an odd width puts the center half a pixel left.
        return d * xScale + halfWidth;
    }
    
    /** Maps a virtual y coordinate to pixels. */
    private double mapModelY(double d) {
        return d * -yScale + halfHeight;
    }
    
    /** Maps a virtual point to pixels. */
    public Point toModelPoint(int x, int y) {
        return toModelPoint(new Point(x, y));
    }

    /** Scales a virtual size to pixels. */
    public Dimension toDeviceDimension(Dimension dim) {
        int width = (int) Math.round((dim.width * xScale));
        int height = (int) Math.round((dim.height * yScale));
        return new Dimension(width,height);
    }
    
    /** Maps a virtual point to pixels. */
    public Point toModelPoint(Point p1) {
	    double x = mapModelX(p1.x);
	    double y = mapModelY(p1.y);
        return new Point((int) Math.round(x), (int) Math.round(y));
    }

    /** Maps a virtual polygon to pixels. */
    public Polygon toModelPolygon(Polygon polygon) {
        Polygon pol = new Polygon();
        for (int i = 0; i < polygon.npoints; i++) {
		    double x = polygon.xpoints[i] * xScale + centerX;
		    double y = polygon.ypoints[i] * -yScale + centerY;
            // floor(v + 0.5 offset) equals Math.round of mapModelX, so polygon vertices land where
            // toModelPoint puts the same points.
            pol.addPoint((int) Math.floor(x), (int) Math.floor(y));
        }
        return pol;
    }

    /** Maps a virtual rectangle whose origin is its lower left corner to a pixel rectangle. */
    public Rectangle toModelRect(Rectangle rect) {
	    // Width and height are differences of rounded edges, so rectangles sharing a virtual edge
	    // share a pixel edge. Example: width 800, extent 32000, x -16000, width 4000 gives pixels
	    // 0 to 100.
	    double top = mapModelY(rect.y + rect.height);
    	double bottom = mapModelY(rect.y);
    	int y = (int) Math.round(top);
	    int height = (int) Math.round(bottom) - y;
	    double left = mapModelX(rect.x);
	    double right = mapModelX(rect.x + rect.width);
	    int x = (int) Math.round(left);
	    int width = (int) Math.round(right) - x;
        return new Rectangle(x, y, width, height);
    }

    /**
     * Scales a vertical virtual length (eg: font height) to pixels.
     * The passed value must be a length (not a point).
     */
    public double scaleYLength(double d) {
        return d * yScale;
    }

    public int roundYLength(int i) {
        return (int) Math.round(i * yScale);
    }
    
    /**
     * Scales a horizontal virtual length to pixels.
     * The passed value must be a length (not a point).
     */
    public double scaleXLength(double d) {
        return d * xScale;
    }

    public int roundXLength(int i) {
        // Truncating after adding 0.5 matches Math.round for positive lengths, but not for
        // negative ones: -2.7 gives -2 here and -3 in roundYLength.
        return (int) (i * xScale+ 0.5);
    }
    
    /** Maps a virtual x coordinate to a rounded pixel coordinate. */
    public int roundModelX(int i) {
		// Adding 0.5 then truncating rounds negative pixel coordinates toward zero, unlike
		// Math.round.
		return (int) (mapModelX(i) + 0.5D);
	}

	/** Maps a virtual y coordinate to a rounded pixel coordinate. */
    public int roundModelY(int i) {
		return (int) (mapModelY(i) + 0.5D);
	}

    /** Maps a pixel x coordinate to a virtual coordinate. */
    public double deviceX(double d) {
        return mapX(d);
    }

    /** Maps a pixel y coordinate to a virtual coordinate. */
    public double deviceY(double d) {
        return mapY(d);
    }

    /** Maps a virtual y coordinate to pixels (up is negative.) */
    public double mapYInverse(double d) {
        // Same result as mapModelY.
        return d * -yScale + halfHeight;
    }

    /**
     * Returns height / width when the pixel area is wider than it is high,
     * otherwise 1.
     */
    public double getShrinkRatioX() {
    	// Example: 800 by 600 gives 0.75.
    	if (width>height) return (double)height/(double)width;
	    else return 1.0;
    }

    /**
     * Returns width / height when the pixel area is higher than it is wide,
     * otherwise 1.
     */
    public double getGrowRatioX() {
    	if (width<height) return (double)width/(double)height;
	    else return 1.0;
    }
}
