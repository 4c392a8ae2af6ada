/*
 * Wraps a visualization-library region definition behind the SDK's IRegionDef interface. The same
 * inner object is handed to the GraphicDefNode superclass and kept here. Type and visibility codes
 * from the library become local enum constants. Property and sub-region definitions are wrapped
 * through the shared node table, so callers only see SDK interface types.
 */
package com.dranetor.sdk.occa.report.definition.visualization.graphic;

import com.torvevia.visualization.graphic.RegionDefVisiblity;

import java.util.List;

public class RegionDef extends GraphicDefNode implements IRegionDef {

    private com.torvevia.visualization.graphic.RegionDef visuRegionDef;

    public enum RegionDefType {
		STATIC,
		DYNAMIC;
		
		/**
		 * Returns a fresh copy of the constants array, so a caller can change it without affecting
		 * anyone else.
		 */
		public static RegionDefType[] copyValues() {
			return values().clone();
		}
	}
    
    public enum RegionDefVisibility {
    	MANDITORY,
		ENABLE,
		DISABLE;

		public static RegionDefVisibility[] copyValues() {
			return values().clone();
		}
	}
    
	RegionDef(com.torvevia.visualization.graphic.RegionDef regionDef, GraphicNodeTable nodeTable) {
		super(regionDef, nodeTable);
		visuRegionDef = regionDef;
	}
	
	/**
	 * Package-private access to the wrapped library object for code in this package.
	 */
	com.torvevia.visualization.graphic.RegionDef getInnerRegionDef() {
		return visuRegionDef;
	}


	@Override
	public RegionDefType getType() {
		com.torvevia.visualization.graphic.RegionDefType visuRegionType = visuRegionDef
		.getType();
		RegionDef.RegionDefType ret = null;
		// Code 0 maps to STATIC and 1 to DYNAMIC; any other code leaves ret null, so callers must
		// handle a null type.
		if (visuRegionType.value() == 0)
			ret = RegionDef.RegionDefType.STATIC;
		else if (visuRegionType.value() == 1)
			ret = RegionDef.RegionDefType.DYNAMIC;
		return ret;
	}

	@Override
	public RegionDefVisibility getVisibility() {
		RegionDefVisiblity visuRegionVisibility = visuRegionDef
				.getVisibility();
		RegionDef.RegionDefVisibility ret = null;
		// Codes 0, 1 and 2 map to MANDITORY, ENABLE and DISABLE; any other code returns null.
		if (visuRegionVisibility.value() == 0)
			ret = RegionDef.RegionDefVisibility.MANDITORY;
		else if (visuRegionVisibility.value() == 1)
			ret = RegionDef.RegionDefVisibility.ENABLE;
		else if (visuRegionVisibility.value() == 2)
			ret = RegionDef.RegionDefVisibility.DISABLE;
		return ret;
	}

	@Override
	public List<IPropertyDef> getProperties() {
		// Each library property definition comes back wrapped by nodeTable as an IPropertyDef, not
		// as the raw library object.
		return nodeTable.wrapDefNodes(visuRegionDef.getProperties(), IPropertyDef.class);
	}

	@Override
	public IPropertyDef getProperty(String id) {
		return nodeTable.wrapDefNode(visuRegionDef.getProperty(id), IPropertyDef.class);
	}

	@Override
	public List<IRegionDef> getRegions() {
		return nodeTable.wrapDefNodes(visuRegionDef.getRegions(), IRegionDef.class);
	}

	@Override
	public IRegionDef getRegion(String id) {
		return nodeTable.wrapDefNode(visuRegionDef.getRegion(id), IRegionDef.class);
	}

}
