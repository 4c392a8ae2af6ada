/*
 * Describes one pick list column by name, field ID and value type, with a flag for whether it is
 * visible.
 */
package com.jalrolor.sdk.prompting;

public abstract interface IPromptPickListColumn
{
  public abstract String getName();
 
  public abstract void setName(String name);
 
  public abstract String getFieldID();
 
  public abstract void setFieldID(String fieldID);
 
  public abstract ParameterValueType getValueType();
 
  public abstract void setValueType(ParameterValueType valueType);
 
  public abstract boolean getVisible();
 
  public abstract void setVisible(boolean visible);
}
