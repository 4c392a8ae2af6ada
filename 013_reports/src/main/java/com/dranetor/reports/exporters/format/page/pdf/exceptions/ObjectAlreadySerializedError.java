/*
 * PDF export error with the fixed format string ObjectAlreadySerialized and no cause or arguments.
 */
package com.dranetor.reports.exporters.format.page.pdf.exceptions;

public class ObjectAlreadySerializedError extends PdfExportError
{
    public ObjectAlreadySerializedError()
    {
        super("ObjectAlreadySerialized");
    }
}
