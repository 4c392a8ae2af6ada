/*
 * Base of the PDF export errors: each string-based constructor hands ExportException the factory
 * from PdfStringLoader.getFactory() together with the format string, optional arguments and
 * optional cause, so subclasses only choose a key.
 */
package com.dranetor.reports.exporters.format.page.pdf.exceptions;

import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.exporters.format.page.pdf.resources.PdfStringLoader;
import com.dranetor.reports.exportinterface.exceptions.ExportException;

public class PdfExportError extends ExportException
{
    public PdfExportError(String formatString)
    {
        super(PdfStringLoader.getFactory(), formatString);
    }
    public PdfExportError(String formatString, Throwable cause)
    {
        super(PdfStringLoader.getFactory(), formatString, cause);
    }
    /**
     * A single Object is passed as the arguments, as ProgrammerError does with its message.
     */
    public PdfExportError(String formatString, Object arguments)
    {
        super(PdfStringLoader.getFactory(), formatString, arguments);
    }
    public PdfExportError(String formatString, Object arguments, Throwable cause)
    {
        super(PdfStringLoader.getFactory(), formatString, arguments, cause);
    }
    public PdfExportError(CrystalException errorString)
    {
        super(errorString);
    }
}
