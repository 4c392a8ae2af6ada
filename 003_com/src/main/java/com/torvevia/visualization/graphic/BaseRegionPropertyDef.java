package com.torvevia.visualization.graphic;

import com.torvevia.visualization.LocalizedEngine;

import java.util.ArrayList;

/**
 * Common base of RegionDef and PropertyDef: a definition node whose property children can be
 * listed or looked up by id.
 */
public abstract class BaseRegionPropertyDef extends GraphicDefNode
{

    /**
     * The localizator has already turned the name and description into the current locale's
     * text; subclasses use it for their own children.
     */
    protected BaseRegionPropertyDef( String basicId, String name, String description, IGraphicDefNode parent,
            IGraphicDefNode rootParent, LocalizedEngine.Localizator loc, GraphicDefNodeType nodeType )
    {
        super( basicId, name, description, parent, rootParent, nodeType );
    }

    /**
     * Returns the property definitions directly under this node, in the order they were added.
     */
    public PropertyDef[] getProperties()
    {
        ArrayList list = getChildren( GraphicDefNodeType.PROPERTY );
        return (PropertyDef[]) list.toArray( new PropertyDef[list.size()] );
    }

    /**
     * Returns the property definition directly under this node with the given id, or null.
     */
    public PropertyDef getProperty( String id )
    {
        return (PropertyDef) getNode( id, GraphicDefNodeType.PROPERTY );
    }
}
