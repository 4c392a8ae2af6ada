/*
 * A clonable, XML-serializable list of ILOVNetwork items that can also look one up by its UUID.
 */
package com.renrotor.prompting.objectmodel.common;

import com.jalrolor.sdk.occa.report.lib.IClonableList;
import com.jalrolor.xml.serialization.IXMLSerializable;

import java.util.UUID;

public abstract interface ILOVNetworks
  extends IClonableList<ILOVNetwork>, IXMLSerializable
{
	  public abstract ILOVNetwork findByID(UUID id);
}
