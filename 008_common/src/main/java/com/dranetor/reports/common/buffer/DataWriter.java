/*
 * Contract for writing fixed-width integers and raw byte ranges to a target that may support
 * positioning through SeekableStream. In the implementations here, each XAsY method takes a value
 * of type X and writes only the low bytes that fit width Y.
 */
package com.dranetor.reports.common.buffer;

public interface DataWriter extends SeekableStream
{
    boolean writeLongAsByte(long value) throws java.io.IOException;
    boolean writeIntAsByte(int value) throws java.io.IOException;
    boolean writeShortAsByte(short value) throws java.io.IOException;
    boolean writeByte(byte value) throws java.io.IOException;

    boolean writeLongAsShort(long value) throws java.io.IOException;
    boolean writeIntAsShort(int value) throws java.io.IOException;
    boolean writeShort(short value) throws java.io.IOException;

    boolean writeLongAsInt(long value) throws java.io.IOException;
    boolean writeInt(int value) throws java.io.IOException;

    boolean writeLong(long value) throws java.io.IOException;

    boolean writeBytes(byte[] value) throws java.io.IOException;
    boolean writeBlob(byte[] value, int offset, int len) throws java.io.IOException;
}
