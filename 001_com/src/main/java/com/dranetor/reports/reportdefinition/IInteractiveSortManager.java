/*
 * Lists sort controls or finds one by name; each reports primary status, group level, sort field
 * formula form, SDK sort direction and report object name.
 */
package com.dranetor.reports.reportdefinition;

import com.priterio.sdk.enums.SortDirection;

import java.util.Collection;

public interface IInteractiveSortManager {
   Collection<IInteractiveSortManager.ISortControl> getSortControls();

   IInteractiveSortManager.ISortControl getSortControl(String name);

   public interface ISortControl {
      boolean isPrimarySortControl();

      int getSortFieldGroupLevel();

      String getSortFieldFormulaForm();

      SortDirection getSortFieldDirection();

      String getReportObjectName();
   }
}
