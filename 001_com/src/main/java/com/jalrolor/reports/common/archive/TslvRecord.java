package com.jalrolor.reports.common.archive;

public class TslvRecord extends RecordBase
{

    public TslvRecord(int id)
    {
        super(id);
        offset = 0L;
        lengthSize = 0;
        spare = 0;
        checksumByte = 0;
    }

    @Override
    public void clearValue()
    {
        super.clearValue();
        offset = 0L;
        lengthSize = 0;
        spare = 0;
        checksumByte = 0;
    }

    /**
     * offset is the stream position just past the length placeholder; lengthSize is the
     * placeholder's width in bytes: 0, 1, 2 or 4.
     */
    long offset;
    int lengthSize;
    int spare;
    int checksumByte;
}
