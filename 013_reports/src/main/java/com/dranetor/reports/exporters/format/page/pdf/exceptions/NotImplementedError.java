/*
 * PDF export error under the format string NotImplemented, which lacks the class's Error suffix.
 */
package com.dranetor.reports.exporters.format.page.pdf.exceptions;

public class NotImplementedError extends PdfExportError
{
    public NotImplementedError()
    {
        super("NotImplemented");
    }
}
