/*
 * PDF export error keyed by ObjectSerializationError, built with no cause, with a cause, or from
 * an existing CrystalException.
 */
package com.dranetor.reports.exporters.format.page.pdf.exceptions;

import com.dranetor.reports.common.CrystalException;

public class ObjectSerializationError extends PdfExportError
{
    public ObjectSerializationError()
    {
        super("ObjectSerializationError");
    }
    public ObjectSerializationError(Throwable cause)
    {
        super("ObjectSerializationError", cause);
    }
    /**
     * Bypasses the string factory.
     */
    public ObjectSerializationError(CrystalException message)
    {
        super(message);
    }
}
