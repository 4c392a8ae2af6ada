/*
 * An image XObject whose image data is held in a PdfDeflatedStream created at construction.
 */
package com.dranetor.reports.exporters.format.page.pdf.pdflib;

import com.dranetor.reports.exporters.format.page.pdf.exceptions.PdfException;

public class PdfFileXImage extends PdfXImage
{
    public PdfFileXImage(PdfName name)
        throws PdfException
    {
        super(name);
        this.imageStream = new PdfDeflatedStream();
    }
}
