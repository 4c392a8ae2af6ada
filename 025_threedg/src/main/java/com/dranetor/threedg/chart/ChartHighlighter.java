/*
 * Draws a fill over the canvas bounds of the selection id 1 each time highlight is called; release
 * clears the canvas reference, after which highlight can no longer run.
 */
package com.dranetor.threedg.chart;

import com.dranetor.threedg.pfj.shapes.BoundedDrawObject;
import com.dranetor.threedg.pfj.shapes.FillStyle;
import com.dranetor.threedg.pfj.shapes.PropertyId;

import java.awt.Rectangle;
import java.io.Serializable;

/**
 * 
 * 
 * This class is for the chart's ability to interactively highlight a
 * particular part of the graph.
 * 
 * 
 */
public class ChartHighlighter implements Serializable
{
    private ChartCanvas chartInfo;

    private PropertyId selection;

    public ChartHighlighter(ChartCanvas chartCanvas)
    {
        chartInfo = chartCanvas;
        selection = new PropertyId(1);
    }

    public void highlight()
    {
        // Bounds and fill are read fresh on every call, so the highlight follows the canvas's
        // current selection bounds.
        Rectangle hlrect = chartInfo.getBounds(selection);
        FillStyle fill = new FillStyle(chartInfo, selection);
        new BoundedDrawObject(chartInfo.getRenderList(), selection,
                hlrect.x, hlrect.y, hlrect.width, hlrect.height, fill);
    }
    
    public void release(){
        chartInfo = null;
    }
}
