package com.dranetor.Utilities;

import java.io.DataInput;
import java.io.IOException;

/**
 * Reads values packed several to a byte (1, 2 or 4 bits each), most significant bits first, as in
 * the pixel rows of a bitmap. Whole bytes can be read in between.
 */
public class SubByteDataInputStream
{
    private final DataInput in;
    private final int bitsPerSubByte;
    private final int mask;
    private int currentByte;
    private int bitsLeft;

    public SubByteDataInputStream(DataInput in, int bitsPerSubByte)
    {
        this.in = in;
        this.bitsPerSubByte = bitsPerSubByte;
        this.mask = (1 << bitsPerSubByte) - 1;
    }

    /** Reads the next packed value; a new byte is read once the current one is used up. */
    public int readUnsignedSubByte() throws IOException
    {
        if (bitsLeft == 0)
        {
            currentByte = in.readUnsignedByte();
            bitsLeft = 8;
        }
        bitsLeft -= bitsPerSubByte;
        return (currentByte >> bitsLeft) & mask;
    }

    /** Drops the values left in the current byte, so the next read starts on a new byte. */
    public void ignoreRemainingSubBytes()
    {
        bitsLeft = 0;
    }

    /** Reads a whole byte; values left in the current byte are dropped. */
    public int readUnsignedByte() throws IOException
    {
        bitsLeft = 0;
        return in.readUnsignedByte();
    }
}
