/*
 * Provides a random-access byte store held entirely in memory, whose capacity is fixed at
 * construction as a count of 8192-byte blocks. Reads and writes split an absolute offset into a
 * block index and an offset within that block, then copy across block boundaries in chunks. Blocks
 * are allocated only on first write, so unwritten regions below the length read back as zeros and
 * writeTo emits them as zeros. The position and length fields are shared by every operation; close
 * sets both to -1 and drops the block array, after which most calls throw IOException.
 */
package com.dranetor.reports.common.filemanagement;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;

/**
 * Implements the random access file semantics over a cache of fixed-size in-memory 
 * blocks. 
 */
public final class MemoryRandomAccessStorage implements InMemoryRandomAccessStorage
{
    /**
     * Offsets are split with a shift and a mask rather than division, so this value and
     * BLOCK_SHIFT must change together.
     */
    public static final int SEGMENT_SIZE = 8192;    //must be a power of 2
    private static final int BLOCK_SHIFT = 13;      //2**BLOCK_SHIFT==SEGMENT_SIZE
    /**
     * Keeps the low 13 bits of an offset, e.g. 10000 & 8191 = 1808 within block 10000 >>> 13 = 1.
     */
    private static final int OFFSET_MASK = SEGMENT_SIZE - 1; 

    /**
     * A null entry is a block never written, or one dropped by setLength; readers treat it as all
     * zeros.
     */
    private byte[][]         blocks;        // data blocks, allocated on first write
    private long             position;      //absolute file offset, negative once closed
    private long             length;        //internal counter for length(), negative once closed
    /**
     * Capacity in bytes, e.g. 4 blocks give 4 << 13 = 32768; it never changes after construction.
     */
    private final long       limit;         //absolute file offset max
    
    // throw if the number of blocks is not valid.
    private static void checkBlockCount(final int blockCount) {
        if (blockCount<1)
            throw new IllegalArgumentException(
                "MemoryRandomAccessStorage: A minimum of 1 in-memory block is needed."); 
    }
    
    public MemoryRandomAccessStorage(final int blockCount) {
        checkBlockCount(blockCount);  // validate the number of blocks
        this.blocks = new byte[blockCount][];
        // The cast to long happens before the shift so large block counts cannot overflow int.
        limit = ((long)blocks.length) << BLOCK_SHIFT;
    }

    //------------------------------------------------------------------------------
    // start of actual RandomAccessStorage for memory

    /** {@inheritDoc} */
    @Override
    public boolean fits(final int count) {
        // Lets callers test whether count more bytes fit from the current position before a write
        // would throw InsufficientCapacityException.
        return position + count <= limit;
    }
    
    /** {@inheritDoc} */
    @Override
    public long getFilePointer() throws IOException {
        final long pos = position;
        if (pos < 0)
            throw new IOException("MemoryRandomAccessStorage closed");
        else
            return pos;
    }

    /** {@inheritDoc} */
    @Override
    public long length() throws IOException {
        final long len = length;
        if (len < 0)
            throw new IOException("MemoryRandomAccessStorage closed");
        else
            return len;
    }

    /** {@inheritDoc} */
    @Override
    public long limit() {
        return limit;
    }

    /** {@inheritDoc} */
    @Override
    public void seek(final long pos) throws IOException {
        // Seeking to exactly the limit is allowed, but a later write there throws because no byte
        // fits.
        if (blocks==null)
            throw new IOException("MemoryRandomAccessStorage closed");
        else if (pos<0)
            throw new IOException("Cannot seek to negative offset");
        else if (limit < pos)
            throw new IOException("Cannot seek beyond limit");
        else
            this.position = pos;
    }

    /** {@inheritDoc} */
    @Override
    public void setLength(final long len, final boolean clear) throws IOException {
        if (blocks==null)
            throw new IOException("MemoryRandomAccessStorage closed");
        else if (len<0)
            throw new IllegalArgumentException("Negative length not allowed");
        else if (len>limit)
            throw new InsufficientCapacityException();

        this.length = len;
        // The position is pulled back so it never sits past the new end.
        if (position>len) 
            position = len;
        
        if (clear) {
            // clear the block contents from the end
            int block = blocks.length-1;
            // Drops whole blocks that start at or past the new length, walking down from the last
            // one; with len 10000, blocks 3 and 2 (starting at 24576 and 16384) are dropped and
            // block 1 (starting at 8192) is kept.
            while (block*SEGMENT_SIZE>=len) {
                blocks[block]=null;
                block--;
            }
        }
    }
    
    /** {@inheritDoc} */
    @Override
    public void setLength(final long len) throws IOException {
        setLength(len,true);
    }
    
    /** {@inheritDoc} */
    @Override
    public void write(final int i) throws IOException {
        final long pos = position;
        if (pos < 0)
            throw new IOException("MemoryRandomAccessStorage closed");
        else if (pos >= limit)
            throw new InsufficientCapacityException();
        
        // The int cast keeps the low 32 bits, which still holds the whole within-block offset.
        final int intoBlock = ((int)pos) & OFFSET_MASK;
        final int blockIndex = (int)(pos >>> BLOCK_SHIFT);
        byte[] block = blocks[blockIndex];
        if (block==null) {
            block = new byte[SEGMENT_SIZE];
            blocks[blockIndex] = block;
        }
        block[intoBlock] = (byte)i;
        // Writing past the current end extends the length; writing inside it leaves the length
        // alone.
        this.position = pos+1;
        if (length < pos+1)
            length = pos+1;
    }

    /** {@inheritDoc} */
    @Override
    public void write(final byte[] buffer, int bufferOffset, final int bufferLen)
        throws IOException
    {
        // A zero or negative count writes nothing and leaves the position unchanged.
        if (bufferLen<=0)
            return;
        
        final long pos = position;
        if (pos < 0)
            throw new IOException("MemoryRandomAccessStorage closed");
        else if (pos+bufferLen > limit)
            throw new InsufficientCapacityException(); //fail w/o partial write
        
        int intoBlock = ((int)pos) & OFFSET_MASK;
        int blockIndex = (int)(pos >>> BLOCK_SHIFT);
        byte[] block;

        int remaining = bufferLen;
        int available = SEGMENT_SIZE - intoBlock;
        // The first chunk only fills to the end of the starting block; with pos 8000 and 500
        // bytes, 192 bytes go to block 0 and the other 308 to block 1 from offset 0.
        int count = available < remaining ? available : remaining;
        while (true) {
            block = blocks[blockIndex];
            if (block == null) {
                block = new byte[SEGMENT_SIZE];
                blocks[blockIndex] = block;
            }
            System.arraycopy(buffer,bufferOffset,block,intoBlock,count);
            remaining -= count;
            if (remaining==0)
                break;
            bufferOffset += count;
            intoBlock += count;
            // After a partial chunk the offset reaches exactly SEGMENT_SIZE, so the copy moves on
            // to offset 0 of the next block.
            if (intoBlock==SEGMENT_SIZE) {
                intoBlock = 0;
                blockIndex++;
            }
            // Every chunk after the first starts at a block boundary, so a whole block is
            // available.
            available = SEGMENT_SIZE;
            count = available < remaining ? available : remaining;
        }
        this.position = pos+bufferLen;
        if (length < pos+bufferLen)
            length = pos+bufferLen;
    }

    /** {@inheritDoc} */
    @Override
    public int read() throws IOException {
        final long pos = position;
        if (pos < 0)
            throw new IOException("MemoryRandomAccessStorage closed");
        else if (pos >= length)
            return -1;
        
        // The position advances even when the block is null, because a missing block still counts
        // as zero bytes.
        final int intoBlock = ((int)pos) & OFFSET_MASK;
        final int blockIndex = (int)(pos >>> BLOCK_SHIFT);
        this.position = pos+1;
        final byte[] block = blocks[blockIndex];
        if (block==null)
            return 0;
        else
            return 0xFF & block[intoBlock];
    }

    /** {@inheritDoc} */
    @Override
    public int read(final byte[] buffer, int bufferOffset, int bufferLen)
        throws IOException
    {
        final long pos = position;
        if (pos < 0)
            throw new IOException("MemoryRandomAccessStorage closed");
        else if (bufferLen < 0)
            throw new IllegalArgumentException("len cannot be negative");
        else if (bufferLen==0)
            return 0;
        
        long len = length;
        // Clamps the request to the bytes left before the length; a position at or past the end
        // leaves nothing and returns -1.
        if (pos+bufferLen > len) 
            bufferLen = (int)(len-pos);
        if (bufferLen<=0)
            return -1;

        int intoBlock = ((int)pos) & OFFSET_MASK;
        int blockIndex = (int)(pos >>> BLOCK_SHIFT);
        byte[] block;

        int remaining = bufferLen;
        int available = SEGMENT_SIZE - intoBlock;
        int count = available < remaining ? available : remaining;
        while (true) {
            block = blocks[blockIndex];
            // Missing blocks are read as zeros, matching what writeTo emits for them.
            if (block == null) {
                Arrays.fill(buffer, bufferOffset, bufferOffset + count, (byte)0);
            } else {
                System.arraycopy(block,intoBlock,buffer,bufferOffset,count);
            }
            remaining -= count;
            if (remaining==0)
                break;
            bufferOffset += count;
            intoBlock += count;
            if (intoBlock==SEGMENT_SIZE) {
                intoBlock = 0;
                blockIndex++;
            }
            available = SEGMENT_SIZE;
            count = available < remaining ? available : remaining;
        }
        this.position = pos+bufferLen;
        return bufferLen;
    }

    /** {@inheritDoc} */
    @Override
    public void close() throws IOException {
        // Clearing the array and setting both counters negative is what the closed checks in the
        // other methods test for.
        this.blocks = null;
        this.length = this.position = -1;
    }

    /** {@inheritDoc} */
    @Override
    public void flush() throws IOException {
        //nothing to do
    }

    /** {@inheritDoc} */
    @Override
    public Object sync() {
        // Returns the instance itself as the object to synchronize on.
        return this;
    }

    /** {@inheritDoc} */
    @Override
    public void writeTo(final OutputStream out) throws IOException {
        if (blocks==null)
            throw new IOException("MemoryRandomAccessStorage closed");

        // Splits the length into full blocks and a tail, e.g. length 20000 gives 2 full blocks and
        // a 3616-byte tail.
        final int count = (int)(length >> BLOCK_SHIFT);
        final int littleCount = ((int)length) & OFFSET_MASK;
        
        byte[] zeroBlock = null;

        for (int i=0; i<count; ++i)
            if (blocks[i]==null) {
                if (zeroBlock==null) {
                    // A single shared zero block is allocated at most once and reused for every
                    // missing full block.
                    zeroBlock = new byte[SEGMENT_SIZE];
                }
                out.write(zeroBlock,0,SEGMENT_SIZE);
            } else {
                out.write(blocks[i],0,SEGMENT_SIZE);
            }
        if (littleCount>0) {
            if (blocks[count]==null) {
                // The tail is shorter than SEGMENT_SIZE, so an existing zero block is large enough
                // to reuse for it.
                byte[] ba = zeroBlock!=null ? zeroBlock : new byte[littleCount];
                out.write(ba,0,littleCount);
            } else {
                out.write(blocks[count],0,littleCount);
            }
        }
    }

    /** {@inheritDoc} */
    @Override
    public String toString() {
        // Shows position, length and limit, which read -1, -1 and the limit once the store is
        // closed.
        return "MRAS[p=" + position + ",s=" + length + ",l=" + limit + ']';
    }
}
