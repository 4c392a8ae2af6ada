/*
 * Contract for a report export request: a format plus an untyped or typed format-options object,
 * with cloning through IClone.
 */
package com.dranetor.sdk.occa.report.exportoptions;

import com.dranetor.sdk.occa.report.lib.IClone;

public abstract interface IExportOptions
  extends IClone
{
  public abstract ReportExportFormat getExportFormatType();
  
  public abstract Object getFormatOptions();
  
  public abstract void setExportFormatType(ReportExportFormat exportFormatType);
  
  public abstract void setFormatOptions(Object formatOptions);
  
  public abstract void setFormatOptions(IExportFormatOptions formatOptions);
}
