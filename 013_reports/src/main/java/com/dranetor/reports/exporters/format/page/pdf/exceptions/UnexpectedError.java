/*
 * PDF export error keyed by UnexpectedError, optionally wrapping a Throwable, or built directly
 * from an existing CrystalException.
 */
package com.dranetor.reports.exporters.format.page.pdf.exceptions;

import com.dranetor.reports.common.CrystalException;

public class UnexpectedError extends PdfExportError
{
    public UnexpectedError()
    {
        super("UnexpectedError");
    }

    public UnexpectedError(Throwable e)
    {
        super("UnexpectedError", e);
    }

    public UnexpectedError(CrystalException message)
    {
        super(message);
    }
}
