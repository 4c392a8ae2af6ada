/*
 * Encrypts one 16-byte block with table lookups, using the round count and round keys from the
 * Rijndael base; both stream classes use it, since cipher feedback only needs the forward
 * direction. The block is loaded into four 32-bit words, mixed with the first four round keys, put
 * through rounds in which Processing.processing builds each word from one byte of each of four
 * words, and finished with a byte-wise round on encFinalTable.
 */
package com.jalrolor.reports.common.encryption;

import com.jalrolor.reports.common.asserts.CrystalAssert;

class RijndaelEncryptor extends Rijndael
{
    RijndaelEncryptor(byte[] key)
    {
        super(key);
    }

    @Override
    public void processBlock(byte[] plaintext,byte[] ciphertext)
    {
        CrystalAssert.assertTrue(plaintext.length == getBlockSize());
        CrystalAssert.assertTrue(ciphertext.length == getBlockSize());
        int ROUNDS = rounds;
        int[] KE = roundKeys;
        int s0 = 0;
        int s1 = 0;
        int s2 = 0;
        int s3 = 0;
        int kc_index = 0;
        // Each word takes four bytes with the lowest address in its low byte; the masks undo sign
        // extension, so (byte)0xFF, which widens to -1, contributes only 0xFF.
        s0 = ((plaintext[3] << 24) & 0xFF000000) |
            ((plaintext[2] << 16) & 0xFF0000) |
            ((plaintext[1] << 8) & 0xFF00) |
            ((plaintext[0] << 0) & 0xFF);
        s1 = ((plaintext[7] << 24) & 0xFF000000) |
            ((plaintext[6] << 16) & 0xFF0000) |
            ((plaintext[5] << 8) & 0xFF00) |
            ((plaintext[4] << 0) & 0xFF);
        s2 = ((plaintext[11] << 24) & 0xFF000000) |
            ((plaintext[10] << 16) & 0xFF0000) |
            ((plaintext[9] << 8) & 0xFF00) |
            ((plaintext[8] << 0) & 0xFF);
        s3 = ((plaintext[15] << 24) & 0xFF000000) |
            ((plaintext[14] << 16) & 0xFF0000) |
            ((plaintext[13] << 8) & 0xFF00) |
            ((plaintext[12] << 0) & 0xFF);
        // Round keys are read strictly in order from index 0, and kc_index is 4 after this step.
        int t0 = s0 ^ KE[kc_index++];
        int t1 = s1 ^ KE[kc_index++];
        int t2 = s2 ^ KE[kc_index++];
        int t3 = s3 ^ KE[kc_index++];
        // Each pass does two rounds and the break ends the last pass after its first half, so
        // ROUNDS - 1 table rounds run before the final one; with ROUNDS 14, r is 7, giving 13
        // table rounds and 4 + 52 + 4 = 60 round keys used.
        int r = ROUNDS >> 1;
        while (true)
        {
            // Processing.processing takes the top byte of its first word, the second byte of its
            // second, and so on, so the rotating order t0, t1, t2, t3 makes each output word
            // gather one byte from each of the four columns.
            s0 = Processing.processing(encTable0,encTable1,encTable2,encTable3,t0,t1,t2,t3,KE,kc_index++);
            s1 = Processing.processing(encTable0,encTable1,encTable2,encTable3,t1,t2,t3,t0,KE,kc_index++);
            s2 = Processing.processing(encTable0,encTable1,encTable2,encTable3,t2,t3,t0,t1,KE,kc_index++);
            s3 = Processing.processing(encTable0,encTable1,encTable2,encTable3,t3,t0,t1,t2,KE,kc_index++);
            // Breaking here leaves the latest round in s0..s3, which is why the final round reads
            // s rather than t.
            if (--r == 0)
            {
                break;
            }

            t0 = Processing.processing(encTable0,encTable1,encTable2,encTable3,s0,s1,s2,s3,KE,kc_index++);
            t1 = Processing.processing(encTable0,encTable1,encTable2,encTable3,s1,s2,s3,s0,KE,kc_index++);
            t2 = Processing.processing(encTable0,encTable1,encTable2,encTable3,s2,s3,s0,s1,KE,kc_index++);
            t3 = Processing.processing(encTable0,encTable1,encTable2,encTable3,s3,s0,s1,s2,KE,kc_index++);
        }

        // The final round keeps a single byte lane from each encFinalTable entry instead of XORing
        // full words, then adds the last four round keys.
        t0 = (encFinalTable[255 &(s0 >> 24)] & 0xFF000000) ^ (encFinalTable[255 &(s1 >> 16)] & 0xFF0000) ^ (encFinalTable[255 &(s2 >> 8)] & 0xFF00) ^ (encFinalTable[255 &(s3 >> 0)] & 0xFF) ^ KE[kc_index++];
        t1 = (encFinalTable[255 &(s1 >> 24)] & 0xFF000000) ^ (encFinalTable[255 &(s2 >> 16)] & 0xFF0000) ^ (encFinalTable[255 &(s3 >> 8)] & 0xFF00) ^ (encFinalTable[255 &(s0 >> 0)] & 0xFF) ^ KE[kc_index++];
        t2 = (encFinalTable[255 &(s2 >> 24)] & 0xFF000000) ^ (encFinalTable[255 &(s3 >> 16)] & 0xFF0000) ^ (encFinalTable[255 &(s0 >> 8)] & 0xFF00) ^ (encFinalTable[255 &(s1 >> 0)] & 0xFF) ^ KE[kc_index++];
        t3 = (encFinalTable[255 &(s3 >> 24)] & 0xFF000000) ^ (encFinalTable[255 &(s0 >> 16)] & 0xFF0000) ^ (encFinalTable[255 &(s1 >> 8)] & 0xFF00) ^ (encFinalTable[255 &(s2 >> 0)] & 0xFF) ^ KE[kc_index++];
        // Stores each word back with its low byte at the lowest address, mirroring the load, so
        // the decryptor can read the block the same way.
        ciphertext[3] = (byte)(255 &(t0 >> 24));
        ciphertext[2] = (byte)(255 &(t0 >> 16));
        ciphertext[1] = (byte)(255 &(t0 >> 8));
        ciphertext[0] = (byte)(255 &(t0 >> 0));
        ciphertext[7] = (byte)(255 &(t1 >> 24));
        ciphertext[6] = (byte)(255 &(t1 >> 16));
        ciphertext[5] = (byte)(255 &(t1 >> 8));
        ciphertext[4] = (byte)(255 &(t1 >> 0));
        ciphertext[11] = (byte)(255 &(t2 >> 24));
        ciphertext[10] = (byte)(255 &(t2 >> 16));
        ciphertext[9] = (byte)(255 &(t2 >> 8));
        ciphertext[8] = (byte)(255 &(t2 >> 0));
        ciphertext[15] = (byte)(255 &(t3 >> 24));
        ciphertext[14] = (byte)(255 &(t3 >> 16));
        ciphertext[13] = (byte)(255 &(t3 >> 8));
        ciphertext[12] = (byte)(255 &(t3 >> 0));
    }
}
