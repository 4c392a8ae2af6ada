/*
 * Compresses a PDF stream's content: bytes written pass through a buffer into a deflater, and the
 * stream dictionary gets a FlateDecode filter so readers inflate them. Callers write through
 * getOutputStream and end with finishStream.
 */
package com.dranetor.reports.exporters.format.page.pdf.pdflib;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.DeflaterOutputStream;

import com.dranetor.reports.exporters.format.page.pdf.exceptions.FileIOError;
import com.dranetor.reports.exporters.format.page.pdf.exceptions.PdfExportError;

/**
 * 
 *      adds a Flate Decode filter to the dictionary and uses a 
 *      deflating stream to compress all output.
 */

public class CompressedContentStream extends PdfOutputBase
{
    
    
    DeflaterOutputStream deflaterStream;
    
    public CompressedContentStream() throws PdfExportError
    {
        super();
        // The deflater wraps the base output before the buffer is layered on top, and is kept in
        // its own field so finishStream can end the compressed data.
        this.deflaterStream = new DeflaterOutputStream(output);
        output = new BufferedOutputStream(deflaterStream);
        dictionary.putObject("/Filter", "[ /FlateDecode ]");

        return;
    }
    
    public OutputStream getOutputStream() throws PdfExportError
    {
        if (null == this.output)
        {
            super.getOutputStream();
            this.output = new BufferedOutputStream(new DeflaterOutputStream(this.output));
        }
        
        return this.output;
    }
    
    
    public void finishStream() throws PdfExportError
    {
        try
        {
            if (null != this.output)
            {
                // The buffer is flushed first so its pending bytes reach the deflater before
                // finish writes the final compressed block; finish leaves the base stream open.
                output.flush();
                if (null != deflaterStream)
                {
                    this.deflaterStream.finish();   
                }
            }
        }
        catch (IOException e)
        {
            throw new FileIOError(e);
        }
    }
    
}
