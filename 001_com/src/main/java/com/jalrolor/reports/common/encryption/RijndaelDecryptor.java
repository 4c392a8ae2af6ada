/*
 * Decrypts one 16-byte block with table lookups, using the round count and round keys from the
 * Rijndael base. The block is loaded into four 32-bit words, mixed with the first four round keys,
 * put through rounds in which Processing.processing builds each new word from one byte of each of
 * four words, and finished with a byte-wise round on decFinalTable before being stored back.
 */
package com.jalrolor.reports.common.encryption;

import com.jalrolor.reports.common.asserts.CrystalAssert;

class RijndaelDecryptor extends Rijndael
{
    RijndaelDecryptor(byte[] key)
    {
        super(key);
    }

    @Override
    public void processBlock(byte[] ciphertext,byte[] plaintext)
    {
        CrystalAssert.assertTrue(ciphertext.length == getBlockSize());
        CrystalAssert.assertTrue(plaintext.length == getBlockSize());
        int ROUNDS = rounds;
        int[] KD = roundKeys;
        int s0 = 0;
        int s1 = 0;
        int s2 = 0;
        int s3 = 0;
        int kc_index = 0;
        // Each word takes four bytes with the lowest address in its low byte; the masks are needed
        // because a negative byte sign-extends when shifted, e.g. (byte)0x80 << 8 is 0xFFFF8000
        // and the mask keeps only 0x8000.
        s0 = ((ciphertext[3] << 24) & 0xFF000000) |
            ((ciphertext[2] << 16) & 0xFF0000) |
            ((ciphertext[1] << 8) & 0xFF00) |
            ((ciphertext[0] << 0) & 0xFF);
        s1 = ((ciphertext[7] << 24) & 0xFF000000) |
            ((ciphertext[6] << 16) & 0xFF0000) |
            ((ciphertext[5] << 8) & 0xFF00) |
            ((ciphertext[4] << 0) & 0xFF);
        s2 = ((ciphertext[11] << 24) & 0xFF000000) |
            ((ciphertext[10] << 16) & 0xFF0000) |
            ((ciphertext[9] << 8) & 0xFF00) |
            ((ciphertext[8] << 0) & 0xFF);
        s3 = ((ciphertext[15] << 24) & 0xFF000000) |
            ((ciphertext[14] << 16) & 0xFF0000) |
            ((ciphertext[13] << 8) & 0xFF00) |
            ((ciphertext[12] << 0) & 0xFF);
        // Round keys are read strictly in order from index 0, and kc_index is 4 after this step.
        int t0 = s0 ^ KD[kc_index++];
        int t1 = s1 ^ KD[kc_index++];
        int t2 = s2 ^ KD[kc_index++];
        int t3 = s3 ^ KD[kc_index++];
        // Each pass of the loop does two rounds, and the break ends the last pass after its first
        // half, so ROUNDS - 1 table rounds run before the final one; with ROUNDS 10, r is 5,
        // giving 9 table rounds and 4 + 36 + 4 = 44 round keys used.
        int r = ROUNDS >> 1;
        while (true)
        {
            // The words are passed in the order t0, t3, t2, t1, rotating the opposite way to the
            // encryptor's t0, t1, t2, t3, so each output word takes its bytes from the columns the
            // encrypting rounds moved them to.
            s0 = Processing.processing(decTable0,decTable1,decTable2,decTable3,t0,t3,t2,t1,KD,kc_index++);
            s1 = Processing.processing(decTable0,decTable1,decTable2,decTable3,t1,t0,t3,t2,KD,kc_index++);
            s2 = Processing.processing(decTable0,decTable1,decTable2,decTable3,t2,t1,t0,t3,KD,kc_index++);
            s3 = Processing.processing(decTable0,decTable1,decTable2,decTable3,t3,t2,t1,t0,KD,kc_index++);
            // Breaking here leaves the latest round in s0..s3, which is why the final round reads
            // s rather than t.
            if (--r == 0)
            {
                break;
            }

            t0 = Processing.processing(decTable0,decTable1,decTable2,decTable3,s0,s3,s2,s1,KD,kc_index++);
            t1 = Processing.processing(decTable0,decTable1,decTable2,decTable3,s1,s0,s3,s2,KD,kc_index++);
            t2 = Processing.processing(decTable0,decTable1,decTable2,decTable3,s2,s1,s0,s3,KD,kc_index++);
            t3 = Processing.processing(decTable0,decTable1,decTable2,decTable3,s3,s2,s1,s0,KD,kc_index++);
        }

        // The final round keeps a single byte lane from each decFinalTable entry instead of XORing
        // full words, then adds the last four round keys.
        t0 = (decFinalTable[255 &(s0 >> 24)] & 0xFF000000) ^ (decFinalTable[255 &(s3 >> 16)] & 0xFF0000) ^ (decFinalTable[255 &(s2 >> 8)] & 0xFF00) ^ (decFinalTable[255 &(s1 >> 0)] & 0xFF) ^ KD[kc_index++];
        t1 = (decFinalTable[255 &(s1 >> 24)] & 0xFF000000) ^ (decFinalTable[255 &(s0 >> 16)] & 0xFF0000) ^ (decFinalTable[255 &(s3 >> 8)] & 0xFF00) ^ (decFinalTable[255 &(s2 >> 0)] & 0xFF) ^ KD[kc_index++];
        t2 = (decFinalTable[255 &(s2 >> 24)] & 0xFF000000) ^ (decFinalTable[255 &(s1 >> 16)] & 0xFF0000) ^ (decFinalTable[255 &(s0 >> 8)] & 0xFF00) ^ (decFinalTable[255 &(s3 >> 0)] & 0xFF) ^ KD[kc_index++];
        t3 = (decFinalTable[255 &(s3 >> 24)] & 0xFF000000) ^ (decFinalTable[255 &(s2 >> 16)] & 0xFF0000) ^ (decFinalTable[255 &(s1 >> 8)] & 0xFF00) ^ (decFinalTable[255 &(s0 >> 0)] & 0xFF) ^ KD[kc_index++];
        // Stores each word back with its low byte at the lowest address, mirroring the load.
        plaintext[3] = (byte)(255 &(t0 >> 24));
        plaintext[2] = (byte)(255 &(t0 >> 16));
        plaintext[1] = (byte)(255 &(t0 >> 8));
        plaintext[0] = (byte)(255 &(t0 >> 0));
        plaintext[7] = (byte)(255 &(t1 >> 24));
        plaintext[6] = (byte)(255 &(t1 >> 16));
        plaintext[5] = (byte)(255 &(t1 >> 8));
        plaintext[4] = (byte)(255 &(t1 >> 0));
        plaintext[11] = (byte)(255 &(t2 >> 24));
        plaintext[10] = (byte)(255 &(t2 >> 16));
        plaintext[9] = (byte)(255 &(t2 >> 8));
        plaintext[8] = (byte)(255 &(t2 >> 0));
        plaintext[15] = (byte)(255 &(t3 >> 24));
        plaintext[14] = (byte)(255 &(t3 >> 16));
        plaintext[13] = (byte)(255 &(t3 >> 8));
        plaintext[12] = (byte)(255 &(t3 >> 0));
    }
}
