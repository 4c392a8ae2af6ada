package com.torvevia.visualization.graphic;

/**
 * Reference of a public graphic to one region of its graphic definition, with the visibility the
 * public graphic gives it.
 */
public class RegionRef extends BaseRegionPropertyRef
{
    private RegionDefVisiblity visibility_;

    /**
     * @param def the region referenced; null for the root of the reference tree.
     */
    public RegionRef( RegionDef def )
    {
        super( def );
    }

    public RegionDef getDef()
    {
        return (RegionDef) getBaseDef();
    }

    public RegionDefVisiblity getVisibility()
    {
        return visibility_;
    }

    public void setVisibility( RegionDefVisiblity visibility )
    {
        visibility_ = visibility;
    }
}
