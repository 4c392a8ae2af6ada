package com.torvevia.visualization.graphic;

/**
 * Reference of a public graphic to one property of its graphic definition, with the visibility
 * and the default value the public graphic gives it.
 */
public class PropertyRef extends BaseRegionPropertyRef
{
    private PropertyDefVisibilityType visibility_;
    private VisuObject defaultValue_;

    public PropertyRef( PropertyDef def )
    {
        super( def );
    }

    public PropertyDef getDef()
    {
        return (PropertyDef) getBaseDef();
    }

    public PropertyDefVisibilityType getVisibility()
    {
        return visibility_;
    }

    public void setVisibility( PropertyDefVisibilityType visibility )
    {
        visibility_ = visibility;
    }

    public VisuObject getDefaultValue()
    {
        return defaultValue_;
    }

    public void setDefaultValue( VisuObject value )
    {
        defaultValue_ = value;
    }
}
