package com.dranetor.sdk.occa.report.exportoptions;

import com.dranetor.sdk.occa.report.definition.AreaSectionKind;

/**
 * Page-based Excel options; the same getters and setters that the concrete class copies, compares
 * and serializes.
 */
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
  
  public abstract void setBaseAreaGroupNumber(int paramInt);
  
  public abstract void setBaseAreaType(AreaSectionKind paramAreaSectionKind);
  
  public abstract void setConstantColWidth(int paramInt);
  
  public abstract void setExcelTabHasColumnHeadings(boolean paramBoolean);
  
  public abstract void setUseConstantColWidth(boolean paramBoolean);
  
  public abstract void setExportPageAreaPairType(ExportPageAreaPairKind paramExportPageAreaPairKind);
  
  public abstract void setShowGridlines(boolean paramBoolean);
  
  public abstract void setMaintainRelativeObjectPosition(boolean paramBoolean);
  
  public abstract void setExportPageBreaks(boolean paramBoolean);
  
  public abstract void setConvertDatesToStrings(boolean paramBoolean);
  
  /**
   * Chart resolution sits outside the group of fields that the concrete class persists to XML.
   */
  public abstract boolean getChartResolutionHigh();
  
  public abstract void setChartResolutionHigh(boolean paramBoolean);
}
