package com.dranetor.threedg.chart;

/**
 * The frame of the radial (radar and polar) charts: the plot frame without depth faces, since the
 * points are placed around its centre and not in a cube.
 */
public class Anchor extends ErrorBar
{
    public Anchor(ChartCanvas canvas)
    {
        super(canvas);
    }

    public void layout()
    {
        super.layout();
        length = 0;
        dx = 0.0;
        dy = 0.0;
        startCap = null;
        endCap = null;
    }
}
