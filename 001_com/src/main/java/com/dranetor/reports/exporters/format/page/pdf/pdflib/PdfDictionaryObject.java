package com.dranetor.reports.exporters.format.page.pdf.pdflib;

import com.dranetor.reports.exporters.format.page.pdf.exceptions.PdfException;

import java.io.OutputStream;

/**
 * A dictionary that stands as an indirect object of its own (an image or form XObject): it gets
 * an object number and is written by reference wherever it is used. When it carries data (an
 * image's samples) the data stream is written after the dictionary, as the object's stream.
 */
public abstract class PdfDictionaryObject extends PdfDictionary
{
    /**
     * The data of the object, or null when it has none; subclasses choose the kind of stream.
     */
    protected PdfStream imageStream;

    protected PdfDictionaryObject()
    {
        super();
    }

    /**
     * Always true: the dictionary is an indirect object.
     */
    @Override
    public boolean isIndirect()
    {
        return true;
    }

    /**
     * The stream the object's data is written to.
     */
    public OutputStream getOutputStream()
    {
        return imageStream.getPrintStream();
    }

    /**
     * Completes the data once all of it has been written.
     */
    public void finishStream() throws PdfException
    {
        imageStream.complete();
    }

    @Override
    void begin() throws PdfException
    {
        if (null != imageStream)
            imageStream.complete();
    }

    /**
     * Writes the dictionary; with data, its /Length and /Filter are added and the data follows as
     * the object's stream.
     */
    @Override
    protected void writeContent(PdfPrintStream output, PdfObject parent) throws PdfException
    {
        if (null == imageStream) {
            super.writeContent(output, parent);
            return;
        }
        put("/Length", Long.valueOf(imageStream.getLength()));
        Object filter = imageStream.dictionary.get("/Filter");
        if (null != filter)
            put("/Filter", filter);
        super.writeContent(output, parent);
        output.print("\nstream\n");
        imageStream.writeData(output, parent);
        output.print("\nendstream");
    }

    @Override
    void release()
    {
        if (null != imageStream)
            imageStream.release();
        imageStream = null;
        super.release();
    }
}
