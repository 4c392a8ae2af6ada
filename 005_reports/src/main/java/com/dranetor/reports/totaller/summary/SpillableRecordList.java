/*
 * Stores fixed-size byte records in a list of byte-array blocks and can write those blocks to a
 * stream and read them back. setElementSize() must run before any other call, since every index
 * calculation divides by the element size and the block length. append2() fills blocks in order
 * and allocates a new block when the next record's block does not exist yet. With a capacity set,
 * the final block is sized to end at that capacity, and both stream methods cut the last block at
 * its last record, so a stream written for n records reads back when the capacity is n.
 */
package com.dranetor.reports.totaller.summary;

import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.streams.BlockReader;
import com.dranetor.reports.common.streams.BlockWriter;
import com.dranetor.reports.totaller.TotallerException;
import com.dranetor.reports.totaller.TotallerResources;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/*
 * Append-only list of fixed-length byte records, kept in blocks of
 * at most BLOCK_SIZE bytes. The blocks can be written to and read
 * back from a stream.
 */

class SpillableRecordList {

    private static final int BLOCK_SIZE = 64512;

    private List blocks = new ArrayList();

    private int count = 0;
    /**
     * Unbounded until setCapacity(); append2 rejects records beyond it, and readBlocks reads
     * exactly this many.
     */
    private int capacity = Integer.MAX_VALUE;

    private int elementSize = 0;
    /**
     * Bytes per full block, not a record count: BLOCK_SIZE rounded down to a multiple of the
     * element size. 64512 divides by both 12 and 16, so either mode gets full 64512-byte blocks,
     * holding 5376 or 4032 records.
     */
    private int blockElements = 0;
    /**
     * The single buffer that getElement() returns, overwritten on each call.
     */
    private byte[] scratch = null;
    
    protected int limit = Integer.MAX_VALUE; 

    public SpillableRecordList() {
    }

    public void setElementSize(int size) {
        elementSize = size;
        blockElements = (BLOCK_SIZE / size) * size;
        scratch = new byte[size];
    }

    public int getCapacity() {
        return capacity;
    }

    public void setCapacity(int n) {
        capacity = n;
    }

    public int getCount() {
        return count;
    }

    /* trims the last block to the used size and sets capacity to count
     */
    public void shrinkToCount() {
        // The block holding the last record is copied to exactly its used length; it is the final
        // block, so removing it and appending the copy keeps the block order. Capacity then equals
        // count, so any further append throws.
        if (count > 0 && count != capacity) {
            int nBlock = blockIndex(count - 1);
            int offset = offsetInBlock(count - 1);
            int blockSize = (offset + 1) * elementSize;
            byte[] block = new byte[blockSize];

            System.arraycopy
                ((byte[]) blocks.get(nBlock), 0, block, 0, blockSize);
            blocks.remove(nBlock);
            blocks.add(block);
            capacity = count;
        }
    }

    void writeBlocks(BlockWriter writer) throws TotallerException {
        // Example with 16-byte records and 5000 of them: record 4999 sits in block 1 at offset
        // 967, so block 0 is written whole and block 1 as 968*16 = 15488 bytes.
        int nBlock = blockIndex(count - 1);
        int offset = offsetInBlock(count - 1);

        for
        (
            int nByteBlock = 0, blocksToWrite = blocks.size();
            nByteBlock < blocksToWrite;
            ++nByteBlock
        ) {
            byte[] block = (byte[]) blocks.get(nByteBlock);
            int blockSize = blockElements;
            if (nByteBlock == nBlock) {
                blockSize = (offset + 1) * elementSize;
            }
            try {
                writer.write(block, 0, blockSize);
            } catch (IOException move) {
                throw new TotallerException(TotallerResources.getFactory(),
                                     "FailedToWriteToSpilledCollection", move);
            }
        }
    }

    public void readBlocks(BlockReader reader) throws TotallerException {
        // Capacity must equal the number of records that were written, because it sets how many
        // blocks and bytes are read.
        if (capacity == 0) {
            return;
        }
        int nBlock = blockIndex(capacity - 1);
        int offset = offsetInBlock(capacity - 1);

        for (int nByteBlock = 0; nByteBlock <= nBlock; nByteBlock++) {
            int blocksize = blockElements;
            if (nByteBlock == nBlock) {
                blocksize = (offset + 1) * elementSize;
            }
            byte[] block = new byte[blocksize];

            try {
                reader.read(block);
            } catch (IOException move) {
                throw new TotallerException(TotallerResources.getFactory(),
                                     "FailedToReadTotaller", move);
            }
            blocks.add(block);
        }
        // Every record read counts as stored, so the list is full and append2 rejects further
        // records.
        count = capacity;
    }

    /**
     * return element array corresponding to index;
     * the returned array is reused by the next call
     */
    public byte[] getElement(int index) {
        int nBlock = blockIndex(index);
        int offset = offsetInBlock(index);

        System.arraycopy
            ((byte[]) blocks.get(nBlock), offset * elementSize, scratch, 0, elementSize);

        return scratch;
    }

    public void append2(byte[] element) throws TotallerException {
        CrystalAssert.check(element != null);
        if (count >= capacity) {
            throw new TotallerException(TotallerResources.getFactory(),
                                 "NElementsInSpilledStructCollectionOutOfBounds");
        }
        // count goes up before the index is taken, so the new record goes at position count - 1; a
        // block is allocated only when that position falls just past the existing blocks.
        count++;
        int nBlock = blockIndex(count - 1);
        int offset = offsetInBlock(count - 1);
        if (nBlock == blocks.size()) {
            allocateBlock();
        }
        System.arraycopy
            (element, 0, ((byte[]) blocks.get(nBlock)), offset * elementSize, elementSize);
    }

    // internal support

    /* the last block is only as large as the capacity requires
     */
    private void allocateBlock() throws TotallerException {
        int blockSize = blockElements;
        // With a bounded capacity, the block that will hold record capacity - 1 is sized to end
        // there. Example: capacity 5000 at 16 bytes makes the second block 15488 bytes instead of
        // 64512.
        if (capacity != Integer.MAX_VALUE) {
            int oldNBlock = blockIndex(capacity - 1);
            int oldOffset = offsetInBlock(capacity - 1);

            int newNBlock = blockIndex(count - 1);
            int newOffset = offsetInBlock(count - 1);

            CrystalAssert.check(newNBlock == blocks.size());

            if (newNBlock == oldNBlock) {
                blockSize = (oldOffset + 1) * elementSize;
            }
        }
        byte[] block = new byte[blockSize];
        if (block == null) {
            throw new TotallerException(TotallerResources.getFactory(),
                                 "NotEnoughMemory");
        }
        blocks.add(block);
    }

    private int blockIndex(int n) {
        // Works from the record's byte offset: record 4033 at 16 bytes starts at byte 64528, which
        // is in block 1.
        int k = (n * elementSize) / blockElements;
        return k;
    }

    private int offsetInBlock(int n) {
        // The remainder within the block, divided by the element size: byte 64528 leaves 16, so
        // record 4033 is at position 1 of its block.
        int k = (n * elementSize) % blockElements;
        return k / elementSize;
    }

    int getElementSize() {
        return elementSize;
    }
    
}
