package com.jalrolor.reports.common.filemanagement;

import java.io.Closeable;
import java.io.IOException;

/**
 * Declares methods for getting and setting the position and length of the underlying physical or virtual storage. 
 * Also has methods that read from and write to the underlying data stream.
 */
public interface RandomAccessStorage extends Closeable
{
  void seek(long position) throws IOException;
  
  long length() throws IOException;

  long getPosition() throws IOException;

  void setLength(long length) throws IOException;
  
  /**
   * Write one byte at a time to storage, starting at the current position
   * @param val an int between 0 and 255.
   */
  void write(int val) throws IOException;
  
  /**
   * Write an array of bytes to storage, starting at the current position.
   * @param buf bytes to write
   * @param offset Offset of the first byte to write in buf
   * @param length Number of bytes from buf to write to storage
   */
  void write(byte[] buf, int offset, int length) throws IOException;
  
  /**
   * Read one byte at a time from storage, starting at the current position
   * @return an int between 0 and 255 representing the byte read, or -1 when the end of storage has been reached.
   */
  int read() throws IOException;
  
  /**
   * Read an array of bytes from storage, starting at the current position.
   * @param buf Will contain the bytes which were read
   * @param offset The offset in buf to receive the bytes
   * @param length The number of bytes from storage to read
   * @return The number of bytes read, which may be less than length.
   */
  int read(byte[] buf, int offset, int length) throws IOException;

  void flush() throws IOException;

  /**
   * Provides direct access to the underlying data stream object
   */
  Object getBackingObject();
}
