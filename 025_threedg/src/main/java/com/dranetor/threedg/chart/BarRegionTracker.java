package com.dranetor.threedg.chart;

import com.dranetor.threedg.pfj.shapes.RenderList;

import java.awt.Rectangle;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Records the rectangle of each flat bar a chart draws, with its series, group and value, so that
 * the bars can be found again by their place (ChartCanvas's bar tracking mode).
 */
public class BarRegionTracker implements Serializable
{
    private final ChartCanvas chart;

    private final RenderList displayList;

    private final List regions = new ArrayList();

    public BarRegionTracker(ChartCanvas chart, RenderList displayList)
    {
        this.chart = chart;
        this.displayList = displayList;
    }

    public void add(int series, int group, double value, Rectangle bounds)
    {
        regions.add(new Object[] { new Integer(series), new Integer(group), new Double(value), new Rectangle(bounds) });
    }
}
