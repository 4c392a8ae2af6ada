package com.renrotor.lov;

import com.renrotor.prompting.objectmodel.common.PromptValueType;
import com.jalrolor.sdk.occa.report.lib.IClone;
import com.jalrolor.xml.serialization.IXMLSerializable;

/**
 * Describes one column of a list of values: names, value type, length and an attribute bitmask.
 */
public abstract interface ILOVField
  extends IXMLSerializable, IClone
{
  public abstract String getName();
  
  public abstract void setName(String paramString);
  
  public abstract String getDescription();
  
  public abstract void setDescription(String paramString);
  
  public abstract String getUniqueName();
  
  public abstract void setUniqueName(String paramString);
  
  public abstract String getQualifier();
  
  public abstract void setQualifier(String paramString);
  
  public abstract PromptValueType getType();
  
  public abstract void setType(PromptValueType paramPromptValueType);
  
  public abstract int getLength();
  
  public abstract void setLength(int paramInt);
  
  public abstract int getAttributes();
  
  public abstract void setAttributes(int paramInt);
}
