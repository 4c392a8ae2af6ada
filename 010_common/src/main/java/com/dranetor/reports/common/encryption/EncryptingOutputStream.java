package com.dranetor.reports.common.encryption;

import com.dranetor.reports.common.diagnostics.Assertions;
import java.io.IOException;
import java.io.OutputStream;

/**
 *  Output stream that encrypts the bytes written to it.
 */
public class EncryptingOutputStream extends java.io.OutputStream
{
    private final OutputStream output;                              // destination of the encrypted data
    private final CfbEncryptor encryptor;             // CFB key stream

    /**
     *  Construct an output stream for encrypting data
     *
     *  @param output The destination of the encrypted data.
     *  @param key The cipher key.
     *  @param IV The initialization vector.
     */
    public EncryptingOutputStream (OutputStream output, byte key[], byte IV[])  {
        this.output = output;
        encryptor = new CfbEncryptor (new RijndaelEncryptor (key), IV);
    }


    public void	write(int b)
        throws IOException
    {
        b &= 0xFF;
        Assertions.check(b >= 0 && b <= 255);

        byte value = (byte)b;

        // Encrypt the byte.
        byte  bcrypt = encryptor.transformByte (value);

        output.write (bcrypt);
    }


    public void	close()
        throws IOException
    {
        output.close();
    }


    public void	flush()
        throws IOException
    {
        output.flush();
    }
}
