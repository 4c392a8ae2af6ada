package com.dranetor.reports.exporters.format.page.pdf.pdflib;

import com.dranetor.reports.exporters.format.page.pdf.exceptions.PdfException;
import com.dranetor.reports.exporters.format.page.pdf.exceptions.PdfFileIOException;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.DeflaterOutputStream;

/**
 * This is a memory stream whose content is compressed with the Flate filter.
 */
class PdfDeflatedStream extends PdfMemoryStream
{
    /**
     * Public Constructor
     */
    public PdfDeflatedStream()
        throws PdfException
    {
        super();
	// The deflater wraps the buffered base stream, so everything written afterwards is compressed.
	// /Filter tells readers to inflate it.
	this.setOutputStream(new DeflaterOutputStream(
	    new BufferedOutputStream(this.getOutputStream())));
	this.dictionary.put("/Filter", "[ /FlateDecode ]");
    }
    /**
     * Overridden to notify the compression stream.
     */
    @Override
    protected void finishOutput()
        throws PdfException
    {
	OutputStream s;

	s  = this.getOutputStream();

	try {
	    // finish writes out the remaining compressed data without closing the stream beneath, and
	    // flush passes it on through the buffer to the memory stream. Other stream types are left alone.
	    if (null != s) {
	        if (s instanceof DeflaterOutputStream) {
		    ((DeflaterOutputStream)s).finish();
		    s.flush();
		}
	    }
	} catch (IOException e) {
	    throw new PdfFileIOException("JRC00002630",
				     "",
				     e);
	}
    }
}
