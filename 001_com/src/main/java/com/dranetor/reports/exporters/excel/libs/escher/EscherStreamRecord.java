package com.dranetor.reports.exporters.excel.libs.escher;

import com.dranetor.reports.common.io.IEndianWriter;

import java.io.IOException;

/**
EscherStreamRecords handles records that are logical blobs of data outside Escher
but which shall be written with an Escher header to an output stream. The body is
written through the owning BSE record.
*/
abstract class EscherStreamRecord extends EscherRecord {

    /**
     * The owning BSE record. It holds the blip bytes, and writeBody hands off to it.
     */
    protected final FbseRecord container;
    /**
     * Set by the caller; it is not derived from anything in this class.
     */
    private long streamOffset;
    private long streamSize;

    //-------------------------------------------------------------------------
    // Constructor
    //-------------------------------------------------------------------------
    public EscherStreamRecord(FbseRecord container, short recordBlipType) {
        super(recordBlipType);
        this.container = container;
    }

    //-------------------------------------------------------------------------
    // Manage record data
    //-------------------------------------------------------------------------
    public void setStreamSize(long streamSize) {
        this.streamSize = streamSize;
    }

    public void setStreamOffset(long streamOffset) {
        this.streamOffset = streamOffset;
    }

    public long getStreamSize() {
        return this.streamSize;
    }

    public long getStreamOffset() {
        return this.streamOffset;
    }

    /**
     * Subclasses decide how the bitmap bytes are stored. Writing still goes through the container.
     */
    public abstract void setData(byte[] bitmapData);

    //-------------------------------------------------------------------------
    // Persistence helper methods
    //-------------------------------------------------------------------------
    protected void writeBody(IEndianWriter os)
    throws IOException
    {
        // The body bytes come from the container, not from this record. streamSize and
        // streamOffset are not consulted here.
        container.writeBlip(os);
    }

}
