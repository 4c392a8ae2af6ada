package com.renrotor.prompting.objectmodel.common;

import com.jalrolor.sdk.occa.report.lib.IClone;
import com.jalrolor.xml.serialization.IXMLSerializable;

/**
 * Table of selectable values. Columns are described by IPromptPickListColumn, and each row is an
 * IValues list. Both are addressed by int position, where insert shifts later entries and add
 * appends.
 */
public abstract interface IPromptPickList
  extends IXMLSerializable, IClone
{
  public abstract int getColumnCount();
  
  public abstract int getUniqueColumnCount();
  
  public abstract IPromptPickListColumn getColumn(int paramInt);
  
  public abstract void setColumn(int paramInt, IPromptPickListColumn paramIPromptPickListColumn);
  
  public abstract void addColumn(IPromptPickListColumn paramIPromptPickListColumn);
  
  public abstract void removeColumn(int paramInt);
  
  public abstract void insertColumn(int paramInt, IPromptPickListColumn paramIPromptPickListColumn);
  
  public abstract void removeAllColumns();
  
  public abstract PromptSortType getSortingType();
  
  public abstract void setSortingType(PromptSortType paramPromptSortType);
  
  public abstract int getSortingIndex();
  
  public abstract void setSortingIndex(int paramInt);
  
  public abstract int getRowCount();
  
  public abstract IValues getRow(int paramInt);
  
  public abstract void setRow(int paramInt, IValues paramIValues);
  
  public abstract void addRow(IValues paramIValues);
  
  public abstract void removeRow(int paramInt);
  
  public abstract void insertRow(int paramInt, IValues paramIValues);
  
  public abstract void removeAllRows();
  
  public abstract int findFirstRow(String paramString, int paramInt);
  
  public abstract int getValueIndex();
  
  public abstract void setValueIndex(int paramInt);
  
  public abstract int getFirstDescriptionIndex();
  
  public abstract void setFirstDescriptionIndex(int paramInt);
}
