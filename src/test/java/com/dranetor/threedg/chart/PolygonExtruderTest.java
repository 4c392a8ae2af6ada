/*
 * Extrudes a 10 by 10 square by an offset of -5, -5 and checks the faces that come back: the sides
 * ordered back to front, then the square's own outline last, five polygons in all.
 */
package com.dranetor.threedg.chart;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Polygon;
import java.awt.Rectangle;
import java.util.Vector;

import org.junit.jupiter.api.Test;

class PolygonExtruderTest
{
    @Test
    void sideFacesComeBackToFrontThenTheOutline()
    {
        // depth up and to the left: the top and left sides lie behind the right and bottom ones
        Vector faces = PolygonExtruder.extrude(new MarkerShape(new Rectangle(0, 0, 10, 10)), -5, -5, 135);
        assertEquals(5, faces.size());
        Polygon first = (Polygon) faces.elementAt(0);
        Polygon second = (Polygon) faces.elementAt(1);
        // The first face is the top edge, (0,0) to (10,0), joined to its copy shifted to (5,-5)
        // and (-5,-5).
        assertArrayEquals(new int[] {0, 10, 5, -5}, first.xpoints);
        assertArrayEquals(new int[] {0, 0, -5, -5}, first.ypoints);
        // The second is the left edge, (0,10) to (0,0), joined to (-5,-5) and (-5,5).
        assertArrayEquals(new int[] {0, 0, -5, -5}, second.xpoints);
        assertArrayEquals(new int[] {10, 0, -5, 5}, second.ypoints);
        assertEquals(4, ((Polygon) faces.lastElement()).npoints);
        // The outline keeps the square's corners unshifted.
        assertArrayEquals(new int[] {0, 10, 10, 0}, ((Polygon) faces.lastElement()).xpoints);
    }
}
