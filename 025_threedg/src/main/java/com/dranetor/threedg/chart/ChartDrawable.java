package com.dranetor.threedg.chart;

import java.awt.Graphics;

/**
 * What a chart draws when it has nothing to plot: validate tells whether the data can be drawn,
 * drawNoData draws the chart's place holder instead.
 */
public interface ChartDrawable
{
    boolean validate();

    void drawNoData(Graphics graphics);
}
