/*
 * PDF export error keyed by ProgrammerError; the message, if given, goes in as the format
 * argument.
 */
package com.dranetor.reports.exporters.format.page.pdf.exceptions;

public class ProgrammerError extends PdfExportError
{
    public ProgrammerError()
    {
        super("ProgrammerError");
    }
    public ProgrammerError(String message)
    {
        super("ProgrammerError", message);
    }
}
