/*
 * Describes one pick list column: a display name, a field ID, a PromptValueType and a visibility
 * flag; it can be cloned and serialized to XML.
 */
package com.renrotor.prompting.objectmodel.common;

import com.jalrolor.sdk.occa.report.lib.IClone;
import com.jalrolor.xml.serialization.IXMLSerializable;

public abstract interface IPromptPickListColumn
  extends IXMLSerializable, IClone
{
  public abstract String getName();
  
  public abstract void setName(String name);
  
  public abstract String getFieldID();
  
  public abstract void setFieldID(String fieldID);
  
  public abstract PromptValueType getValueType();
  
  public abstract void setValueType(PromptValueType valueType);
  
  public abstract boolean getVisible();
  
  public abstract void setVisible(boolean visible);
}
