/*
 * Collects legend elements in the order they are added, and keeps a region that callers set and
 * read back as the legend settings.
 */
package com.torvevia.visualization.legend;

import com.torvevia.visualization.graphic.IRegion;

import java.util.ArrayList;

/** Implementation of IGraphicLegend. */
public class GraphicLegend implements IGraphicLegend
{

    private ArrayList elements_ = new ArrayList();
    private IRegion region_;

    /** Adds a legend element */
    public void add(GraphicLegendElement elem)
    {
        elements_.add(elem);
    }

    /** Returns an array of legend elements. */
    public GraphicLegendElement[] getLegendElements()
    {
        // Builds a new array on every call, so changes to the returned array leave the stored list
        // unchanged.
        return (GraphicLegendElement[]) (elements_.toArray(new GraphicLegendElement[0]));
    }

    public void setLegendSettings(IRegion legendSettings)
    {
        this.region_ = legendSettings;
    }

    public IRegion getLegendSettings()
    {
        return region_;
    }

}
