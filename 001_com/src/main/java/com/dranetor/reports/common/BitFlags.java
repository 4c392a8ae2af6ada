package com.dranetor.reports.common;

/**
 * A fixed number of on/off flags, numbered from 0, plus helpers that read and set flag bits held
 * in a byte array (bit i is bit i % 8, lowest first, of byte i / 8) or in an int (bit i).
 */
public final class BitFlags
{
    private final boolean[] flags;

    public BitFlags(int size)
    {
        this.flags = new boolean[size];
    }

    public int size()
    {
        return this.flags.length;
    }

    public boolean get(int index)
    {
        return this.flags[index];
    }

    public boolean isSet(int index)
    {
        return this.flags[index];
    }

    public void set(int index)
    {
        this.flags[index] = true;
    }

    public void clear(int index)
    {
        this.flags[index] = false;
    }

    public static boolean isSet(byte[] bytes, int bit)
    {
        return (bytes[bit >> 3] & (1 << (bit & 7))) != 0;
    }

    public static boolean isBitSet(byte[] bytes, int bit)
    {
        return isSet(bytes, bit);
    }

    public static void setBit(byte[] bytes, int bit)
    {
        bytes[bit >> 3] |= (byte) (1 << (bit & 7));
    }

    public static boolean isSet(int value, int bit)
    {
        return (value & (1 << bit)) != 0;
    }
}
