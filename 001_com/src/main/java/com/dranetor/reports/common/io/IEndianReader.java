package com.dranetor.reports.common.io;

import java.io.IOException;

/** This interface defines reading of binary values from a source
 * using the currently-specified byte order.
 * By default, little-endian format is assumed.
 */
public interface IEndianReader extends IEndianIOBase
{

  /** Reads a 64-bit integer from the input stream using the
   * currently-specified endianness ordering.
   * @return an 64-bit signed integer value. 
   * @throws IOException if an I/O error occurs.
   */
  public long readLong() throws IOException;

  /** Reads a 32-bit integer from the input stream using the
   * currently-specified endianness ordering.
   * @return an 32-bit signed integer value. 
   * @throws IOException if an I/O error occurs.
   */
  public int readInt() throws IOException;

  /** Reads a 16-bit integer from the input stream using the
   * currently-specified endianness ordering.
   * @return an 16-bit signed integer value. 
   * @throws IOException if an I/O error occurs.
   */
  public short readShort() throws IOException;

  /** Reads a single byte from the input stream.
   * @return the byte read. 
   * @throws IOException if an I/O error occurs.
   */
  public byte readByte() throws IOException;

  /** This method reads a stream of bytes.
   * @param length  the number of bytes to read.
   * must be greater than or equal to zero.
   * @return an array containing the bytes read.
   * @throws IOException if an I/O error occurs.
   */
  public byte[] readBytes(int length) throws IOException;

  /** This method reads some bytes from this input stream into
   * a particular location of an array.
   * @param buffer  the byte array to store the read bytes into.
   * @param offset  the index within the array where to store the read
   * bytes. This parameter must be greater than or equal to zero.
   * @param length  the number of bytes to read. This parameter
   * must be greater than or equal to zero.
   * @return the number of bytes read.
   * @throws IOException if an I/O error occurs.
   */
  public int readBytes(byte[] buffer, int offset, int length) throws IOException;
}
