/*
 * Tests and updates bits: the int and long versions return a new value, while the byte array
 * versions change the array in place. Counting splits a value into halves, down to single bytes.
 */
package com.dranetor.reports.common;

/**
 Static helpers for testing, setting, clearing and counting bits
 in ints, longs and byte arrays.
 */
public class BitUtil
{
	// single-bit masks for the bits of a byte
	private static final short[] BIT_MASKS = {1, 2, 4, 8, 16, 32, 64, 128};

	private BitUtil() {}

	public static final boolean isBitSet(int value, int bit)
	{
		// The shift binds tighter than &, and Java uses only the low 5 bits of the shift distance
		// (6 for the long versions), so bit 33 tests bit 1.
		return (value & 1 << bit) != 0;
	}

	public static final boolean isBitClear(int value, int bit)
	{
		return (value & 1 << bit) == 0;
	}

	public static final int clearBit(int value, int bit)
	{
		return value & ~(1 << bit);
	}

	public static final int setBit(int value, int bit)
	{
		return value | 1 << bit;
	}

	public static final boolean isBitSet(long value, int bit)
	{
		return (value & 1L << bit) != 0L;
	}

	public static final boolean isBitClear(long value, int bit)
	{
		return (value & 1L << bit) == 0L;
	}

	public static final long clearBit(long value, int bit)
	{
		return value & ~(1L << bit);
	}

	public static final long setBit(long value, int bit)
	{
		return value | 1L << bit;
	}

	/**
	 Bits are numbered from the low bit of the first byte onwards.
	 */
	public static final boolean isBitSet(byte[] bytes, int bit)
	{
		// bit >> 3 picks the byte and bit & 7 picks the mask, so bit 10 reads bytes[1] & 4. A
		// negative or too large index throws ArrayIndexOutOfBoundsException.
		return (bytes[bit >> 3] & BIT_MASKS[bit & 7]) != 0;
	}

	public static final boolean isBitClear(byte[] bytes, int bit)
	{
		return (bytes[bit >> 3] & BIT_MASKS[bit & 7]) == 0;
	}

	public static final void setBit(byte[] bytes, int bit)
	{
		bytes[bit >> 3] |= BIT_MASKS[bit & 7];
	}

	public static final void clearBit(byte[] bytes, int bit)
	{
		bytes[bit >> 3] &= ~BIT_MASKS[bit & 7];
	}

	/**
	 Number of bytes needed to hold the given number of bits.
	 */
	public static final int bytesForBits(int bitCount)
	{
		// Rounds up: 9 bits give (9 + 7) / 8 = 2 bytes, and 0 bits give 0.
		return (bitCount + 7) / 8;
	}

	public static final int countBits(long value)
	{
		// The cast to int keeps only the low 32 bits, so the second call counts the high word
		// whatever >> shifted in.
		return countBits((int) (value & ~0L)) + countBits((int) (value >> 32 & ~0L));
	}

	public static final int countBits(int value)
	{
		return countBits((short) (value & 0xffff)) + countBits((short) (value >> 16 & 0xffff));
	}

	public static final int countBits(short value)
	{
		return countBits((byte) (value & 0xff)) + countBits((byte) (value >> 8 & 0xff));
	}

	public static final int countBits(byte value)
	{
		if (-1 == value)
		{
			return 8;
		}
		int count = 0;
		// The & 0x7f clears the sign bit after each shift. Without it a negative byte would stay
		// negative and never reach 0. For example, -128 becomes 64, 32 and so on down to 1 and
		// then 0, counting 1.
		for (; value != 0; value = (byte) (value >> 1 & 0x7f))
		{
			count += value & 1;
		}
		return count;
	}

	public static final int countBits(byte[] bytes)
	{
		int count = 0;
		for (int i = 0; i < bytes.length; i++)
		{
			count += countBits(bytes[i]);
		}
		return count;
	}
}
