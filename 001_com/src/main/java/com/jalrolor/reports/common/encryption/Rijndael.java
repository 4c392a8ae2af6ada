package com.jalrolor.reports.common.encryption;

/**
 * Rijndael block cipher with a 128-bit block, the base of RijndaelEncryptor and RijndaelDecryptor.
 * It holds the round lookup tables and the expanded key; the subclasses run the rounds.
 * <p>
 * The subclasses read each 4-byte column of a block as a little-endian int, so the key is read the
 * same way: key bytes 0 to 3 form the first key word with byte 3 in the top byte.
 */
public abstract class Rijndael
{
    /** Initialization vector used when none is given. */
    public static final byte[] DEFAULT_INIT_VECTOR = new byte[16];

    /** Key of the stored report streams when no other is given: the one default key of the product. */
    public static final byte[] DEFAULT_KEY = com.dranetor.reports.common.encryption.Rijndael.DEFAULT_KEY;

    /** Size in bits of DEFAULT_KEY. */
    public static final int DEFAULT_KEY_SIZE = com.dranetor.reports.common.encryption.Rijndael.DEFAULT_KEY_SIZE;

    /** Block length in bytes that this cipher works with. */
    public static final int BLOCK_SIZE = 16;

    /** Combined SubBytes and MixColumns tables for the encryption rounds. */
    static final int[] encTable0 = new int[256];
    static final int[] encTable1 = new int[256];
    static final int[] encTable2 = new int[256];
    static final int[] encTable3 = new int[256];
    /** S-box value in all four bytes, for the last encryption round. */
    static final int[] encFinalTable = new int[256];

    /** Combined InvSubBytes and InvMixColumns tables for the decryption rounds. */
    static final int[] decTable0 = new int[256];
    static final int[] decTable1 = new int[256];
    static final int[] decTable2 = new int[256];
    static final int[] decTable3 = new int[256];
    /** Inverse S-box value in all four bytes, for the last decryption round. */
    static final int[] decFinalTable = new int[256];

    private static final int[] RCON = {
        0x01000000, 0x02000000, 0x04000000, 0x08000000, 0x10000000,
        0x20000000, 0x40000000, 0x80000000, 0x1B000000, 0x36000000
    };

    static
    {
        int[] sbox = new int[256];
        int[] inverse = new int[256];
        // Builds the S-box from multiplicative inverses in GF(2^8) and the affine map.
        int p = 1;
        int q = 1;
        do
        {
            p = p ^ (p << 1) ^ ((p & 0x80) != 0 ? 0x1B : 0);
            p &= 0xFF;
            q ^= q << 1;
            q ^= q << 2;
            q ^= q << 4;
            q &= 0xFF;
            if ((q & 0x80) != 0)
                q ^= 0x09;
            int x = q ^ rotl8(q, 1) ^ rotl8(q, 2) ^ rotl8(q, 3) ^ rotl8(q, 4);
            x = (x ^ 0x63) & 0xFF;
            sbox[p] = x;
            inverse[x] = p;
        }
        while (p != 1);
        sbox[0] = 0x63;
        inverse[0x63] = 0;

        for (int i = 0; i < 256; i++)
        {
            int s = sbox[i];
            int e0 = (mul(2, s) << 24) | (s << 16) | (s << 8) | mul(3, s);
            encTable0[i] = e0;
            encTable1[i] = rotr(e0, 8);
            encTable2[i] = rotr(e0, 16);
            encTable3[i] = rotr(e0, 24);
            encFinalTable[i] = s * 0x01010101;

            int si = inverse[i];
            int d0 = (mul(0x0E, si) << 24) | (mul(0x09, si) << 16) | (mul(0x0D, si) << 8) | mul(0x0B, si);
            decTable0[i] = d0;
            decTable1[i] = rotr(d0, 8);
            decTable2[i] = rotr(d0, 16);
            decTable3[i] = rotr(d0, 24);
            decFinalTable[i] = si * 0x01010101;
        }
    }

    /** Number of rounds: 10, 12 or 14 for a 16, 24 or 32 byte key. */
    final int rounds;
    /** Expanded key, 4 words per round plus 4; inverted for a RijndaelDecryptor. */
    final int[] roundKeys;

    Rijndael(byte[] key)
    {
        if (key == null || (key.length != 16 && key.length != 24 && key.length != 32))
            throw new IllegalArgumentException("Rijndael key must be 16, 24 or 32 bytes");
        rounds = key.length / 4 + 6;
        int[] encryptionKeys = expandKey(key, rounds);
        roundKeys = (this instanceof RijndaelDecryptor) ? invertKeys(encryptionKeys, rounds) : encryptionKeys;
    }

    public int getBlockSize()
    {
        return BLOCK_SIZE;
    }

    /** Transforms one block of getBlockSize() bytes from input into output. */
    public abstract void processBlock(byte[] input, byte[] output);

    private static int[] expandKey(byte[] key, int rounds)
    {
        int nk = key.length / 4;
        int[] w = new int[4 * (rounds + 1)];
        for (int i = 0; i < nk; i++)
        {
            w[i] = ((key[4 * i + 3] & 0xFF) << 24) | ((key[4 * i + 2] & 0xFF) << 16)
                | ((key[4 * i + 1] & 0xFF) << 8) | (key[4 * i] & 0xFF);
        }
        for (int i = nk; i < w.length; i++)
        {
            int t = w[i - 1];
            if (i % nk == 0)
                t = subWord(rotr(t, 24)) ^ RCON[i / nk - 1];
            else if (nk > 6 && i % nk == 4)
                t = subWord(t);
            w[i] = w[i - nk] ^ t;
        }
        return w;
    }

    /**
     * Reverses the order of the round keys and applies InvMixColumns to all but the first and the
     * last, as the table-driven decryption rounds expect.
     */
    private static int[] invertKeys(int[] w, int rounds)
    {
        int[] d = new int[w.length];
        for (int r = 0; r <= rounds; r++)
            System.arraycopy(w, 4 * (rounds - r), d, 4 * r, 4);
        for (int i = 4; i < 4 * rounds; i++)
        {
            int k = d[i];
            d[i] = decTable0[encFinalTable[(k >>> 24)] & 0xFF]
                ^ decTable1[encFinalTable[(k >>> 16) & 0xFF] & 0xFF]
                ^ decTable2[encFinalTable[(k >>> 8) & 0xFF] & 0xFF]
                ^ decTable3[encFinalTable[k & 0xFF] & 0xFF];
        }
        return d;
    }

    private static int subWord(int w)
    {
        return (encFinalTable[w >>> 24] & 0xFF000000) | (encFinalTable[(w >>> 16) & 0xFF] & 0xFF0000)
            | (encFinalTable[(w >>> 8) & 0xFF] & 0xFF00) | (encFinalTable[w & 0xFF] & 0xFF);
    }

    private static int rotr(int w, int n)
    {
        return (w >>> n) | (w << (32 - n));
    }

    private static int rotl8(int x, int n)
    {
        return ((x << n) | (x >>> (8 - n))) & 0xFF;
    }

    /** Multiplication in GF(2^8) modulo x^8 + x^4 + x^3 + x + 1. */
    private static int mul(int a, int b)
    {
        int result = 0;
        while (a != 0 && b != 0)
        {
            if ((a & 1) != 0)
                result ^= b;
            b <<= 1;
            if ((b & 0x100) != 0)
                b ^= 0x11B;
            a >>>= 1;
        }
        return result;
    }
}
