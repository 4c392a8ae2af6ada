/*
 * Decrypts an InputStream as it is read, using a full-block CFB decryptor. CFB uses the forward
 * block transform in both directions, so the decryptor is built on RijndaelEncryptor.
 */
package com.dranetor.reports.common.encryption;

import java.io.IOException;
import java.io.InputStream;

public class RijndaelDecryptionInputStream extends InputStream
{
    private InputStream source = null;
    private CfbDecryptor cipher = null;

    public RijndaelDecryptionInputStream(InputStream source, byte[] key, byte[] iv)
    {
        this.source = source;
        this.cipher = new CfbDecryptor(new RijndaelEncryptor(key), iv);
    }

    public int available() throws IOException
    {
        return this.source.available();
    }

    public void close() throws IOException
    {
        this.source.close();
    }

    public int read() throws IOException
    {
        int val = this.source.read();
        if (val == -1) return -1;
        byte value = this.cipher.transformByte((byte) val);
        // Maps the signed byte back to the 0..255 range that InputStream requires, so byte -1
        // becomes 255 and is not mistaken for end of stream.
        return value >= 0 ? value : 256 + value;
    }

    public int read(byte[] buffer) throws IOException
    {
        return read(buffer, 0, buffer.length);
    }

    public int read(byte[] buffer, int i, int j) throws IOException
    {
        // At end of stream k is -1, which gives an end index one below i; the decryptor treats
        // that as an empty range.
        int k = this.source.read(buffer, i, j);
        // the cipher takes an end index, not a count
        this.cipher.transformBytes(buffer, i, i + k);
        return k;
    }
}
