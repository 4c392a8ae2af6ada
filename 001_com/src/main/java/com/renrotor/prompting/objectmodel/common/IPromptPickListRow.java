package com.renrotor.prompting.objectmodel.common;

import com.jalrolor.sdk.occa.report.lib.IClone;
import com.jalrolor.xml.serialization.IXMLSerializable;

/**
 * One pick-list row stored by column position. Cells can be set as strings or IValue, and the row
 * converts to and from IValues.
 */
public abstract interface IPromptPickListRow
  extends IXMLSerializable, IClone
{
  public abstract int getColumnCount();
  
  public abstract void setColumnCount(int paramInt);
  
  public abstract void addColumn(String paramString);
  
  public abstract void insertColumn(int paramInt, String paramString);
  
  public abstract void removeColumn(int paramInt);
  
  public abstract String getStringValue(int paramInt);
  
  public abstract void setValue(int paramInt, String paramString);
  
  public abstract void setValue(int paramInt, IValue paramIValue);
  
  public abstract IValue getIValue(int paramInt);
  
  public abstract IValues toValues();
  
  public abstract void fromValues(IValues paramIValues);
}
