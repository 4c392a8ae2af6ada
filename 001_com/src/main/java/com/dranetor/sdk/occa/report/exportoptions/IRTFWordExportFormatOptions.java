/*
 * Marker type for RTF and Word export options; it adds nothing to the page-based options.
 */
package com.dranetor.sdk.occa.report.exportoptions;

public interface IRTFWordExportFormatOptions extends IPageBasedExportFormatOptions
{
}
