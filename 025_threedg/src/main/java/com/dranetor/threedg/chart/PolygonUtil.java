package com.dranetor.threedg.chart;

import java.awt.Polygon;

/**
 * Polygon helpers for the chart's region filling.
 */
public final class PolygonUtil
{
    private PolygonUtil()
    {
    }

    /**
     * A copy of the polygon whose last point is its first one again; a polygon already closed, or
     * empty, is copied as it is.
     */
    public static Polygon closePolygon(Polygon polygon)
    {
        Polygon closed = new Polygon(polygon.xpoints, polygon.ypoints, polygon.npoints);
        int last = polygon.npoints - 1;
        if (last > 0 && (polygon.xpoints[0] != polygon.xpoints[last]
                || polygon.ypoints[0] != polygon.ypoints[last]))
        {
            closed.addPoint(polygon.xpoints[0], polygon.ypoints[0]);
        }
        return closed;
    }
}
