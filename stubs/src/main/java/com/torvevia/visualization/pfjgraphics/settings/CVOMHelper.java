/*
 * Stand-in for the chart engine's CVOMHelper (outside code no registry serves): the chart settings of a
 * visualization graphic instance, as PFJChartType.create reads them.
 */
package com.torvevia.visualization.pfjgraphics.settings;

import com.torvevia.visualization.GraphicInstance;

public class CVOMHelper
{
    private final GraphicInstance graphicInstance;

    public CVOMHelper(GraphicInstance graphicInstance)
    {
        this.graphicInstance = graphicInstance;
    }

    public GraphicInstance getGraphicInstance()
    {
        return graphicInstance;
    }
}
