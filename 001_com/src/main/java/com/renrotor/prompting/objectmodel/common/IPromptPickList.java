/*
 * Contract for a pick list table: ordered lists of columns and of rows, each row an IValues, with
 * index-based get, set, add, insert and remove for both. It also holds a sort type and sort column
 * index, plus the indexes of the value column and of the first description column. findFirstRow
 * searches one column for a string and returns a row index.
 */
package com.renrotor.prompting.objectmodel.common;

import com.jalrolor.sdk.occa.report.lib.IClone;
import com.jalrolor.xml.serialization.IXMLSerializable;

public abstract interface IPromptPickList
  extends IXMLSerializable, IClone
{
  public abstract int getColumnCount();
  
  public abstract int getUniqueColumnCount();
  
  public abstract IPromptPickListColumn getColumn(int index);
  
  public abstract void setColumn(int index, IPromptPickListColumn column);
  
  public abstract void addColumn(IPromptPickListColumn column);
  
  public abstract void removeColumn(int index);
  
  public abstract void insertColumn(int index, IPromptPickListColumn column);
  
  public abstract void removeAllColumns();
  
  public abstract PromptSortType getSortingType();
  
  public abstract void setSortingType(PromptSortType sortingType);
  
  public abstract int getSortingIndex();
  
  public abstract void setSortingIndex(int sortingIndex);
  
  public abstract int getRowCount();
  
  public abstract IValues getRow(int index);
  
  public abstract void setRow(int index, IValues row);
  
  public abstract void addRow(IValues row);
  
  public abstract void removeRow(int index);
  
  public abstract void insertRow(int index, IValues row);
  
  public abstract void removeAllRows();
  
  public abstract int findFirstRow(String value, int columnIndex);
  
  public abstract int getValueIndex();
  
  public abstract void setValueIndex(int valueIndex);
  
  public abstract int getFirstDescriptionIndex();
  
  public abstract void setFirstDescriptionIndex(int firstDescriptionIndex);
}
