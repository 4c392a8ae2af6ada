package com.torvevia.visualization.graphic;

/**
 * A region of a graphic (for example a slice or a series of a chart), static or one instance of a
 * dynamic region.
 */
public interface IRegion extends IGraphicNode
{
    RegionDef getRegionDef();

    /**
     * Returns true if the region holds a property with the given id.
     */
    boolean hasProperty(String propId);
}
