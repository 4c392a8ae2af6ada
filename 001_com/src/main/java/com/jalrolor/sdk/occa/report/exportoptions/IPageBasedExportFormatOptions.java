package com.jalrolor.sdk.occa.report.exportoptions;

import com.jalrolor.sdk.occa.report.lib.IClone;

/**
 * Encapsulates the options for page-based export formats.
 * @see IPDFExportFormatOptions
 * @see IRTFWordExportFormatOptions
 * @see IExcelExportFormatOptions
 */
public interface IPageBasedExportFormatOptions extends IClone
{
	/**
	 * No ordering is enforced between start and end; callers must keep start not above end.
	 */
	public abstract int getEndPageNumber();

	public abstract int getStartPageNumber();

	public abstract void setEndPageNumber(int newEndPageNumber);

	public abstract void setStartPageNumber(int newStartPageNumber);
}
