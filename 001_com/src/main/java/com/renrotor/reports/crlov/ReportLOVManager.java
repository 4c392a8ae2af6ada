/*
 * Holds the property bags and the name for a report LOV data source manager and reports a fixed
 * provider name. The bag list is stored as the reference it was given, not copied.
 */
package com.renrotor.reports.crlov;

import com.renrotor.lov.ILOVDSManager;
import com.renrotor.prompting.internal.PropertyBag;

import java.util.ArrayList;
import java.util.List;

public class ReportLOVManager implements ILOVDSManager {
    
	private static final String PROVIDER_NAME = "Crystal Reports' LOV";
	List<PropertyBag> propertyBags;
	List<String> names = new ArrayList<String>();
	String name = "";

	public String getDataSourceName() {
		return PROVIDER_NAME;
	}

	public List<PropertyBag> getPropertyBags() {
		return propertyBags;
	}

	public void setPropertyBags( List<PropertyBag> propertyBags ) {
		this.propertyBags = propertyBags;
    }

	public void setName( String name ) {
		this.name = name;
	}
}
