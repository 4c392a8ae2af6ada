package com.dranetor.reports.formatter.formatter.lightmodel;

import com.dranetor.reports.common.ScreenPoint;
import com.dranetor.reports.common.enums.LineStyle;
import com.dranetor.reports.formattedcontentmodel.IFCMGridLine;
import com.dranetor.reports.formatter.formatter.objectformatter.GridLineObject;

import java.awt.Color;

/**
 * Represents a gridline of a page. The start and end points of the
 * underlying line object are shifted by the given offset.
 *
 */
public class GridLine implements IFCMGridLine
{
    private GridLineObject object;
    /**
     * The offset moves the start and end points only; the line width is worked out from the
     * unshifted points.
     */
    ScreenPoint offset;

    public GridLine(GridLineObject object, ScreenPoint offset )
    {
        this.object = object;
        this.offset = offset;
    }

    /**
     * @return the line style
     */
    public LineStyle getLineStyle()
    {
        return this.object.getLineStyle();
    }


    /**
     * @return the color
     */
    public Color getColour()
    {
        return this.object.getColor();
    }

    /**
     * @return the start point, shifted by the offset
     */
    public ScreenPoint getStartPoint()
    {
        // A new point is built on every call, so changing the result never moves the wrapped line
        // or the offset.
        return new ScreenPoint(object.getStartPoint().x + offset.x,
                object.getStartPoint().y + offset.y);
    }
    /**
     * @return the end point, shifted by the offset
     */
    public ScreenPoint getEndPoint()
    {
        return new ScreenPoint(object.getEndPoint().x + offset.x,
                object.getEndPoint().y + offset.y);
    }
    /**
     * @return int the line width
     */
    public int getLineWidth()
    {
        // The width is the smaller of the horizontal and vertical extents of the line.
        if (object.getEndPoint().x - object.getStartPoint().x > object.getEndPoint().y - object.getStartPoint().y) {
            // The width is taken as the difference, with no absolute value, so a line running left
            // or up gives a negative width. Example: (0,0) to (300,20) gives 20.
            return object.getEndPoint().y - object.getStartPoint().y;
        }
        return object.getEndPoint().x - object.getStartPoint().x;
    }
}
