/*
 * Declares a cloneable, XML-serializable list-of-values object that offers only getters. They
 * return its name, one field and a list of fields, a SortOrder, a FilterType, its own UUID and a
 * list of node UUIDs.
 */
package com.renrotor.lov;

import com.jalrolor.sdk.occa.report.lib.ClonableList;
import com.jalrolor.sdk.occa.report.lib.IClone;
import com.jalrolor.xml.serialization.IXMLSerializable;

import java.util.UUID;

public abstract interface ILOVObject
  extends IXMLSerializable, IClone
{
  public abstract String getName();
  
  public abstract ILOVField getField();
  
  public abstract ClonableList<ILOVField> getFields();
  
  public abstract SortOrder getSortOrder();
  
  public abstract FilterType getFilterType();
  
  public abstract UUID getObjectID();
  
  public abstract ClonableList<UUID> getNodeIDs();
}
