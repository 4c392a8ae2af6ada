/*
 * Holds which records of a batch are selected, as one contiguous range or as a 1000-bit bitmap,
 * and writes that choice to a DataOutput. addIndex starts in range mode and switches to the bitmap
 * the first time an index does not extend the range by one, copying the range into it. setRange
 * and setBitmap replace the state outright.
 */
package com.dranetor.reports.saveddata.saveddata;

import com.dranetor.reports.common.BitVector;
import com.jalrolor.reports.common.asserts.CrystalAssert;

import java.io.DataOutput;
import java.io.IOException;

class RecordIndexSet
{
    private Batch batch;
    private boolean standalone;
    private int count;
    private boolean rangeMode;
    private int rangeStart;
    private int rangeEnd;
    private RangeBitmap bitmap;

    /**
     * Bound to a batch: count is the batch's item count, and the set starts as an empty range.
     */
    RecordIndexSet(Batch batch, BatchDescriptor settings)
    {
        this.batch = null;
        this.standalone = false;
        this.count = 0;
        this.rangeMode = true;
        this.rangeStart = -1;
        this.rangeEnd = -1;
        this.bitmap = null;
        this.batch = batch;
        this.standalone = false;
        this.rangeMode = true;
        this.rangeStart = -1;
        this.rangeEnd = -1;
        this.count = this.batch.getItemCount();
    }

    /**
     * Standalone set with a given count; when rangeMode is false the bitmap is created at once.
     */
    RecordIndexSet(int recordCount, boolean rangeMode)
    {
        this.batch = null;
        this.standalone = false;
        this.count = 0;
        this.rangeMode = true;
        this.rangeStart = -1;
        this.rangeEnd = -1;
        this.bitmap = null;
        this.batch = null;
        this.standalone = true;
        this.count = recordCount;
        this.rangeMode = rangeMode;
        if ( this.rangeMode )
        {
            this.rangeStart = -1;
            this.rangeEnd = -1;
        }
        else
        {
            this.bitmap = new RangeBitmap();
        }
    }

    /**
     * Adding 5, 6 and 7 gives the range 5..7; adding 9 next switches to a bitmap with bits 5 to 7
     * and 9 set. A repeated index such as 7 also breaks the range. Once in bitmap mode, addIndex
     * never returns to range mode.
     */
    void addIndex(int recordIndex)
    {
        if ( this.rangeMode )
        {
            if ( this.rangeStart == -1 )
            {
                this.rangeStart = recordIndex;
                this.rangeEnd = recordIndex;
            }
            else if ( this.rangeEnd == recordIndex - 1 )
            {
                this.rangeEnd = recordIndex;
            }
            else
            {
                this.rangeMode = false;
                this.bitmap = new RangeBitmap();
                this.bitmap.setBitRange(this.rangeStart, this.rangeEnd);
                this.bitmap.setBit(recordIndex);
            }
        }
        else
        {
            this.bitmap.setBit(recordIndex);
        }
    }

    boolean isRange()
    {
        return this.rangeMode;
    }

    /**
     * Only meaningful in range mode, which CrystalAssert checks.
     */
    int getRangeStart()
    {
        CrystalAssert.ASSERT(this.rangeMode);
        return this.rangeStart;
    }

    int getRangeEnd()
    {
        CrystalAssert.ASSERT(this.rangeMode);
        return this.rangeEnd;
    }

    RangeBitmap getBitmap()
    {
        CrystalAssert.ASSERT(!this.rangeMode && this.bitmap != null);
        return this.bitmap;
    }

    void setRange(int rangeStart, int rangeEnd)
    {
        this.rangeMode = true;
        this.rangeStart = rangeStart;
        this.rangeEnd = rangeEnd;
        this.bitmap = null;
    }

    void setBitmap(RangeBitmap bitmap)
    {
        this.rangeMode = false;
        this.bitmap = bitmap;
        this.rangeStart = -1;
        this.rangeEnd = -1;
    }

    int getCount()
    {
        return this.count;
    }

    boolean isStandalone()
    {
        return this.standalone;
    }

    /**
     * Writes the count as a 16-bit short and a mode flag, then either two shorts for the range or
     * the 125 bitmap bytes. An empty range writes -1 for both ends.
     */
    void write(DataOutput output) throws IOException
    {
        output.writeShort(getCount());
        output.writeBoolean(this.rangeMode);
        if ( this.rangeMode )
        {
            output.writeShort(this.rangeStart);
            output.writeShort(this.rangeEnd);
        }
        else
        {
            this.bitmap.write(output);
        }
    }

    final class RangeBitmap
    {
        /**
         * 125 bytes give 1000 bits, so indices from 0 to 999 fit.
         */
        static final int BYTE_COUNT = 125;
        byte[] bits;

        RangeBitmap()
        {
            this.bits = new byte[125];
        }

        void setBit(int index)
        {
            BitVector.setBit(this.bits, index);
        }

        /**
         * For 3..20: bits 3 to 7 are set singly, byte 1 becomes 0xFF for bits 8 to 15, then bits
         * 16 to 20 are set singly. An aligned start still has its first 8 bits set one by one.
         */
        void setBitRange(int start, int end)
        {
            // Set single bits up to the next byte boundary, whole bytes after that, then the remaining bits.
            int offset;
            for ( offset = (8 - (start % 8)); offset > 0; --offset )
            {
                if ( start <= end )
                {
                    BitVector.setBit(this.bits, start);
                    ++start;
                    continue;
                }
                break;
            }
            int diff = end - start;
            if ( diff >= 8 )
            {
                int index = start >> 3;
                int fullBytes = diff >> 3;
                for ( int i = index; i < index + fullBytes; ++i )
                {
                    this.bits[i] = (byte) 255;
                }
            }
            int remainder = diff / 8 * 8;
            for ( int j = start + remainder; j <= end; ++j )
            {
                BitVector.setBit(this.bits, j);
            }
        }

        /**
         * Always writes all 125 bytes, whatever bits are set.
         */
        void write(DataOutput output) throws IOException
        {
            output.write(this.bits, 0, 125);
        }
    }
}
