/*
 * Declares getters and setters for a data-only Excel export, including column width, base area,
 * formatting, images, page headers, summaries, alignment and group outlines. It extends
 * IExportFormatOptions directly, not the page-based interface, so it declares no start or end
 * page. Several names match IExcelExportFormatOptions, but it is not a subtype of it.
 * ExcelExportFormatOptions.copyTo therefore rejects an implementation of this interface with
 * ClassCastException unless that implementation also implements the Excel interface.
 */
package com.dranetor.sdk.occa.report.exportoptions;

import com.dranetor.sdk.occa.report.definition.AreaSectionKind;

public abstract interface IDataOnlyExcelExportFormatOptions
  extends IExportFormatOptions
{
  public abstract int getBaseAreaGroupNumber();
  
  public abstract int getConstantColWidth();
  
  public abstract AreaSectionKind getBaseAreaType();
  
  public abstract boolean getExportObjectFormatting();
  
  public abstract boolean getUseConstantColWidth();
  
  public abstract boolean getExportPageHeaderAndFooter();
  
  public abstract boolean getExportImages();
  
  public abstract boolean getMaintainRelativeObjectPosition();
  
  public abstract boolean getUseWorksheetFunctionsForSummaries();
  
  public abstract boolean getMaintainColumnAlignment();
  
  public abstract boolean getSimplifyPageHeaders();
  
  public abstract void setBaseAreaGroupNumber(int baseAreaGroupNumber);
  
  public abstract void setConstantColWidth(int constantColWidth);
  
  public abstract void setBaseAreaType(AreaSectionKind baseAreaType);
  
  public abstract void setExportObjectFormatting(boolean exportObjectFormatting);
  
  public abstract void setUseConstantColWidth(boolean useConstantColWidth);
  
  public abstract void setExportPageHeaderAndFooter(boolean exportPageHeaderAndFooter);
  
  public abstract void setExportImages(boolean exportImages);
  
  public abstract void setMaintainRelativeObjectPosition(boolean maintainRelativeObjectPosition);
  
  public abstract void setUseWorksheetFunctionsForSummaries(boolean useWorksheetFunctionsForSummaries);
  
  public abstract void setMaintainColumnAlignment(boolean maintainColumnAlignment);
  
  public abstract void setSimplifyPageHeaders(boolean simplifyPageHeaders);
  
  public abstract boolean getShowGroupOutlines();
  
  public abstract void setShowGroupOutlines(boolean showGroupOutlines);
}
