package com.jalrolor.reports.common.io;

import com.jalrolor.reports.common.CommonUtils;

import java.io.IOException;

/** Base class for IOHandlers that support endianness information. */
public abstract class EndianIOHandler implements IEndianIOBase {

  /**
   * Defaults to little endian.
   */
  private Endian endian = Endian.LITTLE;

  @Override
  public void setEndian(Endian endian) {
    this.endian = endian;
  }

  @Override
  public Endian getEndian() {
    return endian;
  }

  /** Reverse the order of a given number of bytes within a buffer. */
  protected void reverseBytes(CommonUtils.ByteArray byteArray, int offset, int numBytes) {
    // Reverses numBytes bytes in place. With an odd count the middle byte stays put. Every call
    // shown passes offset 0.
    byte[] bytes = byteArray.getData();
    //swap
    int mid = offset + numBytes / 2;
    int top = 2 * offset + numBytes;
    byte temp;
    for (int i = offset; i < mid; i++) {
      temp = bytes[i];
      bytes[i] = bytes[top - i - 1];
      bytes[top - i - 1] = temp;
    }
  }

  /**
   * Returns whether the source supports random access or not.
   */
  @Override
  public boolean isSeekable() {
    // A subclass that can seek must override this together with the position methods, which all
    // throw here.
    return false;
  }

  /** Returns the current 'file pointer' of the source. */
  @Override
  public long getPosition() throws IOException, UnsupportedOperationException {
    throw new UnsupportedOperationException();
  }

  @Override
  public long seek(long offset) throws IOException,
      UnsupportedOperationException {
    throw new UnsupportedOperationException();
  }

  @Override
  public long skip(long count) throws IOException,
      UnsupportedOperationException {
    throw new UnsupportedOperationException();
  }

  @Override
  public long rewind() throws IOException, UnsupportedOperationException {
    throw new UnsupportedOperationException();
  }

  @Override
  public long seekToEnd() throws IOException, UnsupportedOperationException {
    throw new UnsupportedOperationException();
  }
}
