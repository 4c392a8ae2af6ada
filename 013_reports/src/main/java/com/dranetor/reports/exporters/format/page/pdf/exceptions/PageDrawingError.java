/*
 * PDF export error under the fixed format string PageDrawingError; the second constructor also
 * records the underlying cause.
 */
package com.dranetor.reports.exporters.format.page.pdf.exceptions;

public class PageDrawingError extends PdfExportError
{
    public PageDrawingError()
    {
        super("PageDrawingError");
    }
    public PageDrawingError(Throwable cause)
    {
        super("PageDrawingError", cause);
    }
}
