/*
 * Data field that can hold a cross-tab definition and a cross-tab grid totaller.
 */
package com.dranetor.reports.dataengine;

import com.dranetor.reports.reportdefinition.CrossTabDefinition;
import com.dranetor.reports.totaller.CrossTabGrid;

class SummaryHolder extends DataFieldBase
{
  private CrossTabDefinition crossTab = null;

  private CrossTabGrid totaller = null;

  /**
   * True only when a cross-tab definition is attached.
   */
  boolean needsRefresh()
  {
    return this.crossTab != null;
  }

  public void setTotaller(CrossTabGrid totaller) {
    this.totaller = totaller;
  }
}
