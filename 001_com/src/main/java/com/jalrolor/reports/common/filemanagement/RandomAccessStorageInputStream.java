package com.jalrolor.reports.common.filemanagement;

import java.io.IOException;
import java.io.InputStream;

public final class RandomAccessStorageInputStream extends InputStream
{
  private RandomAccessStorage storage;
  // Whether to close storage on close(), or to leave it open
  private final boolean closeStorage;
  /**
   * Defaults to 0, so reset() without mark() seeks to the start.
   */
  private long markPosition;

  /**
   * Equivalent to <code>RandomAccessStorageInputStream(storage, true)</code>
   */
  public RandomAccessStorageInputStream(RandomAccessStorage storage_)
  {
    this(storage_, true);
  }

  /**
   * @param storage_
   *                the storage to read from. Must not be null.
   * @param closeStorage_
   *                If true, storage_ will be closed if close() is called. If false, storage_
   *                will be left open.
   */
  public RandomAccessStorageInputStream(RandomAccessStorage storage_, boolean closeStorage_)
  {
    storage = storage_;
    closeStorage = closeStorage_;
  }

  public int available() throws IOException
  {
    if (storage == null)
      throw new IOException("RandomAccessStorageInputStream closed.");

    // according to java.io.InputStream's javadoc:
    // Returns an estimate of the number of bytes that can be read (or skipped over) from this
    // input stream without blocking by the next caller of a method for this input stream. ... An
    // estimate is one which may go wrong, and typically errs on the side of caution.
    
    long call = storage.length() - storage.getPosition();
    // Clamped to int range and never negative, e.g. when the position is past the end.
    if (call <= 0)
      return 0;
    else if (call < Integer.MAX_VALUE)
      return (int) call;
    else
      return Integer.MAX_VALUE;
  }

  public void close() throws IOException
  {
    if (closeStorage && storage != null)
      storage.close();
    // Nulling storage marks the stream closed, so every later read throws. A second close() does
    // nothing.
    storage = null;
  }

  public synchronized void mark(int readlimit)
  {
    try
    {
      // mark() on a closed stream silently does nothing.
      if (storage != null)
        markPosition = storage.getPosition();
    }
    catch (Exception e)
    {
      throw new RuntimeException("Exception thrown within mark()", e);
    }
  }

  public boolean markSupported()
  {
    return true;
  }

  public int read() throws IOException
  {
    if (storage == null)
      throw new IOException("RandomAccessStorageInputStream closed.");

    return storage.read();
  }

  public int read(byte[] b, int off, int len) throws IOException
  {
    if (storage == null)
      throw new IOException("RandomAccessStorageInputStream closed.");

    return storage.read(b, off, len);
  }

  public int read(byte[] b) throws IOException
  {
    if (storage == null)
      throw new IOException("RandomAccessStorageInputStream closed.");

    return storage.read(b, 0, b.length);
  }

  public synchronized void reset() throws IOException
  {
    if (storage == null)
      throw new IOException("RandomAccessStorageInputStream closed.");

    // The readlimit is ignored: any mark stays valid, since storage is random access.
    storage.seek(markPosition);
  }

  public long skip(long n) throws IOException
  {
    if (storage == null)
      throw new IOException("RandomAccessStorageInputStream closed.");

    return RandomAccessStorages.skip(storage, n);
  }

  /* (non-Javadoc)
   * @see java.lang.Object#toString()
   */
  public String toString()
  {
    // RASIS = RandomAccessStorageInputStream
    return "RASIS("+ storage +')';
  }
}
