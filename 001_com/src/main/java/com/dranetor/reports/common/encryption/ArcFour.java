/*
 * Implements the RC4 stream cipher. StateTable runs the key schedule into a 256-byte permutation
 * plus two index bytes, and applyKeystream walks that state to XOR bytes in place. An ArcFour
 * instance keeps one table, so successive applyKeystream calls continue a single keystream until
 * resetState rebuilds the table from the stored key. encryptWithKey instead builds a fresh table
 * on every call, so the same call both encrypts and decrypts.
 */
package com.dranetor.reports.common.encryption;

public class ArcFour
{
    private static final int stateSize = 256;
    private final byte[] key;
    private final StateTable state;

    public ArcFour(byte[] key)
    {
        // Copied so that later changes to the caller's array cannot alter what resetState
        // rebuilds.
        this.key = key.clone();
        this.state = new StateTable(this.key);
    }

    public void applyKeystream(byte[] bytes)
    {
        applyKeystream(bytes, this.state);
    }

    public void resetState() {
        this.state.initState(this.key);
    }

    public static void encryptWithKey(byte[] bytes, byte[] key)
    {
        StateTable table = new StateTable(key);
        applyKeystream(bytes, table);
    }

    // XORs the bytes in place with the RC4 keystream, advancing the table
    public static void applyKeystream(byte[] bytes, StateTable table)
    {
        for (int counter = 0; counter < bytes.length; counter++)
        {
            // Both indices are stored as signed bytes, so every use masks with 0xff; a counter of
            // (byte)0xff plus one wraps to 0.
            table.counter = (byte) (table.counter + 1 & 0xff);
            table.offset = (byte) (table.sbox[(0xff & table.counter)] + table.offset & 0xff);

            byte tmp = table.sbox[(0xff & table.counter)];
            table.sbox[(0xff & table.counter)] = table.sbox[(0xff & table.offset)];
            table.sbox[(0xff & table.offset)] = tmp;

            int index = table.sbox[(0xff & table.counter)] + table.sbox[(0xff & table.offset)] & 0xff;
            bytes[counter] ^= table.sbox[index];
        }
    }

    public static final class StateTable
    {
        private final byte[] sbox = new byte[256];
        private byte counter;
        private byte offset;

        // RC4 key scheduling; an empty key leaves the identity permutation
        public void initState(byte[] key)
        {
            this.counter = 0;
            this.offset = 0;
            for (int i = 0; i < 256; i++)
            {
                this.sbox[i] = (byte) i;
            }

            int i = 0;
            int j = 0;
            int k = this.sbox.length;
            if (key.length > 0)
            {
                for (int l = 0; l < k; l++)
                {
                    // Key and sbox bytes are signed, but masking the sum with 0xff keeps j in
                    // 0..255, the same result as unsigned arithmetic modulo 256.
                    j = j + key[(l % key.length)] + this.sbox[l] & 0xff;

                    byte swap = this.sbox[l];
                    this.sbox[l] = this.sbox[j];
                    this.sbox[j] = swap;
                }
            }
        }

        public StateTable(byte[] key)
        {
            initState(key);
        }
    }
}
