/*
 * A stream whose output is wrapped in a deflater and whose dictionary declares /FlateDecode, so
 * everything written to it is compressed.
 */
package com.dranetor.reports.exporters.format.page.pdf.pdflib;

import com.dranetor.reports.exporters.format.page.pdf.exceptions.MemoryIOError;
import com.dranetor.reports.exporters.format.page.pdf.exceptions.PdfExportError;

import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.DeflaterOutputStream;

public class PdfFlateStream extends PdfFilterStream
{
    public PdfFlateStream() throws PdfExportError {
        this.buffer.size();
        this.buffer.toByteArray();
        // The stream set by the base constructor is wrapped exactly once here; getOutputStream
        // returns this wrapper without further checks.
        super.output = new DeflaterOutputStream(super.output);
        this.buffer.size();
        this.buffer.toByteArray();
        ((PdfObject)this).dictionary.putObject("/Filter", "[ /FlateDecode ]");
    }
    
    public OutputStream getOutputStream() throws PdfExportError {
        return super.output;
    }
    
    /**
     * For a deflater, finish writes all pending compressed data and ends the deflate stream, so
     * further writes to it fail. Any other stream is only flushed.
     */
    public void flushStream() throws PdfExportError {
        try {
            if (super.output != null && super.output instanceof DeflaterOutputStream) {
                ((DeflaterOutputStream)super.output).finish();
            }
            else {
                super.output.flush();
            }
        }
        catch (IOException ex) {
            throw new MemoryIOError(ex);
        }
    }
    
    /**
     * finish does nothing when the deflater is already finished, so calling this after flushStream
     * is harmless. The base finishing step then runs.
     */
    public void finishStream() throws PdfExportError {
        try {
            if (super.output != null && super.output instanceof DeflaterOutputStream) {
                ((DeflaterOutputStream)super.output).finish();
            }
        }
        catch (IOException ex) {
            throw new MemoryIOError(ex);
        }
        super.finishStream();
    }
}
