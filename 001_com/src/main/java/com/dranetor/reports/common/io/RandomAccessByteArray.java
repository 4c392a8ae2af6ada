package com.dranetor.reports.common.io;

import java.io.IOException;
import java.nio.BufferOverflowException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * <p>An endian piped memory buffer, which may be expanded as data is
 * written.</p><p>The user may access the buffer contents by using the methods
 * toByteArray, toByteArrayOfLength and readRange.</p>
 */
public class RandomAccessByteArray implements IEndianWriter, IEndianReader {

  /** <p>The default length in octets of a block of memory.</p> */
  private static final int DEFAULT_BLOCK_SIZE = 10240;  // 10K block (1024 * 10)
  /** <p>The length in octets of a block of memory.</p> */
  private final int blockSize;


  //== C L A S S  B U F F E R S E G M E N T ======================================

  /**
   * <p>A segment of memory.</p>
   */
  private class BufferSegment {
    /** <p>The owner of this segment which we will use to notify of state changes.</p> */
    private final RandomAccessByteArray owner;
    /** <p>The memory block.</p> */
    private final byte[] data;
    /** <p>The current location used for writing to the segment.</p> */
    private int writePosition = 0;
    /** <p>The length of the segment used for appending which is held to aid in
      truncating the segment.</p> */
    private int segmentLength = 0;

    /**
     * <p>Create a memory buffer we may write data to.</p>
     * @param owner The containing buffer.
     * @param index The index number of this segment.
     */
    BufferSegment(RandomAccessByteArray owner, int index) {
      // Every segment is allocated at the owner's block size, so readRange and seek can map an
      // offset to a segment by dividing by blockSize.
      this.owner = owner;
      data = new byte[owner.blockSize];
      Arrays.fill(data, (byte)0);
    }

    /**
     * <p>Retrieve the data contained in this segment.</p>
     * @return The byte array containing data in this segment.
     */
    byte[] getData() {
      return data;
    }

    /**
     * <p>Retrieve the number of bytes used in this segment for appending data.</p>
     * @return The number of bytes contained in the segment.
     */
    int getWritePosition() {
      // Returns the used length, not the write cursor; readRange relies on this to know how many
      // bytes of the segment hold data.
      return segmentLength;
    }

    /**
     * <p>Return the number of bytes remaining in the segment from the current
     * write location.</p>
     * @return The number of available bytes.
     */
    int getRemaining() {
      return data.length - writePosition;
    }

    /**
     * <p>Return the location the segment is being write to when appending data.
     * @return The current location being written to in the segment.
     */
    int getPosition() {
      return writePosition;
    }

    /**
     * <p>Set the location the segment is being write to when appending data.
     * @param position The new position to write to.
     */
    void setPosition(int position) {
      writePosition = position;
    }

    /**
     * <p>Reset the buffer segment to a blank state.</p>
     */
    void clear() {
      Arrays.fill(data, (byte)0);
      writePosition = 0;
      segmentLength = 0;
    }

    /**
     * <p>Reset the buffer segment's data from the current write position for
     * the remaining length of the segment.</p>
     */
    void clearFrom() {
      // The upper bound is exclusive, so the last byte of the block is left as it was.
      Arrays.fill(data, writePosition, data.length - 1, (byte)0);
      // After truncation the used length equals the write cursor, so readRange stops at the
      // truncation point.
      segmentLength = writePosition;
    }

    /**
     * <p>Append the provided data to the segment.</p>
     * @param values The values to append to this segment.
     * @param offset The offset in <i>values</i> from where to write.
     * @param length The number of bytes to write.
     */
    void append(byte[] values, int offset, int length) {
      // The caller must ensure length fits in getRemaining(); arraycopy throws if the write runs
      // past the block.
      System.arraycopy(values, offset, data, writePosition, length);
      writePosition += length;
      // The owner's position advances here so the owner does not track bytes separately for each
      // write.
      owner.position += length;
      // The used length grows to the furthest byte written, so overwriting earlier bytes after a
      // seek backwards does not extend it.
      if (segmentLength < writePosition) {
        segmentLength = writePosition;
      }
      // ensure the length of this array is up-to-date..
      owner.updateLength();
    }
  }


  //== Implementation =====================================================

  /** <p>The list of memory segments we have allocated.</p> */
  private final List<BufferSegment> segments = new ArrayList<BufferSegment>(64);
  /** <p>The current position the buffer is at.</p> */
  private long position = 0;
  /** <p>The current segment index we are inserting new data.</p> */
  private int segmentIndex = -1;
  /** <p>The length of the data we are buffering.</p> */
  private long length = 0;
  /** <p>The endian-ness of the data.</p> */
  private Endian byteOrder = Endian.LITTLE;


  /** <p>The name of the buffer if any.</p> */
  private final String name;
  /** <p>A reference to the current segment we are writing to.</p> */
  private BufferSegment currentSegment;
  /** <p>A non-static scratch pad to aid in zero garbage operation.</p> */
  private final byte[] scratch = new byte[8];


  /**
   * <p>Create a default block-size memory buffer we may write data to at any
   * offset in the stream.</p>
   */
  public RandomAccessByteArray() {
    this(DEFAULT_BLOCK_SIZE, null);
  }

  /**
   * <p>Create a memory buffer we may write data to at any offset in the stream.</p>
   * @param blockSize The size in octets of all memory blocks.
   */
  public RandomAccessByteArray(int blockSize) {
    this(blockSize, null);
  }

  /**
   * <p>Create a default block-size memory buffer we may write data to at any
   * offset in the stream.</p>
   * @param name The user defined name of the buffer.
   */
  public RandomAccessByteArray(String name) {
    this(DEFAULT_BLOCK_SIZE, name);
  }

  /**
   * <p>Create a memory buffer we may write data to at any offset in the stream.</p>
   * @param blockSize The size in octets of all memory blocks.
   * @param name The user defined name of the buffer.
   */
  public RandomAccessByteArray(int blockSize, String name) {
    this.blockSize = blockSize;
    // let's make ourselves a current segment to work with...
    advanceSegment();
    // named buffers are not supported
    this.name = name;
    // The check comes after the segment is allocated, so a non-null name still throws only once
    // construction is under way.
    if (null != name) {
      throw new UnsupportedOperationException();
    }
  }

  /**
   * <p>Returns true if this memory location has a valid name.</p>
   * @return true if this memory location has a valid name.
   */
  public boolean hasName() {
    // This can only be true if the constructor accepted a name, and the constructor throws on any
    // non-null name.
    return null != name && 0 != name.length();
  }

  /**
   * <p>Returns the length of the data contained in the buffer plus one.</p>
   * @return A location just after the last byte of data.
   */
  public long getLengthMarker() {
    // Example: with 10 bytes buffered this returns 11.
    return length + 1;
  }

  /**
   * <p>Truncate the stream at the current position.</p>
   * @return The new length of the buffer.
   */
  public long truncate() {
    // truncate the length at our current position..
    length = position;
    // we remove the rest of the segments we wont be using...
    int index = segmentIndex + 1;
    // Removing at a fixed index shifts later segments down, so the loop keeps deleting until only
    // segments up to the current one remain.
    while (index < segments.size()) {
      segments.remove(index);
    }
    // having removed the segments we wont be using, the next step is to clear
    // the rest of this segment's contents...
    currentSegment.clearFrom();
    return this.length;
  }

  /**
   * <p>Retrieve a copy of the contents of the buffer in a byte array.</p>
   * @return The data in the buffer.
   */
  public byte[] toByteArray() {
    if (length < Integer.MAX_VALUE) {
      // Any length of at least Integer.MAX_VALUE is reported as OutOfMemoryError, because a Java
      // array cannot be that large.
      return readRange(0, (int)length);
    }
    throw new OutOfMemoryError();
  }

  /**
   * <p>Retrieve a copy of the given number of bytes from the start of the
   * buffer in a byte array.</p>
   * @param length The number of bytes to retrieve.
   * @return The data in the buffer.
   */
  public byte[] toByteArrayOfLength(int length) {
    return readRange(0, length);
  }

  /**
   * <p>Read a range of data in the buffer.</p>
   * @param from The location we wish to start reading.
   * @param length The number of octets to read.
   * @return The data requested from the buffer.
   */
  public byte[] readRange(long from, int length) {
    byte[] array = null;
    // sort any error conditions
    if ((0 == length) || (0 == this.length)) {     // cant read zero or empty buffer :-)
      // An empty request or an empty buffer returns null, not an empty array, so callers must
      // check for null.
      return null;
    }
    // The start must lie inside the written data. A start equal to length is rejected even though
    // it is the end marker.
    if ((from < 0) || (from >= this.length)) {     // bail on invalid offset
      throw new IllegalArgumentException();
    }
    if ((length < 0) || (length > Integer.MAX_VALUE)) {  // bail if bounds not valid
      throw new BufferOverflowException();
    }
    // allocate the array to return..
    array = new byte[length];
    // determine the start segment/location..
    int segIndex = (int)(from / blockSize);
    int segLocat = (int)(from % blockSize);
    // determine the end segment/location
    from += length;
    int destIndex = (int)(from / blockSize);
    int destLocat = (int)(from % blockSize);
    // an end falling exactly on a block boundary belongs to the previous segment
    if (0 == destLocat) {
      destIndex--;
    }
    // we may now determine how many segments we will copy and copy from them
    int offset = 0;
    int total  = 0;
    int count  = 0;
    for (int index = segIndex ; index <= destIndex ; index++) {
      // do the copy and update variables to prepare for next pass
      BufferSegment seg = segments.get(index);
      // Each copy is limited by the segment's used length and by the bytes still wanted. If a
      // segment holds fewer bytes than expected, the tail of the array stays zero.
      count = Math.min(seg.getWritePosition() - segLocat, length - offset);
      System.arraycopy(seg.getData(), segLocat, array, offset, count);
      offset += count;
      total  += count;
      segLocat = 0;
    }
    return array;
  }

  /**
   * <p>Reset the buffer back to its initial position for re-use.</p>
   */
  public void reset() {
    // if we ahve more than one segment, reduce it back to a single segment
    // otherwise initialize what we have..
    // any extra segments are garbage collected.
    if (0 == segments.size()) {
      return;
    }
    // first save our segment..
    BufferSegment seg = segments.get(0);
    // clear segments list..
    segments.clear();
    // now initialize and restore our segment..
    seg.clear();
    segments.add(seg);
    // reset position indicators
    position = 0;
    segmentIndex = 0;
    length = 0;
    currentSegment = seg;
    // all re-set and ready for re-use.
  }

  /**
   * <p>Set the byte order used when writing multi-byte values.</p>
   * @param byteOrder The byte order to use.
   */
  @Override
  public void setByteOrder(Endian byteOrder) {
    this.byteOrder = byteOrder;
  }

  /**
   * <p>Return the byte order used when writing multi-byte values.</p>
   * @return The byte order of this buffer.
   */
  @Override
  public Endian getByteOrder() {
    return byteOrder;
  }

  /**
   * <p>Attaching is not supported by this buffer.</p>
   * @param openObject The object handle or descriptor to attach.
   * @return never returns normally.
   * @throws UnsupportedOperationException since this stream supports internal access.
   */
  @Override
  public boolean attach(Object openObject) throws UnsupportedOperationException {
    throw new UnsupportedOperationException();
  }

  /**
   * <p>Detaching is not supported by this buffer.</p>
   * @throws UnsupportedOperationException since this stream supports internal access.
   */
  @Override
  public void detach() throws UnsupportedOperationException {
    throw new UnsupportedOperationException();
  }

  /**
   * <p>Implementation which always returns true, since the underlying
   * memory array supports seeking.</p>
   * @return true since memory arrays can always support seeking a given
   * location.
   */
  @Override
  public boolean isSeekable() {
    return true;
  }

  /**
   * <p>Return the current position within the data stream.</p>
   * @return The position within the stream.
   * @throws IOException if an error occurs checking the address.
   * @throws UnsupportedOperationException if the derived stream type does not
   * support seeking.
   */
  @Override
  public long getPosition() throws IOException, UnsupportedOperationException {
    return position;
  }

  /**
   * <p>Seek in the data stream to the location passed in the bytePositionToSeekTo
   * parameter.  The location is clamped to the range 0 to the length of the data.</p>
   * @param bytePositionToSeekTo The location to set the stream's current read location.
   * @return The offset within the stream which was set.
   * @throws IOException if an error occurs checking the address.
   * @throws UnsupportedOperationException if the derived stream type does not
   * support seeking.
   */
  @Override
  public long seek(long bytePositionToSeekTo) throws IOException, UnsupportedOperationException {
    // Seeking is clamped to the range 0 to length and never extends the buffer. Writing at length
    // appends.
    if (bytePositionToSeekTo < 0) {
      bytePositionToSeekTo = 0;
    } else if (bytePositionToSeekTo > length) {
      bytePositionToSeekTo = length;
    }
    // determine the segment and location ready to read from
    int segIndex = (int)(bytePositionToSeekTo / blockSize);
    int segLocat = (int)(bytePositionToSeekTo % blockSize);
    // an end falling exactly on a block boundary belongs to the previous segment
    if (0 == segLocat && segIndex > 0 && segIndex >= segments.size()) {
      segIndex--;
      segLocat = blockSize;
    }
    // set the read location and segment if necessary..
    if (segIndex != this.segmentIndex) {
      this.segmentIndex = segIndex;
      this.currentSegment = segments.get(segIndex);
    }
    this.currentSegment.setPosition(segLocat);
    // set the position
    position = bytePositionToSeekTo;
    return position;
  }

  /**
   * <p>Move the current position by a specified number of bytes.</p>
   * @param count The number of bytes to advance.
   * @return The new position after the operation has completed.
   * @throws IOException if an error occurs checking the address.
   * @throws UnsupportedOperationException if the derived stream type does not
   * support seeking.
   */
  @Override
  public long skip(long count) throws IOException, UnsupportedOperationException {
	// Negative counts move backwards, and the result is clamped by seek.
	return seek(position + count);
  }

  /**
   * <p>Resets the position back to zero. Use this method to move the pointer
   * back to the bginning of the file.</p>
   * @return <b>long</b> The new position after the operation has completed.
   * @throws IOException if no stream is opened or another IO error occurs.
   * @throws UnsupportedOperationException if the derived stream type does not
   * support seeking.
   */
  @Override
  public long seekToStart() throws IOException, UnsupportedOperationException {
	// return the newly set position...
	return seek(0);
  }

  /**
   * <p>Moves the position to the end of the data.</p>
   * @return <b>long</b> THe new position after the operation has completed.
   * @throws IOException if no stream is opened or another IO error occurs.
   * @throws UnsupportedOperationException if the derived stream type does not
   * support seeking.
   */
  @Override
  public long seekToEnd() throws IOException, UnsupportedOperationException {
	// return the newly set position...
	return seek(length);
  }

  /**
   * <p>Write a long into the current stream at the next available location.
   * This method is similar to java.io.DataOutput interface, however is
   * designed to be explicit in the size of the information to be stored
   * without loss of precision.  The long will be truncated if the value will
   * not fit into a byte.</p>
   * @param value The value to write to the current position of this stream.
   * @return true on success, false if the write could not be completed.
   * @throws IOException if no stream is opened or another IO error occurs.
   */
  @Override
  public boolean writeLongAsByte(long value) throws IOException {
    return writeInteger(value, 1);
  }

  /**
   * <p>Write a integer into the current stream at the next available location.
   * This method is similar to java.io.DataOutput interface, however is
   * designed to be explicit in the size of the information to be stored
   * without loss of precision.  The integer will be truncated if the value will
   * not fit into a byte.</p>
   * @param value The value to write to the current position of this stream.
   * @return true on success, false if the write could not be completed.
   * @throws IOException if no stream is opened or another IO error occurs.
   */
  @Override
  public boolean writeIntAsByte(int value) throws IOException {
    return writeInteger(value, 1);
  }

  /**
   * <p>Write a short as a byte into the current stream at the next available location.
   * This method is similar to java.io.DataOutput interface, however is
   * designed to be explicit in the size of the information to be stored
   * without loss of precision.  The short will be truncated if the value will
   * not fit into a byte.</p>
   * @param value The value to write to the current position of this stream.
   * @return true on success, false if the write could not be completed.
   * @throws IOException if no stream is opened or another IO error occurs.
   */
  @Override
  public boolean writeShortAsByte(short value) throws IOException {
    return writeInteger(value, 1);
  }

  /**
   * <p>Write a byte into the current stream at the next available location.
   * This method is similar to java.io.DataOutput interface, however is
   * designed to be explicit in the size of the information to be stored
   * without loss of precision.  The byte will be truncated if the value will
   * not fit into a byte.</p>
   * @param value The value to write to the current position of this stream.
   * @return true on success, false if the write could not be completed.
   * @throws IOException if no stream is opened or another IO error occurs.
   */
  @Override
  public boolean writeByte(byte value) throws IOException {
    return writeInteger(value, 1);
  }

  /**
   * <p>Write a long as a short into the current stream at the next available
   * location.  This method is similar to java.io.DataOutput interface, however
   * is designed to be explicit in the size of the information to be stored
   * without loss of precision.  The long will be truncated if the value will
   * not fit into a short.</p>
   * @param value The value to write to the current position of this stream.
   * @return true on success, false if the write could not be completed.
   * @throws IOException if no stream is opened or another IO error occurs.
   */
  @Override
  public boolean writeLongAsShort(long value) throws IOException {
    return writeInteger(value , 2);
  }

  /**
   * <p>Write an int into the current stream at the next available
   * location.  This method is similar to java.io.DataOutput interface, however
   * is designed to be explicit in the size of the information to be stored
   * without loss of precision.  The int will be truncated if the value will
   * not fit into a short.</p>
   * @param value The value to write to the current position of this stream.
   * @return true on success, false if the write could not be completed.
   * @throws IOException if no stream is opened or another IO error occurs.
   */
  @Override
  public boolean writeInt(int value) throws IOException {
    // Only the low two bytes of the int are written, despite the method's name.
    return writeInteger(value , 2);
  }

  /**
   * <p>Write a short into the current stream at the next available
   * location.  This method is similar to java.io.DataOutput interface, however
   * is designed to be explicit in the size of the information to be stored
   * without loss of precision.  The short will be truncated if the value will
   * not fit into a short.</p>
   * @param value The value to write to the current position of this stream.
   * @return true on success, false if the write could not be completed.
   * @throws IOException if no stream is opened or another IO error occurs.
   */
  @Override
  public boolean writeShort(short value) throws IOException {
    return writeInteger(value , 2);
  }

  /**
   * <p>Write a long as a int into the current stream at the next available
   * location.  This method is similar to java.io.DataOutput interface, however
   * is designed to be explicit in the size of the information to be stored
   * without loss of precision.  The long will be truncated if the value will
   * not fit into a 4-bytes.</p>
   * @param value The value to write to the current position of this stream.
   * @return true on success, false if the write could not be completed.
   * @throws IOException if no stream is opened or another IO error occurs.
   */
  @Override
  public boolean writeLongAsInt(long value) throws IOException {
    return writeInteger(value, 4);
  }

  /**
   * <p>Write a int as four bytes into the current stream at the next
   * available location.  This method is similar to java.io.DataOutput
   * interface, however is designed to be explicit in the size of the
   * information to be stored without loss of precision.  The int will be
   * truncated if the value will not fit into a 4-bytes.  If the long will fit
   * into fewer bytes, bytes will be padded to make it 4</p>
   * @param value The value to write to the current position of this stream.
   * @return true on success, false if the write could not be completed.
   * @throws IOException if no stream is opened or another IO error occurs.
   */
  @Override
  public boolean writeIntAsFourBytes(int value) throws IOException {
    return writeInteger(value, 4);
  }

  /**
   * <p>Write a long into the current stream at the next available
   * location.  This method is similar to java.io.DataOutput interface,
   * however is designed to be explicit in the size of the information to be
   * stored without loss of precision.  The long will be truncated if the
   * value will not fit into 8 bytes.</p>
   * @param value The value to write to the current position of this stream.
   * @return true on success, false if the write could not be completed.
   * @throws IOException if no stream is opened or another IO error occurs.
   */
  @Override
  public boolean writeLong(long value) throws IOException {
    return writeInteger(value , 8);
  }

  /**
   * <p>Write an array of bytes to the stream starting at the current location.</p>
   * @param bytes The values to write.
   * @return true on success, false if the write could not be completed.
   * @throws IOException if no stream is opened or another IO error occurs.
   */
  @Override
  public boolean writeBytes(byte[] bytes) throws IOException {
    // A null array throws NullPointerException here, before any write.
    return writeToSegments(bytes, 0, bytes.length);
  }

  /**
   * <p>Write an array of bytes to the stream starting at the current
   * location.</p>
   * @param bytes The values to write.
   * @param offset The position to start writing from the array.
   * @param length The number of bytes to write.
   * @return true on success, false if the write could not be completed.
   * @throws IOException if no stream is opened or another IO error occurs.
   */
  @Override
  public boolean writeBytes(byte[] bytes, int offset, int length) throws IOException {
    return writeToSegments(bytes, offset, length);
  }


  //== Disable interface reader methods ===========================================

  /**
   * <p>Disabled IEndianReader.</p>
   * @return The byet read.
   * @throws IOException on read errros.
   * @throws UnsupportedOperationException
   */
  @Override
  public byte readByte() throws IOException {
    throw new UnsupportedOperationException();
  }

  /**
   * <p>Disabled IEndianReader.</p>
   * @return The short read.
   * @throws IOException on read errros.
   * @throws UnsupportedOperationException
   */
  @Override
  public short readShort() throws IOException {
    throw new UnsupportedOperationException();
  }

  /**
   * <p>Disabled IEndianReader.</p>
   * @return The integer read.
   * @throws IOException on read errros.
   * @throws UnsupportedOperationException
   */
  @Override
  public int readInt() throws IOException {
    throw new UnsupportedOperationException();
  }

  /**
   * <p>Disabled IEndianReader.</p>
   * @return The long read.
   * @throws IOException on read errros.
   * @throws UnsupportedOperationException
   */
  @Override
  public long readLong() throws IOException {
    throw new UnsupportedOperationException();
  }

  /**
   * <p>Disabled IEndianReader.</p>
   * @return The bytes read.
   * @throws IOException on read errros.
   * @throws UnsupportedOperationException
   */
  @Override
  public byte[] readBytes(int amount) throws IOException {
    throw new UnsupportedOperationException();
  }

  /**
   * <p>Disabled IEndianReader.</p>
   * @return The number of bytes read.
   * @throws IOException on read errros.
   * @throws UnsupportedOperationException
   */
  @Override
  public int readBytes(byte[] readInto, int offset, int amount) throws IOException {
	  throw new UnsupportedOperationException();
  }

  //== Implementation =============================================================

  /**
   * <p>Write a data type which is specified in the mannter parameter.  The
   * method can handle integers of up to 8 bytes.</p>
   * @param value The value to write to the current position of this stream.
   * @param mantter The number of bytes to extract from value and
   * write to this stream.
   * @return true on success, false if the write could not be completed.
   */
  private boolean writeInteger(long value, int mantter) {
    // Only sizes up to 8 bytes are accepted, which is the size of the long and of the scratch
    // array. A size of zero or less writes nothing.
    if (mantter > 8) {
      throw new IllegalArgumentException();
    }
    // The first byte in the buffer contains the LSB in little endian order
    for (int index = 0 ; index < mantter ; index++) {
      // Store the value was are going to store into the stream
      scratch[index] = (byte)(value & 0xFFL);
      // The shift is arithmetic, so negative values supply 0xFF bytes; this only matters for
      // widths above the value's own size.
      value = value >> 8;
    }
    // ok, we now have our bytes which represent our requested value.
    // check for endian-ness and the mantter is greater than ONE
    if (mantter > 1 && Endian.LITTLE != byteOrder) {
      // since we will reverse every byte, we only need to move half way.
      byte rewrite;
      // Example with mantter 4: positions 0 and 3 swap, then 1 and 2. For an odd width the middle
      // byte stays where it is.
      int   pivot = mantter / 2;
      int   index = mantter;
      for (int position = 0 ; position < pivot ; position++) {
        rewrite = scratch[position];
        scratch[position] = scratch[index - position - 1];
        scratch[index - position - 1] = rewrite;
      }
    }
    // write out our byte array we have already sorted out endian-ness for...
    return writeToSegments(scratch, 0, mantter);
  }

  /**
   * <p>Write bytes to the stream starting at the current position for as many
   * bytes as the caller requested or until an exception occurs writing.</p>
   * @param values The data to write to this buffer.
   * @param offset The offset to start writing from.
   * @param length The number of bytes to contain in this call.
   * @return true on success, false if memory ran out while writing.
   */
  private boolean writeToSegments(byte[] values, int offset, int length) {
    int written = 0;
    // firstly we fetch the amount of space in our current segment we can use
    int used = currentSegment.getRemaining();
    // Fast path: the whole write fits in the current segment.
    if (used >= length) {
      currentSegment.append(values, offset, length);
    } else {
      // remember the state so it can be restored if a new segment cannot be
      // allocated
      int savedSegmentIndex = segmentIndex;
      BufferSegment savedSegment = currentSegment;
      int savedSegmentPosition = currentSegment.getPosition();
      long savedLength = this.length;
      long savedPosition = position;
      try {

        int newOffset;
        int space;

        // we will determine the amount of bytes we can write and write them.
        // if the amount we cant write exeeds our offset, write the bytes we can
        // otherwise write the bytes requested
        while (length > 0) {

          // are we able to write the whole amount to our current segment?
          if (length > used) {
            newOffset = used;
          } else {
            newOffset = length;
          }
          // we will now write to our current segment
          currentSegment.append(values, offset, newOffset);
          // update the status of the copy and do we have more to write?
          offset += newOffset;
          length -= newOffset;
          // have we got more to write?
          if (0 != length) {
            // update the segment record space used
            advanceSegment();
            // A segment reused after seeking backwards starts at write position 0, so the whole
            // block is available.
            used = currentSegment.getRemaining();
          } else {
            break;
          }
        }

      } catch (OutOfMemoryError error) {
        // restore the saved state and truncate the buffer there.
        segmentIndex = savedSegmentIndex;
        currentSegment = savedSegment;
        currentSegment.setPosition(savedSegmentPosition);
        this.length = savedLength;
        position = savedPosition;
        // ok, we can now truncate the file
        truncate();
        return false;
      }
    }
    // we were able to write the data requested to the buffer
    return true;
  }

  /**
   * <p>Create a new segment to write data to.</p>
   */
  private void advanceSegment() {
    // determine which segment we will be using..
    if ((segments.size() <= (segmentIndex + 1)) || (null == segments.get(segmentIndex + 1))) {
      currentSegment = new BufferSegment(this, segmentIndex + 1);
      segments.add(currentSegment);
    } else {
      currentSegment = segments.get(segmentIndex + 1);
    }
    // resume writing into the new segment
    segmentIndex++;
    currentSegment.setPosition(0);
  }

  /**
   * <p>Update the length value retained from the segments.</p>
   */
  private void updateLength() {
    // Length only grows here; it shrinks only through truncate or reset.
    if (position > length) {
      length = position;
    }
  }
}
