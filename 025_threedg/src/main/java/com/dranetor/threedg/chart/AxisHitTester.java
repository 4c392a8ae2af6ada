/*
 * Classifies where a mouse event falls inside a chart element and returns a HitResult tagged with
 * a region code. hitTest gives radar and polar charts region 0 without testing. Single-stack types
 * are tested along y and all other types along x. Both tests compute the element's bounds, map
 * them through the CoordinateMapper, and split that extent into a centre band noto percent wide
 * with an edge band on each side.
 */
package com.dranetor.threedg.chart;

import com.dranetor.threedg.pfj.shapes.ChartElement;
import com.dranetor.threedg.pfj.shapes.RenderList;

import java.awt.Rectangle;
import java.awt.event.MouseEvent;

public class AxisHitTester
{
    public AxisHitTester(RenderList items, CoordinateMapper mapper)
    {
        axisModel = items;
        layout = mapper;
    }

    /**
     * Region codes come from the constants below: 0 for no band, 1 and 3 for the two edge bands,
     * and 2 for the centre band.
     */
    public HitResult hitTest(GraphType type,
        MouseEvent e,
        ChartElement find,
        double noto)
    {
        HitResult ho = null;
        if(type.isRadar() || type.isPolar())
        {
            ho = new HitResult(e, find);
            ho.setRegion(0);
        } else
        {
            if(type.isSingleStack())
                ho = hitTestVertical(e, find, noto);
            else
                ho = hitTestHorizontal(e, find, noto);
        }
        return ho;
    }


    /**
     * Hit test the element along x against a centre range given in percent
     * of its width.
     */
    private HitResult hitTestHorizontal(MouseEvent e, ChartElement find, double noto)
    {
        HitResult ho = new HitResult(e, find);
        final int m = 2;
        ho.setRegion(0);
        final int id = find.getPointIndex();
        final int graphSet = find.getElementKind();
        final double x = (double)e.getX();
        final Rectangle bounds = find.computeBounds();
        final Rectangle r =  layout.toModelRect(bounds);
        final double leftBoundsLimit  = r.x                          + r.width * 0.0;
        final double rightBoundsLimit = r.x                      + r.width * 1.0;
        // Worked example: r.x 100, width 200 and noto 20 give xCenter 200 and notoRange 20, so the
        // centre band runs from 180 to 220. Then x 190 gives region 2, x 150 gives LEFT_EDGE, x
        // 250 gives RIGHT_EDGE, and x 310 stays 0. r.width/2 is integer division, so an odd width
        // puts the centre half a unit low.
        double xCenter = r.x + r.width/2;
        double notoRange = r.width* noto/100.0/2.;
        double notoLimit1 = xCenter - notoRange;
        double notoLimit2 = xCenter + notoRange;
        // The centre test is strict, so an x exactly on a noto limit falls to an edge band. With
        // noto 0 the centre band is empty, and an x at the centre passes both edge checks and ends
        // as RIGHT_EDGE because that check runs second.
        if(x > notoLimit1 && x < notoLimit2)
            ho.setRegion(m);
        else
        {            
            if(x >= leftBoundsLimit && x <= notoLimit1)
                ho.setRegion(LEFT_EDGE);
            if(x >= notoLimit2 && x <= rightBoundsLimit)
                ho.setRegion(RIGHT_EDGE);
        }
        return ho;
    }


    /**
     * Hit test the element along y against a centre range given in percent
     * of its height.
     */
    private HitResult hitTestVertical(MouseEvent e,
        ChartElement find,
        double noto)
    {
        HitResult ho = new HitResult(e, find);
        final int m = 2;
        ho.setRegion(0);
        final int id = find.getPointIndex();
        final int graphSet = find.getElementKind();
        final double x = (double)e.getY();
        final Rectangle bounds = find.computeBounds();
        final Rectangle r =  layout.toModelRect(bounds);
        final double highBoundsLimit  = r.y                          - r.height * 1.0;
        final double lowBoundsLimit = r.y                      + r.height * 1.0;
        double yCenter = r.y + r.height/2;
        // Same split as the horizontal test, applied to the mouse y and the mapped rectangle's
        // height. LEFT_EDGE marks the band on the r.y side of the centre and RIGHT_EDGE the band
        // beyond it.
        double notoRange = r.height* noto/100.0/2.;
        double notoHighLimit = yCenter - notoRange;
        double notoLowLimit = yCenter + notoRange;

        if(x > notoHighLimit && x < notoLowLimit)
            ho.setRegion(m);
        else
        {
            if(x >= highBoundsLimit && x <= notoHighLimit)
                ho.setRegion(LEFT_EDGE);
            if(x >= notoLowLimit && x <= lowBoundsLimit)
                ho.setRegion(RIGHT_EDGE);
        }
        return ho;
    }

    private RenderList axisModel;
    private CoordinateMapper layout;

    private final static int LEFT_EDGE = 1;
    private final static int RIGHT_EDGE = 3;
}
