package com.dranetor.reports.exporters.excel.formatter;

import com.dranetor.reports.exportinterface2.IExportProperty;

/**
 * Options shared by the Excel formatters: the report area the column widths are taken from, the
 * column width settings and the sheet settings the exporters pass on.
 */
public abstract class ExcelFormatterOptions
  implements Cloneable
{
  private IExportProperty.ReportArea columnWidthBaseArea;
  private boolean useConstantColumnWidth = false;
  /**
   * In twips; the formatter's default column width (half an inch), as the SDK's Excel options default to.
   */
  private short constantColumnWidth = ExcelExportFormatterBase.DEFAULT_COLUMN_WIDTH;
  private boolean showGridLines = false;
  private boolean createPageBreaks = false;
  private boolean convertDateValuesToStrings = false;

  /**
   * Sets the report area of these options: the area the column widths are based on.
   */
  public void setReportArea(IExportProperty.ReportArea reportArea)
  {
    setColumnWidthBaseArea(reportArea);
  }

  public IExportProperty.ReportArea getColumnWidthBaseArea()
  {
    return this.columnWidthBaseArea;
  }

  public void setColumnWidthBaseArea(IExportProperty.ReportArea columnWidthBaseArea)
  {
    this.columnWidthBaseArea = columnWidthBaseArea;
  }

  /**
   * @return the area the column widths are based on, as getColumnWidthBaseArea
   */
  public IExportProperty.ReportArea getColumnWidthArea()
  {
    return getColumnWidthBaseArea();
  }

  public boolean isUseConstantColumnWidth()
  {
    return this.useConstantColumnWidth;
  }

  public void setUseConstantColumnWidth(boolean useConstantColumnWidth)
  {
    this.useConstantColumnWidth = useConstantColumnWidth;
  }

  /**
   * @return true when every column gets the constant column width
   */
  public boolean useFixedColumnWidths()
  {
    return isUseConstantColumnWidth();
  }

  public short getConstantColumnWidth()
  {
    return this.constantColumnWidth;
  }

  public void setConstantColumnWidth(short constantColumnWidth)
  {
    this.constantColumnWidth = constantColumnWidth;
  }

  /**
   * @return the width given to columns without a width of their own: the constant column width
   */
  public short getDefaultColumnWidth()
  {
    return getConstantColumnWidth();
  }

  public boolean isShowGridLines()
  {
    return this.showGridLines;
  }

  public void setShowGridLines(boolean showGridLines)
  {
    this.showGridLines = showGridLines;
  }

  public boolean isCreatePageBreaks()
  {
    return this.createPageBreaks;
  }

  public void setCreatePageBreaks(boolean createPageBreaks)
  {
    this.createPageBreaks = createPageBreaks;
  }

  public boolean isConvertDateValuesToStrings()
  {
    return this.convertDateValuesToStrings;
  }

  public void setConvertDateValuesToStrings(boolean convertDateValuesToStrings)
  {
    this.convertDateValuesToStrings = convertDateValuesToStrings;
  }

  /**
   * @return a copy of these options, of the same class
   */
  public ExcelFormatterOptions copy()
  {
    try
    {
      return (ExcelFormatterOptions) super.clone();
    }
    catch (CloneNotSupportedException e)
    {
      throw new IllegalStateException(e);
    }
  }
}
