package com.dranetor.reports.common.io;

import java.io.IOException;

/**
 * Writes binary values in the configured byte order, and every write method returns true on
 * success. The "AsByte", "AsShort" and "AsInt" variants keep only the low bits of the value, and
 * writeInt writes just 16 bits.
 */
public interface IEndianWriter extends IEndianIOBase
{
  // ========================================================================
  //
  // Writing "hard-coded" binary encodings
  //
  // ========================================================================

  /** Writes the low byte of a 64-bit integer value to the stream.
   * @param value the value to write.
   * @return <code>true</code> if the operation succeeds.
   * @throws IOException if an I/O error occurs.
   */
  public boolean writeLongAsByte(long value) throws IOException;
  
  /** Writes the low byte of a 32-bit integer value to the stream.
   * @param value the value to write.
   * @return <code>true</code> if the operation succeeds.
   * @throws IOException if an I/O error occurs.
   */
  public boolean writeIntAsByte(int value) throws IOException;
  
  /** Writes the low byte of a 16-bit integer value to the stream.
   * @param value the value to write.
   * @return <code>true</code> if the operation succeeds.
   * @throws IOException if an I/O error occurs.
   */
  public boolean writeShortAsByte(short value) throws IOException;
  
  /** Writes a single byte to the stream.
   * @param value the value to write.
   * @return <code>true</code> if the operation succeeds.
   * @throws IOException if an I/O error occurs.
   */
  public boolean writeByte(byte value) throws IOException;

  /** Writes the low 16 bits of a 64-bit integer value to the stream.
   * @param value the value to write.
   * @return <code>true</code> if the operation succeeds.
   * @throws IOException if an I/O error occurs.
   */
  public boolean writeLongAsShort(long value) throws IOException;
  
  /** Writes the low 16 bits of a 32-bit integer value to the stream.
   * @param value the value to write.
   * @return <code>true</code> if the operation succeeds.
   * @throws IOException if an I/O error occurs.
   */
  public boolean writeInt(int value) throws IOException;

  /** Writes a 16-bit integer value to the stream.
   * @param value the value to write.
   * @return <code>true</code> if the operation succeeds.
   * @throws IOException if an I/O error occurs.
   */
  public boolean writeShort(short value) throws IOException;

  /** Writes the low 32 bits of a 64-bit integer value to the stream.
   * @param value the value to write.
   * @return <code>true</code> if the operation succeeds.
   * @throws IOException if an I/O error occurs.
   */
  public boolean writeLongAsInt(long value) throws IOException;
  
  /** Writes a 32-bit integer value to the stream as four bytes.
   * @param value the value to write.
   * @return <code>true</code> if the operation succeeds.
   * @throws IOException if an I/O error occurs.
   */
  public boolean writeIntAsFourBytes(int value) throws IOException;

  /** Writes a 64-bit integer value to the stream.
   * @param value the value to write.
   * @return <code>true</code> if the operation succeeds.
   * @throws IOException if an I/O error occurs.
   */
  public boolean writeLong(long value) throws IOException;
  
  /** This method writes a value represented as a sequence of bytes
   * into this writable stream.
   * @param value the value to write.
   * @return <code>true</code> if the operation succeeds.
   * @throws IOException if an I/O error occurs.
   */
  public boolean writeBytes(byte[] value) throws IOException;
  
  /** This method writes a value represented as a sequence of bytes
   * into this writable stream.
   * @param value the value to write.
   * @param offset specifies the offset index within "value" at which
   * to start reading the bytes to write to the stream.
   * @param length specifies the number of bytes to write to the stream.
   * @return <code>true</code> if the operation succeeds.
   * @throws IOException if an I/O error occurs.
   */
  public boolean writeBytes(byte[] value, int offset, int length) throws IOException;
}
