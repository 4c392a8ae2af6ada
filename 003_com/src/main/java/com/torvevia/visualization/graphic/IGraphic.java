package com.torvevia.visualization.graphic;

import com.torvevia.visualization.GraphicDescription;
import com.torvevia.visualization.rendering.RenderFormat;

/**
 * This interface defines the methods that are implemented by the
 * Graphic class.
 */

public interface IGraphic extends IGraphicLayerBase{

	/**
	 * Returns a GraphicDescription object for this Graphic.
	 */
	GraphicDescription getGraphicDescription();

	/*
	 * Returns the GraphicDef object corresponding to the GraphicDef included in this Graphic.
	 */
	GraphicDef getGraphicDef();

	/**
	 * The public view of the definition, which the settings tree uses when it lists regions.
	 */
	PublicGraphicDef getPublicGraphicDef();

	/**
	 * Applies the settings of a graphic template to this graphic.
	 */
	void initFromTemplate(VisuTemplate visuTemplate);

	/**
	 * Saves the settings of this graphic as a template with the given id and name.
	 */
	VisuTemplate saveAsTemplate(String id, String name);

	/*
	 * Returns the available formats of the graphic.
	 */
	RenderFormat[] getAvailableFormat();

	/*
	 * sets a new default value for this type of object. VisuString: font name, VisuNumber->Size of the font
	 */
	void setDefaultValue(VisuObject obj);

	/*
	 * returns a new object for this type, even if a value is already set for this type. VisuString: font name, VisuNumber:
	 * Size of the font
	 */
	VisuObject getDefaultValue(VisuObjectType type);

	/*
	 * Return the object manager for the Graphic
	 */
	VisuObjectManager getObjectManager();

	/*
	 * This functions modifies all parameters that can be changed dynamically, i.e. their ApplyImmediately flag is set.
	 */
	void restoreDefaultSettings();

	/*
	 * Register a Listener to the Object
	 */
	void addListener(GraphicDefNode nodeDef, ISettingsListener listener);

	/*
	 * Unregister a Listener to the Object
	 */
	void removeListener(GraphicDefNode nodeDef, ISettingsListener listener);

	/**
	 * Region values are VisuBool flags addressed by region id or by RegionDef.
	 */
	VisuBool getRegionValue(String regionId);

	VisuBool getRegionValue(RegionDef regionDef);

	void setRegionValue(String regionId, VisuBool value);

	void setRegionValue(RegionDef regionDef, VisuBool value);

	VisuObject getPropertyValue(String regionId, String propertyId);

	void setPropertyValue(String regionId, String propertyId, VisuObject value);

	/**
	 * The String overload takes the value as text rather than as a VisuObject.
	 */
	void setPropertyValue(String regionId, String propertyId, String value);

	/**
	 * Return the IRegion object for this RegionDef if it is not dynamic.
	 */
	IRegion getStaticRegion(RegionDef def);

	/**
	 * Return the Regions from this layer group.
	 */
	IRegion[] getRegions();
	
	/**
	 * Return the IRegion with the Id
	 */
	IRegion getRegion(String regionId);

	/**
	 * Return true if the region exists in the Group.
	 */
	boolean hasRegion(String regionId);

	/**
	 * Both ids are needed because a property is addressed through its region.
	 */
	boolean hasProperty(String regionId, String propertyId);

	/**
	 * The index picks one instance among the regions made from the same definition.
	 */
	IRegion getRegion(String regionId, int index);

	/**
	 * Returns the dynamic region instances made from the given definition.
	 */
	IRegion[] getDynamicRegions(RegionDef regionDef);

}
