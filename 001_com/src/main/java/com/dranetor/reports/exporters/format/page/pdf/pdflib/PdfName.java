/*
 * Holds a PDF name token, stored with a leading slash, and writes it inline where it is used,
 * since it never counts as indirect. A name built with the default constructor has a null value
 * until setValue succeeds.
 */
package com.dranetor.reports.exporters.format.page.pdf.pdflib;

import com.dranetor.reports.exporters.format.page.pdf.exceptions.PdfException;
import com.dranetor.reports.exporters.format.page.pdf.exceptions.PdfObjectSerializationException;

public class PdfName extends PdfObject
{

    private String value;
    public PdfName() {
    }

    public PdfName(String str)
    {
        //sanity check
        if( ! setValue(str) ) {
            throw new IllegalArgumentException("Invalid name encoding for PDF");
        }
    }

    @Override
    void release()
    {
        value = null;
    }

    @Override
    public boolean isIndirect() {
        return false;
    }

    /**
     * Rejects null and any value containing a space and keeps the old value; otherwise adds the
     * slash if it is missing, so Font becomes /Font and /F1 is kept.
     */
    public boolean setValue(String val)
    {
        if( null == val ) return false;

        if (-1 != val.indexOf(" ")) return false;

        value = val;
        if( !value.startsWith("/") )
            value = "/" + value;

        return true;
    }

    public String getValue()
    {
        return value;
    }

    @Override
    public String toString()
    {
        return value;
    }

    @Override
    protected void writeContent(PdfPrintStream ps, PdfObject parent) throws PdfException
    {
        ps.emit( value );

        if (ps.hasError())
                throw new PdfObjectSerializationException("JRC00002769");
    }
}
