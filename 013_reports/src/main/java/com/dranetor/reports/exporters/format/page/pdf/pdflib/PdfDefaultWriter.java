/*
 * Creates an indirect PDF object whose inherited writer field is set to a new
 * CompressedContentStream during construction.
 */
package com.dranetor.reports.exporters.format.page.pdf.pdflib;

import com.dranetor.reports.exporters.format.page.pdf.exceptions.PdfExportError;

public class PdfDefaultWriter extends PdfIndirectObject {

    public PdfDefaultWriter(PdfName objName)
            throws PdfExportError {
        super(objName);
        this.writer = new CompressedContentStream();
    }
}
