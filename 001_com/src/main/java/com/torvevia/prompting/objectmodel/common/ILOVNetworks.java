package com.torvevia.prompting.objectmodel.common;

import com.dranetor.sdk.occa.report.lib.IClonableList;
import com.dranetor.xml.serialization.IXMLSerializable;

import java.util.UUID;

/**
 * Represents the list of the lov networks for a report
 */
public interface ILOVNetworks extends IClonableList<ILOVNetwork>, IXMLSerializable
{	
	/**
	 * find a lov network by ID
	 * @param networkID
	 * @return the lov network having the passed id or null if no such lov network exists
	 */
	public ILOVNetwork findByID(UUID networkID);
}
