package com.jalrolor.sdk.occa.report.exportoptions;

/**
 * Encapsulates the options for PDF export format that is part of the
 * <code>IExportOptions</code> interface.
 */
public interface IPDFExportFormatOptions extends IPageBasedExportFormatOptions
{
	/**
	 * When true, the group tree of the report is turned into PDF bookmarks.
	 */
	public abstract boolean getCreateBookmarksFromGroupTree();

	public abstract void setCreateBookmarksFromGroupTree(boolean newCreateBookmarksFromGroupTree);
}
