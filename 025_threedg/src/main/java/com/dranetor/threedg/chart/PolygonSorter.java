package com.dranetor.threedg.chart;

import java.awt.Polygon;
import java.util.Vector;

/**
 * Orders the side faces of an extruded shape from back to front, so that faces drawn later cover
 * the ones behind them. The depth runs up and to the right for direction 0 and up and to the left
 * for direction 1.
 */
final class PolygonSorter
{
    private PolygonSorter()
    {
    }

    /**
     * Sorts the polygons at lo..hi (both inclusive) of the vector, farthest first. Faces of equal
     * depth keep their order.
     */
    static void sort(Vector polygons, int lo, int hi, int direction)
    {
        for (int i = lo + 1; i <= hi; i++)
        {
            Object face = polygons.elementAt(i);
            double key = depth((Polygon) face, direction);
            int j = i - 1;
            while (j >= lo && depth((Polygon) polygons.elementAt(j), direction) < key)
            {
                polygons.setElementAt(polygons.elementAt(j), j + 1);
                j--;
            }
            polygons.setElementAt(face, j + 1);
        }
    }

    /**
     * How far back the face's centre lies along the depth direction; screen y grows downwards.
     */
    private static double depth(Polygon face, int direction)
    {
        double x = 0.0;
        double y = 0.0;
        for (int i = 0; i < face.npoints; i++)
        {
            x += face.xpoints[i];
            y += face.ypoints[i];
        }
        if (face.npoints > 0)
        {
            x /= face.npoints;
            y /= face.npoints;
        }
        return (direction == 1 ? -x : x) - y;
    }
}
