package com.dranetor.reports.exporters.format.page.pdf.pdflib;

import com.dranetor.reports.exporters.format.page.pdf.exceptions.PdfException;

import java.nio.charset.StandardCharsets;

/**
 * A PDF string object, one byte per character. Without an encryption session it is written as a
 * literal string, "(" escaped text ")"; with one, its bytes are encrypted for the owning object the
 * way PdfMemoryStream encrypts stream data, and written as a hex string.
 */
public class PdfString extends PdfObject
{
    private static final char[] HEX_DIGITS = "0123456789abcdef".toCharArray();

    private byte[] value;

    public PdfString(String value)
    {
        setValue(value);
    }

    public PdfString(byte[] value)
    {
        this.value = (null == value) ? new byte[0] : value;
    }

    public void setValue(String value)
    {
        this.value = (null == value) ? new byte[0] : value.getBytes(StandardCharsets.ISO_8859_1);
    }

    public String getValue()
    {
        return new String(this.value, StandardCharsets.ISO_8859_1);
    }

    @Override
    protected void writeContent(PdfPrintStream p, PdfObject parent) throws PdfException
    {
        PdfEncryptionSession session = (null == parent) ? null : parent.getEncryptionSession();
        if (null == session)
        {
            p.printChar('(');
            p.writeEscaped(getValue());
            p.printChar(')');
            return;
        }
        byte[] copy = session.encrypt(this.value.clone(), parent.getObjectNumber(), parent.getGeneration());
        p.printChar('<');
        for (int i = 0; i < copy.length; ++i)
        {
            p.printChar(HEX_DIGITS[copy[i] >> 4 & 15]);
            p.printChar(HEX_DIGITS[copy[i] & 15]);
        }
        p.printChar('>');
    }

    @Override
    void release()
    {
        this.value = new byte[0];
    }
}
