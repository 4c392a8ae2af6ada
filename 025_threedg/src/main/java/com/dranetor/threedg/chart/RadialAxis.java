/*
 * Draws one axis of a round chart and lays out its labels. When radial is true, values map to a
 * fraction of the radius, so grid lines and the zero line are ellipses around the centre and the
 * axis line is a single spoke. When radial is false, values map through toAngle to degrees, so
 * grid lines are spokes and the axis line is the rim ellipse. draw() first copies the current plot
 * bounds into extent and center, and the geometry methods read those fields. computeEndpoint turns
 * an angle and a radius fraction into a device point, and the drawing and layout code build on it.
 */
package com.dranetor.threedg.chart;

import com.dranetor.threedg.pfj.shapes.ArrowLine;
import com.dranetor.threedg.pfj.shapes.EllipseShape;
import com.dranetor.threedg.pfj.shapes.FillStyle;
import com.dranetor.threedg.pfj.shapes.LabelFormatter;
import com.dranetor.threedg.pfj.shapes.PropertyId;
import com.dranetor.threedg.pfj.shapes.ShapeRenderer;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.Vector;

public class RadialAxis extends NumericAxis
{
    private static final int LABEL_GAP = 250;
    private static final double RADIAL_EPSILON = 0.05D;
    protected static final double MID_FRACTION = 0.75D;
    protected static final double START_FRACTION = 0.0D;
    protected static final double LOW_FRACTION = 0.33D;
    protected static final double HIGH_FRACTION = 0.66D;
    /**
     * true: values map to radius (rings). false: values map to angle (spokes).
     */
    protected boolean radial;
    /**
     * Size of the plot bounds, refreshed by updateCenter; it is 0x0 until draw() first runs.
     */
    protected Dimension extent;
    protected Point center;
    protected boolean horizontal;

    public RadialAxis(ChartCanvas chartcanvas, ChartRenderer chartrenderer, AxisType axistype, DataRange datarange, boolean flag, boolean horizontalLayout, int i, int j, boolean radialLayout)
    {
        super(chartcanvas, chartrenderer, axistype, datarange, flag, i, j);
        radial = radialLayout;
        horizontal = horizontalLayout;
        // init creates the mutable extent and center objects that updateCenter later fills in.
        init();
    }

    public RadialAxis(ChartCanvas chartcanvas, ChartRenderer chartrenderer, AxisType axistype, boolean flag, int i, int j, boolean radialLayout)
    {
        super(chartcanvas, chartrenderer, axistype, 9, flag);
        radial = radialLayout;
        horizontal = false;
        init();
    }

    /**
     * The anchor is the only rectangle in the vector, or otherwise the second one. Horizontally,
     * with rectangle.x=100 and anchor.x=400 on side 0, the width becomes 300 and x becomes 50, so
     * the label ends 50 units before the anchor. The other side starts 50 units after the anchor's
     * right edge. Vertically, the label sits directly above the anchor (side 0) or directly below
     * it, with no gap. A null rectangle is left alone.
     */
    protected void placeLabel(int side, Vector vector, Rectangle rectangle)
    {
        if(rectangle != null)
        {
            Rectangle anchor;
            if(vector.size() == 1)
                anchor = (Rectangle)vector.elementAt(0);
            else
                anchor = (Rectangle)vector.elementAt(1);
            if(horizontal)
                if(side == 0)
                {
                    rectangle.width = anchor.x - rectangle.x;
                    rectangle.x = (anchor.x - rectangle.width) - 50;
                } else
                {
                    rectangle.width = (rectangle.x + rectangle.width) - (anchor.x + anchor.width);
                    rectangle.x = anchor.x + anchor.width + 50;
                }
            else
            if(side == 0)
                rectangle.y = anchor.y - rectangle.height;
            else
                rectangle.y = anchor.y + anchor.height;
        }
    }

    /**
     * Shrinks the rectangle to the dimension along the layout direction. On side 0 the far edge
     * stays fixed: x=0, width=500, dimension width=200 gives width 200 and x 300. On other sides
     * the near edge stays fixed.
     */
    protected void layoutItem(PropertyId propertyid, int side, Rectangle rectangle, Dimension dimension)
    {
        if(horizontal)
        {
            if(side == 0)
            {
                int right = rectangle.x + rectangle.width;
                rectangle.width = Math.min(rectangle.width, dimension.width);
                rectangle.x = right - rectangle.width;
            } else
            {
                rectangle.width = Math.min(rectangle.width, dimension.width);
            }
        } else
        if(side == 0)
        {
            int bottom = rectangle.y + rectangle.height;
            rectangle.height = Math.min(rectangle.height, dimension.height);
            rectangle.y = bottom - rectangle.height;
        } else
        {
            rectangle.height = Math.min(rectangle.height, dimension.height);
        }
    }

    public void draw()
    {
        // updateCenter must run before super.draw() and drawNumericAxis so that extent and center
        // match the current plot bounds.
        updateCenter();
        super.draw();
        // The zero line is drawn only for a numeric axis whose range spans zero and whose
        // zero-line property is visible.
        if(isNumeric() && chart.isVisible(axis.getZeroLineId()) && spansZero())
            drawNumericAxis();
    }

    public void layoutLabels()
    {
        if(!chart.isVisible(axis.getAxisLineId()))
            return;
        FillStyle fillstyle = new FillStyle(chart, axis.getAxisLineId());
        if(radial)
        {
            Point start = new Point(0, 0);
            Point end = new Point(0, 0);
            double fraction;
            // The primary axis draws its spoke at fraction 0.75 and the others at 0. With start
            // angle 0, toAngle gives 360 and 90 degrees.
            if(axis.getAxisId().getKind() == chart.getPrimaryAxis().getKind())
                fraction = 0.75D;
            else
                fraction = 0.0D;
            // Fraction 0 is the centre and fraction 1 is the rim, so the spoke runs across the
            // full radius.
            computeEndpoint(start, toAngle(fraction), 0.0D, extent, center, chart.getCoordinateMapper());
            computeEndpoint(end, toAngle(fraction), 1.0D, extent, center, chart.getCoordinateMapper());
            new ArrowLine(chart.getRenderList(), axis.getAxisLineId(), start.x, start.y, end.x, end.y, fillstyle, null, chart.getLineStyle(axis.getAxisLineId()));
        } else
        {
            // The angular axis line is the rim ellipse, bounded by the plot extent and centred on
            // center.
            new EllipseShape(chart.getRenderList(), axis.getAxisLineId(), center.x - extent.width / 2, center.y - extent.height / 2, extent.width, extent.height, fillstyle, null, false, true, true);
        }
    }

    protected void drawNumericTick(PropertyId propertyid, double d, ShapeRenderer shaperenderer)
    {
        // The minor grid tick starts at 0.66 of the radius and the major one (drawNumericLine) at 0.33
        // when the spoke layout uses an inner fraction.
        drawTick(chart.getPosition(axis.getMinorGridId()), d, propertyid, shaperenderer, chart.getLineStyle(axis.getMinorGridId()), 0.66D);
    }

    protected void drawNumericLine(PropertyId propertyid, double d, ShapeRenderer shaperenderer)
    {
        drawTick(chart.getPosition(axis.getMajorGridId()), d, propertyid, shaperenderer, chart.getLineStyle(axis.getMajorGridId()), 0.33D);
    }

    protected void drawNumericAxis()
    {
        if(!isNumeric())
            throw new ChartException("Numerical method called by ordinal axis");
        FillStyle fillstyle = new FillStyle(chart, axis.getZeroLineId());
        if(radial)
        {
            // The zero value becomes a ring scaled by its screen fraction.
            Rectangle rectangle = getRadialBounds(valueToScreen(0.0D));
            new EllipseShape(chart.getRenderList(), axis.getZeroLineId(), rectangle.x, rectangle.y, rectangle.width, rectangle.height, fillstyle, null, false, true, true);
        } else
        {
            Point end = new Point(0, 0);
            // On an angular axis, zero is a direction, so the zero line is a spoke from the centre
            // to the rim at that angle.
            computeEndpoint(end, toPixel(0.0D), 1.0D, extent, center, chart.getCoordinateMapper());
            new ArrowLine(chart.getRenderList(), axis.getZeroLineId(), center.x, center.y, end.x, end.y, fillstyle, null, chart.getLineStyle(axis.getZeroLineId()));
        }
    }

    public static void placeAt(Point point, Double double1, Double double2)
    {
    }

    protected boolean needsRender()
    {
        return true;
    }

    protected boolean isHorizontal()
    {
        return horizontal;
    }

    // Turns a fraction of the full circle into degrees, shifted by the chart's start angle.
    private double toAngle(double d)
    {
        // For example, d=0.25 with start angle 0 gives 180, and d=0.75 with start angle 30 gives
        // 390, which becomes 30. Only one 360 is taken off, so exactly 360 is kept, and sums above
        // 720 stay above 360.
        d = d * 360D + 90D + chart.getStartAngle();
        if(d > 360D)
            d -= 360D;
        return d;
    }

    protected int getMaxOverlap()
    {
        // drawTick reads this value as the axis position when it decides which way to extend a
        // tick.
        return chart.getSide(axis.getAxisId());
    }

    protected boolean isPassEnabled(int i)
    {
        return true;
    }

    public double getBaseValue()
    {
        if(!isNumeric())
            throw new ChartException("Numerical method called by ordinal axis");
        // A radius axis returns the minimum position as it is, and an angular one returns it
        // converted to degrees.
        if(radial)
            return getMinPosition();
        else
            return toAngle(getMinPosition());
    }

    public double getLabelOffset(int i)
    {
        // This method is for ordinal axes only, so a numeric axis throws.
        if(isNumeric())
            throw new ChartException("Ordinal method called by numerical axis");
        if(radial)
            return getOrdinalIndex(i);
        // firstIndex serves as the ordinal count. With one entry or none, every label sits at the
        // start direction, toAngle(0).
        int count = firstIndex;
        if(count > 1)
            return toAngle(getOrdinalIndex(i));
        else
            return toAngle(0.0D);
    }

    /**
     * An ordinal axis has no ticks or minor ticks here, so both methods return 0.
     */
    public int getTickCountFor(int i)
    {
        if(isNumeric())
            throw new ChartException("Ordinal Axis method call on numerical axis");
        else
            return 0;
    }

    public int getMinorCount(int i)
    {
        if(isNumeric())
            throw new ChartException("Ordinal Axis method call on numerical axis");
        else
            return 0;
    }

    public double getGridOffset(int i, int j)
    {
        if(isNumeric())
            throw new ChartException("Ordinal method called by numerical axis");
        if(radial)
            return getOrdinalLabelPosition(i, j);
        int count = firstIndex;
        // Spreads the grid evenly around the circle. With count=4, j=1 and start angle 0, the
        // fraction is 0.25 and the angle is 180.
        if(count > 1)
            return toAngle((double)j / (double)count);
        else
            return toAngle(0.0D);
    }

    protected void layoutAll(int side, int count, Vector areas, Vector values, Vector alignments, Rectangle bounds, boolean flag, int k, int l, int m, LabelFormatter labelformatter, Dimension dimension)
    {
        Object font = null;
        Rectangle area = getLabelArea(side, chart.getCoordinateMapper());
        int positions[] = new int[count];
        int inset = 0;
        // The inset is one third of the label area across the axis, capped at 2300. It is computed
        // only when a bounds rectangle is supplied.
        if(radial)
        {
            if(bounds != null)
            {
                if(horizontal)
                    inset = Math.min(area.width / 3, 2300);
                else
                    inset = Math.min(area.height / 3, 2300);
            } else
            {
                inset = 0;
            }
        } else
        {
            // An angular axis clears bounds, so the final bounds block, which reads positions,
            // runs only when positions has been filled on the radius path.
            bounds = null;
        }
        if(radial)
        {
            for(int idx = 0; idx < count; idx++)
            {
                Point point = new Point(0, 0);
                double value = ((Double)values.elementAt(idx)).doubleValue();
                if(horizontal)
                {
                    // Each value is a radius fraction. Measuring at 90 degrees gives its y
                    // (horizontal layout), and measuring at 0 degrees gives its x.
                    computeEndpoint(point, 90D, value, extent, center, chart.getCoordinateMapper());
                    positions[idx] = point.y;
                } else
                {
                    computeEndpoint(point, 0.0D, value, extent, center, chart.getCoordinateMapper());
                    positions[idx] = point.x;
                }
            }

            // Spacing is read from the first two labels, so the labels must be evenly spaced; a
            // single label takes the whole label area along the axis.
            int step = count > 1 ? Math.abs(positions[1] - positions[0]) : (horizontal ? area.height : area.width);
            labelformatter.setHorizontalAlign(1);
            Integer alignment;
            if(side == 0)
            {
                if(horizontal)
                    alignment = new Integer(5);
                else
                    alignment = new Integer(3);
            } else
            if(horizontal)
                alignment = new Integer(1);
            else
                alignment = new Integer(7);
            // Inserting at idx places the new entries at the front of each vector in label order,
            // ahead of any existing entries.
            for(int idx = 0; idx < count; idx++)
                alignments.insertElementAt(alignment, idx);

            // Each label gets a strip one step wide, centred on its position. With positions 100
            // and 300, the step is 200 and the first strip spans 0 to 200. Vertical strips start
            // 200 units above the label area.
            for(int idx = 0; idx < count; idx++)
            {
                Rectangle labelArea;
                if(horizontal)
                    labelArea = new Rectangle(area.x, positions[idx] - step / 2, area.width, step);
                else
                    labelArea = new Rectangle(positions[idx] - step / 2, area.y - 200, step, area.height);
                areas.insertElementAt(labelArea, idx);
            }

        } else
        {
            // Plot coordinates here run from -size/2 to +size/2 around the origin, so each area is
            // bounded by the half-widths and half-heights of the plot.
            Dimension plotSize = chart.getCoordinateMapper().getExtent();
            Point point = new Point(0, 0);
            for(int idx = 0; idx < count; idx++)
            {
                double angle = toAngle(((Double)values.elementAt(idx)).doubleValue());
                computeEndpoint(point, angle, 1.0D, extent, center, chart.getCoordinateMapper());
                Rectangle labelArea;
                Integer alignment;
                // Pick the free region beside the rim point, by the octant of the angle.
                if(angle > 355D || angle < 5D)
                {
                    // Near 0 degrees the area runs from the rim point to the right edge. Its
                    // half-height is the distance to the nearer of the top and bottom edges, which
                    // keeps the strip centred on the point.
                    int half = Math.min(plotSize.height / 2 - point.y, point.y + plotSize.height / 2);
                    labelArea = new Rectangle(point.x, point.y - half, plotSize.width / 2 - point.x, 2 * half);
                    alignment = new Integer(1);
                } else
                if(angle < 80D)
                {
                    labelArea = new Rectangle(point.x, point.y, plotSize.width / 2 - point.x, plotSize.height / 2 - point.y);
                    alignment = new Integer(8);
                } else
                if(angle < 100D)
                {
                    int half = Math.min(plotSize.width / 2 - point.x, point.x + plotSize.width / 2);
                    labelArea = new Rectangle(point.x - half, point.y, 2 * half, plotSize.height / 2 - point.y);
                    alignment = new Integer(7);
                } else
                if(angle < 175D)
                {
                    labelArea = new Rectangle(-plotSize.width / 2, point.y, point.x + plotSize.width / 2, plotSize.height / 2 - point.y);
                    alignment = new Integer(6);
                } else
                if(angle < 185D)
                {
                    int half = Math.min(plotSize.height / 2 - point.y, point.y + plotSize.height / 2);
                    labelArea = new Rectangle(-plotSize.width / 2, point.y - half, point.x + plotSize.width / 2, 2 * half);
                    alignment = new Integer(5);
                } else
                if(angle < 260D)
                {
                    labelArea = new Rectangle(-plotSize.width / 2, -plotSize.height / 2, point.x + plotSize.width / 2, plotSize.height / 2 + point.y);
                    alignment = new Integer(4);
                } else
                if(angle < 280D)
                {
                    int half = Math.min(plotSize.width / 2 - point.x, point.x + plotSize.width / 2);
                    labelArea = new Rectangle(point.x - half, -plotSize.height / 2, 2 * half, plotSize.height / 2 + point.y);
                    alignment = new Integer(3);
                } else
                {
                    labelArea = new Rectangle(point.x, -plotSize.height / 2, plotSize.width / 2 - point.x, point.y + plotSize.height / 2);
                    alignment = new Integer(2);
                }
                alignments.insertElementAt(alignment, idx);
                areas.insertElementAt(labelArea, idx);
            }

        }
        if(bounds != null)
        {
            // The bounds cover every label strip: they start half a step before the lower of the
            // first and last positions and are step times count long. Side 0 places them at the
            // start of the label area, and the other side places them at its far end, moved back
            // by the inset.
            int step = count > 1 ? Math.abs(positions[1] - positions[0]) : (horizontal ? area.height : area.width);
            if(horizontal)
            {
                bounds.y = Math.min(positions[0], positions[count - 1]) - step / 2;
                bounds.height = step * count;
                bounds.width = area.width;
                if(side == 0)
                    bounds.x = area.x;
                else
                    bounds.x = area.x + area.width - inset;
            } else
            {
                bounds.x = Math.min(positions[0], positions[count - 1]) - step / 2;
                bounds.width = step * count;
                bounds.height = area.height;
                if(side == 0)
                    bounds.y = area.y;
                else
                    bounds.y = area.y + area.height - inset;
            }
        }
    }

    protected Vector getLabelTexts()
    {
        if(isNumeric())
            return getLabelStrings();
        // Ordinal labels are one column label for each column index the cursor yields. Each index
        // must lie within the data set's row count.
        int count = getLabelCount();
        Vector vector = new Vector(count);
        ColumnCursor columncursor = new ColumnCursor(chart, dataSet, true);
        while(columncursor.hasNext()) 
        {
            int index = columncursor.next();
            Preconditions.check(index >= 0 && index < dataSet.getDataRows());
            vector.addElement(chart.getColumnLabel(index));
        }
        return vector;
    }

    protected Vector getLabelPositions()
    {
        if(isNumeric())
        {
            return null;
        } else
        {
            Vector vector = new Vector(getLabelCount());
            ValueRange valuerange = chart.getValueRange();
            int min = valuerange.getColStart();
            int max = valuerange.getColStop();
            // One PropertyId per column from colStart to colStop inclusive, so the vector is empty
            // when colStop is less than colStart.
            for(int value = min; value <= max; value++)
                vector.addElement(new PropertyId(-3, -3, value));

            return vector;
        }
    }

    public double getGridSpan(int i, int j)
    {
        if(isNumeric())
            throw new ChartException("Ordinal method called by numerical axis");
        if(radial)
            return getOrdinalSpan((double)i, (double)j);
        int count = firstIndex;
        if(count > 1)
            return toAngle((double)j / (double)count);
        else
            return toAngle(0.0D);
    }

    protected boolean isFirstVisible(AxisType axistype)
    {
        return chart.isVisible(axistype.getMajorGridId());
    }

    protected boolean hasDataLabels(AxisType axistype)
    {
        return chart.isVisible(axistype.getMinorGridId());
    }

    /**
     * On the radius axis, the label area is a quarter of the plot ellipse's bounding box, with
     * center as one corner. Horizontal side 0 extends left of center, vertical side 0 extends to
     * center.y - height/2, and the other sides extend from center in both directions. An angular
     * axis gets an empty rectangle.
     */
    private Rectangle getLabelArea(int side, CoordinateMapper coordinatemapper)
    {
        Rectangle areas[] = new Rectangle[1];
        Dimension plotSize = coordinatemapper.getExtent();
        Rectangle rectangle;
        if(radial)
        {
            if(side == 0)
            {
                if(horizontal)
                    rectangle = new Rectangle(center.x - extent.width / 2, center.y, extent.width / 2, extent.height / 2);
                else
                    rectangle = new Rectangle(center.x, center.y - extent.height / 2, extent.width / 2, extent.height / 2);
            } else
            if(horizontal)
                rectangle = new Rectangle(center.x, center.y, extent.width / 2, extent.height / 2);
            else
                rectangle = new Rectangle(center.x, center.y, extent.width / 2, extent.height / 2);
        } else
        {
            rectangle = new Rectangle(0, 0, 0, 0);
        }
        return rectangle;
    }

    protected int getLabelSide(AxisType axistype, int i)
    {
        int side = 0;
        // A stacked chart always uses the title's side. Otherwise only a horizontal radius axis
        // with i of 0 or 1 chooses side 1 or 2, following the title's side with defaults 1 and 2
        // respectively. Every other case gives 0.
        if(chart.isStacked())
            side = chart.getSide(axistype.getTitleId());
        else
        if(radial)
            if(i == 0 && horizontal)
            {
                if(chart.getSide(axistype.getTitleId()) == 2)
                    side = 2;
                else
                    side = 1;
            } else
            if(i == 1 && horizontal)
            {
                if(chart.getSide(axistype.getTitleId()) == 1)
                    side = 1;
                else
                    side = 2;
            } else
            {
                side = 0;
            }
        return side;
    }

    public double toPixel(double d)
    {
        if(radial)
            return valueToScreen(d);
        else
            return toAngle(valueToScreen(d));
    }

    public double getTickLength(int i)
    {
        return 0.0D;
    }

    public Rectangle getRadialBounds(double d)
    {
        // The box around center is scaled by d. Half sizes are taken in integers first, so with
        // extent 401x300 and d=0.5 the width is 200 (from 200*2*0.5) and x is center.x-100.
        if(radial)
            return new Rectangle((int)((double)center.x - (double)(extent.width / 2) * d), (int)((double)center.y - (double)(extent.height / 2) * d), (int)((double)(2 * extent.width / 2) * d), (int)((double)(2 * extent.height / 2) * d));
        else
            throw new ChartException("Radius method called by non Radius axis");
    }

    private void updateCenter()
    {
        // The centre is the middle of the plot bounds, with integer division, so odd sizes round
        // down.
        Rectangle rectangle = chart.getPlotBounds(false);
        extent.width = rectangle.width;
        extent.height = rectangle.height;
        center.x = rectangle.x + rectangle.width / 2;
        center.y = rectangle.y + rectangle.height / 2;
    }

    private void init()
    {
        extent = new Dimension(0, 0);
        center = new Point(0, 0);
    }

    public boolean isCentered()
    {
        return false;
    }

    protected boolean isFlipped()
    {
        return !radial;
    }

    // Stores in result the point at the given fraction of the radius, at the given angle in degrees.
    public static void computeEndpoint(Point result, double angle, double fraction, Dimension size, Point origin, CoordinateMapper coordinatemapper)
    {
        // The radius comes from half the mapped width only, so the path is a circle even when the
        // extent is not square. The degrees are converted to radians, and the offsets are
        // truncated to int. For example, a mapped width of 200, fraction 0.5 and angle 90 give
        // radius 50, dx 0 and dy 50.
        Dimension mappedSize = coordinatemapper.toDeviceDimension(size);
        Point mappedOrigin = coordinatemapper.toModelPoint(origin);
        double radius = (double)mappedSize.width / 2D * fraction;
        double dx = radius * Math.cos(angle * 0.017453292519943295D);
        double dy = radius * Math.sin(angle * 0.017453292519943295D);
        Point mapped = coordinatemapper.toDevicePoint(new Point(mappedOrigin.x + (int)dx, mappedOrigin.y + (int)dy));
        result.x = mapped.x;
        result.y = mapped.y;
    }

    protected void addLabels(int i, int j, Vector vector)
    {
    }

    private void drawTick(int position, double d, PropertyId propertyid, ShapeRenderer shaperenderer, int styleIndex, double innerFraction)
    {
        Point start = new Point(0, 0);
        Point end = new Point(0, 0);
        if(radial)
        {
            // Positions 0 and 1 draw the tick as a full ring at d. Other positions draw a short
            // straight tick across the spoke at that distance from the centre.
            if(position == 0 || position == 1)
            {
                Rectangle rectangle = getRadialBounds(d);
                new EllipseShape(chart.getRenderList(), propertyid, rectangle.x, rectangle.y, rectangle.width, rectangle.height, shaperenderer, null, false, true, true);
            } else
            {
                int axisPosition = getMaxOverlap();
                if(horizontal)
                {
                    // Adding 0.5 before the int cast rounds to the nearest pixel. Each end reaches
                    // 250 units past center only when the position pairs with the axis position as
                    // listed. Position 4 or axis position 2 extends both ends.
                    start.y = end.y = (int)((double)center.y + (double)(extent.height / 2) * d + 0.5D);
                    start.x = center.x;
                    if(axisPosition == 0 && position == 3 || axisPosition == 1 && position == 2 || axisPosition == 2 || position == 4)
                        start.x -= 250;
                    end.x = center.x;
                    if(axisPosition == 1 && position == 3 || axisPosition == 0 && position == 2 || axisPosition == 2 || position == 4)
                        end.x += 250;
                } else
                {
                    start.x = end.x = (int)((double)center.x + (double)(extent.width / 2) * d + 0.5D);
                    start.y = center.y;
                    if(axisPosition == 0 && position == 2 || axisPosition == 1 && position == 3 || axisPosition == 2 || position == 4)
                        start.y += 250;
                    end.y = center.y;
                    if(axisPosition == 1 && position == 2 || axisPosition == 0 && position == 3 || axisPosition == 2 || position == 4)
                        end.y -= 250;
                }
                new ArrowLine(chart.getRenderList(), propertyid, start.x, start.y, end.x, end.y, shaperenderer, null, styleIndex);
            }
        } else
        {
            double inner;
            double outer;
            // These are radius fractions for the spoke's two ends. 0.95 and 1.05 make short marks
            // inside, outside or across the rim, while cases 1 and default start at the given
            // inner fraction.
            switch(position)
            {
            case 1:
                inner = innerFraction;
                outer = 1.05D;
                break;

            case 2:
                inner = 0.95D;
                outer = 1.0D;
                break;

            case 3:
                inner = 1.0D;
                outer = 1.05D;
                break;

            case 4:
                inner = 0.95D;
                outer = 1.05D;
                break;

            default:
                inner = innerFraction;
                outer = 1.0D;
                break;
            }
            d = toAngle(d);
            computeEndpoint(start, d, inner, extent, center, chart.getCoordinateMapper());
            computeEndpoint(end, d, outer, extent, center, chart.getCoordinateMapper());
            // Spoke ticks use the propertyid and styleIndex passed in.
            new ArrowLine(chart.getRenderList(), propertyid, start.x, start.y, end.x, end.y, shaperenderer, null, styleIndex);
        }
    }

    /**
     * Both this method and getTickCount return the side set for the property and ignore i.
     */
    protected int getTickIndex(PropertyId propertyid, int i)
    {
        return chart.getSide(propertyid);
    }

    protected int getTickCount(PropertyId propertyid, int i)
    {
        return chart.getSide(propertyid);
    }
}
