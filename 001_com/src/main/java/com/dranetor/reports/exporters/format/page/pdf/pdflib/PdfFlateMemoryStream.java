/*
 * Memory stream whose output is wrapped in a DeflaterOutputStream and whose dictionary names the
 * Flate filter; finishOutput then finishes the compressor so the trailing compressed data reaches
 * the memory stream.
 */
package com.dranetor.reports.exporters.format.page.pdf.pdflib;

import com.dranetor.reports.exporters.format.page.pdf.exceptions.PdfException;
import com.dranetor.reports.exporters.format.page.pdf.exceptions.PdfUnexpectedException;

import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.DeflaterOutputStream;

/**
 * This is the class representation of a Flate compressed memory stream.
 */
class PdfFlateMemoryStream extends PdfMemoryStream
{
    private static final String FILTER_KEY = "/Filter";
    private static final String FLATE_FILTER_VALUE = "[ /FlateDecode ]";
    /**
     * Public Constructor
     */
    public PdfFlateMemoryStream()
    {
        super();
        // Wrapping the memory stream's own output means every later getOutputStream write is
        // compressed.
        super.setOutputStream(new DeflaterOutputStream(super.getOutputStream()));
	this.dictionary.put(FILTER_KEY, FLATE_FILTER_VALUE);
    }

    /**
     * Overridden to notify the compression stream.
     */
    @Override
    protected void finishOutput()
        throws PdfException
    {
	OutputStream s;

	try {
	    s = this.getOutputStream();

	    // Finishing writes the remaining compressed data without closing the stream beneath.
	    if (s instanceof DeflaterOutputStream) {
		((DeflaterOutputStream)s).finish();
	    }

	} catch (IOException e) {
	    throw new PdfUnexpectedException("JRC00002631",
				     "",
				     e);
	}
    }
}
