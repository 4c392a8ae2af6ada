package com.dranetor.threedg.chart;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.io.Serializable;
import java.util.Vector;

/**
 * The legend of a chart: lays its entries out in the legend area's grid (GridLayout, which draws
 * the markers and texts) and tells the legend drawers which entries the current page shows and
 * where each cell lies.
 */
public class Legend implements Serializable
{
    private ChartCanvas chart;

    private ChartRenderer data;

    private ChartBase owner;

    /**
     * Set for the legends of spectral and surface charts, which hand their color scale on to the
     * value axis that listens to them.
     */
    private final boolean exporting;

    private final Vector listeners = new Vector();

    private GridLayout grid;

    /**
     * The value scale the legend shows, and whether it still waits for one (see update).
     */
    private CubeScale valueScale;

    private boolean stale = true;

    public Legend(ChartCanvas chart, ChartRenderer data, ChartBase owner, boolean exporting)
    {
        this.chart = chart;
        this.data = data;
        this.owner = owner;
        this.exporting = exporting;
        this.grid = new GridLayout(chart);
    }

    /**
     * Whether the legend shows its entries a page at a time (the chart's legend scroll mode is on).
     */
    public static boolean isPagingNeeded(ChartCanvas chart)
    {
        return chart.getLegendScroll() != 0;
    }

    /**
     * Lays out and draws the legend's grid, its markers and its texts.
     */
    public void layout()
    {
        this.grid.layout();
    }

    /**
     * Whether the legend has not yet been given the chart's value scale, or was told to drop it.
     */
    public boolean needsUpdate()
    {
        return this.stale;
    }

    /**
     * Takes the chart's value scale, which the legend's entries and the axes that listen to it
     * follow.
     */
    public void update(CubeScale scale)
    {
        this.valueScale = scale;
        this.stale = false;
    }

    public boolean isExporting()
    {
        return this.exporting;
    }

    /**
     * Adds an axis that follows the legend's scale; each axis is added once.
     */
    public void addListener(NumericAxis axis)
    {
        if (!this.listeners.contains(axis))
            this.listeners.addElement(axis);
    }

    /**
     * The first entry the page shows: the chart's legend start, within the entries there are.
     */
    public int computeOffset()
    {
        int start = this.chart.getLegendSeriesStart();
        return Math.max(0, Math.min(start, this.chart.getLegendEntryCount()));
    }

    /**
     * The end (exclusive) of the entries the page shows: all from the offset on, or as many as the
     * chart's legend count asks for.
     */
    public int rowCount()
    {
        int total = this.chart.getLegendEntryCount();
        int count = this.chart.getLegendSeriesCount();
        return count <= 0 ? total : Math.min(total, computeOffset() + count);
    }

    /**
     * The bounds of the page's cell of that index (0 the page's first entry).
     */
    public Rectangle pageBounds(int cell)
    {
        return this.grid.cellBounds(cell);
    }

    public Dimension getCellSize()
    {
        return this.grid.getCellSize();
    }

    /**
     * Whether the entries run in reverse order.
     */
    public boolean isReversed()
    {
        return this.chart.isLegendReversed();
    }

    /**
     * GridLayout.ROWS_FIRST or COLUMNS_FIRST, as the last layout settled it.
     */
    public int getLayoutMode()
    {
        return this.grid.getMode();
    }

    public void dispose()
    {
        this.grid.dispose();
        this.listeners.removeAllElements();
        this.chart = null;
        this.data = null;
        this.owner = null;
    }
}
