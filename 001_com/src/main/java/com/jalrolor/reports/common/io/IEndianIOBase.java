package com.jalrolor.reports.common.io;

import java.io.IOException;

/** Provides methods for controlling endianness of a data stream. */

public interface IEndianIOBase {

  /**
   * Affects only multi-byte integers. Single bytes and byte arrays pass through unchanged.
   */
  public void setEndian(Endian endian);
  
  public Endian getEndian();

  /**
   * Attaches a new source to this IOHandler, replacing any existing source.
   */
  public boolean attach(Object object) throws UnsupportedOperationException;
 
  /** Detaches this IOHandler's current stream. */
  public void detach() throws  UnsupportedOperationException;
  
  /**
   * Returns whether the source supports random access or not.
   */
  public boolean isSeekable();

  /**
   * Returns the current 'file pointer' of the source.
   */
  public long getPosition() throws IOException, UnsupportedOperationException;

  /**
   * Changes the current 'file pointer' of the source to the specified value.
   */
  public long seek(long offset) throws IOException,
      UnsupportedOperationException;

  /**
   * Moves relative to the current position and returns the new position.
   */
  public long skip(long count) throws IOException,
      UnsupportedOperationException;

  /**
   * Every implementation shown that supports it returns 0.
   */
  public long rewind() throws IOException, UnsupportedOperationException;

  /**
   * For AttachableByteArrayStream, this moves to the end of the attached window.
   */
  public long seekToEnd() throws IOException, UnsupportedOperationException;

}
