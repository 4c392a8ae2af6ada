package com.jalrolor.reports.common.filemanagement;

import java.io.IOException;
import java.io.OutputStream;

public final class RandomAccessStorageOutputStream extends OutputStream
{
  private RandomAccessStorage storage;
  // Whether to close storage on close(), or to leave it open
  private final boolean closeStorage;
  
  /**
   * Equivalent to <code>RandomAccessStorageOutputStream(storage, true)</code>
   */
  public RandomAccessStorageOutputStream(RandomAccessStorage storage_)
  {
    this(storage_, true);
  }

  /**
   * @param storage_
   *                the storage to write to. Must not be null.
   * @param closeStorage_
   *                If true, storage_ will be closed if close() is called. If false, storage_
   *                will be left open.
   */
  public RandomAccessStorageOutputStream(RandomAccessStorage storage_, boolean closeStorage_)
  {
    storage = storage_;
    closeStorage = closeStorage_;
  }

  public void write(int b) throws IOException
  {
    if (storage == null)
      throw new IOException("RandomAccessStorageOutputStream closed.");

    storage.write(b);
  }

  public void write(byte[] b, int off, int len) throws IOException
  {
    if (storage == null)
      throw new IOException("RandomAccessStorageOutputStream closed.");

    storage.write(b, off, len);
  }

  public void write(byte[] b) throws IOException
  {
    if (storage == null)
      throw new IOException("RandomAccessStorageOutputStream closed.");

    storage.write(b, 0, b.length);
  }

  public void close() throws IOException
  {
    if (closeStorage && storage != null)
      storage.close();
    // Storage is dropped even when it is left open, so later writes and flushes throw, while
    // close() can be repeated.
    storage = null;
  }

  public void flush() throws IOException
  {
    if (storage == null)
      throw new IOException("RandomAccessStorageOutputStream closed.");

    storage.flush();
  }

  /* (non-Javadoc)
   * @see java.lang.Object#toString()
   */
  public String toString()
  {
    // RASOS = RandomAccessStorageOutputStream
    return "RASOS(" + storage + ')';
  }
}
