/*
 * An indirect object whose stream is a PdfFlateStream, so its data is deflate-compressed and
 * marked /FlateDecode.
 */
package com.dranetor.reports.exporters.format.page.pdf.pdflib;

import com.dranetor.reports.exporters.format.page.pdf.exceptions.PdfExportError;

public class PdfStreamObject extends PdfIndirectObject
{
    public PdfStreamObject(final PdfName pdfName) throws PdfExportError {
        super(pdfName);
        this.stream = new PdfFlateStream();
    }
}
