package com.torvevia.visualization.graphic;

import java.util.ArrayList;

/**
 * This class provide access to Settings and Regions of the Graphic.
 */
public abstract class GraphicLayerBase implements IGraphicLayerBase
{
	// abstract functions
	abstract Graphic getGraphic();

	/**
	 * Access to the settings and regions of one graphic layer, looked up by region id or by
	 * RegionDef.
	 */
	public abstract String getId();

	public abstract VisuBool getRegionValue(String regionId);

	public abstract VisuBool getRegionValue(RegionDef regionDef);

	public abstract void setRegionValue(String regionId, VisuBool value);

	public abstract void setRegionValue(RegionDef regionDef, VisuBool value);
	
	public abstract VisuObject getPropertyValue(String regionId, String propertyId);

	public abstract void setPropertyValue( String regionId, String propertyId, VisuObject value );

	public abstract void setPropertyValue( String regionId, String propertyId, String value );

	/**
	 * Return the static region from this layer group.
	 */
	public abstract IRegion[] getStaticRegions();

	/**
	 * Return the IRegion object for this RegionDef if it is not dynamic.
	 */
	public abstract IRegion getStaticRegion(RegionDef def);

	/**
	 * Looks up a region by its id, as opposed to getStaticRegion(String), which skips the region
	 * type check.
	 */
	public abstract IRegion getRegion(String regionId);

	/*
	 * Does not verify RegionType (it is for internal use only)
	 */
	public abstract IRegion getStaticRegion(String regionId);

	/**
	 * Return the ArrayList of RegionImpl by the RegionDef
	 */
	abstract ArrayList getRegionList();

	/**
	 * Return the Regions from this layer group.
	 */
	public abstract IRegion[] getRegions();

	/**
	 * Return true if the region exists in the Group.
	 */
	public abstract boolean hasRegion(String regionId);

	/**
	 * Return the IProperty with the path.
	 */
	public abstract IProperty getProperty(String regionId, String propertyId);

	/**
	 * Return the Settings Tree with specifing the Visibility
	 */
	public abstract SettingsTree getTree(PropertyDefVisibilityType visibility);

	public abstract String toString();

	/**
	 * The index picks one region when a RegionDef has more than one instance.
	 */
	public abstract IRegion getRegion(String regionId, int index);

	/**
	 * The two-step delete marks dynamic regions first; cleanDynamicRegion then removes what was
	 * marked.
	 */
	public abstract void markDynamicRegionForDelete();

	public abstract void cleanDynamicRegion();

	public abstract IRegion[] getDynamicRegions(RegionDef regionDef);

}
