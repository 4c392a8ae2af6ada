package com.dranetor.reports.common.io;

import java.io.EOFException;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * An enhanced access to a random access stream.
 * This class implements read and write buffering, using a read window of the given buffer size and a write buffer of
 * half that size.
 *
 * @see TemporaryFile
 */
public class BufferedRandomAccessFile {

    /**
     * Pending writes are the writeBufferLength bytes just before position. Anything that moves
     * position must flush them first.
     */
    private RandomAccessFile file;

    private byte[] window;
    /**
     * The window holds the file bytes from windowStart up to, but not including, windowEnd.
     */
    private long windowStart = -1;
    private long windowEnd = -1;

    private long position = 0;

    private byte[] writeBuffer;
    private int writeBufferLength = 0;

    private ReaderState statistics = null;

    /**
     * Creates this random access file buffer, allowing to use a large default size for the read and write buffers.
     *
     * @param rnd random access file
     * @throws IOException if there is some error accessing the data
     */
    public BufferedRandomAccessFile(RandomAccessFile rnd) throws IOException {
        // The default gives an 8 KiB read window and a 4 KiB write buffer.
        this(rnd, 8 * 1024);
    }

    /**
     * Creates this random access file buffer, allowing to set a custom sized read and write buffer.
     *
     * @param rnd     random access file
     * @param bufSize read and write buffer size
     */
    public BufferedRandomAccessFile(RandomAccessFile rnd, int bufSize) {
        file = rnd;
        allocateBuffers(bufSize);
    }

    private void allocateBuffers(int bufSize) {
        window = new byte[bufSize];
        // Both bounds at Long.MAX_VALUE make an empty range, so the first fillWindow always reads.
        windowEnd = windowStart = Long.MAX_VALUE;
        // The write buffer is half the window. A bufSize of 1 gives an empty write buffer, so
        // every write goes straight to the file.
        writeBuffer = new byte[bufSize / 2];
        writeBufferLength = 0;
    }

    private void flushWriteBuffer() throws IOException {
        if (writeBufferLength == 0)
            return;
        // The pending bytes belong just before position, so they are written starting at position
        // minus their count.
        file.seek(position - writeBufferLength);
        file.write(writeBuffer, 0, writeBufferLength);
        writeBufferLength = 0;
    }

    private void fillWindow(long absolutePosition) throws IOException {
        if (absolutePosition >= windowStart && absolutePosition < windowEnd)
            // already filled
            return;
        windowStart = absolutePosition;

        try {
            file.seek(windowStart);
            // A window that runs past the end of the file raises EOFException here, with the bytes
            // before the end already read into the window.
            file.readFully(window);
            windowEnd = windowStart + window.length;
        } catch (EOFException e) {
            // A short window ends at the file length and keeps only the bytes that exist.
            windowEnd = file.length();
            // Starting at or beyond the end of the file leaves an empty window and rethrows, so
            // reading past the end fails.
            if (windowStart >= windowEnd) {
                windowStart = windowEnd;
                throw e;
            }
        }
    }

    /**
     * Moves the read/write cursor to an arbitrary position in that stream, performing all necessary operations on the
     * eventual write buffer if needed.
     *
     * @param absolutePosition moves the cursor in this position.
     * @throws IOException if there is some error accessing the data
     */
    public void seekTo(long absolutePosition) throws IOException {
        // A seek to the current position keeps buffering. Any real move must flush, because the
        // pending bytes are placed relative to position.
        if (position != absolutePosition)
            flushWriteBuffer();
        position = absolutePosition;
    }

    /**
     * Forward the read/write cursor of the given number of bytes.
     *
     * @param distance amount of bytes read/write cursor has to be moved of.
     * @return If the given amount of bytes to move the cursor is zero or negative, then no change happens and zero is
     *         returned. If the given amount of bytes to move the cursor is greater than the amount of bytes until the
     *         end of the file, then the cursor is moved to the end of the file and the amount of bytes actually skipped
     *         is returned. In all other cases, the read/write cursor is moved as requested, and the value returned is
     *         the same as the given parameter.
     * @throws IOException if there is some error accessing the data
     */
    public int skip(int distance) throws IOException {
        if (distance <= 0)
            return 0;

        // The flush makes file.length() include pending bytes, so the clamp below sees them.
        flushWriteBuffer();

        long totalSize = file.length();
        // The move is clamped to the end of the file. With length 100 and position 90, skip(20)
        // moves 10 and returns 10.
        if (position + distance > totalSize)
            distance = (int) Math.max(0, totalSize - position);
        position += distance;
        return distance;
    }

    /**
     * Read the byte in the current position of this file.
     *
     * @return the byte read
     * @throws IOException if there is some error accessing the data
     */
    public int read() throws IOException {
        flushWriteBuffer();
        fillWindow(position);
        int i = (int) (position - windowStart);
        position += 1;
        // The byte is returned signed, so 0xFF comes back as -1, not 255. Reading at the end of
        // the file throws EOFException.
        return window[i];
    }

    /**
     * Fills a buffer with bytes read from the current position of this file.
     *
     * @param b a buffer where to write the data read.
     * @throws IOException if there is some error accessing the data or the end of the file is reached first
     */
    public void readFully(byte[] b) throws IOException {
        readBytes(b, 0, b.length);
    }

    /**
     * Reads the given amount of bytes from the current position of this file into a buffer, starting from the given
     * offset in the buffer.
     *
     * @param b   a buffer where to write the data read.
     * @param off offset in <b>b</b> where to start writing bytes
     * @param len amount of bytes to read.
     * @throws IOException if there is some error accessing the data or the end of the file is reached first
     */
    public void readBytes(byte[] b, int off, int len) throws IOException {
        flushWriteBuffer();

        while (len > 0) {

            fillWindow(position);

            int windowOffset = (int) (position - windowStart);
            // Each pass copies only what the window holds from position onward. At the end of the
            // file, the next fillWindow throws after the bytes before the end have been copied and
            // position has advanced.
            int lengthInWindow = Math.min(len, (int) (windowEnd - windowStart) - windowOffset);
            System.arraycopy(window, windowOffset, b, off, lengthInWindow);

            position += lengthInWindow;
            off += lengthInWindow;
            len -= lengthInWindow;

        }

    }

    /**
     * Writes an array of bytes in this file starting from the current seek file pointer.
     *
     * @param b array of bytes to write
     * @throws IOException if there is some error accessing the data
     */
    public void write(byte[] b) throws IOException {
        writeBytes(b, 0, b.length);
    }

    /**
     * Writes an array of bytes in this file starting from the current seek file pointer.
     */
    public void writeBytes(byte[] b, int off, int len) throws IOException {
        // The check uses >= so the buffer is flushed before it would fill. Writes of the buffer
        // size or more always reach this flush.
        if (writeBufferLength + len >= writeBuffer.length)
            flushWriteBuffer();

        // Writes at least as long as the write buffer bypass it and go straight to the file at
        // position.
        if (len < writeBuffer.length) {
            System.arraycopy(b, off, writeBuffer, writeBufferLength, len);
            writeBufferLength += len;
        }
        else {
            file.seek(position);
            file.write(b, off, len);
        }

        // Update the read window to reflect the latest write location.
        // Will be useful for as long as there is no intervening write or seek.
        windowStart = position;
        // The window now covers only the first min(window.length, len) bytes just written. For
        // example, 100 bytes written at 500 give a window from 500 to 600, and older window
        // contents are lost.
        windowEnd = windowStart + Math.min(window.length, len);
        System.arraycopy(b, off, window, 0, (int) (windowEnd - windowStart));

        // Position advances only after the window update, because the window starts at the old
        // position.
        position += len;
    }

    /**
     * Gets the length of this file, after flushing any pending writes.
     *
     * @return the length of this file
     * @throws IOException if there is some error accessing the data
     */
    public long length() throws IOException {
        flushWriteBuffer();
        // The flush makes the length count bytes still waiting in the write buffer.
        return file.length();
    }

    /**
     * Closes this file. Any eventual remaining writes are performed on the file prior to performing the actual release
     * of this file stream.
     *
     * @throws IOException if there is some error closing the stream
     */
    public void close() throws IOException {
        // Pending bytes are written before the file is closed.
        flushWriteBuffer();
        file.close();
    }

    /**
     * Gets the actual position of this file stream.
     *
     * @return the actual position of this file stream
     */
    public long getPosition() {
        return position;
    }

    /**
     * Gets the reader state of this file stream, created on first use.
     *
     * @return the reader state of this file stream
     */
    public ReaderState getStatistics() {
        // Created on first call; the same instance is returned on every later call.
        if (statistics == null)
            statistics = new ReaderState();
        return statistics;
    }

}
