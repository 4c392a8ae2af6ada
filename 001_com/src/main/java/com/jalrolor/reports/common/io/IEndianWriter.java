package com.jalrolor.reports.common.io;

import java.io.IOException;

/**
 * Interface implemented by endian-safe (endian-aware)
 * writers.
 */
public interface IEndianWriter extends IEndianIOBase
{
    /**
     * write a byte
     * @param value
     *  Byte to write
     * @return
     *  <code>true</code>if the byte was written,
     *  <code>false</code> otherwise
     * @exception IOException
     */
    public boolean writeByte(
        long value
        ) throws IOException;
    
    /**
     * write a byte
     * @param value
     *  Byte to write
     * @return
     *  <code>true</code>if the byte was written,
     *  <code>false</code> otherwise
     * @exception IOException
     */
    public boolean writeByte(
        int value
        ) throws IOException;
    
    
    /**
     * write a byte
     * @param value
     *  Byte to write
     * @return
     *  <code>true</code>if the byte was written,
     *  <code>false</code> otherwise
     * @exception IOException
     */
    public boolean writeByte(
        short value
        ) throws IOException;
    
    
    /**
     * write a byte
     * @param value
     *  Byte to write
     * @return
     *  <code>true</code>if the byte was written,
     *  <code>false</code> otherwise
     * @exception IOException
     */
    public boolean writeByte(
        byte value
        ) throws IOException;
    
    
    /**
     * write a short
     * @param value
     *  short to write
     * @return
     *  <code>true</code>if the short was written,
     *  <code>false</code> otherwise
     * @exception IOException
     */
    public boolean writeShort(
        long value
        ) throws IOException;
    
    
    
    /**
     * write a short
     * @param value
     *  short to write
     * @return
     *  <code>true</code>if the short was written,
     *  <code>false</code> otherwise
     * @exception IOException
     */
    public boolean writeShort(
        int value
        ) throws IOException;
    
    /**
     * write a short
     * @param value
     *  short to write
     * @return
     *  <code>true</code>if the short was written,
     *  <code>false</code> otherwise
     * @exception IOException
     */
    public boolean writeShort(
        short value
        ) throws IOException;
    
    
    /**
     * write an int
     * @param value
     *  int to write
     * @return
     *  <code>true</code>if the int was written,
     *  <code>false</code> otherwise
     * @exception IOException
     */
    public boolean writeInt(
        long value
        ) throws IOException;
    
    /**
     * write an int
     * @param value
     *  int to write
     * @return
     *  <code>true</code>if the int was written,
     *  <code>false</code> otherwise
     * @exception IOException
     */
    public boolean writeInt(
        int value
        ) throws IOException;
    
    
    /**
     * write a long
     * @param value
     *  long to write
     * @return
     *  <code>true</code>if the long was written,
     *  <code>false</code> otherwise
     * @exception IOException
     */
    public boolean writeLong(
        long value
        ) throws IOException;
    
    
    /**
     * write the contents of the byte array to the stream 
     * @param buffer 
     *    Source buffer.
     * @return
     *  <code>true</code>if the array was written,
     *  <code>false</code> otherwise
     * @exception IOException
     */
    public boolean writeBytes(
        byte[] buffer
        ) throws IOException;


    /**
     * Writes the contents of the byte array <i>buffer</i>, starting at 
     * offset <i>offset</i> for a length of <i>length</i> bytes.
     * @param  buffer 
     *    Source buffer.
     * @param  offset 
     *    Offset at which to start reading.
     * @param  length 
     *    Number of bytes to read.
     * @return
     *  <code>true</code>if the array was written,
     *  <code>false</code> otherwise
     * @exception IOException
     */
    public boolean writeBytes(
        byte[] buffer, 
        int offset, 
        int length
        ) throws IOException;
}
