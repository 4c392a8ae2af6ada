/*
 * Base change record for edits aimed at one report object. It keeps that object and, through its
 * base constructor, starts out marked modified.
 */
package com.jalrolor.reports.reportdefinition.changeDataInformation;

import com.jalrolor.reports.reportdefinition.ReportObject;

public class ChangeObjectData extends ChangeSubAndMainReportData
{
  private ReportObject reportObject;
  
  public ReportObject getReportObject()
  {
    return this.reportObject;
  }
  
  public ChangeObjectData(ReportObject parReportObject)
  {
    this.reportObject = parReportObject;
  }
}
