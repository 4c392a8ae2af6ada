/*
 * Adds a flag for building bookmarks from the group tree to the page-based options for PDF export.
 */
package com.dranetor.sdk.occa.report.exportoptions;

public abstract interface IPDFExportFormatOptions
  extends IPageBasedExportFormatOptions
{
  public abstract boolean getCreateBookmarksFromGroupTree();
  
  public abstract void setCreateBookmarksFromGroupTree(boolean createBookmarksFromGroupTree);
}
