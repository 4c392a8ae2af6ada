/*
 * Encrypts one 16-byte block of data with Rijndael inverse rounds, treating the block as four
 * 32-bit words read in little-endian byte order. processBlock XORs in the first four round-key
 * words and runs the middle rounds through Processing.processing with the four decryption tables.
 * It then does a separate last round from DECRYPT_FINAL_TABLE and writes the words back in the
 * same byte order. The round keys, round count and tables are inherited, so this class supplies
 * only the data path.
 */
package com.dranetor.reports.common.encryption;

import com.dranetor.reports.common.diagnostics.Assertions;

/**
 *  Rijndael block decryption.
 */
class BlockDecryptor extends BlockCipher
{

    /**
     *  Build a Rijndael block cipher instance initialized for <b>decryption</b>.
     *
     *  @param  key the cipher key.
     */

    BlockDecryptor (byte key[])  {
        // Passes the key unchanged to the superclass; processBlock relies only on the inherited
        // roundKeys and numRounds.
        super (key);
    }
   

    /**
     *  Transform a block of ciphertext into a block of plaintext.
     *
     *  @param  ciphertext  the block of ciphertext.
     *  @param  plaintext   the block of plaintext.
     */

    @Override
    public void processBlock (byte[] ciphertext, byte[] plaintext) {
        // Both arrays must be exactly one block long, and the unrolled code reads and writes only
        // indices 0 to 15. Every input byte is loaded into t0..t3 before the first output byte is
        // stored, so ciphertext and plaintext may be the same array.
        Assertions.check(ciphertext.length == blockSize());
        Assertions.check(plaintext.length == blockSize());

        int     keySchedule[] = roundKeys;
        int		i			   = 0;
        // kc counts loop passes. Each pass runs up to two rounds and the last round runs after the
        // loop, so a numRounds of 10 gives kc 5: nine rounds in the loop plus the final one.
        int		kc            = numRounds>>1;
        int		t0,t1,t2,t3;
        int		a0, a1, a2;

        // The masks undo Java's sign extension of bytes. For example, byte 0x80 is -128, which
        // shifted left 8 gives 0xFFFF8000, and & 0xFF00 keeps 0x8000. Byte 0 lands in the low
        // bits, so each word is little-endian.
        t0 =   (ciphertext[3]  << 24) & 0xFF000000
             | (ciphertext[2]  << 16) &   0xFF0000
             | (ciphertext[1]  << 8 ) &     0xFF00
             | (ciphertext[0]  << 0 ) &       0xFF;

        t1 =   (ciphertext[7]  << 24) & 0xFF000000
             | (ciphertext[6]  << 16) &   0xFF0000
             | (ciphertext[5]  << 8 ) &     0xFF00
             | (ciphertext[4]  << 0 ) &       0xFF;

        t2 =   (ciphertext[11] << 24) & 0xFF000000
             | (ciphertext[10] << 16) &   0xFF0000
             | (ciphertext[9]  << 8 ) &     0xFF00
             | (ciphertext[8]  << 0 ) &       0xFF;

        t3 =   (ciphertext[15] << 24) & 0xFF000000
             | (ciphertext[14] << 16) &   0xFF0000
             | (ciphertext[13] << 8 ) &     0xFF00
             | (ciphertext[12] << 0 ) &       0xFF;

        // Initial key mixing with schedule words 0 to 3; afterwards i always points at the next
        // round's four words.
        t0 ^= keySchedule[i + 0];
        t1 ^= keySchedule[i + 1];
        t2 ^= keySchedule[i + 2];
        t3 ^= keySchedule[i + 3];

        i += 4;

        // Two rounds per pass; the last round is done with the final table below.
        do {
            // Each output word takes its bytes from its own word and then from the preceding words
            // in reverse order (t3, t2, t1), the inverse row shift. Only three temporaries are
            // needed because t3 is written last, after every call that reads its old value.
            a0 = Processing.processing (DECRYPT_TABLE_0, DECRYPT_TABLE_1, DECRYPT_TABLE_2, DECRYPT_TABLE_3, t0, t3, t2, t1, keySchedule, i+0);
            a1 = Processing.processing (DECRYPT_TABLE_0, DECRYPT_TABLE_1, DECRYPT_TABLE_2, DECRYPT_TABLE_3, t1, t0, t3, t2, keySchedule, i+1);
            a2 = Processing.processing (DECRYPT_TABLE_0, DECRYPT_TABLE_1, DECRYPT_TABLE_2, DECRYPT_TABLE_3, t2, t1, t0, t3, keySchedule, i+2);
            t3 = Processing.processing (DECRYPT_TABLE_0, DECRYPT_TABLE_1, DECRYPT_TABLE_2, DECRYPT_TABLE_3, t3, t2, t1, t0, keySchedule, i+3);
            i += 4;

            // The only exit is here, after the a-half of a pass, so the final round always reads
            // a0, a1, a2 and t3. With kc 5 the exit comes on the fifth pass, with i at 40.
            if (--kc == 0)
                break;

            // Second round of the pass reads the a words and writes t0..t3 back, again assigning
            // t3 last because the earlier calls read it.
            t0 = Processing.processing (DECRYPT_TABLE_0, DECRYPT_TABLE_1, DECRYPT_TABLE_2, DECRYPT_TABLE_3, a0, t3, a2, a1, keySchedule, i+0);
            t1 = Processing.processing (DECRYPT_TABLE_0, DECRYPT_TABLE_1, DECRYPT_TABLE_2, DECRYPT_TABLE_3, a1, a0, t3, a2, keySchedule, i+1);
            t2 = Processing.processing (DECRYPT_TABLE_0, DECRYPT_TABLE_1, DECRYPT_TABLE_2, DECRYPT_TABLE_3, a2, a1, a0, t3, keySchedule, i+2);
            t3 = Processing.processing (DECRYPT_TABLE_0, DECRYPT_TABLE_1, DECRYPT_TABLE_2, DECRYPT_TABLE_3, t3, a2, a1, a0, keySchedule, i+3);
            i += 4;

        } while (true);

        // Since & binds tighter than ^, each table entry is cut to one byte lane before the lanes
        // and key word i+0 are XORed together. With numRounds 10 this round uses schedule words 40
        // to 43.
        t0 = DECRYPT_FINAL_TABLE[(a0>>24)&0xFF] & 0xFF000000 ^
             DECRYPT_FINAL_TABLE[(t3>>16)&0xFF] &   0xFF0000 ^
             DECRYPT_FINAL_TABLE[(a2>>8 )&0xFF] &     0xFF00 ^
             DECRYPT_FINAL_TABLE[(a1    )&0xFF] &       0xFF ^
             keySchedule[i+0];
        // The bytes are stored low byte first, mirroring the load; the cast keeps only the low 8
        // bits of each shifted value.
        plaintext[3]  = (byte)((t0 >> 24) & 255);
        plaintext[2]  = (byte)((t0 >> 16) & 255);
        plaintext[1]  = (byte)((t0 >> 8)  & 255);
        plaintext[0]  = (byte)( t0        & 255);

        t1 = DECRYPT_FINAL_TABLE[(a1>>24)&0xFF] & 0xFF000000 ^
             DECRYPT_FINAL_TABLE[(a0>>16)&0xFF] &   0xFF0000 ^
             DECRYPT_FINAL_TABLE[(t3>>8 )&0xFF] &     0xFF00 ^
             DECRYPT_FINAL_TABLE[(a2    )&0xFF] &       0xFF ^
             keySchedule[i+1];
        plaintext[7]  = (byte)((t1 >> 24) & 255);
        plaintext[6]  = (byte)((t1 >> 16) & 255);
        plaintext[5]  = (byte)((t1 >> 8)  & 255);
        plaintext[4]  = (byte)( t1        & 255);

        t2 = DECRYPT_FINAL_TABLE[(a2>>24)&0xFF] & 0xFF000000 ^
             DECRYPT_FINAL_TABLE[(a1>>16)&0xFF] &   0xFF0000 ^
             DECRYPT_FINAL_TABLE[(a0>>8 )&0xFF] &     0xFF00 ^
             DECRYPT_FINAL_TABLE[(t3    )&0xFF] &       0xFF ^ keySchedule[i+2];
        plaintext[11] = (byte)((t2 >> 24) & 255);
        plaintext[10] = (byte)((t2 >> 16) & 255);
        plaintext[9]  = (byte)((t2 >> 8)  & 255);
        plaintext[8]  = (byte)( t2        & 255);

        t3 = DECRYPT_FINAL_TABLE[(t3>>24)&0xFF] & 0xFF000000 ^
             DECRYPT_FINAL_TABLE[(a2>>16)&0xFF] &   0xFF0000 ^
             DECRYPT_FINAL_TABLE[(a1>>8 )&0xFF] &     0xFF00 ^
             DECRYPT_FINAL_TABLE[(a0    )&0xFF] &       0xFF ^
             keySchedule[i+3];
        plaintext[15] = (byte)((t3 >> 24) & 255);
        plaintext[14] = (byte)((t3 >> 16) & 255);
        plaintext[13] = (byte)((t3 >> 8)  & 255);
        plaintext[12] = (byte)( t3        & 255);

        return;
    }
}
