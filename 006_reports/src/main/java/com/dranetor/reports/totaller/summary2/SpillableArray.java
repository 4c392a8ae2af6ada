package com.dranetor.reports.totaller.summary2;

import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.streams.BlockReader;
import com.dranetor.reports.common.streams.BlockWriter;
import com.dranetor.reports.totaller.TotallerException;
import com.dranetor.reports.totaller.TotallerResources;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * A collection holding byte[] items of equal size in fixed-size chunks.
 * The chunks can be written to and read back from a stream. No thread
 * safety is provided.
 */
class SpillableArray {
    /**
     * fixed chunk size in bytes
     */
    private static final int CHUNK_BYTES = 64512;

    /** chunks */
    private List chunks = new ArrayList();

    /** stored size (number elements) **/
    private int size = 0;

    /** max size (num elements) **/
    private int capacity = Integer.MAX_VALUE;

    /** element byte size **/
    private int elementSize = 0;

    /** bytes used per chunk (a multiple of the element size) */
    private int chunkElements = 0;

    /*
     * scratch buffer returned by getElement
     * */
    private byte[] scratch = null;

    protected int limit = Integer.MAX_VALUE;

    public SpillableArray() {
    }

    public void setElementSize(int size) {
        elementSize = size;
        // Bytes per chunk, rounded down to whole elements: element size 100 gives 64500 bytes, 645
        // elements. The element size must lie between 1 and CHUNK_BYTES, or chunk arithmetic
        // divides by zero.
        chunkElements = (CHUNK_BYTES / elementSize) * elementSize;
        // One scratch buffer serves every getElement call.
        scratch = new byte[elementSize];
    }

    /**
     * Get the upper-bound of this list in elements (also used by readFrom to size
     * the read buffers).
     * @return the maximum allowable item count.
     */
    public int getCapacity() {
        return capacity;
    }

    /**
     * Set the upper-bound of this list in elements (also used by readFrom to size
     * the read buffers).
     * @param x the maximum allowable item count.
     */
    public void setCapacity(int x) {
        capacity = x;
    }

    /**
     * @return the number of stored elements
     */
    public int getCount() {
        return size;
    }

    /**
     * Truncate the last chunk in the list to its used size and cap the
     * capacity at the current count. Use this after the last element has
     * been added to reduce possible waste.
     */
    public void grow() {
        // an empty or 'full' array, no need to do anything.
        if (size <= 0 || size == capacity) {
            return;
        }

        // With element size 100 and 700 elements, the last element sits in chunk 1, slot 54, so
        // 5500 bytes are kept.
        int i = chunkIndex(size - 1);
        int sz = (slotIndex(size - 1) + 1) * elementSize;

        byte[] newchunk = new byte[sz];

        System.arraycopy((byte[])chunks.get(i), 0, newchunk, 0, sz);

        // Removing and re-adding keeps chunk order only because chunk i is always the last one.
        chunks.remove(i);

        chunks.add(newchunk);

        // Capping capacity at the count makes any further addElement throw.
        capacity = size;
    }

    /**
     * Write the used part of every chunk to the specified stream.
     * @param into
     * @throws TotallerException
     */
    void writeTo(BlockWriter into) throws TotallerException {

        int n, item, sz;

        n = chunkIndex(size - 1);
        item = slotIndex(size - 1);

        for (int i = 0, z = chunks.size(); i < z; i++) {
            byte[] buf = (byte[])chunks.get(i);

            // calculate size of chunk; matters most for the last one.
            sz = (i == n ? (item + 1) * elementSize : chunkElements);
            try {
                into.write(buf, 0, sz);
            } catch (IOException except) {
                throw new TotallerException(TotallerResources.getFactory(), "FailedToWriteToSpilledCollection", except);
            }
        }
    }

    /**
     * Read the whole contents of the collection from the specified stream
     * @param from the source stream
     * @throws TotallerException if something goes wrong
     */
    public void readFrom(BlockReader from) throws TotallerException {

        // readFrom reads exactly capacity elements, so the capacity must equal the written count;
        // chunks are appended to those already held.
        if (capacity == 0) {
            return;
        }

        int n, item, sz;

        n = chunkIndex(capacity - 1);
        item = slotIndex(capacity - 1);

        for (int i = 0; i <= n; i++) {
            // calculate size of chunk; matters most for the last one.
            sz = (i == n ? (item + 1) * elementSize : chunkElements);
            byte[] buf = new byte[sz];

            try {
                from.read(buf);
            } catch (IOException except) {
                throw new TotallerException(TotallerResources.getFactory(), "FailedToReadTotaller", except);
            }

            chunks.add(buf);
        }

        // Every read slot counts as stored.
        size = capacity;
    }

    /**
     * Pull the specified element from the list. The returned buffer is
     * <i>reused</i> on a subsequent call to this method, so you must
     * not keep references to the returned values.
     * @param index the index to pull
     * @return the byte-array (of getElementSize () bytes in size).
     */
    public byte[] getElement(int index) {
        int i = chunkIndex(index);
        int itemIndex = slotIndex(index);

        // The element is copied into the shared scratch buffer, overwriting the previous result.
        System.arraycopy((byte[])chunks.get(i), itemIndex * elementSize, scratch, 0, elementSize);

        return scratch;
    }

    /**
     * Add the passed item to the collection. It must be at least the element
     * size (as set by setElementSize ()), and the collection must not have
     * reached its capacity.
     *
     * @param item the item of the proper size
     * @throws TotallerException if there's problems.
     */
    public void addElement(byte[] item) throws TotallerException {

        CrystalAssert.check(item != null);

        if (size >= capacity) {
            // Adding past the capacity throws.
            throw new TotallerException(TotallerResources.getFactory(), "NElementsInSpilledStructCollectionOutOfBounds");
        }
        size++;

        int n = chunkIndex(size - 1);
        int item2 = slotIndex(size - 1);

        // A new chunk is needed only when the element falls one chunk past the last allocated.
        if (n == chunks.size()) {
            allocateChunk();
        }

        // Only the first elementSize bytes of the item are copied; any extra bytes are ignored.
        System.arraycopy(item, 0, (byte[])chunks.get(n), item2 * elementSize, elementSize);
    }

    /**
     * Allocate a single chunk to be used by the chunk collection.
     * @throws TotallerException if there's problems.
     */
    private void allocateChunk() throws TotallerException {

        int size = chunkElements;

        // With a bounded capacity, the chunk holding the last allowed element is sized to fit it,
        // e.g. capacity 700 and element size 100 give 5500 bytes.
        if (capacity != Integer.MAX_VALUE) {
            int n = chunkIndex(capacity - 1);
            int item = slotIndex(capacity - 1);

            int i = chunkIndex(this.size - 1);
            int slot = slotIndex(this.size - 1);

            CrystalAssert.check(i == chunks.size());

            if (i == n) {
                size = (item + 1) * elementSize;
            }
        }

        byte[] next = new byte[size];
        if (next == null) {
            throw new TotallerException(TotallerResources.getFactory(), "NotEnoughMemory");
        }

        chunks.add(next);
    }

    /**
     * Utility method for converting from a global element index into a collection's chunk index.
     * 
     * @param element an element offset into the collection
     * @return a collection's chunk index referencing the item specified by the passed index.
     */
    private int chunkIndex(int element) {
        // Element 645 with element size 100 maps to chunk 64500 / 64500 = 1.
        return (element * elementSize) / chunkElements;
    }

    /**
     * Utility method for converting from a global element index into the index of the element within the chunk returned by the chunkIndex () method.
     * 
     * @param element an element offset into the collection
     * @return a mapping into an element of the chunk referenced by the result of the chunkIndex () method.
     */
    private int slotIndex(int element) {
        // Element 645 with element size 100 maps to slot 0 of chunk 1.
        return (element * elementSize % chunkElements) / elementSize;
    }

    /**
     * Return the size, in bytes, of each item in this collection.
     * @return the element size.
     */
    int getElementSize() {
        return elementSize;
    }
}
