/*
 * Image XObject whose imageStream is a PdfFlateMemoryStream, assigned after the superclass
 * constructor has run.
 */
package com.dranetor.reports.exporters.format.page.pdf.pdflib;

public class PdfMemoryXImage extends PdfXImage
{
    public PdfMemoryXImage(PdfName name)
    {
        super(name);

        imageStream = new PdfFlateMemoryStream();
    }
}
