/*
 * Stand-in for the chart engine's CVOMHelper (outside code no registry serves): the chart settings of a
 * visualization graphic instance, as PFJChartType.create reads them.
 */
package com.torvevia.visualization.pfjgraphics.settings;

import com.torvevia.visualization.GraphicInstance;

public class CVOMHelper
{
    public CVOMHelper(GraphicInstance graphicInstance)
    {
    }
}
