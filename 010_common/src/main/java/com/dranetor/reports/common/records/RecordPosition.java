package com.dranetor.reports.common.records;

public class RecordPosition extends TypedRecord
{
    /**
     * offset is the stream position just after the size field, so that field starts at offset
     * minus width.
     */
    long offset = 0L;
    int width = 0;  // width of the size field: 0, 1, 2 or 4 bytes
    int reserved = 0;
    int lowByte = 0;   // low tag byte folded into the checksum

    public RecordPosition(int typeCode) {
      super(typeCode);
    }
}
