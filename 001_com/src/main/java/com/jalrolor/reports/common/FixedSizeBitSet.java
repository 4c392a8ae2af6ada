package com.jalrolor.reports.common;

public final class FixedSizeBitSet {
    private int[] bits;
    private int size;

    /**
     * Construct an empty bitfield of size <code>size</code>.
     * 
     * @param size
     *            The size of the bitmap.
     */
    public FixedSizeBitSet(int size) {
        this.size = size;
        // One int per 32 bits, plus one more. For example, size 32 allocates 2 ints and size 31
        // allocates 1.
        bits = new int[(this.size / 32) + 1];
    }

    /**
     * Construct a <code>FixedSizeBitSet</code> from an existing int array.
     * 
     * @param values
     *            A pad of bits.
     */
    public FixedSizeBitSet(int[] values) {
        // Here size is the full capacity; for example, 2 ints give size 64.
        size = values.length * 32;
        bits = new int[values.length + 1];
        for (int i = 0; i < values.length; i++) {
            bits[i] = values[i];
        }
    }

    /**
     * Construct a <code>FixedSizeBitSet</code> that is a clone of another
     * <code>FixedSizeBitSet</code>.
     * 
     * @param bs
     *            The bitset that we want to clone.
     */
    public FixedSizeBitSet(FixedSizeBitSet bs) {
        // Copies bit by bit up to the source size, so the new array is sized from size, not from
        // the source array length.
        this(bs.getSize());
        int count = bs.getSize();
        for (int i = 0; i < count; i++) {
            if (bs.isSet(i))
                set(i);
        }
    }

    /**
     * Turn on bit number <code>index</code>.
     * 
     * @param index
     *            The bit number that should be turned on.
     */
    public void set(int index) {
        if (index < 0 || index > size)
            throw new ArrayIndexOutOfBoundsException("");
        // index >> 5 picks the int and index & 0x1f the bit within it. For example, index 37 sets
        // bit 5 of bits[1].
        bits[index >> 5] |= (1 << (index & 0x1f));
    }

    /**
     * Clear bit number <code>index</code>.
     * 
     * @param index
     *            The bit number that should be turned off.
     */
    public void clear(int index) {
        // No range check here, unlike set. Only an index outside the array fails, with the array's
        // own exception; isSet behaves the same way.
        bits[index >> 5] &= ~(1 << (index & 0x1f));
    }

    /**
     * Check to see if bit number <code>index</code> is set.
     * 
     * @param index
     *            The bit number that is being checked.
     */
    public boolean isSet(int index) {
        return (bits[index >> 5] & (1 << (index & 0x1f))) != 0;
    }

    /**
     * Return the size that was used to create the bitfield and NOT the (size * 32).
     * 
     * @return the size that was used to create the bitfield.
     */
    public int getSize() {
        return size;
    }
}
