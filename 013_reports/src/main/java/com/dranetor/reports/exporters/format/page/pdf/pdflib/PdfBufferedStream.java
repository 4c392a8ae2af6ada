/*
 * Output stream whose underlying stream is wrapped in a BufferedOutputStream, both at construction
 * and whenever getOutputStream finds no stream set.
 */
package com.dranetor.reports.exporters.format.page.pdf.pdflib;

import com.dranetor.reports.exporters.format.page.pdf.exceptions.PdfExportError;

import java.io.BufferedOutputStream;
import java.io.OutputStream;

public class PdfBufferedStream extends PdfOutputBase
{
    public PdfBufferedStream() throws PdfExportError {
        super.output = new BufferedOutputStream(((PdfOutputBase)this).output);
    }
    
    public OutputStream getOutputStream() throws PdfExportError {
        // When no stream is set yet, the base method creates one, and that stream is then wrapped
        // in a buffer before it is returned.
        if (null == ((PdfOutputBase)this).output) {
            super.getOutputStream();
            super.output = new BufferedOutputStream(((PdfOutputBase)this).output);
        }
        return super.output;
    }
}
