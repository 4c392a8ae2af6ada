/*
 * PDF export error keyed by the fixed format string MemoryIOError, optionally carrying a cause.
 */
package com.dranetor.reports.exporters.format.page.pdf.exceptions;

public class MemoryIOError extends PdfExportError
{
    public MemoryIOError()
    {
        super("MemoryIOError");
    }
    public MemoryIOError(Throwable cause)
    {
        super("MemoryIOError", cause);
    }

}
