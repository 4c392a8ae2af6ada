/*
 * Declares an XML-serializable context that carries a list of nodes and a UUID that identifies the
 * context.
 */
package com.renrotor.lov;

import com.jalrolor.xml.serialization.IXMLSerializable;

import java.util.List;
import java.util.UUID;

public abstract interface ILOVContext
  extends IXMLSerializable
{
  public abstract List<ILOVNode> getNodes();
  
  public abstract UUID getContextID();
}
