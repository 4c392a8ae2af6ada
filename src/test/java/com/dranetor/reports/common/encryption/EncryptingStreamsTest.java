/*
 * Encrypts bytes one at a time through EncryptingOutputStream and reads them back with
 * DecryptingInputStream, mixing bulk and single-byte reads. The tests check that the output is as
 * long as the input and that every byte value survives. They also check that
 * RijndaelDecryptionInputStream reads the same stored form, and that a key of the wrong length is
 * refused.
 */
package com.dranetor.reports.common.encryption;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import org.junit.jupiter.api.Test;

class EncryptingStreamsTest {

    /**
     * Writes each byte with write(int), masked to 0 to 255, and closes the stream before the
     * sink's bytes are taken.
     */
    private static byte[] encrypt(byte[] plain, byte[] key, byte[] iv) throws Exception {
        ByteArrayOutputStream sink = new ByteArrayOutputStream();
        OutputStream out = new EncryptingOutputStream(sink, key, iv);
        for (byte b : plain)
            out.write(b & 0xFF);
        out.close();
        return sink.toByteArray();
    }

    @Test
    void everyByteValueRoundTripsWithTheDefaultKey() throws Exception {
        byte[] plain = new byte[600];
        for (int i = 0; i < plain.length; i++)
            plain[i] = (byte) (i * 7);
        byte[] iv = new byte[16];
        iv[5] = 9;
        byte[] key = new CipherOptions().defaultKey;
        byte[] stored = encrypt(plain, key, iv);
        // The stored form is exactly as long as the input, so it adds no padding or header.
        assertEquals(plain.length, stored.length);
        assertFalse(java.util.Arrays.equals(plain, stored));

        // read back through both the bulk path (whole blocks) and byte by byte
        byte[] back = new byte[plain.length];
        InputStream in = new DecryptingInputStream(new ByteArrayInputStream(stored), key, iv);
        // Five bytes are read in bulk, then single bytes up to index 40, then the rest in bulk in
        // a loop, since one read may return fewer bytes than asked.
        assertEquals(5, in.read(back, 0, 5));
        for (int i = 5; i < 40; i++)
            back[i] = (byte) in.read();
        int n = 40;
        while (n < back.length)
            n += in.read(back, n, back.length - n);
        // After all 600 bytes have been read, the stream reports end of data with -1.
        assertEquals(-1, in.read());
        assertArrayEquals(plain, back);
    }

    @Test
    void storedFormatIsTheRijndaelStreamsFormat() throws Exception {
        byte[] key = new byte[32];
        key[0] = 1;
        byte[] iv = new byte[16];
        // ISO-8859-1 keeps é and ÿ as single bytes above 127.
        byte[] plain = "report stream \u00e9\u00ff".getBytes("ISO-8859-1");
        byte[] stored = encrypt(plain, key, iv);

        byte[] back = new byte[plain.length];
        InputStream in = new RijndaelDecryptionInputStream(new ByteArrayInputStream(stored), key, iv);
        assertEquals(plain.length, in.read(back));
        assertArrayEquals(plain, back);

        // A 5-byte key is rejected at construction with IllegalArgumentException.
        assertThrows(IllegalArgumentException.class,
                () -> new EncryptingOutputStream(new ByteArrayOutputStream(), new byte[5], iv));
    }
}
