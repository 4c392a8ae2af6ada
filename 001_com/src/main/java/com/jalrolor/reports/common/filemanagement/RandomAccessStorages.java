/*
 * Static helpers for RandomAccessStorage: clamped skipping, loops that fill a buffer, positioned
 * reads and writes that can restore the cursor, a read-only wrapper, and stream adapters.
 * Positioned calls and stream openers move the storage's single position, so a caller mixing them
 * must track where it stands. The input-stream openers seek the given storage first and then wrap
 * its unwrapped form. The output-stream openers do not seek.
 */
package com.jalrolor.reports.common.filemanagement;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class RandomAccessStorages
{
    private RandomAccessStorages()
    {
    }

    /**
     * Clamps the target to the range 0 to length and returns the distance actually moved, which
     * can be negative. Example: position 90, length 100, count 25 gives target 100 and returns 10,
     * while count -200 gives target 0 and returns -90.
     */
    public static long skip(RandomAccessStorage storage, long count) throws IOException
    {
        long length = storage.length();
        long position = storage.getPosition();
        long target = position + count;
        if (target < 0L) {
            target = 0L;
        }
        else if (target > length) {
            target = length;
        }
        // Seeks only when the position changes, so a zero result costs no seek.
        if (position != target) {
            storage.seek(target);
        }
        return target - position;
    }

    /**
     * Loops until length bytes are in the buffer and throws EOFException if the storage ends
     * first; bytes read before that stay in the buffer. The do-while makes one read call even when
     * length is 0.
     */
    public static void readFully(RandomAccessStorage storage, byte[] buffer, int offset, int length) throws IOException
    {
        int total = 0;
        do {
            int read = storage.read(buffer, offset + total, length - total);
            if (read < 0) {
                throw new EOFException();
            }
            total += read;
        } while (total < length);
    }

    public static void readFully(RandomAccessStorage storage, byte[] buffer) throws IOException
    {
        readFully(storage, buffer, 0, buffer.length);
    }

    /**
     * Returns the count from a single read, which may be short or -1, with no loop as in
     * readFully. With restorePosition the starting position is sought again afterwards.
     */
    public static int readAt(RandomAccessStorage storage, long position, byte[] buffer, int offset, int length, 
        boolean restorePosition) throws IOException
    {
        long savedPosition = -1L;
        if (restorePosition) {
            savedPosition = storage.getPosition();
        }
        // savedPosition stays -1 when not restoring, so the seek happens for every non-negative
        // position; when restoring, a read at the current position skips it.
        if (savedPosition != position) {
            storage.seek(position);
        }
        int read = storage.read(buffer, offset, length);
        if (restorePosition) {
            storage.seek(savedPosition);
        }
        return read;
    }

    /**
     * Same seek and restore steps as readAt, around one write call.
     */
    public static void writeAt(RandomAccessStorage storage, long position, byte[] buffer, int offset, int length, 
        boolean restorePosition) throws IOException
    {
        long savedPosition = -1L;
        if (restorePosition) {
            savedPosition = storage.getPosition();
        }
        if (savedPosition != position) {
            storage.seek(position);
        }
        storage.write(buffer, offset, length);
        if (restorePosition) {
            storage.seek(savedPosition);
        }
    }

    /**
     * The wrapper throws UnsupportedOperationException from flush, setLength and both write
     * methods; every other call goes to FilterRandomAccessStorage.
     */
    public static RandomAccessStorage readOnly(RandomAccessStorage storage)
    {
        return new ReadOnlyStorage(storage);
    }

    private static class ReadOnlyStorage extends FilterRandomAccessStorage
    {
        private static final String READ_ONLY_MESSAGE = "Read-only RandomAccessStorage";

        public ReadOnlyStorage(RandomAccessStorage storage)
        {
            super(storage);
        }

        @Override
        public void flush() throws IOException
        {
            throw new UnsupportedOperationException("Read-only RandomAccessStorage");
        }

        @Override
        public void setLength(long newLength) throws IOException
        {
            throw new UnsupportedOperationException("Read-only RandomAccessStorage");
        }

        @Override
        public void write(byte[] buffer, int offset, int length) throws IOException
        {
            throw new UnsupportedOperationException("Read-only RandomAccessStorage");
        }

        @Override
        public void write(int value) throws IOException
        {
            throw new UnsupportedOperationException("Read-only RandomAccessStorage");
        }

        @Override
        public String toString()
        {
            return "RORAS(" + this.delegate + ')';
        }
    }

    // Strips filter wrappers for as long as they report direct access to their delegate.
    private static RandomAccessStorage unwrap(RandomAccessStorage storage)
    {
        while (storage instanceof FilterRandomAccessStorage) {
            FilterRandomAccessStorage filter = (FilterRandomAccessStorage)storage;
            // Stops at the first filter whose isDirect is false, so that filter and everything
            // beneath it stay in the returned chain.
            if (!filter.isDirect()) {
                break;
            }
            storage = filter.delegate;
        }
        return storage;
    }

    public static InputStream openInputStream(RandomAccessStorage storage, long position) throws IOException
    {
        // The seek is made on the storage as passed, before any wrappers are stripped.
        storage.seek(position);
        return new RandomAccessStorageInputStream(unwrap(storage));
    }

    public static InputStream openInputStream(RandomAccessStorage storage, long position, boolean flag) throws IOException
    {
        storage.seek(position);
        return new RandomAccessStorageInputStream(unwrap(storage), flag);
    }

    /**
     * Unlike openInputStream, no seek is done before the stream is created.
     */
    public static OutputStream openOutputStream(RandomAccessStorage storage)
    {
        return new RandomAccessStorageOutputStream(unwrap(storage));
    }

    public static OutputStream openOutputStream(RandomAccessStorage storage, boolean flag)
    {
        return new RandomAccessStorageOutputStream(unwrap(storage), flag);
    }
}
