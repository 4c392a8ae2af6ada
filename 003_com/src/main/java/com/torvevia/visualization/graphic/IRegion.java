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

    /**
     * Returns the value of the region's property with the given id.
     */
    VisuObject getPropertyValue(String propId);

    void setPropertyValue(String propId, VisuObject value);

    /**
     * Returns the region's own value (whether it is shown).
     */
    VisuBool getValue();

    /**
     * Sets the region's own value; returns whether the region took it.
     */
    boolean setValue(VisuBool value);
}
