package com.jalrolor.reports.saveddata.saveddata90;

import com.jalrolor.reports.common.BitVector;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.jalrolor.reports.common.filemanagement.LEBufferedRandomAccessFile;

import java.io.IOException;

/**Class defining the set of Batches with a specific value */
class IndexEntry {
    /**Contains a Bitmap object to represent the record offsets 
     * having the value for this entry
    */
    final class Bitmap {
        /**
         * 125 bytes hold 1000 bits, so only record offsets 0 to 999 fit in a bitmap.
         */
        static final int BYTES = 125;//125 bytes
        byte[] bits = new byte[BYTES];
        void setBit(int bit) {
            BitVector.setArrayBit(bits, bit);
        }
        /**
         * Sets every bit from start to end, both inclusive. Example: start 3, end 20 sets bits 3
         * to 7 one by one, byte 1 (bits 8 to 15) whole, then bits 16 to 20. An aligned start still
         * sets its first eight bits one at a time.
         */
        void setBits(int start, int end) {
            // align on byte boundary
            // first pass @ bits that are not byte aligned
            int offset = 8 - start % 8;
            while (offset > 0 && start <= end) {
                BitVector.setArrayBit(bits, start);                
                start++;
                offset--;
            }
            // now do remaining bits more efficiently, eight at a time.
            int num_bits = end - start;
            if (num_bits >= 8) {
                int start_byte = start >> 3;
                int end_byte = start_byte + (num_bits >> 3) - 1;
                for (int i = start_byte; i <= end_byte; i++) {
                    bits[i] = (byte) 0xFF;
                }
            }
            // now do remaining bits individually.
            for (int i = start + (num_bits / 8) * 8; i <= end; i++) {
                BitVector.setArrayBit(bits, i);
            }
        }
        void save(LEBufferedRandomAccessFile archive) throws IOException {
            archive.writeBytes(bits, 0, BYTES);
        }
    }

    
    private Batch batch = null;
    private PendingSpills valueList = null;
    private boolean fromArchive = false;
    private int count = 0;
    private boolean rangeMode = true;
    private int rangeStart = -1;
    private int rangeEnd = -1;
    private Bitmap bitmap = null;

    /**Constructor */
    IndexEntry(Batch batch, PendingSpills uniqueValue) {
        this.batch = batch;
        this.valueList = uniqueValue;
        this.fromArchive = false;
        rangeMode = true;
        rangeStart = -1;
        rangeEnd = -1;
        // count is taken from the batch once; add never changes it.
        count = this.batch.getItemCount();
    }

    /**Constructor used for entries read from an archive.*/
    IndexEntry(int count, boolean isRange) {
        this.batch = null;
        this.valueList = null;
        this.fromArchive = true;
        this.count = count;
        rangeMode = isRange;
        // Range entries keep -1 bounds until setRange fills them in. Bitmap entries start with all
        // bits clear.
        if (rangeMode) {
            rangeStart = -1;
            rangeEnd = -1;
        }
        else {
            bitmap = new Bitmap();
        }
    }

    /**
     * Stays in range mode while offsets arrive as a consecutive ascending run. Any gap, repeat or
     * step back copies the run into a bitmap, and add never returns to range mode; only setRange
     * does.
     */
    void add(int offset) {
        if (rangeMode) {
            if (rangeStart == -1) {
                rangeStart = offset;
                rangeEnd = offset;
            }
            else if (rangeEnd == offset - 1) {
                rangeEnd = offset;
            }
            else {
                rangeMode = false;
                bitmap = new Bitmap();
                bitmap.setBits(rangeStart, rangeEnd);
                bitmap.setBit(offset);
            }
        }
        else {
            bitmap.setBit(offset);
        }
    }

    /**If there is a range, return true*/
    boolean isRangeMode() { 
        return rangeMode; 
    }

    /**Get the start of range mode*/
    int getRangeStart() { 
        CrystalAssert.assertTrue(rangeMode); 
        return rangeStart; 
    }
    
    /**Get the end of range mode*/
    int getRangeEnd() { 
        CrystalAssert.assertTrue(rangeMode); 
        return rangeEnd; 
    }

    /**Get the bitmap*/
    Bitmap getBitmap() { 
        CrystalAssert.assertTrue(!rangeMode && bitmap != null); 
        return bitmap; 
    }

    /** Set the range start and end*/
    void setRange(int start, int end) {  
        rangeMode = true; 
        rangeStart = start; 
        rangeEnd = end; 
        bitmap = null; 
    }

    /** Set the bitmap object*/
    void setBitmap(Bitmap bitmap) {  
        rangeMode = false; 
        this.bitmap = bitmap; 
        rangeStart = -1; 
        rangeEnd = -1; 
    }

    /**Returns the count*/
    int getCount() { 
        return count; 
    }

    /**
     * Returns <code>true</code> if this object is read from an archive.
     * @return <code>boolean</code>.
     */
    boolean isFromArchive() { 
        return fromArchive; 
    }

    /**
     * Writes count, range flag, then either start and end or the 125 bitmap bytes. A reader must
     * take the fields in this order, and range bounds go out as unsigned shorts.
     */
    void save(LEBufferedRandomAccessFile archive) throws IOException {
        int batchCount = getCount();
        archive.writeShort(batchCount);
        archive.writeBoolean(rangeMode);
        if (rangeMode) {
            archive.writeUnsignedShort(rangeStart);
            archive.writeUnsignedShort(rangeEnd);
        }
        else {
            bitmap.save(archive);
        }
    }

} // End IndexEntry
