package com.dranetor.reports.exporters.excel.libs.biff;

/**
 * This class implements the methods used to calculate sizes of BIFF records
 * based upon the various versions of the format.
 *
 */
public final class BIFFRecordSize {

  /**
   * Return the fixed data size of the given Biff record type.
   *
   * @param recordType the Biff record type.
   * @param version the BIFF version, which changes the size of some records.
   * @return the size of the data in bytes.
   */
  public static final int getRecordSize(final BIFFRecordType recordType,final BIFFEnums.BIFFVersion version) {
  // Only the listed type codes have a fixed size, and any other throws IllegalArgumentException.
  // Some sizes depend on version, e.g. 0x0809 gives 16 for BIFF8 and 8 otherwise.
  switch(recordType.getTypeCode()){
    case  0x0006:
      return 22;
    case  0x000A:
      return 0;
    case  0x001B:
      return 2;
    case  0x0026:
    case  0x0027:
    case  0x0028:
    case  0x0029:
      return 8;
    case  0x0031:
      return 15;
    case  0x003C:
      return 0;
    case  0x003D:
      return 18;
    case  0x0041:
      return 10;
    case  0x0055:
      return 2;
    case  0x005D:
      return 34;
    case  0x007D:
      return 12;
    case  0x0080:
      return 8;
    case  0x0081:
      return 2;
    case  0x0085:
      return 8;
    case  0x008D:
      return 2;
    case  0x0092:
      return 2;
    case  0x0099:
      return 2;
    case  0x00A1:
      return 34;
    case  0x00BE:
      return 6;
    case  0x00D7:
      return 4;
    case  0x00E0:
      return BIFFEnums.BIFFVersion.BIFF8==version? 20 : 16;
    case  0x00E5:
      return 2;
    case  0x00EB:
      return 0;
    case  0x00EC:
      return 0;
    case  0x00ED:
      return 0;
    case  0x00FC:
      return 8;
    case  0x00FD:
      return 10;
    case  0x00FF:
      return 2;
    case  0x0161:
      return 2;
    case  0x01B7:
      return 2;
    case  0x01B8:
      return 8;
    case  0x0200:
      return 14;
    case  0x0201:
      return 6;
    case  0x0203:
      return 14;
    case  0x0208:
      return 16;
    case  0x020B:
      return BIFFEnums.BIFFVersion.BIFF8==version? 16 : 12;
    case  0x0225:
      return 4;
    case  0x023E:
      return BIFFEnums.BIFFVersion.BIFF8==version? 18 : 10;
    case  0x0293:
      return 4;
    case  0x041E:
      return 3;
    case  0x0809:
      return BIFFEnums.BIFFVersion.BIFF8==version? 16 : 8;
    default:
      throw new IllegalArgumentException("Unkown record type");
    }
  }

  /* Rounds value down to a multiple of align. */
  private int alignDown(int value, int align) {
    // For example, alignDown(8222, 4) is 8220. align must not be zero, or % throws
    // ArithmeticException.
    return value - value % align;
  }

  /**
   * Computes the written size of data that may be split over continue records.
   *
   * @param dataSize size of the data
   * @param alignment space reserved at the start of the first record
   * @param padByte unit the data sections are aligned to
   */
  public long getContinuedSize(final long dataSize, final int alignment, final byte padByte) {
    // Data under 8224 bytes fits in one record plus its 4-byte header, e.g. 100 gives 104.
    if(dataSize < 8224L) return (dataSize + 4L);

    long length = 4L;
    int maxRecordSize = 8224;

    length += alignment;  // Room for padding at start of subexpression.
    int capacity = maxRecordSize - alignment;
    long resultSize = dataSize - alignment;

    // Only whole pad units fit in the first record. With alignment 2 and padByte 4, a capacity of
    // 8222 rounds down to 8220.
    int alignedCapacity = alignDown(capacity, padByte);
    length += alignedCapacity;
    capacity -= alignedCapacity;
    resultSize -= alignedCapacity;

    capacity = maxRecordSize;
    while(true) {
      // Each continue record adds its own 4-byte header.
      length += 4L;
      if(resultSize < capacity) {
        return length + resultSize;
      }
      int aligned = alignDown(capacity, padByte);
      length += aligned;
      resultSize -= aligned;
    }
  }
}
