/*
 * PDF export error keyed by UnicodeRequiredError, built with no cause, with a Throwable cause, or
 * from a given CrystalException, which skips the string factory.
 */
package com.dranetor.reports.exporters.format.page.pdf.exceptions;

import com.dranetor.reports.common.CrystalException;

public class UnicodeRequiredError extends PdfExportError
{
    public UnicodeRequiredError()
    {
        super("UnicodeRequiredError");
    }

    public UnicodeRequiredError(Throwable e)
    {
        super("UnicodeRequiredError", e);
    }

    public UnicodeRequiredError(CrystalException message)
    {
        super(message);
    }
}
