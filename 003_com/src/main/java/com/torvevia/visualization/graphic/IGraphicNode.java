package com.torvevia.visualization.graphic;

/**
 * A node of a graphic's settings tree: the graphic itself, a region or a property, each made from
 * its definition node.
 */
public interface IGraphicNode
{
    String getId();

    String getUid();

    String getName();

    IGraphicNode[] getChildren();

    /**
     * Returns the node this one hangs under, or null for the graphic.
     */
    IGraphicNode getParent();

    /**
     * Returns the definition this node was made from.
     */
    IGraphicDefNode getDef();

    /**
     * Tells the node that the value of a property under it changed.
     */
    void notifyPropertyChange(Region region, PropertyDef pdef, VisuObject vo);

    /**
     * Returns the settings under this node that have the given visibility.
     */
    SettingsTree getTree(PropertyDefVisibilityType visibility);
}
