package com.dranetor.reports.common.encoding;

import java.io.EOFException;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Read buffer laid over a RandomAccessFile with a separate logical position. Writes go straight to
 * the file and also reload the buffer.
 */
public class BufferedRandomAccessFile
{
    // Data Members

    private RandomAccessFile file;
    private byte[] buffer;
    /**
     * bufferEnd is exclusive. The window holds the file bytes in [bufferStart, bufferEnd).
     */
    private long bufferStart = -1;
    private long bufferEnd = -1; // exclusive
    private long position = 0;

    /**
     * Scratch string codec used for string conversions.
     */
    private StringCodec scratch = null;

    public BufferedRandomAccessFile(RandomAccessFile file) throws IOException
    {
        this(file, 8192);
    }

    public BufferedRandomAccessFile(RandomAccessFile file, int bufferSize)
    {
        this.file = file;
        allocateBuffer(bufferSize);
    }

    private void allocateBuffer(int size)
    {
        buffer = new byte[size];
        // Both bounds start at Long.MAX_VALUE so that the first fillBuffer always finds the
        // position outside the window.
        bufferStart = Long.MAX_VALUE;
        bufferEnd = bufferStart;
    }

    private void fillBuffer(long pos) throws IOException
    {
        // The buffer is reloaded only when pos falls outside the cached window, and the reload
        // always starts exactly at pos.
        if (pos < bufferStart || pos >= bufferEnd)
        {
            // refill buffer
            bufferStart = pos;
            try
            {
                file.seek(bufferStart);
                file.readFully(buffer);
                bufferEnd = bufferStart + buffer.length;
            }
            catch (EOFException eofe)
            {
                // buffer only filled up to the end of the file
                bufferEnd = file.length();
                if (bufferStart >= bufferEnd)
                {
                    // nothing could be read at this position
                    bufferStart = bufferEnd;
                    throw eofe;
                }
            }
        }
    }

    public void seek(long pos) throws IOException
    {
        // seek only records the position. No I/O happens until the next read or write.
        position = pos;
    }

    /**
     * Skips amount specified at current position.
     */
    public int skipBytes(int n) throws IOException
    {
        if (n <= 0)
        {
            return 0;
        }

        long len = file.length();
        // The skip is clamped to the file length. If the position is already past the end, n
        // becomes zero.
        if (position + n > len)
        {
            n = (int)Math.max(0, len - position);
        }
        position += n;
        return n;
    }

    public int read() throws IOException
    {
        fillBuffer(position);
        int pos = (int)(position - bufferStart);
        ++position;

        // The byte is returned signed, so 0xFF comes back as -1 and cannot be told apart from an
        // end-of-stream marker.
        return buffer[pos];
    }

    public void readFully(byte[] dst) throws IOException
    {
        readFully(dst, 0, dst.length);
    }

    public void readFully(byte[] dst, int offset, int count) throws IOException
    {
        int copied;
        while (count > 0)
        {
            fillBuffer(position);
            int pos = (int)(position - bufferStart);
            // At most the rest of the current window is copied. The next pass refills the window
            // from the new position.
            copied = Math.min(count, (int)(bufferEnd - bufferStart) - pos);
            System.arraycopy(buffer, pos, dst, offset, copied);

            position += copied;
            offset += copied;
            count -= copied;
        }
    }

    public void write(byte[] buff) throws IOException
    {
        writeBytes(buff, 0, buff.length);
    }

    public void writeBytes(byte[] buff, int offset, int len) throws IOException
    {
        file.seek(position);
        file.write(buff, offset, len);

        // After a write the buffer holds the start of the written data, up to buffer.length bytes.
        bufferStart = position;
        bufferEnd = bufferStart + Math.min(buffer.length, len);
        System.arraycopy(buff, offset, buffer, 0, (int)(bufferEnd - bufferStart));

        position += len;
    }

    public long length() throws IOException
    {
        return file.length();
    }

    public void close() throws IOException
    {
        file.close();
    }

    public long getPosition()
    {
        return position;
    }

    /**
     * Gets a shared per-instance string codec instance.
     * This instance should be used in strictly non-reentrant situations and
     * only in situations in which it is known that string data follows at
     * the reader's current position.
     * @return A potentially shared <code>StringCodec</code> instance.
     */
    public StringCodec getScratch()
    {
        if (scratch == null)
        {
            scratch = new StringCodec();
        }
        return scratch;
    }

}
