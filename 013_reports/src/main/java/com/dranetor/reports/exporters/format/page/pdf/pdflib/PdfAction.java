/*
 * Defines the base for PDF action dictionaries, which always serialize with a /Type /Action entry
 * added at write time.
 */
package com.dranetor.reports.exporters.format.page.pdf.pdflib;

import com.dranetor.reports.exporters.format.page.pdf.exceptions.PdfExportError;

public abstract class PdfAction extends PdfDictionary {
    public PdfAction() throws PdfExportError {
    }

    void writeContents(PdfWriter writer) throws PdfExportError {
        putObject("/Type", "/Action");
        super.writeContents(writer);
    }
}
