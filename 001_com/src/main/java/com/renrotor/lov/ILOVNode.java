/*
 * Declares an XML-serializable filter node. It holds a name, a list of string values, the
 * FilterType comparison to apply, and a UUID that identifies the node.
 */
package com.renrotor.lov;

import com.jalrolor.xml.serialization.IXMLSerializable;

import java.util.List;
import java.util.UUID;

public abstract interface ILOVNode
  extends IXMLSerializable
{
  public abstract String getName();
  
  public abstract void setName(String name);
  
  public abstract List<String> getValues();
  
  public abstract void setValues(List<String> values);
  
  public abstract FilterType getFilterType();
  
  public abstract void setFilterType(FilterType filterType);
  
  public abstract UUID getNodeID();
  
  public abstract void setNodeID(UUID nodeID);
}
