/*
 * Checks the Rijndael block engine against the JDK's AES for 16, 24 and 32 byte keys, after
 * reversing each 4-byte column of the key, the text and the result. It then runs CFB encryption
 * and decryption streams over a text longer than one block, and decrypts the encryption stream's
 * output in place in two calls. A last test rejects a key of the wrong length.
 */
package com.jalrolor.reports.common.encryption;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import org.junit.jupiter.api.Test;

class RijndaelTest {

    /** Reverses the bytes of each 4-byte column: the rounds read columns as little-endian ints. */
    private static byte[] columnsReversed(byte[] in) {
        byte[] out = new byte[in.length];
        for (int i = 0; i < in.length; i++)
            out[i] = in[(i & ~3) + 3 - (i & 3)];
        return out;
    }

    /**
     * Repeatable filler bytes: byte i is seed + 37 * i, cut to 8 bits, so each seed gives a
     * different key or text.
     */
    private static byte[] bytes(int length, int seed) {
        byte[] b = new byte[length];
        for (int i = 0; i < length; i++)
            b[i] = (byte) (seed + 37 * i);
        return b;
    }

    @Test
    void blockMatchesAesOnLittleEndianColumnsForEveryKeySize() throws Exception {
        for (int keyLength : new int[] {16, 24, 32}) {
            byte[] key = bytes(keyLength, keyLength);
            byte[] plain = bytes(16, 5);
            byte[] cipher = new byte[16];
            new RijndaelEncryptor(key).processBlock(plain, cipher);

            Cipher aes = Cipher.getInstance("AES/ECB/NoPadding");
            // The JDK cipher gets the column-reversed key and plaintext, and its result is
            // reversed back before it is compared with the engine's block.
            aes.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(columnsReversed(key), "AES"));
            assertArrayEquals(columnsReversed(aes.doFinal(columnsReversed(plain))), cipher);

            byte[] back = new byte[16];
            new RijndaelDecryptor(key).processBlock(cipher, back);
            assertArrayEquals(plain, back);
        }
    }

    @Test
    void streamsRoundTripThroughCfb() throws Exception {
        EncryptionInfo info = new EncryptionInfo();
        // Both streams below are built from the key and init vector held in this EncryptionInfo
        // after this call.
        info.generateKey();
        byte[] text = "Record archive contents, longer than one 16-byte block.".getBytes(StandardCharsets.UTF_8);

        ByteArrayOutputStream sink = new ByteArrayOutputStream();
        RijndaelEncryptionOutputStream out = new RijndaelEncryptionOutputStream(sink, info.key, info.initVector);
        for (byte b : text)
            out.write(b);
        out.close();
        byte[] encrypted = sink.toByteArray();
        // The ciphertext has the same length as the text, with no padding, so the last partial
        // block is encrypted too.
        assertEquals(text.length, encrypted.length);
        assertFalse(java.util.Arrays.equals(text, encrypted));

        RijndaelDecryptionInputStream in = new RijndaelDecryptionInputStream(
            new ByteArrayInputStream(encrypted), info.key, info.initVector);
        byte[] decrypted = new byte[text.length];
        int n = 0;
        int c;
        while ((c = in.read()) != -1)
            decrypted[n++] = (byte) c;
        assertEquals(text.length, n);
        assertArrayEquals(text, decrypted);
    }

    @Test
    void cfbCipherStreamDecryptsWhatTheEncryptionStreamWrote() throws Exception {
        byte[] key = bytes(16, 3);
        byte[] iv = bytes(16, 9);
        byte[] text = bytes(41, 1);
        ByteArrayOutputStream sink = new ByteArrayOutputStream();
        RijndaelEncryptionOutputStream out = new RijndaelEncryptionOutputStream(sink, key, iv);
        for (byte b : text)
            out.write(b);
        out.close();

        // A partial block first, then whole blocks and a tail: the end argument is an index.
        byte[] buffer = sink.toByteArray();
        // A fresh stream with the same key and IV turns the ciphertext back into plaintext in
        // place, overwriting buffer.
        CfbCipherStream stream = new CfbCipherStream(new RijndaelEncryptor(key), iv);
        stream.transform(buffer, 0, 5);
        // From index 5 to 41, this call finishes the first block with 11 bytes, then covers one
        // whole block from 16 to 31 and a 9-byte tail.
        stream.transform(buffer, 5, buffer.length);
        assertArrayEquals(text, buffer);
    }

    @Test
    void rejectsKeyOfWrongLength() {
        // A 10-byte key is none of the 16, 24 or 32 byte lengths used above, and the constructor
        // throws IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> new RijndaelEncryptor(new byte[10]));
    }
}
