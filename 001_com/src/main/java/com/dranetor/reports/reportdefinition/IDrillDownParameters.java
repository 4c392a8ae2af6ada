package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.GroupPath;
import com.dranetor.reports.common.value.CrystalValue;

/**
 * Group, range and sort that narrow a drill-down.
 */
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
}
