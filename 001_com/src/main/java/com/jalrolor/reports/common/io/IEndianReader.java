package com.jalrolor.reports.common.io;

import java.io.IOException;

/**
 * Interface implemented by endian-safe (endian-aware)
 * readers.
 * @see com.jalrolor.reports.common.io.IEndianWriter
 * @see com.jalrolor.reports.common.io.IEndianIOBase
 */
public interface IEndianReader extends IEndianIOBase
{
    /**
     * Read the next byte of data from the subordinate stream.
     * @return
     *  The next byte read.
     * @exception IOException
     *  The stream is closed.
     */
    public byte readByte(
        ) throws IOException;
    
    /**
     * Read the next short from the subordinate reader.
     * @return
     *  The next short read.
     * @exception IOException
     *  The stream is closed.
     */
    public short readShort(
        ) throws IOException;


    /**
     * Read the next int from the reader.
     * @return
     *  The next int from the subordinate reader.
     * @exception IOException
     *  The stream is closed.
     */
    public int readInt(
        ) throws IOException ;
 


    /**
     * Read the next long from the reader.
     * @return
     *  The next long from the subordinate reader.
     * @exception IOException
     *  The stream is closed.
     */
    public long readLong(
        ) throws IOException;


    /**
     * Read the next number of length <i>length</i> bytes from the byte reader 
     * and return an array.
     * @param length
     *  The number of bytes to read from the subordinate reader.
     * @return
     *  The next bytes read from the reader returned as an array.
     * @exception IOException
     *  The stream is closed.
     */
    public byte[] readBytes(
        int length
        ) throws IOException;

    
    /**
     * Reads a maximum of <i>length</i> bytes of data from the subordinate 
     * reader into an array of bytes.  An attempt is made to read 
     * as many as <code>length</code> bytes, but a smaller number may 
     * be read, possibly zero. The number of bytes actually read is 
     * returned as an integer.
     *
     * <p> The first byte read is stored into element <code>buf[off]</code>, 
     * the next one into <code>buf[off+1]</code>, and so on. The number of 
     * bytes read is, at most, equal to <code>length</code>. </p>
     *
     * @param  buffer 
     *    Destination buffer.
     * @param  offset 
     *    Offset at which to start writing.
     * @param  length 
     *    Maximum number of bytes to read.
     * @return 
     *    The number of bytes actually read.
     * @exception IOException
     *    If an I/O error has occurred.
     */
    public int read(
        byte[] buffer, 
        int offset, 
        int length
        ) throws IOException;
}
