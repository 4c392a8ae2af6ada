package com.jalrolor.sdk.occa.report.exportoptions;

import com.jalrolor.sdk.occa.report.lib.IClone;

/**
 * Encapsulates a media-neutral set of export format options.
 * @see IPDFExportFormatOptions
 * @see ITextExportFormatOptions
 * @see IRTFWordExportFormatOptions
 */
public interface IExportOptions extends IClone
{
	public abstract ReportExportFormat getExportFormatType();

	/**
	 * Returned as Object, so callers must cast to the options interface that matches the current
	 * format type.
	 */
	public abstract Object getFormatOptions();

	public abstract void setExportFormatType(ReportExportFormat newFormatType);

	/**
	 * Nothing here checks that the options object agrees with the format type; set both so they
	 * match.
	 */
	public abstract void setFormatOptions(Object newFormatOptions);
}
