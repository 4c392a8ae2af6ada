/*
 * Encrypts each written byte with a full-block CFB encryptor over RijndaelEncryptor before passing
 * it to the target. flush and close go straight to the target.
 */
package com.dranetor.reports.common.encryption;

import java.io.IOException;
import java.io.OutputStream;

public class RijndaelEncryptionOutputStream extends OutputStream
{
    private final OutputStream target;
    private final CfbEncryptor cipher;

    public RijndaelEncryptionOutputStream(OutputStream target, byte[] key, byte[] iv)
    {
        this.target = target;
        this.cipher = new CfbEncryptor(new RijndaelEncryptor(key), iv);
    }

    public void write(int i) throws IOException
    {
        // Only the low 8 bits of i are used, as OutputStream.write(int) defines.
        byte encrypted = this.cipher.transformByte((byte) i);
        this.target.write(encrypted);
    }

    public void close() throws IOException
    {
        this.target.close();
    }

    public void flush() throws IOException
    {
        this.target.flush();
    }
}
