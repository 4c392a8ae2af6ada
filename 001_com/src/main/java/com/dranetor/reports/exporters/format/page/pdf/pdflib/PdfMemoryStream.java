/*
 * Collects stream content in an in-memory buffer and freezes it into a byte array when the stream
 * ends or its length is asked for, then writes that array as the stream data, encrypting a copy
 * when the document has an encryption session. Once the content is frozen, the buffer is dropped
 * and the cached bytes are the only content.
 */
package com.dranetor.reports.exporters.format.page.pdf.pdflib;

import com.dranetor.reports.exporters.format.page.pdf.exceptions.PdfException;
import com.dranetor.reports.exporters.format.page.pdf.exceptions.PdfFileIOException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Stream whose content is buffered in memory.
 */
public class PdfMemoryStream extends PdfStream
{

    private byte[] cachedBytes =  null;

    //the output stream
    protected ByteArrayOutputStream buffer = new ByteArrayOutputStream();

    public PdfMemoryStream()
    {
        setOutput(buffer);
    }

    @Override
    void release() {
        buffer = null;
        super.release();
    }

    @Override
    public OutputStream getOutputStream() {
        return getTargetStream();
    }

    @Override
    protected void endStream() throws PdfException
    {
        captureBytes();
        super.endStream();
    }

    /**
     * Copies the buffer only once; later calls find the buffer null and keep the cached array, so
     * two getLength calls after writing 3 bytes both return 3.
     */
    private void captureBytes(){
        if( null != buffer ) {
            cachedBytes = buffer.toByteArray();
        }
        buffer = null;
    }

    private byte[] getBytes() {
        if( null == buffer && null != cachedBytes ) {
            return cachedBytes;
        }
        throw new IllegalStateException( "Close before calling this method!");
    }

    @Override
    public long getLength()
    {
        // Asking for the length freezes the content, so it has to come after all writes.
        captureBytes();
        return getBytes().length;
    }

    @Override
    protected void writeData(PdfPrintStream ps, PdfObject parent) throws PdfException {
        PdfEncryptionSession session = parent.getEncryptionSession();
        if( null != session ) {
            // Encrypts a clone so the cached plaintext stays intact for getLength or a later
            // write; the encryption uses the parent's object and generation numbers.
            byte[] copy = getBytes().clone();
            ps.write( session.encrypt(copy, parent.getObjectNumber(), parent.getGeneration()) );
        } else {
            ps.write( getBytes() );
        }
    }

    /**
     * Clear the stream;
     * a referenced stream that has not been serialized yet may not be cleared.
     */
    @Override
    public void reset()
    {
         assert null == buffer ;
         if( isReferenced() && !isSerialized() ) {
             throw new IllegalStateException();
         }
         cachedBytes = null;
         super.reset();
    }

    /**
     * Write the content directly
     * @param content
     * @throws PdfFileIOException
     */
    public void writeBytes( byte[] content) throws PdfFileIOException
    {
        if (content == null) return;

        try {
             buffer.write( content );
             buffer.flush();
        } catch (IOException e) {
            throw new PdfFileIOException("JRC99999999", "", e);
        }
    }
}
