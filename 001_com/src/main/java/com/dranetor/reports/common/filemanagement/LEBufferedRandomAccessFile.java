/*
 * Reads and writes little-endian values over a BufferedRandomAccessFile, adding seeking, length
 * and position queries to the ILEInput read methods. Each multi-byte value passes through one
 * 4-byte scratch buffer, filled by LERawData on writes and decoded by it after readFully on reads,
 * so an instance must not be shared across threads. Booleans are written as 16-bit values, 1 or 0,
 * and read back as true for any nonzero 16-bit value, as LEDataInputStream does.
 */
package com.dranetor.reports.common.filemanagement;

import com.jalrolor.reports.common.filemanagement.BufferedRandomAccessFile;

import java.io.IOException;

public class LEBufferedRandomAccessFile implements ILEInput {
    private BufferedRandomAccessFile file;
    /**
     * Scratch space for at most one 32-bit value; each read or write fills it before use, so no
     * bytes carry over between calls.
     */
    private byte[] buffer = new byte[4];

    public LEBufferedRandomAccessFile(BufferedRandomAccessFile file) {
        this.file = file;
    }

    public void close() throws IOException {
        file.close();
    }

    public void readFully(byte[] b) throws IOException {
        file.readFully(b);
    }

    public void readFully(byte[] b, int off, int len) throws IOException {
        file.readFully(b, off, len);
    }

    public boolean readBoolean() throws IOException {
        // A boolean occupies two bytes, matching writeBoolean, so reading one advances the
        // position by 2.
        return readInt16() != 0;
    }

    public byte readByte() throws IOException {
        // The int returned by read() is narrowed to its low 8 bits.
        return (byte) file.read();
    }

    public int readInt32() throws IOException {
        file.readFully(buffer, 0, 4);
        return LERawData.Int32sFromData(buffer, 0);
    }

    public short readInt16() throws IOException {
        file.readFully(buffer, 0, 2);
        // The cast to short keeps only the low 16 bits of the decoded value.
        return (short) LERawData.Int16sFromData(buffer, 0);

    }

    public int readUInt16() throws IOException {
        file.readFully(buffer, 0, 2);
        // The decoded value is returned as an int, without the narrowing to short that readInt16
        // applies.
        return LERawData.Int16uFromData(buffer, 0);
    }

    public int skipBytes(int n) throws IOException {
        return file.skip(n);
    }

    public void seek(long offset) throws IOException {
        file.seek(offset);
    }

    /**
     * Leaves the position at the current length, so following writes append; the returned length
     * is also the new position.
     */
    public long seekToEnd() throws IOException {
        long fileSize = file.length();
        file.seek(fileSize);
        return fileSize;
    }

    /**
     * Returns 0, the new position, in the same form as seekToEnd.
     */
    public long rewind() throws IOException {
        file.seek(0);
        return 0;
    }

    public long length() throws IOException {
        return file.length();
    }

    public BufferedRandomAccessFile getFile() {
        return file;
    }

    public long getPosition() {
        return file.getFilePointer();
    }

    public void writeInt16(int value) throws IOException {
        LERawData.Int16sToData(value, buffer, 0);
        file.write(buffer, 0, 2);
    }

    public void writeUInt16(int value) throws IOException {
        LERawData.Int16uToData(value, buffer, 0);
        file.write(buffer, 0, 2);
    }

    public void writeBoolean(boolean value) throws IOException {
        // Always two bytes, 1 or 0, which readBoolean maps back by testing for nonzero.
        if (value)
            writeInt16(1);
        else
            writeInt16(0);
    }

    // one encoder per reader, made when first asked for, as LEDataInputStream does
    private LEStringEncoder stringEncoder = null;

    /**
     * Created on the first request and then reused, so all callers of this reader share one
     * encoder and its char buffer.
     */
    public LEStringEncoder getStringEncoder() {
        if (stringEncoder == null)
            stringEncoder = new LEStringEncoder();
        return stringEncoder;
    }

    public void writeBytes(byte[] stringBytes, int off, int length) throws IOException {
        file.write(stringBytes, off, length);
    }

    public void writeBytes(byte[] data) throws IOException {
        file.write(data);
        
    }

    /**
     * The int's bits are converted by LERawData.Int32uToData, and exactly four bytes are written.
     */
    public void writeUInt32(int value) throws IOException {
        LERawData.Int32uToData(value, buffer, 0);
        file.write(buffer, 0, 4);
    }

    public void writeInt32(int value) throws IOException {
        LERawData.Int32sToData(value, buffer, 0);
        file.write(buffer, 0, 4);
    }
}
