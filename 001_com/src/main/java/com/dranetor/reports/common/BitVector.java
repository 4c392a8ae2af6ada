/*
 * Provides static helpers that test, set and clear single bits of ints, longs and byte arrays, and
 * count set bits. The int and long forms return a new value, while the byte-array forms change the
 * array in place. Byte arrays hold bit n in byte n >> 3 at mask n & 7, so bit 0 is the low bit of
 * the first byte. countBits splits longs, ints and shorts into halves until it reaches single
 * bytes.
 */
package com.dranetor.reports.common;

/**
 * A collection of static methods to setting/clearing and checking the values of bits of various type.
 * Bits are numbered from right to left, 0 being the least significant bit.
 */
public class BitVector
{

    private BitVector() {}

    public final static boolean isBitSet (final int i, final int bitNumber)
    {
        // Java masks an int shift count to 0-31, so bitNumber 33 tests bit 1 here.
        return (i & (1 << bitNumber)) != 0;
    }

    public final static boolean isBitClear (final int i, final int bitNumber)
    {
        return (i & (1 << bitNumber)) == 0;
    }

    public final static int clearBit (final int i, final int bitNumber)
    {
        return i & ~(1 << bitNumber);
    }

    public final static int setBit (final int i, final int bitNumber)
    {
        return i | (1 << bitNumber);
    }

    public final static boolean isBitSet (final long i, final int bitNumber)
    {
        // The shift uses 1L so that bits 32 to 63 can be reached; an int 1 would wrap the shift
        // count.
        return (i & (1L << bitNumber)) != 0;
    }

    public final static boolean isBitClear (final long i, final int bitNumber)
    {
        return (i & (1L << bitNumber)) == 0;
    }

    public final static long clearBit (final long i, final int bitNumber)
    {
        return i & ~(1L << bitNumber);
    }

    public final static long setBit (final long i, final int bitNumber)
    {
        return i | (1L << bitNumber);
    }

    // bit-bashing byte arrays
    private static final short[] masks = { 1, 2, 4, 8, 16, 32, 64, 128 };

    public final static boolean isBitSet (final byte[] bytes, final int bitNumber)
    {
        // For example, bit 10 selects bytes[1] with mask 4.
        return (bytes[bitNumber >> 3] & masks[bitNumber & 7]) != 0;
    }

    public final static boolean isBitClear (final byte[] bytes, final int bitNumber)
    {
        return (bytes[bitNumber >> 3] & masks[bitNumber & 7]) == 0;
    }

    public final static void setBit (final byte[] bytes, final int bitNumber)
    {
        bytes[bitNumber >> 3] |= masks[bitNumber & 7];
    }

    public final static void clearBit (final byte[] bytes, final int bitNumber)
    {
        bytes[bitNumber >> 3] &= ~masks[bitNumber & 7];
    }

    public final static int bytesForBits (final int numberOfBits)
    {
        // Rounds up to whole bytes: 9 bits need 2 bytes, and 0 bits need 0 bytes.
        return (numberOfBits + 7) / 8;
    }

    // count number of bits (unoptimised)
    public final static int countBits (final long value)
    {
        return countBits((int) (value & 0xffffffffL)) + countBits((int) ((value >> 32) & 0xffffffffL));
    }

    public final static int countBits (final int value)
    {
        return countBits((short) (value & 0xffff)) + countBits((short) ((value >> 16) & 0xffff));
    }

    public final static int countBits (final short value)
    {
        return countBits((byte) (value & 0xff)) + countBits((byte) ((value >> 8) & 0xff));
    }

    public final static int countBits (final byte value)
    {
        if ((byte) -1 == value)
            return 8;

        int i = value;
        int bits = 0;

        while (i != 0)
        {
            bits += i & 0x1;
            // Masking with 0x7f drops the sign that the shift carries in, so negative bytes still
            // reach zero: -128 counts 1 bit.
            i = (byte) ((i >> 1) & 0x7f);
        }
        return bits;
    }

    public final static int countBits (final byte[] bytes)
    {
        int total = 0;

        for (int i = 0; i < bytes.length; ++i)
        {
            total += countBits(bytes[i]);
        }

        return total;
    }

}
