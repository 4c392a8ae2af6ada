package com.dranetor.reports.exporters.excel.formatter;

import com.dranetor.reports.exportinterface2.IExportProperty;

/**
 * Options for the data-only Excel export. The default report area is the detail section, not the
 * whole report.
 */
public final class ExcelDataOnlyExportOptions
  extends ExcelFormatterOptions
{
  /**
   * By default only details and titles are included; page, group and report headers and footers
   * are all left out.
   */
  private boolean includeHeaders = false;
  private boolean includeFooters = false;
  private boolean includeGroupHeaders = false;
  private boolean includeGroupFooters = false;
  private boolean includeDetails = true;
  private boolean includeTitles = true;
  private boolean includePageHeaders = false;
  private boolean includePageFooters = false;
  
  public ExcelDataOnlyExportOptions()
  {
    setReportArea(new IExportProperty.ReportArea(IExportProperty.ReportArea.Type.DETAIL));
  }
  
  public boolean getIncludeHeaders()
  {
    return this.includeHeaders;
  }
  
  public void setIncludeHeaders(boolean includeHeaders)
  {
    this.includeHeaders = includeHeaders;
  }
  
  public boolean getIncludeTitles()
  {
    return this.includeTitles;
  }
  
  public void setIncludeTitles(boolean includeTitles)
  {
    this.includeTitles = includeTitles;
  }
  
  public boolean getIncludeGroupFooters()
  {
    return this.includeGroupFooters;
  }
  
  public void setIncludeGroupFooters(boolean includeGroupFooters)
  {
    this.includeGroupFooters = includeGroupFooters;
  }
  
  public boolean getIncludeGroupHeaders()
  {
    return this.includeGroupHeaders;
  }
  
  public void setIncludeGroupHeaders(boolean includeGroupHeaders)
  {
    this.includeGroupHeaders = includeGroupHeaders;
  }
  
  public boolean getIncludeDetails()
  {
    return this.includeDetails;
  }
  
  public void setIncludeDetails(boolean includeDetails)
  {
    this.includeDetails = includeDetails;
  }
  
  public boolean getIncludeFooters()
  {
    return this.includeFooters;
  }
  
  public void setIncludeFooters(boolean includeFooters)
  {
    this.includeFooters = includeFooters;
  }
  
  public boolean getIncludePageHeaders()
  {
    return this.includePageHeaders;
  }
  
  public void setIncludePageHeaders(boolean includePageHeaders)
  {
    this.includePageHeaders = includePageHeaders;
  }
  
  public boolean getIncludePageFooters()
  {
    return this.includePageFooters;
  }
  
  public void setIncludePageFooters(boolean includePageFooters)
  {
    this.includePageFooters = includePageFooters;
  }
}
