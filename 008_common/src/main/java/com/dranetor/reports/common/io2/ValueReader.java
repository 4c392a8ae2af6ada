/*
 * Set of reads for a stream of values that, unlike the record readers, take no name argument.
 * readBytes receives its byte count from the caller rather than from the stream.
 */
package com.dranetor.reports.common.io2;

import java.awt.Color;

public interface ValueReader
{
    void close() throws ReaderException;

    String readString() throws ReaderException;

    void skipValue() throws ReaderException;

    int readShort() throws ReaderException;

    int readLength() throws ReaderException;

    int readCount() throws ReaderException;

    int readFlags() throws ReaderException;

    int readOffset() throws ReaderException;

    long readLong() throws ReaderException;

    double readDouble() throws ReaderException;

    boolean readBoolean() throws ReaderException;

    byte[] readBytes(int i) throws ReaderException;

    int readWidth() throws ReaderException;

    Color readColor() throws ReaderException;

    int readHeight() throws ReaderException;

    int readDepth() throws ReaderException;
}
