package com.dranetor.sdk.occa.report.exportoptions;

import com.dranetor.sdk.occa.report.definition.AreaSectionKind;

/**
 * Data-only Excel options; they extend IExportFormatOptions directly, so unlike
 * IExcelExportFormatOptions there is no start or end page range.
 */
public abstract interface IDataOnlyExcelExportFormatOptions
  extends IExportFormatOptions
{
  public abstract int getBaseAreaGroupNumber();
  
  public abstract int getConstantColWidth();
  
  public abstract AreaSectionKind getBaseAreaType();
  
  /**
   * Covers object formatting, worksheet functions for summaries, column alignment and page header
   * simplification, none of which exist on the page-based Excel options.
   */
  public abstract boolean getExportObjectFormatting();
  
  public abstract boolean getUseConstantColWidth();
  
  public abstract boolean getExportPageHeaderAndFooter();
  
  public abstract boolean getExportImages();
  
  public abstract boolean getMaintainRelativeObjectPosition();
  
  public abstract boolean getUseWorksheetFunctionsForSummaries();
  
  public abstract boolean getMaintainColumnAlignment();
  
  public abstract boolean getSimplifyPageHeaders();
  
  public abstract void setBaseAreaGroupNumber(int paramInt);
  
  public abstract void setConstantColWidth(int paramInt);
  
  public abstract void setBaseAreaType(AreaSectionKind paramAreaSectionKind);
  
  public abstract void setExportObjectFormatting(boolean paramBoolean);
  
  public abstract void setUseConstantColWidth(boolean paramBoolean);
  
  public abstract void setExportPageHeaderAndFooter(boolean paramBoolean);
  
  public abstract void setExportImages(boolean paramBoolean);
  
  public abstract void setMaintainRelativeObjectPosition(boolean paramBoolean);
  
  public abstract void setUseWorksheetFunctionsForSummaries(boolean paramBoolean);
  
  public abstract void setMaintainColumnAlignment(boolean paramBoolean);
  
  public abstract void setSimplifyPageHeaders(boolean paramBoolean);
  
  public abstract boolean getShowGroupOutlines();
  
  public abstract void setShowGroupOutlines(boolean paramBoolean);
}
