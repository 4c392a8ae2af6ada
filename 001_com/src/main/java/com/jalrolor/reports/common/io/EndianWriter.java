package com.jalrolor.reports.common.io;

import com.jalrolor.reports.common.CommonUtils;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.jalrolor.reports.common.filemanagement.SeekableDataOutput;

import java.io.IOException;
import java.io.OutputStream;

/**
 * An EndianWriter wraps an outputstream, writing data to it whilst taking into
 * account the byte order specified by the endianness.
 */
public class EndianWriter extends EndianIOHandler implements IEndianWriter {

  /**
   * Fixed set of attachment kinds, compared by identity or by code.
   */
  public final static class AttachedStreamType {

    public static final int NONE_CODE = 0;
    public static final int OUTPUT_CODE = 1;
    public static final int SEEKABLE_CODE = 2;

    public static final AttachedStreamType NONE = new AttachedStreamType(
        NONE_CODE);
    public static final AttachedStreamType OUTPUT = new AttachedStreamType(
        OUTPUT_CODE);
    public static final AttachedStreamType SEEKABLE = new AttachedStreamType(
        SEEKABLE_CODE);

    private final int code;

    private AttachedStreamType(int code) {
      this.code = code;
    }

    public int getCode() {
      return code;
    }

    public final static AttachedStreamType fromCode(int code) {
      switch (code) {
        case NONE_CODE:
          return NONE;
        case OUTPUT_CODE:
          return OUTPUT;
        case SEEKABLE_CODE:
          return SEEKABLE;
        default:
          CrystalAssert.assertTrue(false);
          return new AttachedStreamType(code);
      }
    }

    @Override
    public final String toString() {
      switch (code) {
        case NONE_CODE:
          return "NoStreamAttached";
        case OUTPUT_CODE:
          return "OutputStreamAttached";
        case SEEKABLE_CODE:
          return "SeekableDataOutputAttached";
        default:
          return "unknown";
      }
    }

  }

  /**
   * Records which of output and seekable is live. attach always detaches first, so at most one is
   * non-null.
   */
  private AttachedStreamType attachedType = AttachedStreamType.NONE;

  private OutputStream output;

  private SeekableDataOutput seekable;

  private byte[] scratch = new byte[8];

  public EndianWriter() {}

  public EndianWriter(OutputStream output) {
    this.output = output;
    attachedType = AttachedStreamType.OUTPUT;
  }

  public EndianWriter(SeekableDataOutput seekable) {
    this.seekable = seekable;
    attachedType = AttachedStreamType.SEEKABLE;
  }

  @Override
  public boolean attach(Object obj) {
    // OutputStream is tested first, so an object that is both takes the OUTPUT path. Any other
    // type returns false and keeps the current attachment.
    if (obj instanceof OutputStream) {
      attachOutput((OutputStream) obj);
    } else if (obj instanceof SeekableDataOutput) {
      attachSeekable((SeekableDataOutput) obj);
    } else {
      return false;
    }
    return true;
  }

  private void attachOutput(OutputStream output) {
    detach();
    this.output = output;
    attachedType = AttachedStreamType.OUTPUT;
  }

  private void attachSeekable(SeekableDataOutput seekable) {
    detach();
    this.seekable = seekable;
    attachedType = AttachedStreamType.SEEKABLE;
  }

  @Override
  public void detach() {
    seekable = null;
    output = null;
    attachedType = AttachedStreamType.NONE;
  }

  /** Writes the lowest byte of a 64 bit value to the stream. */
  @Override
  public boolean writeByte(long value) throws IOException {
    // Only the low byte is kept, so 0x1FF writes 0xFF.
    return writeByte((byte) (value & 0xFF));
  }

  /** Writes the lowest byte of a 32 bit value to the stream. */
  @Override
  public boolean writeByte(int value) throws IOException {
    return writeByte((byte) (value & 0xFF));
  }

  /** Writes the lowest byte of a 16 bit value to the stream. */
  @Override
  public boolean writeByte(short value) throws IOException {
    return writeByte((byte) (value & 0xFF));
  }

  /** Writes an 8 bit value to the stream. */
  @Override
  public boolean writeByte(byte value) throws IOException {
    return writeInteger(value, 1);
  }

  /** Writes the lowest 16 bits of a value to the stream. */
  @Override
  public boolean writeShort(long value) throws IOException {
    // Masked to 16 bits, so 0x12345 writes 0x2345.
    return writeInteger((int) (value & 0xFFFF), 2);
  }

  /** Writes a 16 bit signed value to the stream. */
  @Override
  public boolean writeShort(int value) throws IOException {
    return writeInteger(value, 2);
  }

  /** Writes a 16 bit signed value to the stream. */
  @Override
  public boolean writeShort(short value) throws IOException {
    return writeInteger(value, 2);
  }

  /** Writes the lowest 32 bits of a value to the stream. */
  @Override
  public boolean writeInt(long value) throws IOException {
    // Values of 0x80000000 or more become negative ints, but only the low 4 bytes are written, so
    // the output is unchanged.
    return writeInteger((int) (value & 0xffffffffL), 4);
  }

  /** Writes a 32 bit signed value to the stream. */
  @Override
  public boolean writeInt(int value) throws IOException {
    return writeInteger(value, 4);
  }

  /** Writes an 64 bit signed value to the stream. */
  @Override
  public boolean writeLong(long value) throws IOException {
    return writeInteger(value, 8);
  }

  /**
   * Writes an array of bytes to the stream.
   */
  @Override
  public boolean writeBytes(byte[] bytes) throws IOException {
    return writeBytes(bytes, 0, bytes.length);
  }

  @Override
  public boolean writeBytes(byte[] bytes, int offset, int length) throws IOException {
    // Arguments are validated before the attachment check, so bad arguments throw
    // IllegalArgumentException even when nothing is attached.
    if (null == bytes || offset < 0 || length < 0 || (offset + length) > bytes.length) {
      throw new IllegalArgumentException("invalid arguments for writeBlob()");
    }
    switch (attachedType.getCode()) {
      case AttachedStreamType.NONE_CODE:
        // With nothing attached, a write throws rather than returning false.
        throw new NullPointerException();
      case AttachedStreamType.OUTPUT_CODE:
        output.write(bytes, offset, length);
        break;
      case AttachedStreamType.SEEKABLE_CODE:
        seekable.write(bytes, offset, length);
        break;
      // attachedType is only ever set to the three constants, so this branch is not reached.
      default:
        return false;
    }
    return true;
  }

  /**
   * Writes an integer value of a given number of bytes. If
   * <code>count</code> is larger than 8 an
   * IndexOutOfBoundsException is thrown.
   * 
   * @param value the value to be written.
   * @param count the number of bytes to write
   * @throws IOException if there is an error from the underlying stream
   * @throws IndexOutOfBoundsException if <code>count</code> is larger
   * than 8.
   */
  public boolean writeInteger(long value, int count) throws IOException {
    // A count of 0 writes nothing. A negative count reaches writeBytes with a negative length and
    // throws IllegalArgumentException.
    if (count > 8)
      throw new IndexOutOfBoundsException("Cannot write more than 8 bytes");
    for (int i = 0; i < count; i++) {
      // Low byte first gives the little-endian layout, which is reversed below for any other
      // endian.
      scratch[i] = (byte) (value & 0xFF);
      value >>= 8;
    }
    if (count > 1 && Endian.LITTLE != getEndian()) {
      reverseBytes(new CommonUtils.ByteArray(scratch), 0, count);
    }
    return writeBytes(scratch, 0, count);
  }

  /**
   * Returns whether the source supports random access or not.
   */
  @Override
  public boolean isSeekable() {
    // Only a SeekableDataOutput attachment can seek. With an OutputStream, the position methods
    // throw.
    return attachedType == AttachedStreamType.SEEKABLE;
  }

  /**
   * Returns the current 'file pointer' of the source.
   */
  @Override
  public long getPosition() throws IOException, UnsupportedOperationException {
    if (!isSeekable()) {
      throw new UnsupportedOperationException();
    }
    return seekable.getFilePointer();
  }

  /**
   * Changes the current 'file pointer' of the source to the specified
   * value.
   */
  @Override
  public long seek(long offset) throws IOException,
      UnsupportedOperationException {
    if (!isSeekable()) {
      throw new UnsupportedOperationException();
    }
    seekable.seek(offset);
    // Returns the requested offset, not a pointer read back from the target.
    return offset;
  }

  @Override
  public long skip(long count) throws IOException,
      UnsupportedOperationException {
    if (!isSeekable()) {
      throw new UnsupportedOperationException();
    }
    // Returns the new absolute position.
    return seek(getPosition() + count);
  }

  @Override
  public long rewind() throws IOException, UnsupportedOperationException {
    if (!isSeekable()) {
      throw new UnsupportedOperationException();
    }
    return seek(0);
  }

}
