/*
 * PDF export error keyed by the format string FileIOError, optionally with a cause.
 */
package com.dranetor.reports.exporters.format.page.pdf.exceptions;

public class FileIOError extends PdfExportError
{
    public FileIOError()
    {
        super("FileIOError");
    }
    public FileIOError(Throwable cause)
    {
        super("FileIOError", cause);
    }

    /**
     * errorMessage becomes the format argument, not the format string.
     */
    public FileIOError(String errorMessage, Throwable cause)
    {
        super("FileIOError", errorMessage, cause);
    }
}
