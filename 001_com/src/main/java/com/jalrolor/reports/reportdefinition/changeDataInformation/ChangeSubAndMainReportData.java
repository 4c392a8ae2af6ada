/*
 * Base for change records whose constructor sets the modified flag inherited from ChangeData.
 */
package com.jalrolor.reports.reportdefinition.changeDataInformation;

import com.jalrolor.reports.common.ChangeData;

public class ChangeSubAndMainReportData
  extends ChangeData
{
  public ChangeSubAndMainReportData()
  {
    this.modified = true;
  }
}
