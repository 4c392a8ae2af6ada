package com.dranetor.reports.common.collection;

import java.util.BitSet;

/**
 * A growable bit set (java.util.BitSet) that can also be loaded back from the bytes toByteArray
 * gave and can find the n-th set bit. The saved-data filters keep one per record batch.
 */
public class CrystalBitSet extends BitSet
{
    private static final long serialVersionUID = 1L;

    /**
     * An empty set sized for nbits bits; it grows past that as bits are set.
     */
    public CrystalBitSet(int nbits)
    {
        super(nbits);
    }

    /**
     * Replaces the bits with those of the given bytes, in the order toByteArray writes them
     * (bit i is bit i % 8 of byte i / 8).
     */
    public void set(byte[] bytes)
    {
        clear();
        or(BitSet.valueOf(bytes));
    }

    /**
     * The index of the n-th set bit, counting from 1, or -1 when fewer than n bits are set.
     */
    public int nthSetBit(int n)
    {
        if (n < 1)
        {
            return -1;
        }
        int index = nextSetBit(0);
        for (int count = 1; index >= 0 && count < n; count++)
        {
            index = nextSetBit(index + 1);
        }
        return index;
    }
}
