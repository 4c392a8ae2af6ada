package com.dranetor.reports.common.io;

import java.io.IOException;

public interface IEndianIOBase
{

  /** This method sets the byte order to apply.
   * @param byteOrder the byte order to apply.
   */
  public void setByteOrder(Endian byteOrder);

  /** This method returns the current byte order.
   * @return the current byte order.
   */
  public Endian getByteOrder();

  /** This method attaches a {@link Object}
   * to this I/O handler.
   * The I/O handler remains attached to that {@link Object}
   * until either a new one is attached or it is detached.
   * @param data the object to use as the source or destination for
   * the I/O operations.
   * @return <code>true</code> if the object was successfully attached.
   * @throws UnsupportedOperationException if attaching is not supported.
   */
  public boolean attach(Object data) throws UnsupportedOperationException;

  /** This method detaches the currently attached {@link Object}.
   * @throws UnsupportedOperationException if detaching is not supported.
   */
  public void detach() throws UnsupportedOperationException;

  // ------------------- IEndianReader/Writer ----------------------------

  /** This method is used to determine if the stream supports seek operations.
   * This method returns <code>true</code> if the stream supports
   * seek operations.
   */
  public boolean isSeekable();

  /** This method returns the current offset of the stream.
   * This method is typically called to save the position
   * of the stream (as an offset from the beginning of the stream)
   * in order to restore it later, while using seek operations
   * to access certain specific binary sections (at arbitrary offsets)
   * in the stream.
   * @return the current offset from the beginning of the stream.
   * @throws IOException if an I/O error occurs.
   * @throws UnsupportedOperationException if the stream
   * does not support seekability.
   */
  public long getPosition() throws IOException, UnsupportedOperationException;

  /** This method sets the current position in a stream.
   * This method typically is called to set the position of a stream back to a
   * previous location.
   * Use this method only when the {@link #isSeekable()} method returns <code>true</code>.
   * @param offset specifies the position offset in bytes from the beginning of
   * the stream where to position the file pointer.
   * Use only offset values greater than or equal to zero.
   * @return the position, in bytes, at which the next operation occurs.
   * @throws IOException if an I/O error occurs.
   * @throws UnsupportedOperationException if the stream
   * does not support seekability.
   */
  public long seek(long offset) throws IOException, UnsupportedOperationException;

  /** This method skips over <code>n</code> bytes in a stream.
   * Use this method only when the {@link #isSeekable()} method returns <code>true</code>.
   * @param distance specifies the offset in bytes to seek from the current
   * location in the stream (as returned by {@link #getPosition()}).
   * It may be negative or positive, up to the boundaries of the stream.
   * @return the position, in bytes, at which the next operation occurs.
   * @throws IOException if an I/O error occurs.
   * @throws UnsupportedOperationException if the stream
   * does not support seekability.
   */
  public long skip(long distance) throws IOException, UnsupportedOperationException;

  /** This method sets the position in the stream at the beginning of the stream.
   * Use this method only when the {@link #isSeekable()} method returns <code>true</code>.
   * @return the position, in bytes, at which the next operation occurs (always at the
   * beginning of the stream).
   * @throws IOException if an I/O error occurs.
   * @throws UnsupportedOperationException if the stream
   * does not support seekability.
   */
  public long seekToStart() throws IOException, UnsupportedOperationException;

  /** This method sets the position in the stream at the end of the stream.
   * Use this method only when the {@link #isSeekable()} method returns <code>true</code>.
   * @return the position, in bytes, at which the next operation occurs (always at the
   * end of the stream).
   * @throws IOException if an I/O error occurs.
   * @throws UnsupportedOperationException if the stream
   * does not support seekability.
   */
  public long seekToEnd() throws IOException, UnsupportedOperationException;
}
