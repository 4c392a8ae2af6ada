package com.jalrolor.reports.common.io;

import com.jalrolor.reports.common.CommonUtils;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.security.InvalidParameterException;

/**
 * An EndianReader wraps an InputStream, reading from it while taking into
 * account the byte order specified by the endianness.
 */
public class EndianReader extends EndianIOHandler implements IEndianReader {

  /**
   * Null after detach, and every read then throws NullPointerException.
   */
  private InputStream input;

  public EndianReader(InputStream input) {
    this.input = input;
  }

  public InputStream getInput() {
    return input;
  }

  @Override
  public boolean attach(Object obj) {
    if (obj instanceof InputStream) {
      attachInput((InputStream) obj);
      return true;
    }
    // A non-InputStream leaves the current input attached.
    return false;
  }

  private void attachInput(InputStream input) {
    detach();
    this.input = input;
  }
  
  @Override
  public void detach() {
    input = null;
  }

  /**
   * Reads a 64 bit value from the stream, taking into account the
   * endianness.
   */
  @Override
  public long readLong() throws IOException {
    return readUnsigned(8);
  }

  /**
   * Reads a signed 32 bit value from the stream, taking into account the
   * endianness.
   */
  @Override
  public int readInt() throws IOException {
    return (int) readUnsigned(4);
  }

  /**
   * Reads a signed 16 bit value from the stream, taking into account the
   * endianness.
   */
  @Override
  public short readShort() throws IOException {
    return (short) readUnsigned(2);
  }

  /**
   * Reads an 8 bit value from the stream.
   */
  @Override
  public byte readByte() throws IOException {
    // At end of stream read returns -1, which is reported as an EOFException.
    int value = input.read();
    if (value < 0) {
      throw new EOFException();
    }
    return (byte) value;
  }

  /**
   * Reads bytes from the stream.
   */
  @Override
  public byte[] readBytes(int length) throws IOException {
    byte[] bytes = new byte[length];
    // Read calls are repeated until the array is full; end of input raises an EOFException.
    new DataInputStream(input).readFully(bytes);
    return bytes;
  }

  @Override
  public int read(byte[] b, int off, int len) throws IOException {
      return input.read(b, off, len);
  }
  
  /**
   * Reads <code>numBytes</code> from input stream and returns their value, taking into account endianness.
   * @param numBytes the number of bytes to read
   * @return the value as a long
   * @throws InvalidParameterException if
   * <code>numBytes</code> is larger than 8 or smaller than 1
   */
  protected long readUnsigned(int numBytes) throws IOException {
    if (numBytes > 8 || numBytes < 1) {
      throw new InvalidParameterException("invalid number of bytes");
    }
    byte[] b = new byte[numBytes];
    new DataInputStream(input).readFully(b);
    // Bytes are combined most significant first, so little-endian input is reversed first.
    // Little-endian 04 03 02 01 gives 0x01020304.
    if (Endian.LITTLE == getEndian()) {
      reverseBytes(new CommonUtils.ByteArray(b), 0, numBytes);
    }
    // The first byte is taken signed, so the result sign-extends. readUnsigned(2) on big-endian FF
    // FE returns -2.
    long result = 0 | b[0];
    for (int i = 1; i < numBytes; i++) {
      result = (result << 8) | (b[i] & 0xFF);
    }
    return result;
  }
}
