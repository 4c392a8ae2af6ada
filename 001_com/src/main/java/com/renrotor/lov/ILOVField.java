/*
 * Declares a cloneable, XML-serializable field description with a getter and a setter for each of
 * its values. The values are a name, a description, a unique name, a qualifier, a PromptValueType,
 * a length and an integer attributes value.
 */
package com.renrotor.lov;

import com.renrotor.prompting.objectmodel.common.PromptValueType;
import com.jalrolor.sdk.occa.report.lib.IClone;
import com.jalrolor.xml.serialization.IXMLSerializable;

public abstract interface ILOVField
  extends IXMLSerializable, IClone
{
  public abstract String getName();
  
  public abstract void setName(String name);
  
  public abstract String getDescription();
  
  public abstract void setDescription(String description);
  
  public abstract String getUniqueName();
  
  public abstract void setUniqueName(String uniqueName);
  
  public abstract String getQualifier();
  
  public abstract void setQualifier(String qualifier);
  
  public abstract PromptValueType getType();
  
  public abstract void setType(PromptValueType type);
  
  /**
   * The LOVField implementation gives a new field a length of 256.
   */
  public abstract int getLength();
  
  public abstract void setLength(int length);
  
  public abstract int getAttributes();
  
  public abstract void setAttributes(int attributes);
}
