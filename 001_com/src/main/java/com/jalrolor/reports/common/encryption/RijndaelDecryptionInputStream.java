/*
 * Decrypts bytes as they are read from the wrapped stream, passing each through one
 * DecryptingFeedbackCipher whose state carries over between calls. Cipher feedback only runs the
 * block cipher forward, so a RijndaelEncryptor is built even for decryption.
 */
package com.jalrolor.reports.common.encryption;

import java.io.IOException;
import java.io.InputStream;

public class RijndaelDecryptionInputStream extends InputStream
{
    public RijndaelDecryptionInputStream(InputStream in,byte[] key,byte[] initVect)
    {
        this.in = null;
        decryptor = null;
        this.in = in;
        decryptor = new DecryptingFeedbackCipher(new RijndaelEncryptor(key),initVect);
    }

    public int available()
        throws IOException
    {
        return in.available();
    }

    public void close()
        throws IOException
    {
        in.close();
    }

    public int read()
        throws IOException
    {
        byte value = 0;
        int byteAsInt = in.read();
        if (byteAsInt == -1)
        {
            byteAsInt = -1;
        }
        else
        {
            value = (byte)byteAsInt;
            value = decryptor.transform(value);
            // Maps the signed result back into 0..255 as InputStream requires; a decrypted byte of
            // -1 is returned as 255.
            if (value >= 0)
            {
                byteAsInt = value;
            }
            else
            {
                byteAsInt = 256+value;
            }
        }

        return byteAsInt;
    }

    public int read(byte[] b)
        throws IOException
    {
        return read(b,0,b.length);
    }

    public int read(byte[] b,int off,int len)
        throws IOException
    {
        // Only the bytes actually read are decrypted, in place, because the third argument to
        // transformBytes is an end index, not a count.
        int bytesRead = in.read(b,off,len);
        decryptor.transformBytes(b,off,off+bytesRead);
        return bytesRead;
    }

    private InputStream in;
    private DecryptingFeedbackCipher decryptor;
}
