/*
 * Holds an int named count, an offset and a length, stored as three little-endian 4-byte fields at
 * bytes 0, 4 and 8, which fill the RECORD_SIZE of 12 bytes. Offset and length are written and read
 * as unsigned 32-bit values, then cast to int.
 */
package com.dranetor.reports.saveddata.spill;

import com.jalrolor.reports.common.filemanagement.LERawData;

// Fixed-size entry locating a spilled value in storage.
class SpilledRecordEntry
{

    public SpilledRecordEntry(int i, int j, int k)
    {
        count = i;
        offset = j;
        length = k;
    }

    public SpilledRecordEntry(byte bytes[], int i)
    {
        readFrom(bytes, i);
    }

    void readFrom(byte bytes[], int i)
    {
        count = LERawData.getInt(bytes, i);
        offset = (int)LERawData.getUnsignedInt(bytes, i + 4);
        length = (int)LERawData.getUnsignedInt(bytes, i + 8);
    }

    void writeTo(byte bytes[], int i)
    {
        LERawData.putInt(count, bytes, i);
        LERawData.putLongAsInt(offset, bytes, i + 4);
        LERawData.putLongAsInt(length, bytes, i + 8);
    }

    int count;
    int offset;
    int length;
    public static final int RECORD_SIZE = 12;
}
