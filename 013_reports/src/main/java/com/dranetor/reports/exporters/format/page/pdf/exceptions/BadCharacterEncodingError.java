/*
 * Signals a PDF export failure under the fixed format string BadCharacterEncodingError, with an
 * optional cause, or built from an existing CrystalException.
 */
package com.dranetor.reports.exporters.format.page.pdf.exceptions;

import com.dranetor.reports.common.CrystalException;

public class BadCharacterEncodingError extends PdfExportError
{
    public BadCharacterEncodingError()
    {
        super("BadCharacterEncodingError");
    }
    public BadCharacterEncodingError(Throwable cause)
    {
        super("BadCharacterEncodingError", cause);
    }
    /**
     * Skips the fixed string and the string factory.
     */
    public BadCharacterEncodingError(CrystalException string)
    {
        super(string);
    }
}
