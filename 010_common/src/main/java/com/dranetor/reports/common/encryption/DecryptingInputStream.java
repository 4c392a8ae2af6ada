/*
 * Wraps a source stream and decrypts each byte as it is read, using a CFB decryptor built around a
 * Rijndael encryptor, since CFB decryption also runs the block cipher forward. Both read paths
 * share one decryptor, so bytes must reach it in stream order.
 */
package com.dranetor.reports.common.encryption;

import java.io.IOException;
import java.io.InputStream;

/**
 *  Input stream that decrypts the bytes read from an encrypted source.
 */

public class DecryptingInputStream extends java.io.InputStream
{
    private InputStream input = null;
    private CfbDecryptor decryptor = null;

    /**
     *
     *  @param input The encrypted data source.
     *  @param key The cipher key.
     *  @param IV The initialization vector.
     */

    public DecryptingInputStream(
        InputStream input,
        byte key[],
        byte IV[]
        )
    {
        this.input = input;

        decryptor = new CfbDecryptor (
            new RijndaelEncryptor(key),
            IV );


    }


    public int available()
        throws IOException
    {
        return (input.available ());
    }

    public void close()
        throws IOException
    {
        input.close();
    }

    public int read()
        throws IOException
    {
        int iread = input.read();

        if (iread == -1)
            {
            return -1;
            }

        byte bread = (byte)iread;
        byte bdecrypt = decryptor.transformByte (bread);

        // Maps the signed byte into 0..255, for example -3 becomes 253, so that -1 stays reserved
        // for end of stream.
        return (bdecrypt >= 0 ? bdecrypt : (256 + bdecrypt));
    }


    public int read (byte buffer[] )
        throws IOException
    {
        return read (buffer, 0, buffer.length);
    }


    public int read (byte buffer[], int start, int count)
        throws IOException
    {
        int readCount = input.read (buffer, start, count);

        // Only the bytes actually read are decrypted. A result of 0 or -1 leaves the decryptor's
        // position unchanged, and the third argument is an end index, not a count.
        if (readCount > 0)
            decryptor.transformBytes (buffer, start, start + readCount);
        return (readCount);
    }
}
