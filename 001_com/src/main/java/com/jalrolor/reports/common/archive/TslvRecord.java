package com.jalrolor.reports.common.archive;

public class TslvRecord extends RecordBase
{

    public TslvRecord(int id)
    {
        super(id);
        offset = 0L;
        lengthSize = 0;
        dataLength = 0;
        checksumByte = 0;
    }

    @Override
    public void clearValue()
    {
        super.clearValue();
        offset = 0L;
        lengthSize = 0;
        dataLength = 0;
        checksumByte = 0;
    }

    /**
     * offset is the stream position just past the length placeholder; lengthSize is the
     * placeholder's width in bytes: 0, 1, 2 or 4. dataLength is the body length a reader took from
     * that field.
     */
    long offset;
    int lengthSize;
    int dataLength;
    int checksumByte;
}
