package com.dranetor.reports.exporters.excel.libs.biff;

import com.dranetor.reports.common.NotImplementedException;
import com.dranetor.reports.common.io.IEndianReader;
import com.dranetor.reports.common.io.IEndianWriter;

import java.io.IOException;

/**
 * The abstract base for all BIFF Records.
 *
 */
public abstract class BIFFRecordBase {

  private final         BIFFRecordType recordType;

  public BIFFRecordBase(final BIFFRecordType recordType) {
    this.recordType = recordType;
  }

  /**
   * Get the BIFF record type for this class
   * @return the record type
   */
  public final BIFFRecordType getRecordType() {
    return recordType;
  }

  /**
   * @return the BIFF version, always BIFF8
   */
  public final BIFFEnums.BIFFVersion getBIFFVersion() {
    // Every record reports BIFF8, whatever its type.
    return BIFFEnums.BIFFVersion.BIFF8;
  }


  /**
   * Returns the total size of the complete record including the 4-byte header, in bytes.
   *
   * @return    The total Record Size
   */
  protected final int getRecordLength() {
    // For example, a data size of 16 gives a total of 20.
    return 4 + this.getDataLength();
  }


  /**
   * Builds the header for this record's type and data size.
   *
   */
  public final byte[] getHeader() {
    return buildHeader(getRecordType(), getDataLength());
  }

  /**
   * build a BIFF record header
   * @param recordType record type
   * @param dataSize data size
   * @return the bytes
   */
  static final byte[] buildHeader(final BIFFRecordType recordType, int dataSize) {
    // Both fields are little-endian 16-bit values, so type 0x0809 with 16 data bytes becomes 09 08
    // 10 00. Only the low 16 bits of each value are kept.
    byte[] header = new byte[4];
    header[0] = (byte)(recordType.getTypeCode() & 0xff);
    header[1] = (byte)(0xff & (recordType.getTypeCode() >> 8));
    header[2] = (byte)(dataSize & 0xff);
    header[3] = (byte)(0xff & (dataSize >> 8));
    return header;
  }

  protected boolean writeHeader(final IEndianWriter writer) throws IOException {
    return (writer.writeInt(this.getRecordType().getTypeCode())
            && writer.writeInt(this.getDataLength()));
  }

  /**
   * Reads in the data for this record and computes the size of the record.
   *
   * @param     reader The place to read the data from.
   * @return    True if the read was successful.  False, if unable to read the type of the record.
   * @exception IOException
   * @exception NotImplementedException This method is not implemented.
   */
  public final boolean readRecord(final IEndianReader reader) throws IOException, NotImplementedException {
    // Reading is not supported; this always throws, so it never returns a value.
    throw new NotImplementedException("JRC00002602");
  }

  /**
   * Writes a section of a complete record as a record of the given type.<br>
   * The record header is written here.
   *
   * @param writer the destination
   * @param recordType the type written in the header
   * @param data the record bytes, may be null for an empty part
   * @param offset start of the part in data
   * @param length length of the part, at most 8224 bytes
   * @return true
   * @throws IOException
   */
  public static final boolean writeRecord
  (final IEndianWriter writer, final BIFFRecordType recordType, final byte[] data,
   int offset, int length) throws IOException {
    // Args
    assert (null != writer &&
            length >= 0 &&
            length <= 8224 &&
            offset >= 0 &&
            (null == data || offset <= data.length)); // allow for an 0 length NULL record.

    // Type, please...
    writer.writeInt(recordType.getTypeCode());

    // All continued parts are prefixed by a length, even for the main record.
    writer.writeInt(length);

    // Data
    if(length > 0) writer.writeBytes(data, offset, length);
    // Always returns true. A zero length writes only type and length, which is why data may be
    // null.
    return true;
  }

  /**
   * Write the record, splitting data beyond 8224 bytes into continue records.
   *
   * @param writer the destination
   * @return true if written
   * @throws IOException
   */
  public final boolean write(final IEndianWriter writer) throws IOException {
    // getBytes includes the 4-byte header, so 8228 total bytes is the largest record written in one
    // piece.
    byte[] data = getBytes();
    // 4-byte header plus at most 8224 bytes of data fit into a single record
    if(data.length <= 8228) {
      return writer.writeBytes(data);
    }

    // These are the bytes left after the header and the first 8224 data bytes. For example, 20000
    // total bytes leaves 11772, written as continue parts of 8224 and 3548. The header inside data
    // is not written; a new one with size 8224 replaces it.
    int extLength = data.length - 4 - 8224;

    // head
    writer.writeBytes(buildHeader(getRecordType(), 8224));

    // First bit
    writer.writeBytes(data, 4, 8224);

    // start extension on the separate data buffer.
    int extOffset = 4 + 8224;

    // Each pass writes one continue record of at most 8224 bytes and advances by the same amount.
    // The loop ends once every byte after the first part is written.
    while(extLength > 0) {

      int recLength  = Math.min(extLength, 8224);

      // Write the continue record
      writer.writeInt(BIFFRecordType.CONTINUE.getTypeCode());
      writer.writeInt(recLength);
      writer.writeBytes(data, extOffset, recLength);

      // prep for next loop
      extLength -= recLength;
      extOffset += recLength;
    }

    return true;
  }

  /**
   * Size of the record data, excluding the header.
   */
  public int getSize() {
    return getDataLength();
  }

  /*
   * Size of the record data, excluding the header.
   */
  public abstract int getDataLength();

  /*
   * The complete record bytes, including the header.
   */
  public abstract byte[] getBytes();

}
