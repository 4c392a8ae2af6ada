/*
 * Settings and positioning shared by sinks and sources: the byte order for multi-byte values,
 * attaching or releasing a target object, and moving the cursor. Streams that cannot position
 * report isSeekable false and throw UnsupportedOperationException from the positioning calls.
 */
package com.dranetor.reports.exporters.binary;

import java.io.IOException;

public interface SeekableStream
{
    
    void setByteOrder(ByteOrder order);
    ByteOrder getByteOrder();
    
    boolean setTarget(Object target) throws UnsupportedOperationException;
    void detach() throws UnsupportedOperationException;
    
    boolean isSeekable();
    long getPosition() throws IOException, UnsupportedOperationException;
    long seek(long dstPosition) throws IOException, UnsupportedOperationException;
    long skip(long srcPosition) throws IOException, UnsupportedOperationException;
    long rewind() throws IOException, UnsupportedOperationException;
    long seekToEnd() throws IOException, UnsupportedOperationException;
}
