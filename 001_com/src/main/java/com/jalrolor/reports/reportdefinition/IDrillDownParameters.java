/*
 * Describes a drill-down position: level, group path, index, current and previous values, the
 * drilled field and its sort field, and whether drilling is enabled.
 */
package com.jalrolor.reports.reportdefinition;

import com.jalrolor.reports.common.GroupPath;
import com.jalrolor.reports.common.value.CrystalValue;

public interface IDrillDownParameters {
   int getDrillLevel();
   GroupPath getDrillGroupPath();
   int getDrillIndex();
   CrystalValue getDrillValue();
   CrystalValue getDrillPreviousValue();
   FieldDefinition getDrillField();
   FieldDefinition getDrillSortField();
   boolean isDrillEnabled();
}
