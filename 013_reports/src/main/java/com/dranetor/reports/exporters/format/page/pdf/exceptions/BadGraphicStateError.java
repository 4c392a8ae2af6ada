/*
 * PDF export error carrying only the fixed format string BadGraphicStateError.
 */
package com.dranetor.reports.exporters.format.page.pdf.exceptions;

public class BadGraphicStateError extends PdfExportError
{
    public BadGraphicStateError()
    {
        super("BadGraphicStateError");
    }
}
