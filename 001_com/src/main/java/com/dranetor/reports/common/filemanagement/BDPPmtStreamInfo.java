package com.dranetor.reports.common.filemanagement;

/**
 * Index and position range of a stream.
 */
public class BDPPmtStreamInfo {
    /**
     * Index identifies the stream; start and end give its byte range within the shared storage.
     */
    private final int index;
    private final long start;
    private final long end;

    public BDPPmtStreamInfo(int index, long start, long end){
        this.index = index;
        this.start = start;
        this.end = end;
    }

    public long getEnd()
    {
        return end;
    }

    public long getStart() {
        return start;
    }

    public int getIndex() {
        return index;
    }

    /**
     * Callers build the info as (version, offset, length): the index is the stream's version or
     * record id, start its offset and end its length.
     */
    public int getVersion() {
        return index;
    }

    public int getRecordId() {
        return index;
    }

    public long getOffset() {
        return start;
    }

    public long getLength() {
        return end;
    }

}
