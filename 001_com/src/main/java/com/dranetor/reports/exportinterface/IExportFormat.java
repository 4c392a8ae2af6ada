/*
 * Extends a named, indexed format with its MIME type, file extension and multi-file and wide-page
 * capabilities.
 */
package com.dranetor.reports.exportinterface;

public interface IExportFormat extends IFormat
{
    public abstract String getMimeType();

    public abstract String getFileExtension();

    public abstract boolean multipleFileOutput();

    public abstract boolean supportMultipleWidePages();
}
