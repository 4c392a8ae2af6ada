/*
 * Keeps bytes in memory as a fixed table of 8192-byte blocks, each allocated on its first write,
 * so capacity is the block count times 8192 and never grows. Every read and write splits the long
 * position into a block index from the high bits and an offset from the low 13 bits, and copies
 * across block boundaries in a loop. A block that was never written, or was dropped by setLength,
 * reads back as zeros. Closing nulls the block table and sets position and length to -1, which
 * most later calls check before reporting the storage closed.
 */
package com.dranetor.reports.common.filemanagement;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;

public final class MemoryRandomAccessStorage implements
        InMemoryRandomAccessStorage {
    /**
     * The number of bits used to address the offset in each block. The remaining
     * bits are used to address the block index. Size of each block is
     * 2<sup>BLOCK_SHIFT</sup> = 2<sup>13</sup>.
     *
     */
    private static final int BLOCK_SHIFT = 13;

    /**
     * Size of each block in bytes.
     */

    public static final int SEGMENT_SIZE = (1 << BLOCK_SHIFT);

    /**
     * Mask used to isolate the offset of each block.
     */
    private static final int BLOCK_MASK = SEGMENT_SIZE - 1;

    /**
     * A count below 1 would give a capacity of zero bytes.
     */
    private static void checkBlockCount(int blocks) {
        if (blocks < 1)
            throw new IllegalArgumentException(
                    "MemoryRandomAccessStorage: "
                            + "A minimum of 1 in-memory block is needed.");
    }

    /**
     * The blocks constituting this ras.
     */
    private byte[][] blocks;

    /**
     * The current file pointer.
     */
    private long position;

    /**
     * The current length.
     */
    private long length;

    /**
     * Maximum number of bytes this ras can grow to.
     */
    private final long limit;

    /**
     * Example: 4 blocks give a limit of 4 << 13 = 32768 bytes; the long cast keeps a large block
     * count from overflowing int. Only the table is created here, not the blocks.
     */
    public MemoryRandomAccessStorage(int maxBlockCount) {
        checkBlockCount(maxBlockCount);
        blocks = new byte[maxBlockCount][];
        limit = (long) blocks.length << BLOCK_SHIFT;
    }

    /**
     * Uses the same test as the capacity check in the array write, against the fixed limit rather
     * than the current length.
     */
    public boolean fits(int n) {
        return position + n <= limit;
    }

    public long getFilePointer() throws IOException {
        long position = this.position;
        // A negative position only arises from close.
        if (position < 0)
            throw new IOException("MemoryRandomAccessStorage closed");
        return position;
    }

    public long length() throws IOException {
        long length = this.length;
        if (length < 0)
            throw new IOException("MemoryRandomAccessStorage closed");
        return length;
    }

    public long limit() {
        return limit;
    }

    /**
     * Seeking past the length or the limit is allowed; a later read there returns -1 and a later
     * write past the limit throws.
     */
    public void seek(long pos) throws IOException {
        if (blocks == null)
            throw new IOException("MemoryRandomAccessStorage closed");
        if (pos < 0)
            throw new IOException("Cannot seek to negative offset");
        this.position = pos;
    }

    public void setLength(long newLength, boolean clear) throws IOException {
        if (blocks == null)
            throw new IOException("MemoryRandomAccessStorage closed");
        if (newLength < 0)
            throw new IllegalArgumentException("Negative length not allowed");
        if (newLength > limit)
            throw new InsufficientCapacityException();
        this.length = newLength;
        // After a shrink the pointer is pulled back so it never lies past the end.
        if (position > newLength)
            position = newLength;
        // Only blocks that start at or after the new length are dropped. Example: newLength 10000
        // nulls index 2 (start 16384) and up but keeps index 1 (8192 to 16383), so that block's
        // bytes past 10000 survive. Without clear, all bytes beyond the new length stay and
        // reappear if the length grows again.
        if (clear) {
            for (int i = blocks.length - 1; (i << BLOCK_SHIFT) >= newLength; i--) {
                blocks[i] = null;
            }
        }
    }

    public void setLength(long newLength) throws IOException {
        // The one-argument form always drops trailing blocks.
        setLength(newLength, true);
    }

    public Object sync() {
        return this;
    }

    public void write(int b) throws IOException {
        long pos = this.position;
        if (pos < 0)
            throw new IOException("MemoryRandomAccessStorage closed");
        if (pos >= limit)
            throw new InsufficientCapacityException();
        // Example: position 20000 gives offset 20000 & 8191 = 3616 and index 20000 >>> 13 = 2.
        int offset = (int) pos & BLOCK_MASK;
        int index = (int) (pos >>> BLOCK_SHIFT);
        byte[] block = blocks[index];
        if (block == null) {
            block = new byte[SEGMENT_SIZE];
            blocks[index] = block;
        }
        block[offset] = (byte) b;
        this.position = ++pos;
        if (length < pos)
            length = pos;
    }

    public void write(byte[] buffer, int offset, int len) throws IOException {
        if (len <= 0)
            return;
        long pos = this.position;
        if (pos < 0)
            throw new IOException("MemoryRandomAccessStorage closed");
        // The whole range is checked first, so a write that is too large throws before copying any
        // byte or moving the pointer.
        if (pos + len > limit)
            throw new InsufficientCapacityException();

        int blockOffset = (int) pos & BLOCK_MASK;
        int index = (int) (pos >>> BLOCK_SHIFT);
        int rem = len;
        // Each pass fills what is left of the current block, then moves to offset 0 of the next.
        // Example: position 8000, length 500 copies 192 bytes into block 0 and 308 into block 1.
        for (;;) {
            int l = SEGMENT_SIZE - blockOffset;
            if (l >= rem)
                l = rem;
            byte[] block = blocks[index];
            if (block == null) {
                block = new byte[SEGMENT_SIZE];
                blocks[index] = block;
            }
            System.arraycopy(buffer, offset, block, blockOffset, l);
            rem -= l;
            if (rem == 0)
                break;
            offset += l;
            blockOffset += l;
            if (blockOffset == SEGMENT_SIZE) {
                blockOffset = 0;
                index++;
            }
        }

        pos += len;
        this.position = pos;
        if (length < pos)
            length = pos;
    }

    public int read() throws IOException {
        long pos = this.position;
        if (pos < 0)
            throw new IOException("MemoryRandomAccessStorage closed");
        if (pos >= length)
            return -1;
        int offset = (int) pos & BLOCK_MASK;
        int index = (int) (pos >>> BLOCK_SHIFT);
        this.position = pos + 1;
        byte[] block = blocks[index];
        // A missing block inside the length, left by a seek past the end before writing or by
        // growing the length, reads as zero.
        if (block == null)
            return 0;
        return block[offset] & 0xFF;
    }

    public int read(byte[] buffer, int offset, int len) throws IOException {
        long pos = this.position;
        if (pos < 0)
            throw new IOException("MemoryRandomAccessStorage closed");
        // A zero-length request returns 0 even at the end, before the end-of-data check.
        if (len <= 0)
            return 0;
        long avail = length - pos;
        // The request is cut to the bytes left; at or past the end this is zero or negative, so -1
        // is returned.
        if (pos + len > length) {
            len = (int) avail;
        }
        if (len <= 0)
            return -1;

        int blockOffset = (int) pos & BLOCK_MASK;
        int index = (int) (pos >>> BLOCK_SHIFT);
        int rem = len;
        for (;;) {
            int l = SEGMENT_SIZE - blockOffset;
            if (l >= rem)
                l = rem;
            byte[] block = blocks[index];
            if (block == null) {
                Arrays.fill(buffer, offset, offset + l, (byte) 0);
            } else {
                System.arraycopy(block, blockOffset, buffer, offset, l);
            }
            rem -= l;

            if (rem == 0)
                break;
            offset += l;
            blockOffset += l;
            if (blockOffset == SEGMENT_SIZE) {
                blockOffset = 0;
                index++;
            }
        }

        this.position = pos + len;
        return len;
    }

    public void flush() throws IOException {
    }

    public void close() throws IOException {
        blocks = null;
        position = length = -1;
    }

    public void writeTo(OutputStream o) throws IOException {
        if (blocks == null)
            throw new IOException("MemoryRandomAccessStorage closed");
        // The local count shadows the field, hence this.blocks below. Example: length 20000 writes
        // 2 full blocks and then 3616 bytes from block 2, with zeros for any missing block.
        int blocks = (int) (length >> BLOCK_SHIFT);
        int blockPartialLen = (int) length & BLOCK_MASK;
        byte[] zeros = null;
        for (int i = 0; i < blocks; i++) {
            if (this.blocks[i] == null) {
                if (zeros == null)
                    zeros = new byte[SEGMENT_SIZE];
                o.write(zeros, 0, SEGMENT_SIZE);
            } else {
                o.write(this.blocks[i], 0, SEGMENT_SIZE);
            }
        }
        if (blockPartialLen > 0) {
            if (this.blocks[blocks] == null) {
                if (zeros == null)
                    zeros = new byte[blockPartialLen];
                o.write(zeros, 0, blockPartialLen);
            } else {
                o.write(this.blocks[blocks], 0, blockPartialLen);
            }
        }
    }
}
