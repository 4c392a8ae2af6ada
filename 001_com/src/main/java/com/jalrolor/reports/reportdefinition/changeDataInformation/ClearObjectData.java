/*
 * Names a report object to clear. It adds nothing to ChangeObjectData except its own type.
 */
package com.jalrolor.reports.reportdefinition.changeDataInformation;

import com.jalrolor.reports.reportdefinition.ReportObject;

public class ClearObjectData extends ChangeObjectData
{
  public ClearObjectData(ReportObject reportObject)
  {
    super(reportObject);
  }
}
