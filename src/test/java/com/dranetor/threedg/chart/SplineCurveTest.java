/*
 * Checks SplineCurve.smooth on a four-knot zigzag, which must give 12 samples per segment plus the
 * end and pass through every knot, and on a single point, which gives an empty polygon.
 */
package com.dranetor.threedg.chart;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Polygon;

import org.junit.jupiter.api.Test;

class SplineCurveTest {

    @Test
    void smoothingPassesThroughEveryKnotWithTwelveSamplesPerSegment() {
        Polygon source = new Polygon(new int[] {0, 10, 20, 30}, new int[] {0, 40, 0, 40}, 4);

        Polygon smooth = SplineCurve.smooth(source);

        // Three segments of 12 samples, plus the final knot, make 37 points; knot k sits at index
        // 12k.
        assertEquals(1 + 3 * 12, smooth.npoints);
        for (int knot = 0; knot < 4; knot++) {
            assertEquals(source.xpoints[knot], smooth.xpoints[knot * 12]);
            assertEquals(source.ypoints[knot], smooth.ypoints[knot * 12]);
        }
    }

    @Test
    void fewerThanTwoPointsGiveAnEmptyPolygon() {
        assertEquals(0, SplineCurve.smooth(new Polygon(new int[] {5}, new int[] {5}, 1)).npoints);
    }
}
