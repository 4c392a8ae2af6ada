/*
 * Records whether a report object is to be enabled, on top of the object reference that
 * ChangeObjectData keeps.
 */
package com.jalrolor.reports.reportdefinition.changeDataInformation;

import com.jalrolor.reports.reportdefinition.ReportObject;

public class ChangeObjectPropertiesData extends ChangeObjectData
{
  private boolean enabled;
  
  public ChangeObjectPropertiesData(ReportObject reportObject, boolean parEnabled)
  {
    super(reportObject);
    this.enabled = parEnabled;
  }
  
  public boolean isEnabled()
  {
    return this.enabled;
  }
}
