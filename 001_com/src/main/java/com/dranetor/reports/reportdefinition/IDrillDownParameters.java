/*
 * Describes a drill-down. It holds the group path and level, start and end values, the group and
 * sort fields with their direction, and the section index, row index, group value, detail value
 * and detail field that locate the item.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.GroupPath;
import com.dranetor.reports.common.value.CrystalValue;

public abstract interface IDrillDownParameters
{
  public abstract int getIndex();
  
  public abstract GroupPath getGroupPath();
  
  public abstract int getGroupLevel();
  
  public abstract CrystalValue getStartValue();
  
  public abstract CrystalValue getEndValue();
  
  public abstract FieldDefinition getGroupField();
  
  public abstract FieldDefinition getSortField();
  
  public abstract boolean isAscending();

  public abstract int getSectionIndex();

  public abstract int getRowIndex();

  public abstract CrystalValue getGroupValue();

  public abstract CrystalValue getDetailValue();

  public abstract FieldDefinition getDetailField();

  public abstract boolean isDrillable();
}
