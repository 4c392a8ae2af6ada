package com.jalrolor.sdk.occa.report.exportoptions;

/**
 * Encapsulates the options for RTF export format that is part of the
 * <code>IExportOptions</code> interface.
 */
public interface IRTFWordExportFormatOptions extends IPageBasedExportFormatOptions
{
}
