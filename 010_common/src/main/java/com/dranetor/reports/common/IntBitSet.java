package com.dranetor.reports.common;

/**
 * The IntBitSet class implements a fixed size set of bits stored in an array of integers.
 */
public final class IntBitSet
{
    private int[] bits;
    private int size;

    public IntBitSet(int size)
    {
        // The array always has one extra word. For example, size 64 allocates 3 ints, and size 10
        // allocates 1.
        this.size = size;

        // Allocate enough room for "size" bits
        this.bits = new int[(size / Integer.SIZE) + 1];
    }

    /** Construct an IntBitSet from the array of integers specified.  By the nature of an integer containing
     * 32 bits, the size of the IntBitSet will effectively be 32x larger than the array.
     */
    public IntBitSet(int[] values)
    {
        // The size is the full bit capacity of the array, e.g. 2 ints give size 64.
        this.size = values.length * Integer.SIZE;
        this.bits = new int[values.length];

        for (int i = 0; i < values.length; i++)
        {
            this.bits[i] = values[i];
        }
    }

    /** Copy Constructor.  Construct from another IntBitSet
     */
    public IntBitSet(IntBitSet other)
    {
        // This copies bit by bit up to the other set's size. The new array is sized from that
        // size, so it may hold one more word than the source.
        this(other.getSize());

        for (int i=0; i < other.getSize(); i++)
            if (other.testBit(i))
                this.setBit(i);
    }

    /**
     * Set the bit specified by the index to <code>true</code>.
     *
     * @param index the index of the bit to set
     * @throws ArrayIndexOutOfBoundsException
     */
    public void setBit(int index)
    {
        if ((index >= 0) && (index < this.size))
        {
            // index / 32 picks the word and index % 32 the bit. For example, index 37 sets bit 5
            // of word 1.
            bits[index / Integer.SIZE] |= 1 << (index % Integer.SIZE);
        }
        else
            throw new ArrayIndexOutOfBoundsException("");
    }

    /**
     * Set the bit specified by the index to <code>false</code>.
     *
     * @param index the index of the bit to clear
     */
    public void clearBit(int index)
    {
        // index >> 5 equals index / 32 for non-negative indexes. Subtracting the mask from
        // 0xffffffff leaves every other bit in the word set.
        bits[index >> 5] &= 0xffffffff - (1 << (index % Integer.SIZE));
    }

    /**
     * Test whether the bit specified by the index is set.
     *
     * @param index the index of the bit to test
     */
    public boolean testBit(int index)
    {
        return (bits[index >> 5] & (1 << (index % Integer.SIZE))) != 0;
    }

    /**
     * Get the size of the bit set.
     * @return the size of the bit set.
     */
    public int getSize()
    {
        return this.size;
    }

}
