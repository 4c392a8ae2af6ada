/*
 * Holds the settings that Excel97ExportFormatter reads, each a plain field with a getter and a
 * setter and no checks. By default the whole report goes to one sheet, with page areas once per
 * report and more than cells. separateSheets drives both isSingleSheet and the row break that
 * writeCells adds after each model.
 */
package com.dranetor.reports.exporters.excel.formatter;

import com.dranetor.reports.exportinterface2.IExportProperty;

public final class Excel97ExportOptions
  extends ExcelFormatterOptions
{
  private boolean separateSheets = false;
  private boolean includeBlankCells = false;
  private Excel97ExportFormatter.PageAreaExportType pageAreaExportType = Excel97ExportFormatter.PageAreaExportType.oncePerReport;
  private boolean cellsOnly = false;
  
  public Excel97ExportOptions()
  {
    // A new options object covers the whole report until setReportArea in the base class changes
    // it.
    setReportArea(new IExportProperty.ReportArea(IExportProperty.ReportArea.Type.WHOLE_REPORT));
  }
  
  public boolean getIncludeBlankCells()
  {
    return this.includeBlankCells;
  }
  
  public void setIncludeBlankCells(boolean includeBlankCells)
  {
    this.includeBlankCells = includeBlankCells;
  }
  
  public boolean getSeparateSheets()
  {
    return this.separateSheets;
  }
  
  public void setSeparateSheets(boolean separateSheets)
  {
    this.separateSheets = separateSheets;
  }
  
  public Excel97ExportFormatter.PageAreaExportType getPageAreaExportType()
  {
    return this.pageAreaExportType;
  }
  
  public void setPageAreaExportType(Excel97ExportFormatter.PageAreaExportType pageAreaExportType)
  {
    this.pageAreaExportType = pageAreaExportType;
  }
  
  public boolean getCellsOnly()
  {
    return this.cellsOnly;
  }
  
  public void setCellsOnly(boolean cellsOnly)
  {
    this.cellsOnly = cellsOnly;
  }
}
