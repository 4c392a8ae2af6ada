/*
 * Builds pseudo-3D geometry from a MarkerShape. For each edge it makes a quadrilateral joining
 * that edge to its copy shifted by (dx, dy). It sorts these side faces with PolygonSorter and then
 * appends the shape's own polygon, so the shape comes after every face. A shape of type 0 gives
 * null instead of a list.
 */
package com.dranetor.threedg.chart;

import java.awt.Polygon;
import java.awt.Rectangle;
import java.util.Vector;

/**
 * Extrudes a MarkerShape by an offset, producing the side polygons
 * followed by the shape itself.
 */
public class PolygonExtruder {
    /**
     * There are no instances; only the static methods are used.
     */
    private PolygonExtruder() {
    }


    static Vector extrude(MarkerShape shape, int dx, int dy, int angle) {
        Vector vector = null;

        Polygon polygon = toPolygon(shape);        // the shape to extrude

        if (polygon != null) {
            vector = new Vector();            // the result

            for (int i = 0; i < polygon.npoints; i++) {
                // j wraps to 0 so that the last point joins the first. A shape with n points
                // therefore gives n side faces.
                int j = (i + 1) % polygon.npoints;

                Polygon tmp = new Polygon();

                tmp.addPoint(polygon.xpoints[i], polygon.ypoints[i]);
                tmp.addPoint(polygon.xpoints[j], polygon.ypoints[j]);
                tmp.addPoint(polygon.xpoints[j] + dx, polygon.ypoints[j] + dy);
                tmp.addPoint(polygon.xpoints[i] + dx, polygon.ypoints[i] + dy);
                vector.addElement(tmp);
            }

            int i;
            // An angle above 90 passes 1 as the last argument to PolygonSorter.sort, and any other
            // angle passes 0.
            if (angle > 90) {
                i = 1;
            } else {
                i = 0;
            }

            PolygonSorter.sort(vector, 0, vector.size() - 1, i);

            // The shape is added after sorting, so it stays at the end of the list regardless of
            // the sort.
            vector.addElement(polygon);
        }

        return vector;
    }


    /**
     * Converts a MarkerShape to a polygon; returns null for a shape of type 0.
     */
    protected static Polygon toPolygon(MarkerShape shape) {
        Polygon polygon = null;

        // Type 0 gives null, which makes extrude return null too. When the shape has no explicit
        // polygon, the four corners of its bounds are used, starting at the top-left and going
        // clockwise on screen.
        if (shape.type != 0) {
            if (shape.polygon == null) {
                Rectangle rect = shape.bounds;
                polygon = new Polygon();
                polygon.addPoint(rect.x, rect.y);
                polygon.addPoint(rect.x + rect.width, rect.y);
                polygon.addPoint(rect.x + rect.width, rect.y + rect.height);
                polygon.addPoint(rect.x, rect.y + rect.height);
            } else {
                // A new Polygon is built from the shape's point arrays, so the result list never
                // holds shape.polygon itself.
                polygon = new Polygon(shape.polygon.xpoints, shape.polygon.ypoints, shape.polygon.npoints);
            }
        }

        return polygon;
    }
}

// eof
