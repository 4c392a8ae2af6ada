/*
 * Checks that the Rijndael block encryptor agrees with the platform AES cipher once every 4-byte
 * column of key, input and output is byte-reversed, for 16- and 32-byte keys, and that the block
 * decryptor turns the result back into the plaintext. It also checks that the encrypting output
 * stream and the decrypting input stream round-trip 100 bytes that were written in two uneven
 * chunks. The helpers build repeatable inputs and do the column reversal.
 */
package com.dranetor.reports.common.encryption;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import org.junit.jupiter.api.Test;

class RijndaelStreamTest {

    /** Reverses the bytes of each 4-byte column: the rounds read columns as little-endian ints. */
    private static byte[] columnsReversed(byte[] in) {
        byte[] out = new byte[in.length];
        // Example: index 5 is byte 1 of column 1 (i & ~3 = 4, i & 3 = 1), so it reads in[4 + 3 -
        // 1] = in[6]. Applying the reversal twice gives the input back, so it can be used both
        // before and after AES.
        for (int i = 0; i < in.length; i++)
            out[i] = in[(i & ~3) + 3 - (i & 3)];
        return out;
    }

    private static byte[] bytes(int length, int seed) {
        byte[] b = new byte[length];
        // Byte i is seed + 41 * i cut to 8 bits. For example, seed 9 gives the unsigned values 9,
        // 50, 91, 132.
        for (int i = 0; i < length; i++)
            b[i] = (byte) (seed + 41 * i);
        return b;
    }

    @Test
    void blockMatchesAesOnLittleEndianColumns() throws Exception {
        for (int keyLength : new int[] {16, 32}) {
            byte[] key = bytes(keyLength, keyLength);
            byte[] plain = bytes(16, 9);
            byte[] cipher = new byte[16];
            // The seed equals the key length, so the 16- and 32-byte keys do not share a prefix
            // pattern.
            new RijndaelEncryptor(key).transformBlock(plain, cipher);

            Cipher aes = Cipher.getInstance("AES/ECB/NoPadding");
            aes.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(columnsReversed(key), "AES"));
            // ECB with NoPadding encrypts exactly one raw 16-byte block. The key and input are
            // reversed going in, and the output is reversed coming out, so it can be compared with
            // the encryptor's block.
            assertArrayEquals(columnsReversed(aes.doFinal(columnsReversed(plain))), cipher);

            byte[] back = new byte[16];
            new RijndaelDecryptor(key).transformBlock(cipher, back);
            assertArrayEquals(plain, back);
        }
    }

    @Test
    void streamsRoundTripThroughCfb() throws Exception {
        byte[] key = bytes(32, 3);
        byte[] iv = bytes(16, 77);
        byte[] data = bytes(100, 1);
        ByteArrayOutputStream sink = new ByteArrayOutputStream();
        try (RijndaelEncryptionOutputStream out = new RijndaelEncryptionOutputStream(sink, key, iv)) {
            // Splitting at 37 makes the first write end partway through a block and the second
            // write cross block boundaries. The stream must carry its position over between the
            // two writes.
            out.write(data, 0, 37);
            out.write(data, 37, 63);
        }
        byte[] encrypted = sink.toByteArray();
        // The encrypted form has the same length as the input, 100 bytes, so no padding is added.
        assertEquals(data.length, encrypted.length);
        assertFalse(java.util.Arrays.equals(data, encrypted));

        byte[] read = new byte[data.length];
        // readFully keeps reading until all 100 bytes arrive, because a single read on the
        // decrypting stream may return fewer.
        new DataInputStream(new RijndaelDecryptionInputStream(new ByteArrayInputStream(encrypted), key, iv)).readFully(read);
        assertArrayEquals(data, read);
    }
}
