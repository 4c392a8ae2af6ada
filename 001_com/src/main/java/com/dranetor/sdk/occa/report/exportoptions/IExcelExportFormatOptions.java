/*
 * Contract for page-based Excel export settings; ExcelExportFormatOptions copies and compares
 * through these accessors, so any other implementation can be a copy target or comparison partner.
 * In that class, the setters for baseAreaType and exportPageAreaPairType reject null.
 */
package com.dranetor.sdk.occa.report.exportoptions;

import com.dranetor.sdk.occa.report.definition.AreaSectionKind;

public abstract interface IExcelExportFormatOptions
  extends IPageBasedExportFormatOptions
{
  public abstract int getBaseAreaGroupNumber();
  
  public abstract AreaSectionKind getBaseAreaType();
  
  public abstract int getConstantColWidth();
  
  public abstract boolean getExcelTabHasColumnHeadings();
  
  public abstract boolean getUseConstantColWidth();
  
  public abstract ExportPageAreaPairKind getExportPageAreaPairType();
  
  public abstract boolean getShowGridlines();
  
  public abstract boolean getMaintainRelativeObjectPosition();
  
  public abstract boolean getExportPageBreaks();
  
  public abstract boolean getConvertDatesToStrings();
  
  public abstract void setBaseAreaGroupNumber(int baseAreaGroupNumber);
  
  public abstract void setBaseAreaType(AreaSectionKind baseAreaType);
  
  public abstract void setConstantColWidth(int constantColWidth);
  
  public abstract void setExcelTabHasColumnHeadings(boolean excelTabHasColumnHeadings);
  
  public abstract void setUseConstantColWidth(boolean useConstantColWidth);
  
  public abstract void setExportPageAreaPairType(ExportPageAreaPairKind exportPageAreaPairType);
  
  public abstract void setShowGridlines(boolean showGridlines);
  
  public abstract void setMaintainRelativeObjectPosition(boolean maintainRelativeObjectPosition);
  
  public abstract void setExportPageBreaks(boolean exportPageBreaks);
  
  public abstract void setConvertDatesToStrings(boolean convertDatesToStrings);
  
  /**
   * ExcelExportFormatOptions.copyTo carries this value through the pair below.
   */
  public abstract boolean getChartResolutionHigh();
  
  public abstract void setChartResolutionHigh(boolean chartResolutionHigh);
}
