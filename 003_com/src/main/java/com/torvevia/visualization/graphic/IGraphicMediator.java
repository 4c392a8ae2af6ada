package com.torvevia.visualization.graphic;

/**
 * Receives the property changes of a graphic on behalf of its owner.
 */
public interface IGraphicMediator
{
    void notifyPropertyUpdated(IGraphicNode parent, PropertyDef propDef, VisuObject value);
}
