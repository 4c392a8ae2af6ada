package com.dranetor.reports.common.filemanagement;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;

/**
 * Write an arbitrary number of bytes to an in-memory storage that spills over to
 * a temporary file on disk if the in-memory storage capacity is inadequate.
 *
 * The bytes stored in this object can be saved to another OutputStream object
 * with a call to {@link TempOutputStream#writeTo writeTo}. While an InputStream
 * obtained from {@link TempOutputStream#getInputStream getInputStream} is open,
 * this TempOutputStream is locked and can't be written to or closed.
 *
 * Unlike ByteArrayOutputStream, which stores its data in a single byte[], this class
 * is not limited to 2GB of data and does not need to reallocate and copy its data
 * as it grows.
 */
public final class TempOutputStream extends OutputStream
{
    /**
     * 13 gives 8192-byte blocks; a byte offset splits into block index (offset >>> 13) and
     * position (offset & 8191).
     */
    private static final int BLOCK_SHIFT = 13;

    public static final int BLOCK_SIZE = 1 << BLOCK_SHIFT;

    private static final int BLOCK_MASK = BLOCK_SIZE - 1;

    /**
     * Default number of in-memory blocks used by new instances.
     */
    private static int defaultBlockCount = 32;

    /**
     * Creates a new empty TempOutputStream with the default number of in-memory blocks.
     */
    public TempOutputStream()
    {
        this(defaultBlockCount);
    }

    /**
     * Set the default size for in-memory storage of new instances.
     * @param blockCount is the default size for in-memory storage in units of BLOCK_SIZE.
     * @throws IllegalArgumentException if arg is negative, zero or larger than 2GB in bytes.
     */
    public static void setDefaultBlockCount(int blockCount)
    {
        checkBlockCount(blockCount);
        defaultBlockCount = blockCount;
    }

    /**
     * Initialize this object with a specified initial capacity for its in-memory storage.
     *
     * @param blockCount The size of the in-memory storage buffer in units of BLOCK_SIZE.
     * @throws IllegalArgumentException If blockCount is negative, zero or causes the in-memory
     * storage to be larger than 2GB.
     */
    public TempOutputStream(int blockCount)
    {
        checkBlockCount(blockCount);

        this.blocks = new byte[blockCount][];
        this.blockCount = blockCount;
    }

    // Make sure the desired initial capacity is valid.
    private static void checkBlockCount(int blockCount)
    {
        if (blockCount < 1)
        {
            throw new IllegalArgumentException("TempOutputStream: A minimum of 1 in-memory block is needed.");
        }

        // Widened to long so the product cannot overflow; e.g. 262144 blocks is exactly 2^31 bytes
        // and is rejected.
        long capacity = blockCount * (long)BLOCK_SIZE;
        if (capacity > Integer.MAX_VALUE)
        {
            throw new IllegalArgumentException(
                "TempOutputStream: In-memory buffers larger than 2GB are not supported.");
        }
    }


    public static int getDefaultBlockCount()
    {
        return defaultBlockCount;
    }

    /**
     * Write a single byte.
     */
    public void write(int b) throws IOException
    {
        if (locked)
            throw new IOException("TempOutputStream is locked for reading.");

        if (blocks == null)
        {
            if (file == null)
            {
                throw new IOException("Cannot write to a closed TempOutputStream.");
            }
            if (bufferCount >= buffer.length)
            {
                flushBuffer();
            }
            buffer[bufferCount++] = (byte) b;
        }
        else
        {
            // Example: count 8200 is block 1, position 8.
            int blockIdx = count >>> BLOCK_SHIFT;
            int blockPos = count & BLOCK_MASK;

            // The index reaches blocks.length only when every block is full, so the byte must go
            // to the file.
            if (blockIdx == blocks.length)
            {
                spillToDisk();
                // After spillToDisk blocks is null, so this call takes the file branch and does
                // not recurse again.
                write(b);   // call again, this time to write to file
            }
            else
            {
                byte[] workingBlock = blocks[blockIdx];
                if (workingBlock == null)
                    blocks[blockIdx] = workingBlock = new byte[BLOCK_SIZE];
                workingBlock[blockPos] = (byte) b;
                count++;
            }
        }
    }

    /**
     * Write some data.
     *
     * @param data The src array to copy from.
     * @param off The start offset in the array.
     * @param len The number of bytes to write.
     */
    public void write(byte[] data, int off, int len) throws IOException
    {
        if (locked)
            throw new IOException("TempOutputStream is locked for reading.");

        if (blocks == null)
        {
            if (file == null)
            {
                throw new IOException("Cannot write to a closed TempOutputStream.");
            }
            // Writes as large as the buffer go straight to the file after the pending bytes, so
            // ordering is kept.
            if (len >= buffer.length)
            {
                // If the to-be-written data is larger than the buffer, empty the buffer
                // first and then write directly to the file.

                flushBuffer();

                file.write(data, off, len);
            }
            else
            {
                // Accumulate data until the buffer is full or all data has been written.
                if (len > buffer.length - bufferCount)
                {
                    flushBuffer();
                }

                System.arraycopy(data, off, buffer, bufferCount, len);
                bufferCount += len;
            }

        }
        else
        {

            int blockIdx = count >>> BLOCK_SHIFT;
            int blockPos = count & BLOCK_MASK;

            int availableBlocks = blocks.length - blockIdx;
            // Computed in long so a large block count times 8192 cannot overflow int.
            long availableInMem = (long) availableBlocks * BLOCK_SIZE - blockPos;

            if (availableInMem < len)
            {
                // The whole write moves to disk when it cannot fit completely, so data is never
                // split between memory and file.
                spillToDisk();
                write(data, off, len);  // call again, will write to disk.
            }
            else
            {
                while (len > 0)
                {
                    // How much free space in this block?
                    int copyLen = BLOCK_SIZE - blockPos;
                    // Limit to the data left to write.
                    copyLen = Math.min(copyLen, len);

                    // Copy into a block, allocate it if necessary.
                    if (blocks[blockIdx] == null)
                        blocks[blockIdx] = new byte[BLOCK_SIZE];
                    System.arraycopy(data, off, blocks[blockIdx], blockPos, copyLen);

                    off += copyLen;
                    blockPos += copyLen;
                    len -= copyLen;

                    if (blockPos == BLOCK_SIZE)
                    {
                        blockPos = 0;
                        blockIdx++;
                    }
                }
                // count is rebuilt from index and position; because capacity was checked, it stays
                // within int.
                count = blockIdx << BLOCK_SHIFT;
                count += blockPos;
            }
        }

    }

    /** Write the contents of this TempOutputStream to the OutputStream specified by out. */
    public void writeTo(OutputStream out) throws IOException
    {
        if (locked)
            throw new IOException("TempOutputStream is locked for reading.");

        if (blocks == null)
        {
            if (file == null)
            {
                throw new IOException("Cannot read from a closed TempOutputStream.");
            }
            // Buffered bytes must reach the file first, or the file pointer would not equal the
            // total size.
            flushBuffer();

            // The write position is the end of the data, since writes only append.
            long len = file.getFilePointer();
            file.seek(0);
            while (len > 0)
            {
                int chunk = len > buffer.length ? buffer.length : (int) len;
                int read = file.read(buffer, 0, chunk);
                // Data is copied through this object's own buffer, so the file pointer is left at
                // len rather than restored.
                if (read < 0)
                    break;
                out.write(buffer, 0, read);
                len -= read;
            }
            assert len == 0;
        }
        else
        {
            int fullBlocks = count >>> BLOCK_SHIFT;
            // Despite its name, this is the byte count in the final, partly filled block.
            int blockCount = count & BLOCK_MASK;

            for (int i = 0; i < fullBlocks; i++)
                out.write(blocks[i], 0, BLOCK_SIZE);

            if (blockCount > 0)
                out.write(blocks[fullBlocks], 0, blockCount);
        }
    }

    /**
     * Returns the number of bytes in this stream.
     * @return the current number of bytes stored.
     * @throws IOException if this object is closed.
     */
    public long size() throws IOException
    {
        if (locked)
            throw new IOException("TempOutputStream is locked for reading.");

        if (blocks != null)
        {
            return count;
        }
        else if (file != null)
        {
            long length = file.getFilePointer();

            // Bytes still in the buffer count toward the size but are not yet in the file.
            return length + bufferCount;
        }
        else
            throw new IOException("Cannot read from a closed TempOutputStream.");
    }


    /**
     * Close this stream. Deletes the backing temporary file, if any.
     */
    public void close() throws IOException
    {
        if (locked)
            throw new IOException("TempOutputStream is locked for reading.");

        try {
            if (blocks != null)
            {
                blocks = null;
                buffer = null;
                // count -1 together with null blocks and file marks the closed state.
                count = -1;
            }
            else
            {
                if (file == null)
                {
                    throw new IOException("TempOutputStream already closed.");
                }

                file.close();
                file = null;
                buffer = null;
                bufferCount = -1;
            }
        } finally {
            // The temp file is deleted even if closing the file handle threw.
            if (tempFile != null)
            {
                tempFile.delete();
                tempFile = null;
            }
        }
    }

    public void flush() throws IOException
    {
        // flush() ignores the lock, but flushBuffer only touches file state that the reader has
        // already flushed.
        if (blocks == null)
        {
            if (file == null)
            {
                throw new IOException("Cannot flush a closed TempOutputStream.");
            }
            flushBuffer();
        }
    }


    /**
     * Discard the contents of this stream so that it is immediately ready for use again.
     */
    public void reset() throws IOException
    {
        if (locked)
            throw new IOException("TempOutputStream is locked for reading.");

        // reset() keeps the temp file on disk; a later spill reopens it with "rw" and overwrites
        // it from the start.
        count = 0;
        if (blocks != null)
        {
            // Nothing.
        }
        else if (file != null)
        {
            file.close();
            file = null;
            bufferCount = -1;
            // Returns to in-memory mode with the original block count; earlier blocks were dropped
            // at spill time.
            blocks = new byte[blockCount][];
        }
        else
        {
            throw new IOException("Cannot reset a closed TempOutputStream.");
        }

    }

    /**
     * Return an InputStream for reading the current contents of this stream.
     * TempOutputStream remains locked for reading until the input stream is
     * closed.
     */
    public InputStream getInputStream() throws IOException
    {
        if (locked)
            throw new IOException("TempOutputStream is locked for reading.");

        InputStream ret = new TempInputStream();

        // Reads from the file go one byte at a time through RandomAccessFile, so file mode is
        // wrapped in a buffer.
        if (blocks == null)
        {
            // Buffer reads from the temporary file.
            ret = new BufferedInputStream(ret);
        }
        return ret;
    }

    // Create the temp file on disk and move all in-memory blocks onto it.
    private void spillToDisk() throws IOException
    {
        // The temp file is created once and reused by later spills after reset().
        if (tempFile == null)
            tempFile = File.createTempFile("tos", ".tmp");
        file = new RandomAccessFile(tempFile, "rw");

        int fullBlocks = count >>> BLOCK_SHIFT;
        int blockCount = count & BLOCK_MASK;

        for (int i = 0; i < fullBlocks; i++)
            file.write(blocks[i], 0, BLOCK_SIZE);

        if (blockCount > 0)
            file.write(blocks[fullBlocks], 0, blockCount);

        if (buffer == null)
            buffer = new byte[BLOCK_SIZE];
        bufferCount = 0;
        blocks = null;
        // bufferCount 0 and count -1 together mark file mode.
        count = -1;
    }


    // Flush the internal buffer if there is anything in it.
    private void flushBuffer() throws IOException
    {
        if (bufferCount > 0)
        {
            file.write(buffer, 0, bufferCount);
            bufferCount = 0;
        }
    }


    // Input stream class for transferring data from this output stream
    // to an input stream object.
    private class TempInputStream extends InputStream
    {
        final long secondarySize;

        long offset;        // The current offset into the stream.

        long mark;          // Mark pointer for mark()/reset().

        boolean closed;

        /**
         * The writer is locked only after the constructor succeeds, so a failed flush leaves it
         * unlocked.
         */
        TempInputStream() throws IOException
        {
            if (blocks == null)
            {
                flushBuffer();

                secondarySize = file.getFilePointer();
                // Reads share the writer's file pointer, which close() moves back to the end so
                // appends continue there.
                file.seek(0);
            }
            else
            {
                secondarySize = -1;
            }


            offset = 0;

            // Lock the TempOutputStream so that objects trying to write into it
            // generate exceptions.
            locked = true;
        }

        public int available() throws IOException
        {
            if (closed)
                throw new IOException("InputStream closed.");

            if (blocks == null)
            {
                long avail = secondarySize - offset;
                return avail > Integer.MAX_VALUE ? Integer.MAX_VALUE : (int)avail;
            }
            else
            {
                // In memory mode count fits in int, so narrowing offset is exact.
                return count - (int)offset;
            }
        }

        public void close() throws IOException
        {
            if (closed)
                throw new IOException("InputStream closed.");

            closed = true;

            if (blocks == null)
                file.seek(secondarySize);

            // Unlock the temp output stream so that it can once again be used.
            locked = false;
        }

        public int read() throws IOException
        {
            if (closed)
                throw new IOException("InputStream closed.");

            if (blocks == null)
            {
                // The file is positioned to match offset, so the offset is advanced before the
                // read.
                if (secondarySize == offset)
                    return -1;
                else
                    offset ++;

                return file.read();
            }
            else
            {
                int inputOffset = (int)offset;
                if (inputOffset == count)
                    return -1;
                else
                    offset++;

                // & 0xff returns the byte as 0..255, so -1 stays reserved for end of stream.
                return blocks[inputOffset >>> BLOCK_SHIFT]
                                [inputOffset & BLOCK_MASK] & 0xff;
            }
        }

        public int read(byte[] data, int off, int len) throws IOException
        {
            // available() also rejects a closed stream.
            int avail = available();

            // Signal the end of the stream once all data has been read.
            if (avail == 0 && len > 0)
                return -1;

            if (len > avail)
                len = avail;

            if (blocks == null)
            {
                // offset advances by the requested len, which was clamped to what remains, before
                // the read.
                offset += len;

                return file.read(data, off, len);
            }
            else
            {
                int inputOffset = (int)offset;
                int ourCount = count;

                int blockIdx = inputOffset >>> BLOCK_SHIFT;
                // When count is an exact multiple of 8192, lastIdx names an unallocated block, but
                // remLen reaches 0 before it is read.
                int lastIdx = ourCount >> BLOCK_SHIFT;
                int blockPos = inputOffset & BLOCK_MASK;
                int countOffset = ourCount & BLOCK_MASK;

                for (int remLen = len; remLen > 0;)
                {
                    // last Block?
                    int last = blockIdx == lastIdx ? countOffset : BLOCK_SIZE;

                    int copyLen = last - blockPos;
                    copyLen = Math.min(copyLen, remLen);

                    System.arraycopy(blocks[blockIdx], blockPos, data, off, copyLen);

                    off += copyLen;
                    remLen -= copyLen;

                    blockPos += copyLen;
                    if (blockPos == BLOCK_SIZE)
                    {
                        blockPos = 0;
                        blockIdx ++;
                    }
                }

                offset += len;
                return len;
            }
        }


        public long skip(long n) throws IOException
        {
            int avail = available();

            // Backward skips are refused and return 0.
            if (n < 0)
                return 0;
            else if (n > avail)
                n = avail;

            offset += n;
            if (blocks == null)
            {
                // In memory mode only offset moves; in file mode the shared file pointer has to
                // follow it.
                file.seek(offset);
            }

            return n;
        }

        public void mark(int readlimit)
        {
            // readlimit is ignored; the mark stays valid for the whole stream.
            mark = offset;
        }

        public boolean markSupported()
        {
            return true;
        }

        public void reset() throws IOException
        {
            if (closed)
                throw new IOException("InputStream closed.");
            offset = mark;
            if (blocks == null)
                file.seek(offset);
        }

    }

    /**
     * The in-memory blocks, each of size {@link TempOutputStream#BLOCK_SIZE},
     * holding the data written into this stream.
     * Once their capacity has been reached their content is
     * written to the temporary file.
     */
    private byte[][] blocks;

    /** Number of in-memory blocks to allocate in {@link #blocks}. */
    private int blockCount;

    /** The number of valid bytes in {@link #blocks}. */
    private int count;

    /** File handle for temporary file on disk. */
    private RandomAccessFile file;

    /** Temporary File */
    private File tempFile;

    /** This buffer is used only if the data does not fit in {@link #blocks}. */
    private byte[] buffer;

    /**
     * The number of bytes in {@link #buffer}. -1 if the data fits in {@link #blocks}.
     */
    private int bufferCount = -1;

    /** Locked for reading. */
    private boolean locked;


}
