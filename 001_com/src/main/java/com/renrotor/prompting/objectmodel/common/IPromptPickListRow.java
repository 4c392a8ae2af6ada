/*
 * One pick list row as a variable number of columns, each read or set by index either as a string
 * or as an IValue. toValues and fromValues convert the whole row to and from an IValues list.
 */
package com.renrotor.prompting.objectmodel.common;

import com.jalrolor.sdk.occa.report.lib.IClone;
import com.jalrolor.xml.serialization.IXMLSerializable;

public abstract interface IPromptPickListRow
  extends IXMLSerializable, IClone
{
  public abstract int getColumnCount();
  
  public abstract void setColumnCount(int columnCount);
  
  public abstract void addColumn(String value);
  
  public abstract void insertColumn(int columnIndex, String value);
  
  public abstract void removeColumn(int columnIndex);
  
  public abstract String getStringValue(int columnIndex);
  
  public abstract void setValue(int columnIndex, String value);
  
  public abstract void setValue(int columnIndex, IValue value);
  
  public abstract IValue getIValue(int columnIndex);
  
  public abstract IValues toValues();
  
  public abstract void fromValues(IValues values);
}
