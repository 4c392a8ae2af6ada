/*
 * Reads and writes inside a window of a caller's byte array, from start for length bytes, using
 * the array itself rather than a copy. position is an absolute array index, while getPosition,
 * seek and skip work relative to start, from 0 to length. Integer writes go through writeInteger,
 * which lays out the value's low bytes in scratch, reverses them unless the order is LITTLE, and
 * passes them to writeRaw. Typed reads are not supported, only raw byte reads. attach replaces the
 * window and moves position to its start.
 */
package com.jalrolor.reports.common.io;

import java.io.IOException;

public class AttachableByteArrayStream implements IEndianWriter, IEndianReader {

    /**
     * Compared by identity: only the LITTLE instance keeps low-byte-first order, and any other
     * value gives the reversed order.
     */
    private Endian endian = Endian.LITTLE;
    /**
     * Holds an encoded value before it is copied into the window; its 8 bytes match writeInteger's
     * size limit.
     */
    private byte[] scratch = new byte[8];
    private byte[] buffer;
    private int start;
    private int length;
    /**
     * Absolute index of the next read or write, kept between start and start + length.
     */
    private int position;

    public static class BufferInfo {
        public byte[] data;
        public int offset;
        public int length;

        public BufferInfo(byte[] data, int offset, int length) {
            this.data = data;
            this.offset = offset;
            this.length = length;
        }
    }

    public AttachableByteArrayStream(byte[] data)
    {
        // An empty array fails attachBuffer's length check with IllegalArgumentException.
        this(data, 0, data.length);
    }

    public AttachableByteArrayStream(byte[] data, int offset, int length)
    {
        attachBuffer(new BufferInfo(data, offset, length));
    }

    private boolean attachBuffer(BufferInfo bufferInfo)
    {
        if (null == bufferInfo || null == bufferInfo.data || 0 >= bufferInfo.length || 0 > bufferInfo.offset) {
            throw new IllegalArgumentException();
        }
        buffer = bufferInfo.data;
        // Attaching always rewinds, so position starts at the new window's first byte.
        start = position = bufferInfo.offset;
        length = bufferInfo.length;
        return true;
    }

    @Override
    public boolean writeByte(long value) throws IOException {
        // Each write keeps only the low size bytes of the value: writeByte(0x1FF) stores 0xFF.
        return writeInteger(value, 1);
    }

    @Override
    public boolean writeByte(int value) throws IOException {
        return writeInteger(value, 1);
    }

    @Override
    public boolean writeByte(short value) throws IOException {
        return writeInteger(value, 1);
    }

    @Override
    public boolean writeByte(byte value) throws IOException {
        return writeInteger(value, 1);
    }

    @Override
    public boolean writeShort(long value) throws IOException {
            // writeShort(0x1234) stores 34 12 in LITTLE order and 12 34 otherwise.
            return writeInteger(value, 2);
    }

    @Override
    public boolean writeShort(int value) throws IOException {
        return writeInteger(value, 2);
    }

    @Override
    public boolean writeShort(short value) throws IOException {
        return writeInteger(value, 2);
    }

    @Override
    public boolean writeInt(long value) throws IOException {
        return writeInteger(value, 4);
    }

    @Override
    public boolean writeInt(int value) throws IOException {
        return writeInteger(value, 4);
    }

    @Override
    public boolean writeLong(long value) throws IOException {
        return writeInteger(value, 8);
    }

    @Override
    public boolean writeBytes(byte[] value) throws IOException {
        return writeRaw(value, 0, value.length);
    }

    @Override
    public boolean writeBytes(byte[] value, int offset, int length)
        throws IOException
    {
        return writeRaw(value, offset, length);
    }

    @Override
    public byte readByte() throws IOException {
        // Typed reads throw here; only readBytes and read return data.
        throw new UnsupportedOperationException();
    }

    @Override
    public short readShort() throws IOException {
        throw new UnsupportedOperationException();
    }

    @Override
    public int readInt() throws IOException {
        throw new UnsupportedOperationException();
    }

    @Override
    public long readLong() throws IOException {
        throw new UnsupportedOperationException();
    }

    @Override
    public byte[] readBytes(int length) throws IOException
    {
        // A request past the window is cut to the bytes left, so the returned array can be shorter
        // than asked, and it is empty at the end.
        final int remaining = start + this.length - position;
        if (length > remaining)
            length = remaining;
        final byte[] bytes = new byte[length];
        read(bytes, 0, length);
        return bytes;
    }

    @Override
    public int read(byte[] b, int offset, int length)
        throws IOException
    {
        final int remaining = start + this.length - position;
        if (length > remaining)
            length = remaining;
        // At the end of the window this copies nothing and returns 0, not -1.
        System.arraycopy(buffer, position, b, offset, length);
        position += length;
        return length;
    }

    @Override
    public void setEndian(Endian endian) {
        this.endian = endian;
    }

    @Override
    public Endian getEndian() {
        return endian;
    }

    @Override
    public boolean attach(Object o) throws UnsupportedOperationException {
        // Anything other than a BufferInfo throws IllegalArgumentException rather than returning
        // false.
        if (!(o instanceof BufferInfo)) {
            throw new IllegalArgumentException();
        }
        return attachBuffer((BufferInfo) o);
    }

    @Override
    public void detach() throws UnsupportedOperationException {
        // With length 0, any later write of one or more bytes fails with Buffer overflow.
        buffer = null;
        length = 0;
        start = 0;
        position = 0;
    }

    @Override
    public boolean isSeekable() {
        return true;
    }

    @Override
    public long getPosition() throws IOException, UnsupportedOperationException {
        return position - start;
    }

    @Override
    public long seek(long offset) throws IOException, UnsupportedOperationException {
        // Example: with start 10 and length 5, seek(5) puts position at 15, the end, while seek(6)
        // or seek(-1) throws IOException.
        final long pos = start + offset;
        if (pos < start || pos > start + length) {
            throw new IOException();
        }
        // The range check keeps pos within int values, so the cast loses nothing.
        position = (int) pos;
        return getPosition();
    }

    @Override
    public long skip(long count) throws IOException, UnsupportedOperationException {
        // A negative count moves back; a move outside the window throws from seek and leaves
        // position unchanged.
        return seek(getPosition() + count);
    }

    @Override
    public long rewind() throws IOException, UnsupportedOperationException {
        position = start;
        return getPosition();
    }

    @Override
    public long seekToEnd() throws IOException, UnsupportedOperationException
    {
        // From here any further write overflows and any read returns no bytes.
        position = start + length;
        return getPosition();
    }

    private boolean writeInteger(long value, int size) throws IOException {
        // Sanity check
        if (size > 8) {
            throw new IllegalArgumentException();
        }
        // Check that we have enough remaining buffer space
        final int remaining = start + length - position;
        // The check runs before scratch is filled, so an overflowing write leaves the window
        // unchanged.
        if (remaining < size)
        {
            throw new IOException("Buffer overflow");
        }
        // Handle a 64 bit signed int the same as an 64 bit unsigned one
        for (int i = 0; i < size; i++) {
            scratch[i] = (byte) (value & 0xFFL);
            value >>= 8;
        }
        // Reverse the bytes (if necessary) into the correct endianness
        // Only needs to be done if there are 2 or more bytes - otherwise endianness is irrelevant
        if (size > 1 && Endian.LITTLE != endian) {
            // Swaps the ends inward: for size 4, bytes 0 and 3 and then 1 and 2 change places, so
            // 78 56 34 12 becomes 12 34 56 78.
            final int mid = size / 2;
            final int top = size;
            byte temp;
            for (int i = 0; i < mid; i++) {
                temp = scratch[i];
                scratch[i] = scratch[top - i - 1];
                scratch[top - i - 1] = temp;
            }
        }
        return writeRaw(scratch, 0, size);
    }

    /**
     * The parameter buffer hides the field: data is copied from the argument into this.buffer at
     * position.
     */
    private boolean writeRaw(byte[] buffer, int offset, int length) throws IOException {
        // Check that we have enough remaining buffer space
        final int remaining = start + this.length - position;
        if (remaining < length)
        {
            throw new IOException("Buffer overflow");
        }
        // Nothing is copied when the check fails, so a failed write never leaves only part of its
        // bytes.
        System.arraycopy(buffer, offset, this.buffer, position, length);
        position += length;
        return true;
    }

}
