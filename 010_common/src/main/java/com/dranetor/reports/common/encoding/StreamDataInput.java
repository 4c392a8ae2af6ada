package com.dranetor.reports.common.encoding;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

/**
 * The <code>StreamDataInput</code> class wraps an input stream with a set
 * of methods that read Java primitive types stored in little-endian byte order.
 */
public class StreamDataInput implements DataInputSource
{
    // Data Members
    /**
     * The wrapped input stream
     */
    private InputStream input;

    /**
     * Scratch string codec used to read strings.
     */
    private StringCodec scratch = null;

    /**
     * Constructor that accepts the InputStream to wrap
     */
    public StreamDataInput(InputStream input)
    {
        this.input = input;
    }

    /**
     * Closes the input stream.
     */
    public void close() throws IOException
    {
        input.close();
    }

    /**
     * Implementation for raw reads from the data source.
     */
    public int read(byte[] data) throws IOException
    {
        return input.read(data);
    }

    /**
     * Implementation for ranged reads from the data source.
     */
    public int readRange(byte[] data, int offset, int length) throws IOException
    {
        return input.read(data, offset, length);
    }

    /**
     * Reads the specified number of bytes from the stream into <code>data</code>.
     * @param data
     * @throws EOFException If fewer bytes than requested could be read.
     * @throws IOException If the stream generates an error.
     */
    public void readFully(byte[] data) throws IOException
    {
        readFully(data, 0, data.length);
    }

    /**
     * Reads the specified range from the stream into <code>data</code>.
     * @param data
     * @param off
     * @param len
     * @throws EOFException If fewer bytes than requested could be read.
     * @throws IOException If the stream generates an error.
     */
    public void readFully(byte[] data, int off, int len) throws IOException
    {
        int amountRead = 0;
        // loop until read is complete or eof
        while (amountRead < len)
        {
            // Reads block until data arrives; only end of stream (-1) ends the loop early.
            int count = input.read(data, off + amountRead, len - amountRead);
            if (count < 0)
                break;
            amountRead += count;
        }
        // The contract is all-or-nothing: a short read always raises EOFException, even if part of
        // the range was copied.
        if (amountRead < len)
            throw new EOFException();
    }



    /**
     * Reads a Java representation of a boolean value.
     * @return The boolean value represented in the input stream.
     */
    public boolean readBoolean() throws IOException
    {
        // A boolean takes two bytes in this format, and any nonzero short counts as true.
        return readShort() != 0;
    }

    /**
     * Reads a value from the stream that represents a Java byte value.
     */
    public byte readByte() throws IOException
    {
        // At end of stream read() returns -1, which this cast turns into the byte value -1 with no
        // EOF signal.
        return (byte)input.read();
    }

    /**
     * Reads a value from the stream that represents a Java int value.
     */
    public int readInt() throws IOException
    {
        int ret;

        // Bytes come low first, so the sequence 01 02 03 04 gives 0x04030201. End of stream is not
        // detected, and each missing byte adds 0xFF.
        ret = (input.read() & 0xFF);
        ret |= (input.read() & 0xFF) << 8;
        ret |= (input.read() & 0xFF) << 16;
        ret |= (input.read() & 0xFF) << 24;
        return ret;
    }

    /**
     * Reads a value from the stream that represents a Java short value.
     */
    public short readShort() throws IOException
    {
        short ret;

        // The first byte is not masked, so -1 at end of stream sets every bit. A sign-extended
        // byte still gives the right result after the cast, because its high bits are overwritten
        // by the OR only where the second byte has bits set.
        ret = (short) (input.read());
        ret |= ((input.read() & 0xFF) << 8);
        return ret;
    }

    /**
     * Reads a value from the stream that represents a Java unsigned short value
     */
    public int readUnsignedShort() throws IOException
    {
        int ret;

        ret = (input.read() & 0xFF);
        ret |= (input.read() & 0xFF) << 8;
        return ret;
    }

    /**
     * Skips the specified number of bytes of input.
     */
    public int skipBytes(int n) throws IOException
    {
        // Returns how many bytes were actually skipped, which can be fewer than n.
        return (int) input.skip(n);
    }

    /**
     * Gets a shared per-instance string codec instance.
     * This instance should be used in strictly non-reentrant situations and
     * only in situations in which it is known that string data follows at
     * the reader's current position.
     * @return A potentially shared <code>StringCodec</code> instance.
     */
    public StringCodec getScratch()
    {
        // Created lazily and reused for every call on this instance, so callers must not nest
        // uses.
        if (scratch == null)
        {
            scratch = new StringCodec();
        }
        return scratch;
    }

}
