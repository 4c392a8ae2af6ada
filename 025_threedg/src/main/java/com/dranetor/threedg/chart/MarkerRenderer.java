package com.dranetor.threedg.chart;

import com.dranetor.threedg.pfj.shapes.ArrowLine;
import com.dranetor.threedg.pfj.shapes.BoundedDrawObject;
import com.dranetor.threedg.pfj.shapes.EllipseShape;
import com.dranetor.threedg.pfj.shapes.PolygonRenderer;
import com.dranetor.threedg.pfj.shapes.PropertyId;
import com.dranetor.threedg.pfj.shapes.RenderList;
import com.dranetor.threedg.pfj.shapes.ShapeRenderer;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;

/**
 * This class will create a marker object consisting of other graphical
 * objects as specified by the MarkerShape passed in.
 */
public class MarkerRenderer
{

    //*************************************************************************
    //Data Members
    //*************************************************************************

    protected String label;
    protected PropertyId container;
    protected MarkerShape markerSpec;
    protected ShapeRenderer style;
    protected RenderList graphics;
    protected Rectangle bounds;
    protected Point offset;

    protected double percentX;
    protected double percentY;

    protected double value;



    //*************************************************************************
    //Constructors
    //*************************************************************************

    /**
     * Marker Object constructor
     *
     * @param graphics the render list the marker shapes are added to
     * @param container the container of the marker shapes
     * @param markerSpec a MarkerShape object which describes the marker
     * @param offset a Point describing the center of the marker draw area
     * @param percentX a percentage of the specified width of the marker
     *             object as stored in the markerSpec
     * @param percentY a percentage of the specified height of the marker
     *             object as stored in the markerSpec
     * @param style a shapeStyle object to use as the graphical property of
     *             the marker
     * @param bounds bounds passed to the created shapes
     * @param isLimited true if the percentages may not exceed 100
     */
    public MarkerRenderer(RenderList graphics, PropertyId container, MarkerShape markerSpec, Point offset,
            double percentX, double percentY, ShapeRenderer style, Rectangle bounds, boolean isLimited)
    {
        // A null offset places the marker at the origin.
        if (offset == null)
            offset = new Point(0, 0);
        // Negative percentages are always rejected. Values above 100 are rejected only when
        // isLimited is set, but the reported range is 0 to 100 in both cases.
        if (percentX < 0 || isLimited && percentX > 100)
            throw new ChartException(0.0, 100.0, percentX);
        else if (percentY < 0 || isLimited && percentY > 100)
            throw new ChartException(0.0, 100.0, percentY);

        // All fields must be set before draw(), which reads them and adds shapes to graphics
        // immediately.
        this.container = container;
        this.markerSpec = markerSpec;
        this.offset = offset;
        this.percentX = percentX;
        this.percentY = percentY;
        this.style = style;
        this.bounds = bounds;
        this.graphics = graphics;

        draw();
    }

    /**
     * Marker Object constructor
     *
     * @param graphics the render list the marker shapes are added to
     * @param container the container of the marker shapes
     * @param markerSpec a MarkerShape object which describes the marker
     * @param offset a Point describing the center of the marker draw area
     * @param percentX a percentage (0 to 100) of the specified width of the marker
     *             object as stored in the markerSpec
     * @param percentY a percentage (0 to 100) of the specified height of the marker
     *             object as stored in the markerSpec
     * @param shapeStyle a shapeStyle object to use as the graphical property of
     *             the marker
     */
    public MarkerRenderer(RenderList graphics, PropertyId container, MarkerShape markerSpec, Point offset, int percentX, int percentY, ShapeRenderer shapeStyle)
    {
        // The int form always limits percentages to 100 and passes null bounds to the shapes.
        this(graphics, container, markerSpec, offset, percentX, percentY, shapeStyle, null, true);
    }



    //*************************************************************************
    //Public Sub_Functions
    //*************************************************************************

    public void draw()
    {
        // Type 0 adds no shapes. Any type other than 0 to 4 throws.
        switch (markerSpec.type)
        {
            case 0 :                    //Empty marker
                break;
            case 1 :                 // Round-Rectangle
                drawRoundRect();
                break;
            case 2 :                 //Rectangle
                drawRectangle();
                break;
            case 3 :                   //Polygon
                drawPolygon();
                break;
            case 4 :                      //Dash
                drawDash();
                break;
            default :
                throw new ChartException("MarkerObj - unknown markerType = " +
                                                                 markerSpec.type);
        }
    }

    public void drawRectangle()
    {
        // Each value is scaled and truncated toward zero: a width of 20 at 50 percent gives 10,
        // and 15 at 50 percent gives 7. The offset is added after scaling.
        Rectangle tempRect = new Rectangle((int)(markerSpec.bounds.x * percentX/100),
                                                          (int)(markerSpec.bounds.y * percentY/100),
                                                          (int)(markerSpec.bounds.width * percentX/100),
                                                          (int)(markerSpec.bounds.height * percentY/100));
        tempRect.translate(offset.x, offset.y);
        new EllipseShape(graphics, container, tempRect,
                                                         style, bounds);
    }

    public void drawPolygon()
    {
        Polygon polygon = new Polygon();
        // Fewer than three points throws before any shape is added.
        if (markerSpec.polygon.npoints < 3)
            throw new ChartException(
                    "MarkerObj.calcPolygon polygons has too few sides ("
                    + markerSpec.polygon.npoints + ")"
                    );
        for (int i=0; i<markerSpec.polygon.npoints; i++)
            polygon.addPoint((int)(markerSpec.polygon.xpoints[i] * percentX/100 + offset.x),
                             (int)(markerSpec.polygon.ypoints[i] * percentY/100 + offset.y));
        new PolygonRenderer(graphics, container, polygon, style, bounds);
    }

    public void drawRoundRect()
    {
        Rectangle tempRect = new Rectangle((int)(markerSpec.bounds.x * percentX/100),
                                                          (int)(markerSpec.bounds.y * percentY/100),
                                                          (int)(markerSpec.bounds.width  * percentX/100),
                                                          (int)(markerSpec.bounds.height * percentY/100));
        tempRect.translate(offset.x,offset.y);

        new BoundedDrawObject(graphics, container, tempRect,
                                                                       style, bounds);
    }

    public Point getOffset()
    {
        return offset;
    }

    public int getMarkerType()
    {
        return markerSpec.type;
    }

    public Dimension getSize()
    {
        // Uses the same scaling and truncation as drawRectangle and drawRoundRect, so the size
        // matches the drawn rectangle.
        return new Dimension((int)(markerSpec.bounds.width  * percentX/100),
                                          (int)(markerSpec.bounds.height * percentY/100));
    }

    public void drawDash()
    {
        Polygon polygon = new Polygon();

        int slope        = 0;
        int npts         = 0; //number of points
        int dashLength   = markerSpec.getSize();
        int dashWidth    = markerSpec.getExtra();

        if (markerSpec.polygon.npoints < 3)
            throw new ChartException(
                    "MarkerObj.calcPolygon polygons has too few sides ("
                    + markerSpec.polygon.npoints + ")"
                    );

        npts = markerSpec.polygon.npoints;

        int xArray[] = new int[4];
        int yArray[] = new int[4];

        for (int i=0; i<npts; i++)
        {
            // x is scaled by percentX and truncated before the offset is added.
            int x = (int)(markerSpec.polygon.xpoints[i]          * percentX/100) + offset.x;
            // y is scaled by dashWidth/2, not by percentY, in integer arithmetic: a point of 1
            // with a dashWidth of 5 gives 2.
            int y = (markerSpec.polygon.ypoints[i]*dashWidth/2) + offset.y;

            xArray[i]= x;
            yArray[i]= y;

            polygon.addPoint(x,y);
        }

        // The line is horizontal at the third point's y and extends 100 beyond the first and
        // second points' x. dashLength goes to the ArrowLine.
        new ArrowLine(
                graphics,
                container,
                xArray[0] - 100,
                yArray[2],
                xArray[1] + 100,
                yArray[2],
                style, null,
                dashLength);
    }

    public void setLabel(String label)
    {
        this.label = label;
    }



    public double getValue()
    {
        return value;
    }

    public String getLabel()
    {
        return label;
    }
}
