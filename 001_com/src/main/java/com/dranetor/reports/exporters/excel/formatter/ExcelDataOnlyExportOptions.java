/*
 * Holds the switches for a data-only Excel export: which report areas are written, and whether
 * formatting, images, formulas, column alignment, relative positions, simplified page headers,
 * group outlines and overflow suppression apply. Every value is a plain flag with no checks.
 * Several getters have names that differ from their setters, so a pair has to be matched by the
 * field it reads. By default only titles and details are included, the report area is the detail
 * section, page headers are simplified and every other option is off.
 */
package com.dranetor.reports.exporters.excel.formatter;

import com.dranetor.reports.exportinterface2.IExportProperty;

public final class ExcelDataOnlyExportOptions
  extends ExcelFormatterOptions
{
  /**
   * Of the include flags, only details and titles start true.
   */
  private boolean includeHeaders = false;
  private boolean includeFooters = false;
  private boolean includeGroupHeaders = false;
  private boolean includeGroupFooters = false;
  private boolean includeDetails = true;
  private boolean includeTitles = true;
  private boolean includePageHeaders = false;
  private boolean includePageFooters = false;
  private boolean exportFormat = false;
  private boolean exportImages = false;
  private boolean useWorksheetFunctions = false;
  private boolean maintainColumnAlignment = false;
  private boolean maintainRelativeObjectPosition = false;
  /**
   * The only option outside the include flags that starts true.
   */
  private boolean simplifyPageHeaders = true;
  private boolean showGroupOutlines = false;
  private boolean overflowSuppressed = false;
  
  public ExcelDataOnlyExportOptions()
  {
    // Defaults to the detail area, unlike the whole-report default of the Excel 97 options.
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
  /** Sets both the page header and the page footer inclusion. */
  public void setIncludePageAreas(boolean includePageAreas)
  {
    setIncludePageHeaders(includePageAreas);
    setIncludePageFooters(includePageAreas);
  }

  /** @return true when the page header or the page footer is exported */
  public boolean isPageHeaderFooterExported()
  {
    // True after setIncludePageHeaders(true) even while the footer stays off; the two flags are
    // tied together only through setIncludePageAreas.
    return getIncludePageHeaders() || getIncludePageFooters();
  }

  /**
   * Read back through isFormattingExported, since no getter carries this setter's name.
   */
  public void setExportFormatInDataOnly(boolean exportFormat)
  {
    this.exportFormat = exportFormat;
  }

  /** @return true when the objects' formatting is exported with the data */
  public boolean isFormattingExported()
  {
    return this.exportFormat;
  }

  /**
   * Read back through areImagesExported.
   */
  public void setExportImagesInDataOnly(boolean exportImages)
  {
    this.exportImages = exportImages;
  }

  public boolean areImagesExported()
  {
    return this.exportImages;
  }

  /** Summaries are kept as worksheet functions (formulas) when set. */
  public void setUseWorksheetFunctions(boolean useWorksheetFunctions)
  {
    this.useWorksheetFunctions = useWorksheetFunctions;
  }

  /**
   * Returns the flag set by setUseWorksheetFunctions.
   */
  public boolean areSummariesKept()
  {
    return this.useWorksheetFunctions;
  }

  public void setMaintainColumnAlignment(boolean maintainColumnAlignment)
  {
    this.maintainColumnAlignment = maintainColumnAlignment;
  }

  /**
   * Returns the flag set by setMaintainColumnAlignment.
   */
  public boolean isColumnAlignmentKept()
  {
    return this.maintainColumnAlignment;
  }

  /** Objects keep their relative positions: the formatter lays each section out horizontally. */
  public void setMaintainRelativeObjectPosition(boolean maintainRelativeObjectPosition)
  {
    this.maintainRelativeObjectPosition = maintainRelativeObjectPosition;
  }

  /**
   * Reads the same flag as setMaintainRelativeObjectPosition.
   */
  public boolean isHorizontalLayout()
  {
    return this.maintainRelativeObjectPosition;
  }

  public void setSimplifyPageHeaders(boolean simplifyPageHeaders)
  {
    this.simplifyPageHeaders = simplifyPageHeaders;
  }

  public boolean getSimplifyPageHeaders()
  {
    return this.simplifyPageHeaders;
  }

  public void setShowGroupOutlines(boolean showGroupOutlines)
  {
    this.showGroupOutlines = showGroupOutlines;
  }

  /**
   * Returns the flag set by setShowGroupOutlines, which is off by default.
   */
  public boolean isGroupOutlineShown()
  {
    return this.showGroupOutlines;
  }

  /** When set, only the last section of a details area is exported (see the formatter). */
  public void setOverflowSuppressed(boolean overflowSuppressed)
  {
    this.overflowSuppressed = overflowSuppressed;
  }

  /**
   * False unless setOverflowSuppressed(true) was called.
   */
  public boolean isOverflowSuppressed()
  {
    return this.overflowSuppressed;
  }
}
