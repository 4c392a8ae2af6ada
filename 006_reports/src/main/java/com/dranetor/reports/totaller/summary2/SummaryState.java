/*
 * Holds one summary entry as four ints, namely flags, start row, row count and a value, plus the
 * TotalModel it belongs to, and writes the ints into a byte array. Bits 30 and 31 of the flags
 * word are two separate markers, set and tested through BitUtil, while getFlagBits returns the
 * flags with both of them cleared. getRowValue and getValue read the same field, as do setRowValue
 * and setValue.
 */
package com.dranetor.reports.totaller.summary2;

import com.dranetor.reports.common.BitUtil;
import com.dranetor.reports.common.io.ByteArrayUtil;
import com.dranetor.reports.totaller.model.TotalModel;
import com.dranetor.reports.totaller.result.SummaryEntry;

class SummaryState implements SummaryEntry
{
    static final int WORD_SIZE = 16;
    static final int BLOCK_SIZE = 16;
    /**
     * The markers sit in the top two bits so that they stay out of the low bits getFlagBits
     * returns.
     */
    private static int FIRST_FLAG_BIT = 30;
    private static int SECOND_FLAG_BIT = 31;
    private int flags;
    private int start;
    private int count;
    private int value;
    private TotalModel definition;

    private SummaryState()
    {
        this.flags = 0;
        this.start = 0;
        this.count = 0;
        this.value = 0;
        this.definition = null;
    }

    SummaryState(int flags, int start, int count, int value, TotalModel definition)
    {
        this.flags = flags;
        this.start = start;
        this.count = count;
        this.value = value;
        this.definition = definition;
    }

    /**
     * Copies all fields; the TotalModel reference is shared between both objects.
     */
    SummaryState(SummaryState other)
    {
        this.flags = other.flags;
        this.start = other.start;
        this.count = other.count;
        this.value = other.value;
        this.definition = other.definition;
    }

    int getStart()
    {
        return this.start;
    }

    void setStart(int start)
    {
        this.start = start;
    }

    // the flags with both flag bits cleared
    int getFlagBits()
    {
        // For example, flags 0xC0000005 has both markers set, and clearing them leaves 5.
        return BitUtil.clearBit(BitUtil.clearBit(this.flags, SECOND_FLAG_BIT), FIRST_FLAG_BIT);
    }

    void setFlags(int flags)
    {
        this.flags = flags;
    }

    int getCount()
    {
        return this.count;
    }

    void setCount(int count)
    {
        this.count = count;
    }

    int getEnd()
    {
        // The end is inclusive: start 10 with count 3 gives 12, and a count of 0 gives start - 1.
        return this.start + (this.count - 1);
    }

    int getRowValue()
    {
        return this.value;
    }

    void setRowValue(int r)
    {
        this.value = r;
    }

    boolean isFirstFlagSet()
    {
        return BitUtil.isBitSet(this.flags, FIRST_FLAG_BIT);
    }

    boolean isSecondFlagSet()
    {
        return BitUtil.isBitSet(this.flags, SECOND_FLAG_BIT);
    }

    void setFirstFlag(boolean b)
    {
        if (b)
        {
            this.flags = BitUtil.setBit(this.flags, FIRST_FLAG_BIT);
        }
        else
        {
            this.flags = BitUtil.clearBit(this.flags, FIRST_FLAG_BIT);
        }

    }

    void setSecondFlag(boolean b)
    {
        if (b)
        {
            this.flags = BitUtil.setBit(this.flags, SECOND_FLAG_BIT);
        }
        else
        {
            this.flags = BitUtil.clearBit(this.flags, SECOND_FLAG_BIT);
        }

    }

    void writeTo(byte[] byteArr)
    {

        // The array needs at least 16 bytes: flags, start, count and value go at offsets 0, 4, 8
        // and 12.
        ByteArrayUtil.writeInt(this.flags, byteArr, 0);
        ByteArrayUtil.writeInt(this.start, byteArr, 4);
        ByteArrayUtil.writeInt(this.count, byteArr, 8);
        ByteArrayUtil.writeInt(this.value, byteArr, 12);
    }

    public int getValue()
    {
        return this.value;
    }

    public void setValue(int value)
    {
        this.value = value;
    }

    public TotalModel getDefinition()
    {
        return this.definition;
    }

    /**
     * Replaces the four ints but keeps the current definition.
     */
    void set(int flags, int start, int count, int value)
    {
        this.flags = flags;
        this.start = start;
        this.count = count;
        this.value = value;
    }
}
