/*
 * Holds a pick list as indexed columns and indexed rows, where each row is an IValues list. It
 * also holds a sorting type and the index of the column to sort on. Columns and rows each offer
 * get, set, add, insert, remove and remove-all operations by position. findFirstRow searches one
 * column for a string and returns a row index as an int.
 */
package com.jalrolor.sdk.prompting;

public abstract interface IPromptPickList
{
  public abstract int getColumnCount();
 
  public abstract IPromptPickListColumn getColumn(int index);
 
  public abstract void setColumn(int index, IPromptPickListColumn column);
 
  public abstract void addColumn(IPromptPickListColumn column);
 
  public abstract void removeColumn(int index);
 
  public abstract void insertColumn(int index, IPromptPickListColumn column);
 
  public abstract void removeAllColumns();
 
  public abstract ParameterSortingType getSortingType();
 
  public abstract void setSortingType(ParameterSortingType sortingType);
 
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
}
