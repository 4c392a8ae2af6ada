/*
 * Declares a stream contract with a settable byte order, object writing and flushing, and
 * positioning calls (getPosition, seek, skip, rewind, seekToEnd) that return a long position and
 * may throw IOException or UnsupportedOperationException.
 */
package com.dranetor.reports.common.buffer;

import java.io.IOException;

public interface SeekableStream {
    void setByteOrder(ByteOrder p0);

    ByteOrder getByteOrder();

    boolean writeObject(Object p0) throws UnsupportedOperationException;

    void flush() throws UnsupportedOperationException;

    boolean isSeekable();

    long getPosition() throws IOException, UnsupportedOperationException;

    long seek(long p0) throws IOException, UnsupportedOperationException;

    long skip(long p0) throws IOException, UnsupportedOperationException;

    long rewind() throws IOException, UnsupportedOperationException;

    long seekToEnd() throws IOException, UnsupportedOperationException;
}
