/*
 * Adds a page-break flag to the page-based export options interface.
 */
package com.jalrolor.sdk.occa.report.exportoptions;

public interface IEditableRTFExportFormatOptions extends IPageBasedExportFormatOptions {
    boolean getInsertPageBreaks();

    void setInsertPageBreaks(boolean insertPageBreaks);
}
