/*
 * Encrypts one 16-byte block with Rijndael rounds, handling the block as four little-endian 32-bit
 * words. processBlock XORs in the first four round-key words and runs the middle rounds through
 * Processing.processing with the four encryption tables. A last round from ENCRYPT_FINAL_TABLE
 * follows, and the result is stored in the same byte order. The round keys, round count and tables
 * are inherited; this class mirrors BlockDecryptor, except that the word rotation runs forward.
 */
package com.dranetor.reports.common.encryption;

import com.dranetor.reports.common.diagnostics.Assertions;

/**
 *  Rijndael block encryption.
 */
class BlockEncryptor extends BlockCipher
{

    /**
     *  Build a Rijndael block cipher instance initialized for <b>encryption</b>.
     *
     *  @param  key the cipher key.
     */

    BlockEncryptor (byte key[]) {
        // Hands the key unchanged to the superclass, which supplies the roundKeys and numRounds
        // read below.
        super (key);
    }
    

    /**
     *  Transform a block of plaintext into a block of ciphertext.
     *
     *  @param  plaintext   the block of plaintext.
     *  @param  ciphertext  the block of ciphertext.
     */

    @Override
    public void processBlock (byte[] plaintext, byte[] ciphertext) {
        // Both arrays must be exactly one block long, and only indices 0 to 15 are touched. All
        // input is read into t0..t3 before any output byte is written, so the two arguments may be
        // the same array.
        Assertions.check(plaintext.length == blockSize() );
        Assertions.check(ciphertext.length == blockSize());

        int     keySchedule[] = roundKeys;
        int		i             = 0;
        // Half the round count, because each pass does two rounds. For example, a numRounds of 14
        // gives kc 7: thirteen rounds in the loop and the final round after it.
        int		kc            = numRounds>>1;
        int		t0, t1, t2, t3;
        int		a0, a1, a2;

        // Each byte is masked after shifting to drop sign-extension bits. For example, byte -1
        // shifted left 16 is 0xFFFF0000, and & 0xFF0000 leaves 0xFF0000.
        t0 =   (plaintext[3]  << 24) & 0xFF000000
             | (plaintext[2]  << 16) &   0xFF0000
             | (plaintext[1]  << 8 ) &     0xFF00
             | (plaintext[0]  << 0 ) &       0xFF;

        t1 =   (plaintext[7]  << 24) & 0xFF000000
             | (plaintext[6]  << 16) &   0xFF0000
             | (plaintext[5]  << 8 ) &     0xFF00
             | (plaintext[4]  << 0 ) &       0xFF;

        t2 =   (plaintext[11] << 24) & 0xFF000000
             | (plaintext[10] << 16) &   0xFF0000
             | (plaintext[9]  << 8 ) &     0xFF00
             | (plaintext[8]  << 0 ) &       0xFF;

        t3 =   (plaintext[15] << 24) & 0xFF000000
             | (plaintext[14] << 16) &   0xFF0000
             | (plaintext[13] << 8 ) &     0xFF00
             | (plaintext[12] << 0 ) &       0xFF;

        // Initial key mixing with schedule words 0 to 3; i then advances by four per round.
        t0 ^= keySchedule[i + 0];
        t1 ^= keySchedule[i + 1];
        t2 ^= keySchedule[i + 2];
        t3 ^= keySchedule[i + 3];

        i += 4;

        // Two rounds per pass; the last round is done with the final table below.
        do {
            // Output word j draws its bytes from words j, j+1, j+2 and j+3 modulo 4, the forward
            // row shift. t3 is computed last so the three earlier calls still see its old value.
            a0 = Processing.processing (ENCRYPT_TABLE_0, ENCRYPT_TABLE_1, ENCRYPT_TABLE_2, ENCRYPT_TABLE_3, t0, t1, t2, t3, keySchedule, i+0);
            a1 = Processing.processing (ENCRYPT_TABLE_0, ENCRYPT_TABLE_1, ENCRYPT_TABLE_2, ENCRYPT_TABLE_3, t1, t2, t3, t0, keySchedule, i+1);
            a2 = Processing.processing (ENCRYPT_TABLE_0, ENCRYPT_TABLE_1, ENCRYPT_TABLE_2, ENCRYPT_TABLE_3, t2, t3, t0, t1, keySchedule, i+2);
            t3 = Processing.processing (ENCRYPT_TABLE_0, ENCRYPT_TABLE_1, ENCRYPT_TABLE_2, ENCRYPT_TABLE_3, t3, t0, t1, t2, keySchedule, i+3);
            i += 4;

            // The loop leaves only here, after the a-half, so the final round always works on a0,
            // a1, a2 and t3. For a kc of 7, i is 56 at exit.
            if (--kc == 0)
                break;

            // Second round of the pass: the a words and t3 are fed back into t0..t3, with t3 again
            // assigned last.
            t0 = Processing.processing (ENCRYPT_TABLE_0, ENCRYPT_TABLE_1, ENCRYPT_TABLE_2, ENCRYPT_TABLE_3, a0, a1, a2, t3, keySchedule, i+0);
            t1 = Processing.processing (ENCRYPT_TABLE_0, ENCRYPT_TABLE_1, ENCRYPT_TABLE_2, ENCRYPT_TABLE_3, a1, a2, t3, a0, keySchedule, i+1);
            t2 = Processing.processing (ENCRYPT_TABLE_0, ENCRYPT_TABLE_1, ENCRYPT_TABLE_2, ENCRYPT_TABLE_3, a2, t3, a0, a1, keySchedule, i+2);
            t3 = Processing.processing (ENCRYPT_TABLE_0, ENCRYPT_TABLE_1, ENCRYPT_TABLE_2, ENCRYPT_TABLE_3, t3, a0, a1, a2, keySchedule, i+3);
            i += 4;

        } while (true);

        // Each final-table entry is masked to a single byte lane, since & binds before ^, and then
        // XORed with key word i+0. For a numRounds of 14 the last round uses schedule words 56 to
        // 59.
        t0 = ENCRYPT_FINAL_TABLE[(a0>>24)&0xFF] & 0xFF000000 ^
             ENCRYPT_FINAL_TABLE[(a1>>16)&0xFF] &   0xFF0000 ^
             ENCRYPT_FINAL_TABLE[(a2>>8 )&0xFF] &     0xFF00 ^
             ENCRYPT_FINAL_TABLE[(t3    )&0xFF] &       0xFF ^
             keySchedule[i+0];
        // The word is written low byte first, the inverse of the load above.
        ciphertext[3]  = (byte)((t0 >> 24) & 255);
        ciphertext[2]  = (byte)((t0 >> 16) & 255);
        ciphertext[1]  = (byte)((t0 >> 8 ) & 255);
        ciphertext[0]  = (byte)( t0        & 255);

        t1 = ENCRYPT_FINAL_TABLE[(a1>>24)&0xFF] & 0xFF000000 ^
             ENCRYPT_FINAL_TABLE[(a2>>16)&0xFF] &   0xFF0000 ^
             ENCRYPT_FINAL_TABLE[(t3>>8 )&0xFF] &     0xFF00 ^
             ENCRYPT_FINAL_TABLE[(a0    )&0xFF] &       0xFF ^
             keySchedule[i+1];
        ciphertext[7]  = (byte)((t1 >> 24) & 255);
        ciphertext[6]  = (byte)((t1 >> 16) & 255);
        ciphertext[5]  = (byte)((t1 >> 8 ) & 255);
        ciphertext[4]  = (byte)( t1        & 255);

        t2 = ENCRYPT_FINAL_TABLE[(a2>>24)&0xFF] & 0xFF000000 ^
             ENCRYPT_FINAL_TABLE[(t3>>16)&0xFF] &   0xFF0000 ^
             ENCRYPT_FINAL_TABLE[(a0>>8 )&0xFF] &     0xFF00 ^
             ENCRYPT_FINAL_TABLE[(a1    )&0xFF] &       0xFF ^
             keySchedule[i+2];
        ciphertext[11] = (byte)((t2 >> 24) & 255);
        ciphertext[10] = (byte)((t2 >> 16) & 255);
        ciphertext[9]  = (byte)((t2 >> 8 ) & 255);
        ciphertext[8]  = (byte)( t2        & 255);

        t3 = ENCRYPT_FINAL_TABLE[(t3>>24)&0xFF] & 0xFF000000 ^
             ENCRYPT_FINAL_TABLE[(a0>>16)&0xFF] &   0xFF0000 ^
             ENCRYPT_FINAL_TABLE[(a1>>8 )&0xFF] &     0xFF00 ^
             ENCRYPT_FINAL_TABLE[(a2    )&0xFF] &       0xFF ^
             keySchedule[i+3];
        ciphertext[15] = (byte)((t3 >> 24) & 255);
        ciphertext[14] = (byte)((t3 >> 16) & 255);
        ciphertext[13] = (byte)((t3 >> 8 ) & 255);
        ciphertext[12] = (byte)( t3        & 255);

        return;

    }
}
