/*
 * Subinterface of IGraphicNode that adds no members of its own.
 */
package com.torvevia.visualization.graphic;

public interface IGraphicLayerBase extends IGraphicNode
{
}
