package com.dranetor.threedg.chart;

import java.awt.Point;
import java.awt.Rectangle;
import java.io.Serializable;

/**
 * Turns a box dragged over the plot into the range of groups it covers: the plot is split into one
 * equal slot per group, and a group is in the range when the box reaches into its slot. selectAt
 * anchors the range at the group under a point, so the range always takes that group in.
 */
public class SelectionModel implements Serializable
{
    private final ChartCanvas chart;

    private Rectangle area;

    private int anchorGroup = -1;

    public SelectionModel(ChartCanvas chart)
    {
        this.chart = chart;
    }

    /**
     * The area a box may be dragged in: the plot rectangle given.
     */
    public Rectangle toSelectionRect(Rectangle plot)
    {
        area = plot == null ? new Rectangle() : new Rectangle(plot);
        return new Rectangle(area);
    }

    public void selectAt(Point point)
    {
        anchorGroup = groupAt(point.x);
    }

    /**
     * The first and the last group the box covers; {-1, -1} where there are no groups.
     */
    public int[] rectToRange(Rectangle box)
    {
        int first = groupAt(box.x);
        int last = groupAt(box.x + Math.max(0, box.width - 1));
        if (anchorGroup >= 0)
        {
            first = Math.min(first, anchorGroup);
            last = Math.max(last, anchorGroup);
        }
        anchorGroup = -1;
        return new int[] { first, last };
    }

    private int groupAt(int x)
    {
        int count = chart.getColumnCount();
        if (count <= 0 || area == null || area.width <= 0)
            return -1;
        int group = (int) Math.floor((double) (x - area.x) * count / area.width);
        return Math.max(0, Math.min(count - 1, group));
    }
}
