/*
 * One pick list row, made of positional columns that can be read as strings or as IValue objects
 * and converted to and from an IValues list. The capitalised SetValue and GetValue are the IValue
 * forms.
 */
package com.jalrolor.sdk.prompting;

public abstract interface IPromptPickListRow
{
  public abstract int getColumnCount();
 
  public abstract void setColumnCount(int count);
 
  public abstract void addColumn(String value);
 
  public abstract void insertColumn(int index, String value);
 
  public abstract void removeColumn(int index);
 
  public abstract String getValue(int index);
 
  public abstract void setValue(int index, String value);
 
  public abstract void SetValue(int index, IValue value);
 
  public abstract IValue GetValue(int index);
 
  public abstract IValues toValues();
 
  public abstract void fromValues(IValues values);
}
