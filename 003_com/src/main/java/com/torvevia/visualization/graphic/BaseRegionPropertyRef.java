package com.torvevia.visualization.graphic;

import java.util.HashMap;
import java.util.Map;

/**
 * A node of the reference tree a public graphic lays over its graphic definition: it points at a
 * RegionDef or a PropertyDef and holds its child references by basic id.
 */
public abstract class BaseRegionPropertyRef
{
    private final BaseRegionPropertyDef def_;
    private final Map children_ = new HashMap();
    private final Map properties_ = new HashMap();

    protected BaseRegionPropertyRef( BaseRegionPropertyDef def )
    {
        def_ = def;
    }

    /**
     * @return the definition referenced, null for the region root.
     */
    protected BaseRegionPropertyDef getBaseDef()
    {
        return def_;
    }

    /**
     * Adds a child reference under the basic id of its definition.
     */
    public void addChild( BaseRegionPropertyRef child )
    {
        children_.put( child.getBaseDef().getBasicId(), child );
    }

    /**
     * @return the direct child reference with the given basic id, or null.
     */
    public BaseRegionPropertyRef getChild( String basicId )
    {
        return (BaseRegionPropertyRef) children_.get( basicId );
    }

    /**
     * @return the direct child references, keyed by basic id.
     */
    public Map getChildren()
    {
        return children_;
    }

    /**
     * Indexes a property reference reachable from this node.
     */
    public void putProperty( String id, PropertyRef propertyRef )
    {
        properties_.put( id, propertyRef );
    }

    /**
     * @return the property reference indexed under the id, or null.
     */
    public PropertyRef getPropertyRef( String id )
    {
        return (PropertyRef) properties_.get( id );
    }
}
