/*
 * Encrypts each byte as it is written and passes it straight to the wrapped stream, so output
 * length equals input length and close adds no padding.
 */
package com.jalrolor.reports.common.encryption;

import java.io.IOException;
import java.io.OutputStream;

public class RijndaelEncryptionOutputStream extends OutputStream
{
    public RijndaelEncryptionOutputStream(OutputStream os,byte[] key,byte[] initVect)
    {
        out = os;
        encryptor = new EncryptingFeedbackCipher(new RijndaelEncryptor(key),initVect);
    }

    public void write(int b)
        throws IOException
    {
        // Only the low 8 bits of b are used; multi-byte writes inherited from OutputStream reach
        // this method one byte at a time.
        byte theTransformedByte = encryptor.transform((byte)b);
        out.write(theTransformedByte);
    }

    public void close()
        throws IOException
    {
        out.close();
    }

    public void flush()
        throws IOException
    {
        out.flush();
    }

    private final OutputStream out;
    private final EncryptingFeedbackCipher encryptor;
}
