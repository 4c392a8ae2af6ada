package com.dranetor.reports.saveddata.spill;

import com.dranetor.reports.common.io.ByteIO;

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
        count = ByteIO.readInt32(bytes, i);
        offset = (int)ByteIO.readUInt32(bytes, i + 4);
        length = (int)ByteIO.readUInt32(bytes, i + 8);
    }

    void writeTo(byte bytes[], int i)
    {
        ByteIO.writeInt32(count, bytes, i);
        ByteIO.writeUInt32(offset, bytes, i + 4);
        ByteIO.writeUInt32(length, bytes, i + 8);
    }

    int count;
    int offset;
    int length;
    public static final int RECORD_SIZE = 12;
}
