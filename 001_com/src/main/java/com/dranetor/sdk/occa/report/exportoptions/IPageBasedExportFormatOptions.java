/*
 * Adds a start and end page number to the base options, and every paged format interface here
 * builds on it.
 */
package com.dranetor.sdk.occa.report.exportoptions;

public abstract interface IPageBasedExportFormatOptions
  extends IExportFormatOptions
{
  public abstract int getEndPageNumber();
  
  public abstract int getStartPageNumber();
  
  public abstract void setEndPageNumber(int endPageNumber);
  
  public abstract void setStartPageNumber(int startPageNumber);
}
