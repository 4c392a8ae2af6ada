package com.torvevia.visualization.map;

import com.torvevia.visualization.graphic.IRegion;

/**
 * The interactivity map of a rendered graphic: which region lies where.
 */
public interface IGraphicMap
{
    /**
     * Returns the region drawn at the given point, or null if there is none.
     */
    IRegion getRegion(int x, int y);

    /**
     * Returns all the map's elements.
     */
    GraphicMapElement[] getGraphicElements();

    /**
     * Returns the regions of the map.
     */
    IRegion[] getRegions();
}
