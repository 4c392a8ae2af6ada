/*
 * An in-memory output sink with a movable cursor, so bytes already written can be overwritten.
 * Every write goes to the cursor, grows the array in 32 KiB steps when needed, and advances the
 * cursor; multi-byte values are stored most significant byte first. openInputStream exposes the
 * bytes from 0 up to the current cursor, not up to the furthest byte ever written, so seeking back
 * before reading hides the later bytes.
 */
package com.dranetor.reports.common.io;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A write-only in-memory storage with capabilities of a random access stream.
 * This implementation has the same abilities (with some restrictions) as RandomAccessFile, but keeps all
 * data in memory.
 */
public class MemoryRandomAccessStream extends OutputStream implements StreamProvider {
    private static final int BLOCK_SIZE = 32 * 1024;
    private byte[] buffer = new byte[BLOCK_SIZE];

    private int position = 0;

    /**
     * Grows when the array length is at or below the checked position, rounding up to the next
     * whole block: 40000 + 30000 = 70000 gives (70000 / 32768 + 1) * 32768 = 98304 bytes. Bytes
     * past the old length start at zero, so a seek past the end leaves a zero-filled gap once
     * writing resumes there.
     */
    private void ensureCapacity(int inspectedPosition) {
        if (buffer.length <= inspectedPosition) {
            byte[] temp = new byte[(inspectedPosition / BLOCK_SIZE + 1) * BLOCK_SIZE];
            System.arraycopy(buffer, 0, temp, 0, buffer.length);
            buffer = temp;
        }
    }

    public void seek(long pos) throws IOException {
        // The cursor is an int index into the array, so a position above Integer.MAX_VALUE cannot
        // be reached and is rejected with IOException.
        if (pos > Integer.MAX_VALUE)
            throw new IOException();
        position = (int) pos;
    }

    public long getFilePointer() throws IOException {
        return position;
    }

    /* OutputStream implementation */

    /**
     * @see java.io.OutputStream#write(int)
     */
    public void write(int b) throws IOException {
        ensureCapacity(position + 1);
        // Only the low 8 bits of b are stored, as OutputStream.write(int) requires.
        buffer[position] = (byte) (b & 0xFF);
        ++position;
    }

    /**
     * @see java.io.OutputStream#write(byte[], int, int)
     */
    public void write(byte[] b, int off, int len) throws IOException {
        ensureCapacity(position + len);
        System.arraycopy(b, off, buffer, position, len);
        position += len;
    }

    /**
     * @see java.io.OutputStream#write(byte[])
     */
    public void write(byte[] b) throws IOException {
        write(b, 0, b.length);
    }

    /* Additional methods that RandomAccessFile implements */

    /**
     * Writes the specified byte (<code>0</code> or <code>1</code>) to the output.
     *
     * @param v the value to output
     * @throws IOException if I/O error occurs
     */
    public void writeBoolean(boolean v) throws IOException {
        this.write(v ? 1 : 0);
    }

    public void writeByte(int v) throws IOException {
        this.write(v);
    }

    public void writeShort(int v) throws IOException {
        ensureCapacity(position + 2);
        // Only the low 16 bits of v are written, high byte first: 0x12345 is stored as 0x23, 0x45.
        buffer[position] = (byte) ((v >>> 8) & 0xFF);
        buffer[position + 1] = (byte) ((v >>> 0) & 0xFF);
        position += 2;
    }

    public void writeChar(int v) throws IOException {
        ensureCapacity(position + 2);
        buffer[position] = (byte) ((v >>> 8) & 0xFF);
        buffer[position + 1] = (byte) ((v >>> 0) & 0xFF);
        position += 2;
    }

    public void writeInt(int v) throws IOException {
        ensureCapacity(position + 4);
        buffer[position] = (byte) ((v >>> 24) & 0xFF);
        buffer[position + 1] = (byte) ((v >>> 16) & 0xFF);
        buffer[position + 2] = (byte) ((v >>> 8) & 0xFF);
        buffer[position + 3] = (byte) ((v >>> 0) & 0xFF);
        position += 4;
    }

    public void writeLong(long v) throws IOException {
        ensureCapacity(position + 8);
        buffer[position] = (byte) ((v >>> 56) & 0xFF);
        buffer[position + 1] = (byte) ((v >>> 48) & 0xFF);
        buffer[position + 2] = (byte) ((v >>> 40) & 0xFF);
        buffer[position + 3] = (byte) ((v >>> 32) & 0xFF);
        buffer[position + 4] = (byte) ((v >>> 24) & 0xFF);
        buffer[position + 5] = (byte) ((v >>> 16) & 0xFF);
        buffer[position + 6] = (byte) ((v >>> 8) & 0xFF);
        buffer[position + 7] = (byte) ((v >>> 0) & 0xFF);
        position += 8;
    }

    public void writeFloat(float v) throws IOException {
        // floatToIntBits collapses every NaN to one bit pattern, then writeInt stores the four
        // bytes high byte first.
        writeInt(Float.floatToIntBits(v));
    }

    public void writeDouble(double v) throws IOException {
        writeLong(Double.doubleToLongBits(v));
    }

    public void writeChars(String s) throws IOException {
        int clen = s.length();
        int blen = 2 * clen;
        byte[] b = new byte[blen];
        char[] c = new char[clen];
        s.getChars(0, clen, c, 0);
        // Two bytes per char, high byte first, with no length prefix: "A" becomes 0x00, 0x41.
        for (int i = 0, j = 0; i < clen; i++) {
            b[j++] = (byte) (c[i] >>> 8);
            b[j++] = (byte) (c[i] >>> 0);
        }
        this.write(b, 0, blen);
    }

    public void writeBytes(String s) throws IOException {
        throw new UnsupportedOperationException();
    }

    public void writeUTF(String str) throws IOException {
        throw new UnsupportedOperationException();
    }

    public InputStream openInputStream() throws IOException {
        // ByteArrayInputStream reads from the live array without copying it, so later writes that
        // change bytes below the cursor without growing the array are seen by a stream that is
        // still open.
        return new ByteArrayInputStream(buffer, 0, position);
    }


}
