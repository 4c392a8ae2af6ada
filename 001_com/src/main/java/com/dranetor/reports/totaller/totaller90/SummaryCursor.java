package com.dranetor.reports.totaller.totaller90;

import com.dranetor.reports.common.BitVector;
import com.dranetor.reports.common.filemanagement.RawData;
import com.dranetor.reports.totaller.summaries.ISummaryLookup;
import com.dranetor.reports.totaller.totallerinfo.SubtotalInfo;

/**
 * Holds the flags, range and offset of a summary, and serves as the lookup key for it.
 */
class SummaryCursor implements ISummaryLookup
{
    /** Size of the packed format in bytes */
    static final int PACKED_SIZE = 16;

    /** Stride */
    static final int STRIDE = PACKED_SIZE;

    /**
     * Bits 30 and 31 (as BitVector numbers them) hold the merged-group and others-group flags. All other bits form the
     * sort flags.
     */
    private static int MERGED_GROUP_BIT = 30;

    private static int OTHERS_GROUP_BIT = 31;

    /** the flags */
    private int flags = 0;

    /** base index */
    private int baseIndex = 0;

    /** the count */
    private int count = 0;

    /** the offset */
    private int offset = 0;

    /** link back to the info */
    private SubtotalInfo info = null;

    /** Construct with values */
    SummaryCursor(int flags, int baseIndex, int count, int offset, SubtotalInfo si)
    {
        this.flags = flags;
        this.baseIndex = baseIndex;
        this.count = count;
        this.offset = offset;
        this.info = si;
    }

    /** duplicate */
    SummaryCursor(SummaryCursor other)
    {
        // The copy shares the same SubtotalInfo but has its own numbers, so setters on one cursor
        // do not change the other.
        this.flags = other.flags;
        this.baseIndex = other.baseIndex;
        this.count = other.count;
        this.offset = other.offset;
        this.info = other.info;
    }

    /** return the base */
    int getBaseIndex()
    {
        return baseIndex;
    }

    /**
     * set the base index
     * @param baseIndex
     */
    void setBaseIndex(int baseIndex)
    {
        this.baseIndex = baseIndex;
    }

    /**
     * return the flags without the two flag bits
     */
    int getSortFlags()
    {
        // Both flag bits are cleared and the rest of the bits are returned unchanged.
        int f = flags;
        f = BitVector.clearBit(f, OTHERS_GROUP_BIT);
        f = BitVector.clearBit(f, MERGED_GROUP_BIT);
        return f;
    }

    /**
     * set the flags from a DWORD
     */
    void setFlags(int flags)
    {
        this.flags = flags;
    }

    int getCount()
    {
        return count;
    }

    void setCount(int count)
    {
        this.count = count;
    }

    int getLastIndex()
    {
        // With base 10 and count 3 the last index is 12. A count of 0 gives base minus 1.
        return baseIndex + (count - 1);
    }

    int getOffset()
    {
        return offset;
    }

    void setOffset(int offset)
    {
        this.offset = offset;
    }

    boolean isMergedGroup()
    {
        return BitVector.isBitSet(flags, MERGED_GROUP_BIT);
    }

    boolean isOthersGroup()
    {
        return BitVector.isBitSet(flags, OTHERS_GROUP_BIT);
    }

    void setMergedGroup(boolean val)
    {
        if (val)
            flags = BitVector.setBit(flags, MERGED_GROUP_BIT);
        else
            flags = BitVector.clearBit(flags, MERGED_GROUP_BIT);
    }

    void setOthersGroup(boolean val)
    {
        if (val)
            flags = BitVector.setBit(flags, OTHERS_GROUP_BIT);
        else
            flags = BitVector.clearBit(flags, OTHERS_GROUP_BIT);
    }

    /**
     * write the raw data to the data structure,
     * must have memory allocated.
     *
     * @param data
     */
    void writeTo(byte[] data)
    {
        // Layout: flags, baseIndex, count, offset, 4 bytes each and always from byte 0. That makes
        // 16 bytes, which equals PACKED_SIZE, so data needs at least that length.
        int ofs = 0;
        RawData.Int32ToData(flags, data, ofs);
        ofs += 4;
        RawData.Int32ToData(baseIndex, data, ofs);
        ofs += 4;
        RawData.Int32ToData(count, data, ofs);
        ofs += 4;
        RawData.Int32ToData(offset, data, ofs);
    }

    /**
     * Returns the offset used to look up the summary.
     */
    public int getSummaryIndex()
    {
        // The summary index and getOffset read the same field, so setting one changes the other.
        return offset;
    }

    /**
     * Sets the offset used to look up the summary.
     * @param val - the offset
     */
    public void setSummaryIndex(int val)
    {
        offset = val;
    }

    /** The lookup key of the summaries is the summary index. */
    public int getLookupKey()
    {
        return getSummaryIndex();
    }

    public void setLookupKey(int key)
    {
        setSummaryIndex(key);
    }

    /**
     * @see ISummaryLookup#getSubtotalInfo()
     */
    public SubtotalInfo getSubtotalInfo()
    {
        return info;
    }

    /**
     * Replaces the four numbers but keeps the SubtotalInfo.
     */
    void set(int flags, int baseIndex, int count, int offset)
    {
        this.flags = flags;
        this.baseIndex = baseIndex;
        this.count = count;
        this.offset = offset;
    }
}
