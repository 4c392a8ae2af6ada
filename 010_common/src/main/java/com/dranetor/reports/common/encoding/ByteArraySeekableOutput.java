/*
 * Collects big-endian primitive values in a growable in-memory byte array with a movable write
 * position, and hands the written bytes back as an input stream. The array grows in 32 KiB blocks.
 * The length field records the furthest position reached; it is updated on each seek and combined
 * with the current position when the stream is opened. As a result, writing after a backward seek
 * overwrites bytes rather than inserting them.
 */
package com.dranetor.reports.common.encoding;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ByteArraySeekableOutput extends OutputStream implements SeekableDataOutput
{
    /**
     * Growth unit for the backing array; the array's size is always a multiple of this value.
     */
    private static final int BLOCK_SIZE = 1024 * 32;

    private byte[]           buffer     = new byte[BLOCK_SIZE];
    private int              position   = 0;
    /**
     * Furthest position seen at the last seek. The real end of the data is the larger of this and
     * position, because the write methods never update it.
     */
    private int              length     = 0;


    /**
     * Grows the array to the smallest block multiple strictly above requiredCapacity and keeps the
     * existing bytes. For 40000 that is 40000 / 32768 + 1 = 2 blocks, or 65536 bytes. Because the
     * test is <=, a need of exactly 32768 also grows the array to 65536.
     */
    private void ensureCapacity(int requiredCapacity)
    {
        if (buffer.length <= requiredCapacity)
        {
            int numBlocks = requiredCapacity / BLOCK_SIZE + 1;
            byte newBuffer[] = new byte[numBlocks * BLOCK_SIZE];

            System.arraycopy(buffer, 0, newBuffer, 0, buffer.length);
            buffer = newBuffer;
        }
    }

    public void seek(long seekPos) throws IOException
    {
        // position is an int, so offsets beyond Integer.MAX_VALUE are refused with an IOException
        // instead of being truncated by the cast.
        if (seekPos > Integer.MAX_VALUE)
        {
            throw new IOException();
        }
        // Seeking back and then writing overwrites existing bytes. The stream's length is the
        // furthest position reached.
        length = Math.max(length, position);
        position = (int)seekPos;
    }

    public long getFilePointer() throws IOException
    {
        return position;
    }

    public void write(int b) throws IOException
    {
        ensureCapacity(position + 1);
        // Only the low eight bits of b are kept.
        buffer[position] = (byte)(b & 0xFF);
        position++;
    }

    public void write(byte[] bytes, int offset, int lenIn) throws IOException
    {
        ensureCapacity(position + lenIn);
        System.arraycopy(bytes, offset, buffer, position, lenIn);
        position += lenIn;
    }

    public void write(byte[] bytes) throws IOException
    {
        write(bytes, 0, bytes.length);
    }

    public void writeBoolean(boolean v) throws IOException
    {
        write(v ? 1 : 0);
    }

    public void writeByte(int v) throws IOException
    {
        write(v);
    }

    /**
     * Stores the low 16 bits with the most significant byte first. writeChar lays out its bytes
     * the same way.
     */
    public void writeShort(int v) throws IOException
    {
        ensureCapacity(position + 2);

        buffer[position] =  (byte)((v >>> 8) & 0xFF);
        buffer[position + 1] = (byte)((v >>> 0) & 0xFF);
        position += 2;
    }

    public void writeChar(int v) throws IOException
    {
        ensureCapacity(position + 2);

        buffer[position] =  (byte)((v >>> 8) & 0xFF);
        buffer[position + 1] = (byte)((v >>> 0) & 0xFF);
        position += 2;
    }

    public void writeInt(int v) throws IOException
    {
        ensureCapacity(position + 4);

        buffer[position] =     (byte)((v >>> 24) & 0xFF);
        buffer[position + 1] = (byte)((v >>> 16) & 0xFF);
        buffer[position + 2] = (byte)((v >>> 8) & 0xFF);
        buffer[position + 3] = (byte)((v >>> 0) & 0xFF);
        position += 4;
    }

    public void writeLong(long v) throws IOException
    {
        ensureCapacity(position + 8);

        buffer[position] =     (byte)((v >>> 56) & 0xFF);
        buffer[position + 1] = (byte)((v >>> 48) & 0xFF);
        buffer[position + 2] = (byte)((v >>> 40) & 0xFF);
        buffer[position + 3] = (byte)((v >>> 32) & 0xFF);
        buffer[position + 4] = (byte)((v >>> 24) & 0xFF);
        buffer[position + 5] = (byte)((v >>> 16) & 0xFF);
        buffer[position + 6] = (byte)((v >>> 8) & 0xFF);
        buffer[position + 7] = (byte)((v >>> 0) & 0xFF);
        position += 8;
    }

    public void writeFloat(float v) throws IOException
    {
        writeInt(Float.floatToIntBits(v));
    }

    public void writeDouble(double v) throws IOException
    {
        writeLong(Double.doubleToLongBits(v));
    }

    /**
     * Packs every char high byte first into one temporary array and writes it in a single call, so
     * the backing array grows at most once per string.
     */
    public void writeChars(String s) throws IOException
    {
        int len = s.length();
        int byteCount = 2 * len;
        byte[] buf = new byte[byteCount];
        char[] charBuf = new char[len];
        int count = 0;
        s.getChars(0, len, charBuf, 0);

        for (int i = 0; i < len; ++i)
        {
            buf[count++] = (byte)(charBuf[i] >>> 8);
            buf[count++] = (byte)(charBuf[i] >>> 0);
        }
        write(buf, 0, byteCount);
    }

    public void writeBytes(String s) throws IOException
    {
        throw new UnsupportedOperationException();
    }

    public void writeUTF(String s) throws IOException
    {
        throw new UnsupportedOperationException();
    }

    /**
     * If a later write grows the array, the array is replaced, so this stream never sees that
     * write. The stream's end is also fixed at the moment it is opened.
     */
    public InputStream openInputStream() throws IOException
    {
        // The returned stream wraps the live buffer and covers all bytes up to the furthest
        // position reached.
        return new ByteArrayInputStream(buffer, 0, Math.max(length, position)); 
    }

}
