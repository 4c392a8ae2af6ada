package com.dranetor.reports.common;

/**
 * An array of bits.
 * This class is not thread safe.
 */
public final class BitVector
{
    // The array where we keep the bits
    private int[] bits;

    // Total number of bits
    private int size;

    /**
     * Create a new BitVector.
     * @param n Number of bits in the array
     */
    public BitVector(int n)
    {
        // Words are allocated as size/32 + 1, so 32 bits need 2 words and 31 bits need 1; every
        // index up to size has room.
        size = n;
        bits = new int[size/32 + 1];
    }

    /**
     * Create a new BitVector from a mask represented in full integer values
     * @param ax Words holding the bits, 32 bits each
     */
    public BitVector(int ax[])
    {
        // Size is always a multiple of 32 here, e.g. 3 words give 96 bits; no partial last word is
        // kept.
        size = 32*ax.length;
        bits = new int[ax.length];
        for(int i = 0; i < ax.length; i++)
            bits[i] = ax[i];
    }

    /**
     * Create a new BitVector from an existing one (copy)
     * @param bv BitVector to copy from
     */
    public BitVector(BitVector bv)
    {
        // Copies bit by bit through isSet, so the new vector gets its own word array.
        this(bv.getSize());
        for(int i = 0; i < bv.getSize(); i++)
            if (bv.isSet(i))
                set(i);
    }

    /**
     * Set the specified bit
     * @param i Bit number
     */
    public void set(int i)
    {
        if (i < 0) throw new ArrayIndexOutOfBoundsException("");
        // Index size itself passes this check, and the extra word from the constructor keeps it in
        // range.
        if (i > size) throw new ArrayIndexOutOfBoundsException("");

        bits[i >> 5] |= (1 << (i & 31));
    }

    /**
     * Clear the specified bit
     * @param i Bit number
     */
    public void clear(int i)
    {
        // No range check here, unlike set: a negative index or one past the word array throws from
        // the array access.
        bits[i >> 5] &= ~(1 << (i & 31));
    }

    /**
     * Checks if the specified bit is set
     * @param i Bit number
     * @return Value of the specified bit
     */
    public boolean isSet(int i)
    {
        return (bits[i >> 5] & (1 << (i & 31))) != 0;
    }

    /**
     * @return Total number of bits in the array
     */
    public int getSize() { return size; }
}
