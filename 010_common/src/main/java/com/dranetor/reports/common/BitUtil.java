package com.dranetor.reports.common;

/**
 * Bit twiddler.
 *
 */
public class BitUtil
{
    private final static short[] BIT_MASKS = new short[]{ (short)0x0001, (short)0x0002,
                                                          (short)0x0004, (short)0x0008,
                                                          (short)0x0010, (short)0x0020,
                                                          (short)0x0040, (short)0x0080};

    private BitUtil()
    {
        //enforce noninstantiability
    }

    /**
     * Returns true, if the bit at the specified position is set.
     * @param val The value that is checked.
     * @param pos The position of the bit, [0..31].
     * @return True if the specified bit is set.
     */
    public final static boolean isBitSet(int val, int pos)
    {
        // Java masks an int shift count to 5 bits, so pos 32 tests bit 0 again.
        int mask = 1 << pos;

        return ((val & mask) != 0);
    }


    /**
     * Tests to see if a bit is not set.
     * @param val the value to test
     * @param pos the position of the bit
     * @return true if the bit with position "pos" is NOT set.
     */
    public final static boolean isBitClear(int val, int pos)
    {
        int mask = 1 << pos;

        return ((val & mask) == 0);
    }

    /**
     * Clears a bit.
     * @param val the value to change
     * @param pos where the bit is.
     * @return and integer value with the bit at pos cleared.
     */
    public static final int clearBit(int val, int pos)
    {
        return val & ~(1 << pos);
    }


    /**
     * Sets a bit.
     * @param val the value to change
     * @param pos where the bit is
     * @return and integer value with the bit at pos set.
     */
    public static final int setBit(int val, int pos)
    {
        return val | (1 << pos);
    }



    /**
     * Returns true, if the bit at the specified position is set.
     * @param val The long that is checked.
     * @param pos The position of the bit, [0..63].
     * @return True if the specified bit is set.
     */
    public final static boolean isBitSet(long val, int pos)
    {
        // The 1 is cast to long before shifting; without the cast, shifts of 32 or more would wrap
        // within an int.
        long mask = (long) 1 << pos;

        return ((val & mask) != 0L);
    }


    /**
     * Tests to see if a bit is not set.
     * @param val the value to test
     * @param pos the position of the bit
     * @return true if the bit with position "pos" is NOT set.
     */
    public final static boolean isBitClear(long val, int pos)
    {
        long mask = (long) 1 << pos;

        return ((val & mask) == 0L);
    }

    /**
     * Clears a bit.
     * @param val the value to change
     * @param pos where the bit is.
     * @return and long value with the bit at pos cleared.
     */
    public static final long clearBit(long val, int pos)
    {
        return val & ~((long) 1 << pos);
    }


    /**
     * Sets a bit.
     * @param val the value to change
     * @param pos where the bit is
     * @return and long value with the bit at pos set.
     */
    public static final long setBit(long val, int pos)
    {
        return val | ((long) 1 << pos);
    }

    /**
     * Returns true, if the bit at the specified position is set.
     * @param a The byte array that is checked.
     * @param pos The position of the bit inside the byte array a.
     * @return True if the specified bit is set.
     */
    public final static boolean isBitSet(byte[] a, int pos)
    {
        // pos >> 3 selects the byte and pos & 7 selects the bit within it. For example, pos 10 is
        // byte 1, mask 0x04.
        return (a[pos >> 3] & BIT_MASKS[pos & 0x0007]) != 0;
    }

    /**
     * Returns true, if the bit at the specified position is clear.
     * @param a The byte array that is checked.
     * @param pos The position of the bit inside the byte array a.
     * @return True if the specified bit is clear.
     */
    public final static boolean isBitClear(byte[] a, int pos)
    {
        return (a[pos >> 3] & BIT_MASKS[pos & 0x0007]) == 0;
    }


    /**
     * Sets a bit.
     * @param a The byte array to change.
     * @param pos The position of the bit inside the byte array a
     */
    public final static void setBit(byte[] a, int pos)
    {
        a[pos >> 3] |= BIT_MASKS[pos & 0x0007];
    }


    /**
     * Clears a bit.
     * @param a The byte array to change.
     * @param pos The position of the bit inside the byte array a.
     * Precondition: pos, 0..8*a.length.
     */
    public final static void clearBit(byte[] a, int pos)
    {
        a[pos >> 3] &= ~BIT_MASKS[pos & 0x0007];
    }


    /**
     * Converts a number of bits to the corresponding number of bytes.
     * @param nBits Number of bits.
     * @return Number of corresponding bytes, rounded up to the nearest integer.
     */
    public final static int bytesForBits(int nBits)
    {
        // Rounds up; for example, 9 bits need 2 bytes and 0 bits need 0 bytes.
        return (nBits + 7) / 8;
    }


    /**Returns the number of bits that are set.
     * @param v The bit vector to test for set bits.
     * @return The number of set bits. Number between 0 and 64.
     */
    public final static int bitCount(long v)
    {
        // Each half is masked before narrowing, so sign extension cannot add bits.
        return bitCount((int) (v & 0xffffffffL)) + bitCount((int) ((v >> 32) & 0xffffffffL));
    }

    /**Returns the number of bits that are set.
     * @param v The bit vector to test for set bits.
     * @return The number of set bits. Number between 0 and 32.
     */
    public final static int bitCount(int v)
    {
        return bitCount((short) (v & 0xffff)) + bitCount((short) ((v >> 16) & 0xffff));
    }

    /**Returns the number of bits that are set.
     * @param v The bit vector to test for set bits.
     * @return The number of set bits. Number between 0 and 16.
     */
    public final static int bitCount(short v)
    {
        return bitCount((byte) (v & 0xff)) + bitCount((byte) ((v >> 8) & 0xff));
    }

    /**Returns the number of bits that are set.
     * @param v The bit vector to test for set bits.
     * @return The number of set bits. Number between 0 and 8.
     */
    public final static int bitCount(byte v)
    {
        // Handled first because a byte of 0xff is -1, and a signed value is easy to mishandle in
        // the shift loop.
        if (((byte) 0xff) == v)
        {
            return 8;       //all the bits are set.
        }

        int c = 0;
        while (v != 0)
        {
            c += (v & 0x01);
            // The mask clears the sign bit that an arithmetic shift copies down; without it a
            // negative byte would never reach 0.
            v = (byte) ((v >> 1) & 0x7f);  //shift arith but make sure high bit is clear.
        }

        return c;
    }

    /**Returns the number of bits that are set.
     * @param v The bit vector to test for set bits.
     * @return The number of set bits.
     */
    public final static int bitCount(byte[] v)
    {
        int c = 0;
        for (int i = 0; i < v.length; i++)
        {
            c += bitCount(v[i]);
        }
        return c;
    }


}
