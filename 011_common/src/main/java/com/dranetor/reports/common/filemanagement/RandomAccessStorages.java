package com.dranetor.reports.common.filemanagement;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Static methods for creating interface adapters for RandomAccessStorage.
 */
public final class RandomAccessStorages
{
    // No instantiation
    private RandomAccessStorages() {}

    /**
     * Skip over and discard n bytes of data from this RandomAccessStorage.
     * The skip method may end up skipping over some smaller number of bytes,
     * possibly 0, if the start or the end of the storage is reached.
     * The actual number of bytes skipped is returned; it is negative if n is negative.
     *
     * @param ras The RandomAccessStorage to skip bytes in.
     * @param n The number of bytes to be skipped.
     * @return The actual number of bytes skipped.
     * @throws IOException If ras is closed or an I/O error occurs.
     */
    public static long skip(RandomAccessStorage ras, long n) throws IOException
    {
        // Example: length 100, pointer 90, n 20 gives to = 110, clamped to 100, so 10 is returned.
        long length = ras.length();
        long position = ras.getFilePointer();

        long to = position + n;

        // Clamping keeps the target inside [0, length]; a negative n moves backwards and returns a
        // negative count.
        if (to < 0)
            to = 0;
        else if (to > length)
            to = length;

        // The seek is skipped when the clamped target equals the current pointer, so n == 0 does
        // no I/O.
        if (position != to)
            ras.seek(to);

        return to - position;
    }

    /**
     * Read exactly len bytes from the storage at the current position
     * into the specified array, starting at the specified offset.
     *
     * Unlike the {@link RandomAccessStorage#read read} method of RandomAccessStorage this method will
     * not return until all the data has been transferred from the RandomAccessStorage into the array.
     *
     * @param ras The RandomAccessStorage to read from.
     * @param buf An array of bytes to read into.
     * @param off The offset in the array to start reading into.
     * @param len The number of bytes to read after off.
     * @throws IOException If ras is closed or an I/O error occurs.
     * @throws EOFException If the end of the storage is reached before all requested bytes are read.
     */
    public static void readFully(RandomAccessStorage ras, byte[] buf, int off, int len) throws IOException
    {
        int filled = 0;

        // do-while makes at least one read call even when len is 0.
        do
        {
            // A short read is allowed, so the offset and remaining length advance by what has been
            // filled so far.
            int read = ras.read(buf, off + filled, len - filled);

            // A negative count means the storage ended before len bytes arrived; bytes already
            // copied stay in buf.
            if (read < 0)
                throw new EOFException();

            filled += read;
        }
        while (filled < len);
    }

    /**
     * Read exactly buf.length bytes from this input storage at the current position
     * into the specified array.
     *
     * Unlike the {@link RandomAccessStorage#read read} method of RandomAccessStorage this method will
     * not return until all the data has been transferred from the RandomAccessStorage into the array.
     *
     * @param ras The RandomAccessStorage to read from.
     * @param buf An array of bytes to read into.
     * @throws IOException If ras is closed or an I/O error occurs.
     * @throws EOFException If the end of the storage is reached before all requested bytes are read.
     */
    public static void readFully(RandomAccessStorage ras, byte[] buf) throws IOException
    {
        readFully(ras, buf, 0, buf.length);
    }

    /**
     * Read len or less bytes from the storage at the specified <code>pos</code> into the specified
     * array at the specified offset.
     *
     * @param ras The RandomAccessStorage to read from.
     * @param pos The position to begin reading from.
     * @param buf The buffer into which the data is read.
     * @param off The start offset of the data.
     * @param len The maximum number of bytes to read.
     * @param restore If true will restore the file pointer to what it was before this read, false will leave it at the
     * end of the bytes read.
     * @return The total number of bytes read into the buffer, or -1 if there is no more data because
     *         the end of the storage has been reached.
     * @throws IOException If ras is closed or an I/O error occurs.
     */
    public static int readPos(RandomAccessStorage ras, long pos, byte[] buf, int off, int len, boolean restore)
    throws IOException
    {
        // -1 never matches a valid pos, so without restore the seek always happens.
        long lastpos = -1;
        if (restore)
            lastpos = ras.getFilePointer();
        // With restore on and the pointer already at pos, the seek is skipped.
        if (lastpos != pos)
            ras.seek(pos);
        int ret = ras.read(buf, off, len);
        if (restore)
            ras.seek(lastpos);
        return ret;
    }

    /**
     * Writes len bytes from the specified offset to this storage at the specified <code>pos</code>.
     *
     * @param ras The RandomAccessStorage to write bytes to.
     * @param pos The position to begin writing the data.
     * @param buf The buffer from which the data to be written is taken.
     * @param off The start offset of the data.
     * @param len The maximum number of bytes to write.
     * @param restore If true will restore the file pointer to what it was before this write, false will leave it at the
     * end of the bytes written.
     * @throws IOException If ras is closed or an I/O error occurs.
     */
    public static void writePos(RandomAccessStorage ras, long pos, byte[] buf, int off, int len, boolean restore)
    throws IOException
    {
        // Same sentinel rule as readPos: -1 forces the seek when restore is false.
        long lastpos = -1;
        if (restore)
            lastpos = ras.getFilePointer();
        if (lastpos != pos)
            ras.seek(pos);
        ras.write(buf, off, len);
        // The pointer is not restored if write throws.
        if (restore)
            ras.seek(lastpos);
    }

    /**
     * Adapt a RandomAccessStorage object to a read-only RandomAccessStorage object.
     * Modifications to the underlying object's contents will be visible through this
     * read-only object.
     *
     * The returned object and the supplied one share the same file pointer, so reads
     * and seeks will affect both.
     *
     * @param rasObj The RandomAccessStorage object to be wrapped.
     * @return A read-only RandomAccessStorage object.
     */
    public static RandomAccessStorage readOnlyRandomAccessStorage(RandomAccessStorage rasObj)
    {
        // The wrapper shares the file pointer and contents of rasObj; only the writing methods are
        // blocked.
        return new ReadOnlyRandomAccessStorage(rasObj);
    }

    // Strip off bypassable filter layers to reach the storage doing the actual work.
    private static RandomAccessStorage unwrap(RandomAccessStorage startingObj)
    {
        RandomAccessStorage ras = startingObj;
        // Only bypassable filters are removed; a read-only wrapper is kept, since its own methods
        // must still throw on writes.
        while (ras instanceof FilterRandomAccessStorage
            && ((FilterRandomAccessStorage)ras).isBypassable())
        {
            ras = ((FilterRandomAccessStorage)ras).ras;
        }
        return ras;
    }

    /**
     * Adapt a RandomAccessStorage object to an InputStream. Modifications to the underlying
     * object's contents will be visible through this InputStream.
     *
     * The storage is first positioned at initialPos, which corresponds to the start of
     * the InputStream.
     *
     * @param rasObj The RandomAccessStorage object to wrap.
     * @param initialPos The position in rasObj at which the InputStream starts.
     * @return An InputStream interface to the RandomAccessStorage object.
     */
    public static InputStream asInputStream(RandomAccessStorage rasObj, long initialPos)
    throws IOException
    {
        // The seek acts on rasObj before unwrapping; since the layers share one pointer, the inner
        // storage sees the new position.
        rasObj.seek(initialPos);
        RandomAccessStorageInputStream retVal = new RandomAccessStorageInputStream(unwrap(rasObj));
        return retVal;
    }

    /**
     * Adapt a RandomAccessStorage object to an InputStream. Modifications to the underlying
     * object's contents will be visible through this InputStream.
     *
     * The storage is first positioned at initialPos, which corresponds to the start of
     * the InputStream.
     *
     * @param rasObj The RandomAccessStorage object to wrap.
     * @param initialPos The position in rasObj at which the InputStream starts.
     * @param closeRASAsWell If true, closing the InputStream closes rasObj as well. False the reverse.
     * @return An InputStream interface to the RandomAccessStorage object.
     */
    public static InputStream asInputStream(RandomAccessStorage rasObj, long initialPos,
    boolean closeRASAsWell)
    throws IOException
    {
        rasObj.seek(initialPos);
        RandomAccessStorageInputStream retVal =
                new RandomAccessStorageInputStream(unwrap(rasObj), closeRASAsWell);
        return retVal;
    }

    /**
     * Turn a RandomAccessStorage object into an OutputStream object. Bytes are written
     * at the storage's current file pointer.
     *
     * This method is not responsible for preserving the current file pointer of the RandomAccessStorage.
     *
     * @param rasObj The RandomAccessStorage object to wrap.
     * @return A OutputStream interface to the RandomAccessStorage object.
     */
    public static OutputStream asOutputStream(RandomAccessStorage rasObj)
    {
        // No seek happens here, so writing starts at whatever pointer rasObj holds.
        RandomAccessStorageOutputStream retVal = new RandomAccessStorageOutputStream(unwrap(rasObj));
        return retVal;
    }


    /**
     * Turn a RandomAccessStorage object into an OutputStream object. Bytes are written
     * at the storage's current file pointer.
     *
     * This method is not responsible for preserving the current file pointer of the RandomAccessStorage.
     *
     * @param rasObj The RandomAccessStorage object to wrap.
     * @param closeRASAsWell If true, closing the OutputStream closes rasObj as well. False the reverse.
     * @return A OutputStream interface to the RandomAccessStorage object.
     */
    public static OutputStream asOutputStream(RandomAccessStorage rasObj, boolean closeRASAsWell)
    {
        RandomAccessStorageOutputStream retVal
                = new RandomAccessStorageOutputStream(unwrap(rasObj), closeRASAsWell);
        return retVal;
    }


    // Read-only interface to another RandomAccessStorage object.
    // The hooks in this object delegate most methods to the enclosed object.
    // Only those methods that might affect the contents of the enclosed object are
    // overridden to throw a generic exception.
    private static class ReadOnlyRandomAccessStorage extends FilterRandomAccessStorage
    {
        private static final String MESSAGE = "Read-only RandomAccessStorage";

        public ReadOnlyRandomAccessStorage(RandomAccessStorage rasObj)
        {
            super(rasObj);
        }

        // Throw exceptions on methods that would modify the enclosed RAS object.
        // Do not override the other methods; let them pass through to the enclosed object.

        public void flush() throws IOException
        {
            throw new UnsupportedOperationException(MESSAGE);
        }

        public void setLength(long length) throws IOException
        {
            throw new UnsupportedOperationException(MESSAGE);
        }

        public void write(byte[] b, int off, int len) throws IOException
        {
            throw new UnsupportedOperationException(MESSAGE);
        }

        public void write(int b) throws IOException
        {
            throw new UnsupportedOperationException(MESSAGE);
        }
    }
}
