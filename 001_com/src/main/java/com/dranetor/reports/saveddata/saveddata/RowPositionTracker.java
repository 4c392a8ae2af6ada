package com.dranetor.reports.saveddata.saveddata;

import com.dranetor.reports.common.BitVector;
import com.jalrolor.reports.common.asserts.CrystalAssert;

import java.io.DataOutput;
import java.io.IOException;

/**
 * Tracks the positions of rows in a batch. The positions may form a
 * contiguous range, in that case only the range start and end needs to be stored. If some positions
 * are missing, positions are stored in a bitmap.
 */
class RowPositionTracker
{

    /** The batch that is being tracked. Is null for records loaded from storage. */
    private Batch batch = null;

    /** If true, the tracker was freestanding, not connected to an actual batch. */
    private boolean fromStorage = false;

    /** Records the size of the batch, either taken from the batch or set when the tracker was loaded. */
    private int size = 0;

    /** True means the positions in this tracker cover a contiguous range starting with the first position. */
    private boolean contiguous = true;

    /**
     * If <code>contiguous==true</code>, keeps track of the current range start.
     * Initially, contains -1.
     */
    private int rangeStart = -1;

    /**
     * If <code>contiguous==true</code>, keeps track of the current range end.
     * Initially, contains -1.
     */
    private int rangeEnd = -1;


    final class PositionBitmap
    {
        /**
         * 125 bytes give 1000 bits, so row positions must lie in 0 to 999.
         */
        static final int bitmapBytes = 125;
        byte[] bits = new byte[bitmapBytes];

        void setBit(int row)
        {
            BitVector.setBit(bits, row);
        }

        /**
         * The length parameter is an inclusive end row, not a count; for example, start 3 and
         * length 20 set bits 3 to 7 singly, bytes 1 and 2 whole, then bit 8 up to 20.
         */
        void setBitRange(int start, int length)
        {
            // Set single bits up to the next byte boundary.
            int firstEnd = 8 - start%8;
            for (; firstEnd > 0 && start <= length; start++, firstEnd--)
            {
                BitVector.setBit(bits, start);
            }
            // Set whole bytes.
            int secondLength = length-start;
            if (secondLength >= 8)
            {
                int byteStart = start>>3;
                int byteEnd = byteStart + (secondLength>>3) - 1;
                for (int i = byteStart; i <= byteEnd; i++)
                {
                    bits[i] = ~0;
                }
            }
            // Set the remaining single bits.
            int thirdStart = start + 8*(secondLength/8);
            for (int i = thirdStart; i <= length; i++)
            {
                BitVector.setBit(bits, i);
            }
        }


        void writeBits(DataOutput dataOutput) throws IOException
        {
            dataOutput.write(bits, 0, bitmapBytes);
        }
    }

    /**
     * If <code>contiguous==false</code>, holds the bitmap. Initially, contains <code>null</code>.
     */
    private PositionBitmap bitmap = null;

    /**
     * Constructs a new tracker.
     *
     * @param batch The batch to track.
     * @param batchSource
     */
    RowPositionTracker(Batch batch, BatchSource batchSource)
    {
        super();
        this.batch = batch;
        fromStorage = false;
        contiguous = true;
        rangeStart = -1;
        rangeEnd = -1;
        // The batch must not be null here, because its record count is read straight away.
        size = this.batch.getItemCount();
    }

    /**
     * Constructs a new tracker from values from storage.
     *
     * @param batchSize the size of the batch
     * @param contiguous
     */
    RowPositionTracker(int batchSize, boolean contiguous)
    {
        this.batch = null;
        fromStorage = true;
        size = batchSize;

        this.contiguous = contiguous;
        if (this.contiguous)
        {
            rangeStart = -1;
            rangeEnd = -1;
        }
        else
        {
            bitmap = new PositionBitmap();
        }
    }

    /**
     * Adds a position to the tracker. Must be called in increasing order.
     * For example, if <code>addPosition(1)</code> is called twice, the
     * tracker will get messed up.
     *
     * @param row
     */
    void addPosition(int row)
    {
        if (contiguous)
        {
            if(rangeStart==-1)
            {
                rangeStart = row;
                rangeEnd = row;
            }
            else if ((rangeEnd) == (row - 1))
            {
                rangeEnd = row;
            }
            else
            {
                // Got a hole in the range
                contiguous = false;
                bitmap = new PositionBitmap();
                // The range found so far is copied into the new bitmap before the new row is
                // added.
                bitmap.setBitRange(rangeStart, rangeEnd);
                bitmap.setBit(row);
            }
        }
        else
        {
            bitmap.setBit(row);
        }
    }

    /**
     * Checks if this tracker is contiguous. If true, use <code>getRangeStart()</code> and
     * <code>getRangeEnd()</code>, else use <code>getBitmap()</code>.
     *
     * @return <code>true</code> if this tracker is contiguous.
     */
    boolean isContiguous()
    {
        return contiguous;
    }

    /**
     * Returns the first row of this range. Only call the method if <code>contiguous==true</code>.
     *
     * @return the first entry of the contiguous range.
     */
    int getRangeStart()
    {
        CrystalAssert.ASSERT(contiguous);
        return rangeStart;
    }

    /**
     * Returns the last row of this range. Only call the method if <code>contiguous==true</code>.
     *
     * @return the last entry of the contiguous range.
     */
    int getRangeEnd()
    {
        CrystalAssert.ASSERT(contiguous);
        return rangeEnd;
    }

    /**
     * Returns the bitmap of this tracker. Only call if <code>contiguous==false</code>.
     *
     * @return the position bitmap.
     */
    PositionBitmap getBitmap()
    {
        CrystalAssert.ASSERT(!contiguous && bitmap != null);
        return bitmap;
    }

    /**
     * Sets a range on this tracker.
     *
     * @see #contiguous
     *
     * @param startPos the start position of the range.
     * @param endPos the end position of the range.
     */
    void setRange(int startPos, int endPos)
    {
        this.contiguous = true;
        this.rangeStart = startPos;
        this.rangeEnd = endPos;
        bitmap = null;
    }

    /**
     * Sets a bitmap on this tracker.
     *
     * @see #contiguous
     *
     * @param bitmap
     */
    void setBitmap(PositionBitmap bitmap)
    {
        this.contiguous = false;
        this.bitmap = bitmap;
        rangeStart = -1;
        rangeEnd = -1;
    }

    /**
     * Gets the size of the tracked array.
     *
     * @return the size of the tracked array.
     */
    int getSizeValue()
    {
        return size;
    }

    /**
     * Returns <code>true</code> if this <code>RowPositionTracker</code> has been
     * loaded from storage.
     *
     * @return <code>true</code> if this <code>RowPositionTracker</code> has been loaded.
     */
    boolean isFromStorage()
    {
        return fromStorage;
    }

    /**
     * Writes this tracker out.
     *
     * @param dataOutput where the tracker will be written.
     * @throws IOException if the tracker cannot be written.
     */
    void write(DataOutput dataOutput) throws IOException
    {
        // Size of the tracking position
        dataOutput.writeShort(getSizeValue());

        // <code>true</code> if position in this tracker are contiguous.
        dataOutput.writeBoolean(contiguous);

        if (contiguous)
        {
            // Start and end position of the range
            dataOutput.writeShort(rangeStart);
            dataOutput.writeShort(rangeEnd);
        }
        else
        {
            // Position bitmap
            bitmap.writeBits(dataOutput);
        }

    }}
