/*
 * Adds an insert-page-breaks flag to the page-based options for editable RTF export.
 */
package com.dranetor.sdk.occa.report.exportoptions;

public abstract interface IEditableRTFExportFormatOptions
  extends IPageBasedExportFormatOptions
{
  public abstract boolean getInsertPageBreaks();
  
  public abstract void setInsertPageBreaks(boolean insertPageBreaks);
}
