package com.jalrolor.reports.common.filemanagement;

import java.io.EOFException;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Wraps a RandomAccessFile with a read buffer and a write buffer. The logical position is kept in
 * position, and the file's own pointer is moved only when a buffer is loaded or flushed.
 */
public class BufferedRandomAccessFile
{
    private RandomAccessFile file;

    // Read buffer
    private byte[] buffer;
    private long bufferStart = -1;
    private long bufferEnd   = -1;

    private long position = 0;

    private long cachedLength = -1; // length of file so far

    // Write buffer
    private byte[] writeBuffer;
    private int writeBufferCount = 0;

    // Buffer for String encoding
    private LEStringEncoder stringEncoder = null;

    public BufferedRandomAccessFile(RandomAccessFile file) throws IOException
    {
        this(file, 8 * 1024);
    }

    public BufferedRandomAccessFile(RandomAccessFile file, int bufferSize)
    {
        this.file = file;
        initBuffers(bufferSize);
    }

    private void initBuffers(int size)
    {
        buffer    = new byte[size];
        // An equal start and end at Long.MAX_VALUE make the buffered range empty, so the first
        // loadBuffer always reads from the file.
        bufferStart = Long.MAX_VALUE;
        bufferEnd   = bufferStart;

        // The write buffer is half the read buffer; with the default 8192 that is 4096 bytes.
        writeBuffer = new byte[size / 2];
        writeBufferCount = 0;
    }

    private void flushWriteBuffer() throws IOException
    {
        if ( writeBufferCount == 0 ) return;

        // Buffered bytes always end at position, so they begin at position minus the count. This
        // holds because seek flushes whenever position changes.
        file.seek(position - writeBufferCount);
        file.write(writeBuffer, 0, writeBufferCount);
        writeBufferCount = 0;
        cachedLength = -1;  // potentially changed length, invalidate
    }

    private void loadBuffer(long pos) throws IOException
    {
        if ( pos >= bufferStart && pos < bufferEnd )
        {
            return;
        }

        // Need to load into buffer
        bufferStart = pos;
        try
        {
            file.seek(bufferStart);
            file.readFully(buffer);
            bufferEnd = bufferStart + buffer.length;
        }
        catch ( EOFException ex )
        {
            // At end of file the buffer keeps only the bytes up to the file length.
            bufferEnd = length();
            if ( bufferStart >= bufferEnd )
            {
                // Above end of file, this is an error
                // Don't shorten buffer
                bufferStart = bufferEnd;
                // At or past end of file the buffered range is left empty and the EOFException
                // reaches the caller.
                throw ex;
            }
        }
    }

    public void seek(long pos) throws IOException
    {
        // If seeking a new position, we can flush the write buffer.
        // Otherwise, we must continue filling the buffer
        if ( position != pos )
        {
            // Seeking to the current position keeps the pending bytes, since they still end at
            // position.
            flushWriteBuffer();
        }
        position = pos;
    }

    public int skip(int n) throws IOException
    {
        if ( n <= 0 )
        {
            return 0;
        }
        // Skipping a bit - we just move position.  Flush the write buffer to
        // make the position valid also in the file (otherwise the file will
        // end up being shorter than position)
        flushWriteBuffer();
        long fileLength = length();

        if ( position + n  > fileLength )
        {
            // Clamp to the file end; for example, length 100, position 90 and n 20 skip only 10.
            n = (int)Math.max(0, fileLength - position);
        }
        position += n;
        return n;
    }

    public int read() throws IOException
    {
        flushWriteBuffer();
        loadBuffer(position);
        int offset = (int)(position - bufferStart);
        position += 1;

        // The byte comes back signed (-128 to 127); end of file shows up as EOFException, not -1.
        return buffer[offset];
    }

    public void readFully(byte[] b) throws IOException
    {
        readFully(b, 0, b.length);
    }

    public void readFully(byte[] b, int off, int len) throws IOException
    {
        // Flush write buffer so we will read correct data
        flushWriteBuffer();
        while ( len > 0 )
        {
            loadBuffer(this.position);
            int bufferOffset = (int)(this.position - this.bufferStart);
            // Copy only what remains in the loaded buffer; the loop reloads from the new position
            // for the rest.
            int n = Math.min(len, (int)(this.bufferEnd - this.bufferStart) - bufferOffset);
            System.arraycopy(buffer, bufferOffset, b, off, n);

            this.position += n;
            off += n;
            len -= n;
        }
    }

    public void write(byte[] b) throws IOException
    {
        write(b, 0, b.length);
    }

    public void write(byte[] b, int off, int len) throws IOException
    {
        // Flush when the new bytes would fill the buffer, so it is never completely full.
        if ( writeBufferCount + len >= writeBuffer.length )
        {
            // Not enough space in buffer for complete write - flush buffer
            flushWriteBuffer();
        }
        // Writes at least as long as the write buffer bypass it, after any pending bytes were
        // flushed above.
        if ( len < writeBuffer.length )
        {
            // Copy to write buffer
            System.arraycopy(b, off, writeBuffer, writeBufferCount, len);
            writeBufferCount += len;
        }
        else
        {
            // Longer than write buffer, write directly
            file.seek(position); // position file to correct place
            file.write(b, off, len);
            cachedLength = -1; // invalidate cached file length
        }
        // Copy to read buffer, put at start
        bufferStart     = position;
        // The read buffer is replaced by the first buffer.length bytes just written, starting at
        // the old position, so reading them back needs no file access.
        bufferEnd       = bufferStart + Math.min(buffer.length, len);
        System.arraycopy(b, off, buffer, 0, (int)(bufferEnd - bufferStart));

        position += len;
    }

    public long length() throws IOException
    {
        // Pending writes are flushed first so the reported length includes them.
        flushWriteBuffer();
        if ( cachedLength == -1 )
        {
            cachedLength = file.length();
        }
        return cachedLength;
    }

    public void close() throws IOException
    {
        // Pending writes are flushed before the file is closed, otherwise they would be lost.
        flushWriteBuffer();
        file.close();
    }

    public long getFilePointer()
    {
        return position;
    }

    public LEStringEncoder getStringEncoder()
    {
        if ( stringEncoder == null )
        {
            stringEncoder = new LEStringEncoder();
        }
        return stringEncoder;
    }

}
