/*
 * Identity shared by prompting objects: object type, UUID, name and enterprise URI, serializable
 * to XML; LOVNetwork reports LOV_NETWORK as its type.
 */
package com.renrotor.prompting.objectmodel.common;

import com.jalrolor.xml.serialization.IXMLSerializable;

import java.util.UUID;

public abstract interface IPromptID
  extends IXMLSerializable
{
  public abstract PromptObjectType getObjectType();
  
  public abstract UUID getID();
  
  public abstract String getName();
  
  public abstract String getEnterpriseURI();
}
