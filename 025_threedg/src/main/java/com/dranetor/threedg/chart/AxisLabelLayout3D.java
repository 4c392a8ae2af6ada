/*
 * Lays out the tick labels of one axis of a 3D chart on top of NumericAxis. A relative axis
 * position becomes the cube coordinate mOrigin + pos * mScale on a cube edge picked from the axis
 * orientation, and the JChart_3D then transforms and projects that point to the screen. layoutAll
 * projects every tick this way and derives the slope of the projected axis and the direction from
 * its midpoint to a projected point halfway along the cube's side. From these it chooses an angle
 * category and an anchor code, then builds one label rectangle per tick inside the plot extent.
 * draw creates fresh primary and secondary position vectors that drawNumericLine and
 * drawNumericTick append to, and the getters hand them out afterwards. Conversion methods check
 * isNumeric and throw ChartException when called on the other kind of axis.
 */
package com.dranetor.threedg.chart;

import com.dranetor.threedg.pfj.shapes.ShapeRenderer;
import com.dranetor.threedg.pfj.shapes.LabelFormatter;
import com.dranetor.threedg.pfj.shapes.PropertyId;
import com.dranetor.threedg.pfj.regression.NumericUtil;
import com.dranetor.threedg.pfj.geometry.Vector3D;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.Vector;

/**
 * Axis of a 3D chart. Axis positions are projected from the chart cube to the
 * screen and one label rectangle is laid out per tick.
 */
public class AxisLabelLayout3D extends NumericAxis
{
    /**
     * Delegates to the int-depth constructor below with low 0 and high 100.
     */
    public AxisLabelLayout3D(
        final JChart_3D chart3D, final ChartCanvas group, final ChartRenderer renderer, final AxisType axisType,
        final int depth, final int count, final boolean flag, final int origin, final int scale)
    {
        this(chart3D, group, renderer, axisType, depth, count, flag, 0, 100, origin, scale);
    }

    public AxisLabelLayout3D(
        final JChart_3D chart3D, final ChartCanvas source, final ChartRenderer parent, final AxisType axisType, 
        final DataRange range, final int count, final boolean live, final int low, final int high, final int origin, final int scale)
    {
        super(source, parent, axisType, range, live, low, high);
        // mScale is the number of cube units per relative axis position and mOrigin is the cube
        // coordinate at position 0. Every conversion below uses both.
        mScale = scale;
        mOrigin = origin;
        _chart3D = chart3D;
        _overrideBounds = null;
        // drawLabels throws unless this flag is still true, and isHorizontal reports its value.
        labelsDelayed = true;
    }

    /**
     * Like the DataRange form, labels start out delayed, so isHorizontal returns
     * true.
     */
    public AxisLabelLayout3D(
        final JChart_3D chart3D, final ChartCanvas source, final ChartRenderer parent, final AxisType axisType,
        final int depth, final int count, final boolean flag, final int low, final int high, final int origin, final int scale)
    {
        super(source, parent, axisType, depth, flag, low, high);
        mScale = scale;
        mOrigin = origin;
        _chart3D = chart3D;
        _overrideBounds = null;
        labelsDelayed = true;
    }

    /**
     * Negative positions are allowed only while the 3D chart settings turn clipping off.
     */
    protected boolean allowsNegativePositions()
    {
        return !_chart3D.settings.isClipping();
    }

    public void draw()
    {
        // New vectors on each draw keep positions from an earlier pass from piling up.
        // drawNumericLine and drawNumericTick append to these vectors, so they must exist before
        // either runs.
        _labelPositions = new Vector(1);
        _secondaryLabelPositions = new Vector(1);
        super.draw();
    }
    
    /**
     * Draws the labels of the axis.
     * Only allowed while the label calculation is delayed.
     */
    public void drawLabels()
    {
        if(labelsDelayed==false)
            throw new ChartException("call calcLabels only is the calclabel has been delayed (3D charts)");
        
        super.drawLabels();
    }

    protected void addLabels(final int i, final int j, Vector vector)
    {
    
    }

    protected void placeLabel(final int i, final Vector vector, final Rectangle rectangle)
    {
    
    }

    /**
     * Shrinks the rectangle to size d and pins it to a corner chosen by the tick kind. With
     * rectangle (0,0,100,40) and d (30,10), kind 8 gives (70,0,30,10) and kind 9 gives
     * (0,0,30,10). Kind 6 gives (0,30,30,10) when i is 0 and (70,30,30,10) otherwise. Any other
     * kind leaves the rectangle unchanged.
     */
    protected void layoutItem(PropertyId tick, int i, Rectangle rectangle, Dimension d)
    {
        switch(tick.getKind())
        {
        case 6:
            if(i == 0)
            {
                rectangle.width = d.width;
                rectangle.y += rectangle.height - d.height;
                rectangle.height = d.height;
            } else
            {
                rectangle.x += rectangle.width - d.width;
                rectangle.width = d.width;
                rectangle.y += rectangle.height - d.height;
                rectangle.height = d.height;
            }
            break;

        case 8:
            rectangle.x += rectangle.width - d.width;
            rectangle.width = d.width;
            rectangle.height = d.height;
            break;

        case 9:
            rectangle.width = d.width;
            rectangle.height = d.height;
            break;
        }
    }

    protected int getTickIndex(final PropertyId tick, final int c)
    {
        if(tick.getKind() == 6)
            return 0;
        else
        return 2;
    }

    protected int getTickCount(final PropertyId tick, final int c)
    {
        // The count is 0 for kind 8, and for kind 6 when c is 0. Every other case gives 2.
        if(tick.getKind() == 6 && c == 0
            || tick.getKind() == 8)
            return 0;
        else
            return 2;
    }

    protected boolean needsRender()
    {
        return true;
    }

    /**
     * Maps the axis index to an orientation: 6 to 0, 5 to 2 and 0 to 1, and any other index falls
     * back to 0. getPointOnAxis and getAxisPoint read the orientation as the cube coordinate that
     * varies: 0 for x, 1 for y, 2 for z.
     */
    private int getAxisOrientation()
    {
        int orientation = 0;
        switch(axis.getIndex())
        {
        case 6:
            orientation = 0;
            break;

        case 5:
            orientation = 2;
            break;

        case 0:
            orientation = 1;
            break;
        }
        return orientation;
    }

    protected boolean isHorizontal()
    {
        return labelsDelayed;
    }

    protected boolean isFlipped()
    {
        return false;
    }

    protected int getMaxOverlap()
    {
        int maxOverlap = 0;
        // Orientation 2 allows an overlap of 1 and orientation 0 allows none. Orientation 1 takes
        // the value the chart gives for this axis id.
        switch(getAxisOrientation())
        {
        case 2:
            maxOverlap = 1;
            break;

        case 1:
            maxOverlap = chart.getSide(axis.getAxisId());
            break;

        case 0:
            maxOverlap = 0;
            break;
        }
        return maxOverlap;
    }

    /*
     * Whether the given part of this axis is shown
     */
protected boolean isPassEnabled(int tick)
    {
        // The 3D chart's visibility lookup receives the orientation, not the raw axis index.
        return _chart3D.isAxisVisible(getAxisOrientation(), tick);
    }

    /**
     * Numeric axes only. Turns major into a relative value as (major - mOrigin) / mScale before
     * positionToValue. With mOrigin 100 and mScale 50, major 200 gives 2.0.
     */
    public double getTickLength(int major)
    {
        if(isNumeric())
            return positionToValue(((double)major - mOrigin) / mScale);
        else
            throw new ChartException("Numerical method called by ordinal axis");
    }

    public double getLabelOffset(int major)
    {
        // Ordinal counterpart of getTickLength that scales and offsets in the forward direction,
        // so mOrigin 100, mScale 50 and ordinal index 3 give 250.
        if(!isNumeric())
            return mOrigin + getOrdinalIndex(major) * mScale;
        else
            throw new ChartException("Numerical method called by ordinal axis");
    }

    public double toPixel(double d)
    {
        // Maps a data value to its relative axis position through valueToScreen, then to a cube
        // coordinate. A relative 0.5 with mOrigin 100 and mScale 50 gives 125.
        if(isNumeric())
            return mOrigin + valueToScreen(d) * mScale;
        else
            throw new ChartException("Numerical method called by ordinal axis");
    }

    /**
     * for this minor tick, which series major is it closest to
     * @param minor
     */
    public int getTickCountFor(int minor)
    {
        // Undoes the mOrigin and mScale mapping in double arithmetic so the fraction survives. For
        // example, minor 225 with mOrigin 100 and mScale 50 gives 2.5, which getNearestOrdinal
        // then resolves.
        if(!isNumeric())
            return getNearestOrdinal((double)(minor - mOrigin)/mScale);
        else
            throw new ChartException("Ordinal Axis method call on numerical axis");
    }

    public int getMinorCount(int pixel)
    {
        // Same inverse mapping as getTickCountFor, with the relative position handed to
        // getOrdinalPosition instead.
        if(!isNumeric())
            return getOrdinalPosition(((double)pixel - mOrigin) / mScale);
        else
            throw new ChartException("Ordinal Axis method call on numerical axis");
    }

    protected boolean hasDataLabels(AxisType type)
    {
        return false;
    }

    protected int getLabelSide(AxisType tick, int labelCount)
    {
       int tkind;
       // The side comes from the chart for the given axis type's title id only when the chart has
       // a label count. Otherwise side 0 is used.
       if(chart.hasLabelCount())
           tkind = chart.getSide(tick.getTitleId());
       else
           tkind = 0;
        
        return tkind;
    }

    public double getBaseValue()
    {
        // The smallest axis position, mapped to a cube coordinate the same way as toPixel.
        if(isNumeric())
            return mOrigin + getMinPosition() * mScale;
        else
            throw new ChartException("Numerical method called by ordinal axis");
    }

    public double getGridOffset(int index, int tick)
    {
        // Ordinal grid positions get the same offset and scale as getLabelOffset.
        if(!isNumeric())
            return mOrigin + getOrdinalLabelPosition(index, tick) * mScale;
        else
            throw new ChartException("Numerical method called by ordinal axis");
    }

    /**
     * Ordinal axes only, like getGridOffset. A position like getGridOffset's (getOrdinalSpan gives
     * a coordinate on the axis, as AxisRenderer.getGridSpan reads it), so it is offset by mOrigin
     * as well as scaled.
     */
    public double getGridSpan(int index, int tick)
    {
        if(!isNumeric())
            return mOrigin + getOrdinalSpan(index, tick) * mScale;
        else
            throw new ChartException("Numerical method called by ordinal axis");
    }

    /*
     * Lay out one label rectangle per tick
     */
    protected void layoutAll(final int axisType, int numLabels, Vector rLabel, Vector tickValues, Vector labelPositions,
                                    Rectangle labelBounds, boolean fit, int d1, int d2, int d3, LabelFormatter frame, Dimension d)
    {
        // Tick positions in screen coordinates
        final int axisOrientation = getAxisOrientation();
        // Each tickValues entry is cast to Double, so the vector must hold at least numLabels
        // Double relative positions. Otherwise the element lookup or the cast throws.
        Point[] ticks = projectPoints(axisType, axisOrientation, numLabels, tickValues);
        // The projected axis slope, folded into the range 1 to 180 degrees. A horizontal axis
        // gives 180, and one running at -45 degrees gives 135.
        final int axisVectorAngle = getLabelAngle(axisType, axisOrientation);
        // Direction in degrees from the projected axis midpoint to the projected point halfway
        // along the cube's side for this orientation. It tells which side of the axis the labels
        // go on.
        final int labelAngle = getTextAngle(axisType, axisOrientation, getAxisPoint(axisOrientation, _chart3D.getCubeSize()));
        // fit selects the category limits. An axis angle of 45 is category 4 when fit is false and
        // 3 when fit is true. An angle of 135 is category 5 or 6 in the same way.
        final int angleCategory = getAngleCategory(axisVectorAngle, fit);
        // Anchor code of the labels, chosen from the axis slope and the side the axis centre lies on
        int spinnedAngle = 0;
        switch(angleCategory)
        {
        case 1:
            // Code 7 when labelAngle is above an axis angle over 90, or below an axis angle under
            // 90. For example, axis 178 with direction 270 gives 7, while axis 178 with direction
            // 100 gives 3.
            if(labelAngle > axisVectorAngle && axisVectorAngle > 90 || labelAngle < axisVectorAngle && axisVectorAngle < 90)
                spinnedAngle = 7;
            else
                spinnedAngle = 3;
            break;

        case 2:
            // The remaining categories test whether the label direction lies within the half-turn
            // from axisVectorAngle to axisVectorAngle + 180. With axis 90, direction 200 is inside
            // and gives code 1, while direction 10 is outside and gives 5.
            if(labelAngle >= axisVectorAngle && labelAngle <= axisVectorAngle + 180)
                spinnedAngle = 1;
            else
                spinnedAngle = 5;
            break;

        case 3:
        case 4:
            if(labelAngle >= axisVectorAngle && labelAngle <= axisVectorAngle + 180)
                spinnedAngle = 2;
            else
                spinnedAngle = 6;
            break;

        case 5:
        case 6:
            if(labelAngle >= axisVectorAngle && labelAngle <= axisVectorAngle + 180)
                spinnedAngle = 8;
            else
                spinnedAngle = 4;
            break;
        }
        // Bounds of the plot area, centred on the origin
        Dimension plotSize = chart.getCoordinateMapper().getExtent();
        // Extent halves use integer division centred on 0, so a width of 1001 gives xMin -500 and
        // xMax 500. The label rectangles below are built between these limits.
        int xMin = -plotSize.width/2;
        int xMax =  plotSize.width/2;
        int yMin = -plotSize.height/2;
        int yMax =  plotSize.height/2;
        int xSpan, ySpan; 
        if(numLabels > 1)
        {
            // Per-step tick spacing from the first and last ticks. The difference is divided with
            // integer truncation before the sign is dropped, so x running from 0 to 900 over 4
            // labels gives xSpan 300.
            ySpan = Math.abs((ticks[numLabels - 1].y - ticks[0].y) / (numLabels - 1));
            xSpan = Math.abs((ticks[numLabels - 1].x - ticks[0].x) / (numLabels - 1));
        }
        else{
                // With one label or none, the spacing falls back to the length of the whole
                // projected axis from position 0 to 1.
                Point start = getPointOnAxis(axisType, axisOrientation, 0.);
                Point end   = getPointOnAxis(axisType, axisOrientation, 1.);
                ySpan = Math.abs(end.y - start.y) / 1;
                xSpan = Math.abs(end.x - start.x) / 1;
        }

        Rectangle last = null;

        for(int i = 0; i < numLabels; i++)
        {
            // Calculate bounds based on an anchor point
            switch(angleCategory){
                // Near-horizontal axes get a column xSpan wide, centred on the tick. It reaches
                // from yMin to LABEL_GAP short of the tick for code 3, or from LABEL_GAP past the
                // tick to yMax otherwise.
                case 1:
                if(spinnedAngle == 3)
                    last = new Rectangle(ticks[i].x - xSpan/2, yMin, xSpan, ticks[i].y - yMin - LABEL_GAP);
                else
                    last = new Rectangle(ticks[i].x-xSpan/2, ticks[i].y + LABEL_GAP, xSpan, (yMax - ticks[i].y) - LABEL_GAP);
                break;
                case 2:
                // Near-vertical axes get a band ySpan high, centred on the tick and kept LABEL_GAP
                // clear of it. The band runs toward xMax for code 1 or toward xMin for code 5.
                if(spinnedAngle == 1)
                    last = new Rectangle(ticks[i].x + LABEL_GAP , ticks[i].y-ySpan/2, xMax-ticks[i].x - LABEL_GAP,ySpan);
                else
                    last = new Rectangle(xMin, ticks[i].y-ySpan/2 , ticks[i].x - xMin - LABEL_GAP,ySpan);
                break;
                case 3:
                // Sloped categories 3 to 6 put one corner of the rectangle exactly on the tick,
                // with no gap. The rectangle fills toward the plot edge on the side the anchor
                // code selects.
                if(spinnedAngle == 2)
                    last = new Rectangle(ticks[i].x, yMin, xSpan, ticks[i].y - yMin);
                else
                    last = new Rectangle(ticks[i].x - xSpan, ticks[i].y ,xSpan, yMax-ticks[i].y);
                break;
                case 4:
                if(spinnedAngle == 2)
                    last = new Rectangle(ticks[i].x, ticks[i].y - ySpan, xMax - ticks[i].x, ySpan);
                else
                    last = new Rectangle(xMin, ticks[i].y, ticks[i].x - xMin, ySpan);
                break;
                case 5:
                if(spinnedAngle == 4)
                    last = new Rectangle(xMin, ticks[i].y - ySpan, ticks[i].x - xMin, ySpan);
                else
                    last = new Rectangle(ticks[i].x, ticks[i].y, xMax - ticks[i].x, ySpan);
                break;
                case 6:
                if(spinnedAngle == 4)
                    last = new Rectangle(ticks[i].x - xSpan, yMin, xSpan, ticks[i].y - yMin);
                else
                    last = new Rectangle(ticks[i].x, ticks[i].y, xSpan, yMax - ticks[i].y);
                break;
            }

            if (last == null)
                throw new ChartException("Internal error: rLabel null");

            // Inserting at i keeps rLabel and labelPositions index-aligned: entry i holds the
            // tick's rectangle and its anchor code as an Integer. Each vector must already hold at
            // least i entries, or insertElementAt throws.
            rLabel.insertElementAt(last, i);
            labelPositions.insertElementAt(new Integer(spinnedAngle), i);
        }

        // Copies the override field by field into the caller's rectangle, so the caller sees the
        // change in place. This applies only when setOverrideBounds has stored a rectangle and a
        // labelBounds was passed.
        if(labelBounds != null && _overrideBounds != null)
        {
            labelBounds.x = _overrideBounds.x;
            labelBounds.y = _overrideBounds.y;
            labelBounds.width = _overrideBounds.width;
            labelBounds.height = _overrideBounds.height;
        }
    }

    protected Vector getLabelPositions()
    {
        // Numeric axes get null. Ordinal axes with index 5 walk data columns unless centred, in
        // which case the vector comes back empty. All other ordinal axes walk items. Preconditions
        // checks each index against the item or column count.
        Vector labelPositions = null;
        if(isNumeric() == false)
        {
            int count = getLabelCount();
            labelPositions = new Vector(count);
            if(axis.getIndex() != 5)
            {
                AxisLayout walker = new AxisLayout(chart, dataSet, true);
                while (walker.hasNext())
                {
                    // get an ordinal index
                    int majorCat = walker.next();
                    Preconditions.check(majorCat >= 0 && majorCat < dataSet.getItemCount());
                    labelPositions.addElement(new PropertyId(-3, majorCat));
                }
            }
            else
            {
                if(isCentered() == false)
                {
                    ColumnCursor walker = new ColumnCursor(chart, dataSet, false);
                    while(walker.hasNext())
                    {
                        int major = walker.next();
                        Preconditions.check(major >= 0 && major < dataSet.getDataCols());
                        labelPositions.addElement(new PropertyId(-3, -3, major));
                    }
                }
            }
        }
        return labelPositions;
    }

    protected Vector getLabelTexts()
    {
        // Ordinal texts follow the same split as getLabelPositions. Item walks take column labels,
        // column walks take row labels, and centred index-5 axes take the label set for
        // currentIndex from labelLayout.
        if(isNumeric())
            return getLabelStrings();
        else
        {
            int count = getLabelCount();
            Vector text = new Vector(count);
            if(axis.getIndex() != 5)
            {
                AxisLayout walker = new AxisLayout(chart, dataSet, true);
                while(walker.hasNext())
                {
                    int majorCat = walker.next();
                    Preconditions.check(majorCat >= 0 && majorCat < dataSet.getItemCount());
                    String str = chart.getColumnLabel(majorCat);
                    text.addElement(str);
                }
            } else
            {
                if(isCentered() == false)
                {
                    ColumnCursor walker = new ColumnCursor(chart, dataSet, true);
                    while(walker.hasNext())
                    {
                        int major = walker.next();
                        Preconditions.check(major >= 0 && major < dataSet.getDataCols());
                        String str = chart.getRowLabel(major);
                        text.addElement(str);
                    }
                } else
                    text = labelLayout.getLabels(currentIndex);
            }
            return text;
        }
    }

    private int getAngleCategory(int labelAngle, boolean isHoriz)
    {
        // Category 1 covers angles within HORIZ_ANGLE_LIMIT of horizontal, and category 2 covers
        // 81 to 99 degrees. The rest split at LOW_GROUP_LIMIT, 90 and HIGH_GROUP_LIMIT, and those
        // two limits depend on isHoriz.
        final int LOW_GROUP_LIMIT = isHoriz ? 80 : 20;
        final int HIGH_GROUP_LIMIT = isHoriz ? 99 : 170;
        int category;
        if(labelAngle < HORIZ_ANGLE_LIMIT || labelAngle > (180 - HORIZ_ANGLE_LIMIT))
            category = 1;
        else if(labelAngle > 80 && labelAngle < 100)
            category = 2;
        else if(labelAngle < LOW_GROUP_LIMIT)
            category = 3;
        else if(labelAngle < 90)
            category = 4;
        else if(labelAngle < HIGH_GROUP_LIMIT)
            category = 5;
        else
            category = 6;
        return category;
    }

    /**
     * Return the angle in degrees from the middle of the axis to a point
     *
     * @param p the point
     * @return angle
     */
    private int getTextAngle(int axisType, int orientation, Point p)
    {
        Point p2 = getPointOnAxis(axisType, orientation, 0.);
        Point p1 = getPointOnAxis(axisType, orientation, 1.);

        // Midpoint of the projected axis ends, halving the span with integer division.
        Point pMid = new Point(Math.min(p1.x, p2.x) + Math.abs(p1.x - p2.x)/2,
                               Math.min(p1.y, p2.y) + Math.abs(p1.y - p2.y)/2);

        int countWithinGroup;

        int dX = p.x  - pMid.x;
        int dY = p.y - pMid.y;

        double a;
        if(dX == 0)
        {
            if(dY < 0)
                a = -Math.PI / 2;
            else
                a = Math.PI / 2;
        } else
            a = Math.atan((double)dY / dX);
        // atan covers only -90 to 90 degrees, so the quadrant is restored from the signs. For
        // example, dX 10 and dY 10 give 45; dX -10 and dY 10 give -45 + 180 = 135; dX 10 and dY
        // -10 give -45 + 360 = 315.
        countWithinGroup = NumericUtil.round(180./Math.PI * a);
        if(dX < 0 && dY >= 0)
            countWithinGroup += 180;
        else
            if(dX < 0 && dY < 0)
                countWithinGroup += 180;
            else
                if(dX > 0 && dY < 0)
                    countWithinGroup += 360;
        return  countWithinGroup;
    }

    /**
     * Get the degree of rotation for this axis,
     * calculated from the slope of the axis line
     */
    private int getLabelAngle(int side, int orientation)
    {
        Point start = getPointOnAxis(side, orientation, 0.0);
        Point end   = getPointOnAxis(side, orientation, 1.0);

        //  Now get the angle this axis line makes
        double dx = end.x - start.x;
        double dy = end.y - start.y;
        return  toHalfTurnAngle(dx, dy);
    }

    private static int toHalfTurnAngle(double i, double j)
    {
        double a =  Math.atan2(j, i);
        int angle = NumericUtil.round(180./Math.PI * a);
        // Folds atan2's range of -180 to 180 into 1 to 180, so a line and its reverse get the same
        // angle. For example, 0 becomes 180, -45 becomes 315 and then 135, and 90 becomes 270 and
        // then 90.
        while(angle < 180)
            angle += 180;
        while(angle > 180)
            angle -= 180;
        return angle;
    }

    /**
     * Returns the screen positions of the given relative positions along the axis.
     *
     * @param sideFlag side
     * @param orientation axis orientation
     * @param i number of points
     * @param pos relative positions as Double
     */
    private Point[] projectPoints(int sideFlag, int orientation, int i, Vector pos)
    {
        Point p = null;
        Point[] indrpoints = new Point[i];
        for(int cpt = 0; cpt < i; cpt++)
        {
            p = getPointOnAxis(sideFlag, orientation, ((Double)pos.elementAt(cpt)).doubleValue());
            indrpoints[cpt] = p;
        }
        return indrpoints;
    }

    /**
     * Get the screen point at a relative position along the axis
     *
     * @return screen point
     */
    private Point getPointOnAxis(int side, int orientation, double pos)
    {
        Vector3D cubeSize = _chart3D.getCubeSize();
        Vector3D ref = null;

        // Calculate the pos in unit space
        switch(orientation)
        {
        case 0:
            // The cube coordinate is mOrigin + pos * mScale truncated to int, so mOrigin 100,
            // mScale 50 and pos 0.5 give 125. Orientation 0 varies x along the edge where y is 0
            // and z is cubeSize.z.
            ref = new Vector3D((int)(mOrigin + pos * mScale), 0.0, cubeSize.z);
            break;

        case 1:
            // Orientation 1 varies y on one of two edges, picked by side. Side 0 uses the edge at
            // x 0 and z cubeSize.z; any other side uses the edge at x cubeSize.x and z 0.
            if(side == 0)
                ref = new Vector3D(0.0, (int)(mOrigin + pos * mScale), cubeSize.z);
            else
                ref = new Vector3D(cubeSize.x, (int)(mOrigin + pos * mScale), 0.0);
            break;

        case 2:
            ref = new Vector3D(cubeSize.x, 0.0, (int)(mOrigin + pos * mScale));
            break;
        }

        // Transform and project to the screen
        _chart3D.transformPoint3d(ref);
        return _chart3D.projectPoint3d(ref);
    }

    private Point getAxisPoint(int orientation, Vector3D vCube)
    {
        Vector3D pointOnAxis = null;

        switch(orientation)
        {
        case 0:
            // Unlike getPointOnAxis, this point sits halfway along the orientation's coordinate
            // with the other two coordinates at 0, not on the labelled edge.
            pointOnAxis = new Vector3D(vCube.x / 2., 0., 0.);
            break;

        case 1:
            pointOnAxis = new Vector3D(0., vCube.y / 2., 0.);
            break;

        case 2:
            pointOnAxis = new Vector3D(0., 0., vCube.z / 2.);
            break;
        }
        _chart3D.transformPoint3d(pointOnAxis);
        return _chart3D.projectPoint3d(pointOnAxis);
    }

    public ShapeRenderer getPrimaryPlacement()
    {
        return _primaryPlacement;
    }

    public boolean isFirstVisible(AxisType axisType)
    {
        // Axis index 0 reads the Y grid flags, 5 the Z flags and 6 the X flags. The axis counts as
        // visible if any of lines, bands or marks is on, and any other index throws
        // ChartException.
        switch(axisType.getIndex())
        {
        case 0:
            return chart.hasYGridLines() || chart.hasYGridBands() || chart.hasYGridMarks();

        case 5:
            return chart.hasZGridLines() || chart.hasZGridBands() || chart.hasZGridMarks();

        case 6:
            return chart.hasXGridLines() || chart.hasXGridBands() || chart.hasXGridMarks();
        }
        throw new ChartException("Axis3D::getMajorGridDisplay not implemented for this axis");
    }

    public Vector getPrimaryLabelPositions()
    {
        return _labelPositions;
    }

    public ShapeRenderer getSecondaryPlacement()
    {
        return _secondaryPlacement;
    }
    public PropertyId getPrimaryTick()
    {
        return _primaryTick;
    }
    public PropertyId getSecondaryTick()
    {
        return _secondaryTick;
    }

    public Vector getSecondaryLabelPositions()
    {
        return _secondaryLabelPositions;
    }

    protected void drawNumericLine(PropertyId primaryTick, double value, ShapeRenderer placement)
    {
        // Stores the cube coordinate rather than the relative value. Placement and tick are
        // overwritten on each call, so the last line drawn wins.
        _labelPositions.addElement(new Double(mOrigin+ value * mScale));
        _primaryPlacement = placement;
        _primaryTick = primaryTick;
    }

    protected void drawNumericTick(PropertyId secondaryTick, double value, ShapeRenderer placement)
    {
        // Minor positions outside the relative range 0 to 1 are dropped and do not replace the
        // secondary placement or tick.
        if(NumericUtil.isBetween(value, 0., 1.))
        {
            _secondaryLabelPositions.addElement(new Double(mOrigin + value * mScale));
            _secondaryPlacement = placement;
            _secondaryTick = secondaryTick;
        }
    }
    
    void setOverrideBounds(Rectangle r)
    {
        // The rectangle is kept by reference, so changes made to r later still show up when
        // layoutAll copies it.
        _overrideBounds = r;
    }
    
    public void layoutLabels()
        { // do nothing
        }

    private Rectangle _overrideBounds; // used on Z labels to keep within the chart space
    private static final int HORIZ_ANGLE_LIMIT = 10; // +- degrees from pure horizontal
    private JChart_3D _chart3D;
    protected boolean labelsDelayed;
    protected int mScale; // how many screen pixels per user unit
    protected int mOrigin; // screen coordinate matching value 0 on the axis
    private Vector _labelPositions;
    private Vector _secondaryLabelPositions;
    private ShapeRenderer _secondaryPlacement;
    private ShapeRenderer _primaryPlacement;
    private PropertyId _primaryTick;
    private PropertyId _secondaryTick;
    
    // Space between label and tick point
    private static final int LABEL_GAP = 300;
    /** the various sides that are possible for a label */
    private static final int LEFT_EDGE = 1;
    private static final int RIGHT_EDGE = 2;
    private static final int TOP_EDGE = 3;
    private static final int BOTTOM_EDGE = 4;
    private static final int BASE_EDGE = 5;
    private static final int FRONT_EDGE = 6;
}
