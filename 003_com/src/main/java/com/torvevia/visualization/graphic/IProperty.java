package com.torvevia.visualization.graphic;

/**
 * A property of a region or of another property, holding one value.
 */
public interface IProperty extends IGraphicNode
{
    PropertyDef getPropertyDef();

    VisuObject getPropertyValue();

    void setPropertyValue(VisuObject value);
}
