/*
 * Holds a batch's header counts and lengths and serialises them as one archive record with object
 * id 'm'. writeHeader picks the record id HEADER_ID or HEADER_ID_COMPRESSED from the compressed
 * flag. It stores row count, data length, flags, header length, a length-prefixed sizes array,
 * then case value, byte value and the flag. readHeader accepts any schema version up to
 * HEADER_ID_MAX, reads fields in that same order and treats the last three as optional.
 */
package com.dranetor.reports.saveddata.batch;

import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.common.archive.RecordInfo;
import com.dranetor.reports.saveddata.SavedDataResources;

class RecordHeader {

  private static final int HEADER_ID = 0x800;
  private static final int HEADER_ID_COMPRESSED = 0x801;
  /**
   * Highest record version readHeader accepts; a record with a larger schema version or another
   * object id is rejected with InvalidRecordFound.
   */
  private static final int HEADER_ID_MAX = 0x801;

  private int rowCount = 0;
  /**
   * Starts at -1; neither writeHeader nor readHeader touches it, so only setStartOffset changes
   * it.
   */
  private int startOffset = -1;
  private int dataLength = 0;
  private int flags = 0;
  private int headerLength = 0;
  private int [] sizes;
  private int caseValue = 0;
  private int byteValue = 0;
  private boolean compressed;

  void setRowCount(int newValue) {
    rowCount = newValue;
  }

  int getRowCount() {
    return rowCount;
  }

  int getStartOffset() {
    return startOffset;
  }

  void setStartOffset(int newValue) {
    startOffset = newValue;
  }

  void setDataLength(int newValue) {
    dataLength = newValue;
  }

  int getDataLength() {
    return dataLength;
  }

  int getFlags() {
    return flags;
  }

  void setFlags(int newValue) {
    flags = newValue;
  }

  int getHeaderLength() {
    return headerLength;
  }

  void setHeaderLength(int newValue) {
    headerLength = newValue;
  }

  /**
   * Returns the field itself, so changes a caller makes to the array show up in the next
   * writeHeader.
   */
  int [] getSizes() {
    return sizes;
  }

  int getCaseValue() {
    return caseValue;
  }

  int getByteValue() {
    return byteValue;
  }


  void setCaseValue(int value) {
    caseValue = value;
  }

  void setByteValue(int value) {
    byteValue = value;
  }

  boolean isCompressed() {
    return compressed;
  }

  void setCompressed(boolean value) {
    compressed = value;
  }

  void writeHeader(ITslvOutputRecordArchive primary)
      throws ReportException {

    if (!isCompressed()) {
      primary.startRecord(
        (int)'m',
        HEADER_ID,
        4
      );
    }
    else {
      primary.startRecord(
        (int)'m',
        HEADER_ID_COMPRESSED,
        4
      );
    }

    primary.storeInt32(getRowCount());
    primary.storeInt32(getDataLength());
    primary.storeInt32(getFlags());
    primary.storeInt32(getHeaderLength());
    int length = 0;
    // A null sizes array is written as length zero with no entries, so it reads back as an empty
    // array rather than null.
    if (sizes != null) {
      length = sizes.length;
    }
    primary.storeInt32(length);
    if (length > 0) {
      for (int i = 0; i < length; i++) {
        primary.storeInt32(sizes[i]);
      }
    }

    primary.storeInt32(getCaseValue());
    primary.storeInt32(getByteValue());
    primary.storeBoolean(isCompressed());
    primary.endRecord();
  }

  void readHeader(ITslvInputRecordArchive primary)
    throws ReportException {
    RecordInfo recordInfo = new RecordInfo();
    primary.loadAnyRecord(recordInfo);
    if(recordInfo.schemaVersion > HEADER_ID_MAX
       ||
       recordInfo.objectId != (int)'m') {

      throw new ReportException(SavedDataResources.getFactory(), "InvalidRecordFound");
    }
    rowCount = primary.loadInt32();
    dataLength = primary.loadInt32();
    flags = primary.loadInt32();
    headerLength = primary.loadInt32();
    int length = primary.loadInt32();
    // The count is checked against the bytes left in the record before the array is allocated,
    // which rejects negative counts and counts larger than the remaining record.
    if (length < 0 || length > primary.getNBytesLeftInRecord()) {
      throw new ReportException(SavedDataResources.getFactory(), "InvalidRecordFound");
    }
    sizes  = new int[length];
    if (length > 0) {
      for (int i = 0; i < length; i++) {
        int s = 0;
        sizes[i] = primary.loadInt32();
      }
    }
    // Records that end after the sizes leave case value, byte value and compressed unchanged,
    // which is 0, 0 and false on a new instance.
    if (primary.getNBytesLeftInRecord() > 0) {
      caseValue = primary.loadInt32();
      byteValue  = primary.loadInt32();
      compressed = primary.loadBoolean();
    }

    // Skips any bytes left in the record, so the reader ends up past this record however long it
    // is.
    primary.skipRestOfRecord();
  }

}
