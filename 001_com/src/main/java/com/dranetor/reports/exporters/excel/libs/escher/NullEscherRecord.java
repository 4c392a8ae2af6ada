/*
 * Models an Escher record with an empty body, so only its header can ever be serialized, and its
 * reported sizes all follow from a zero body length.
 */
package com.dranetor.reports.exporters.excel.libs.escher;

import com.dranetor.reports.common.io.IEndianWriter;

import java.io.IOException;

/**
 * Record with an empty body; only its header is written.
 *
 */
final class NullEscherRecord extends EscherBinaryRecord
{
    /**
     * Constructor
     */
    public NullEscherRecord()
    {
    }

    /**
     * @see com.dranetor.reports.exporters.excel.libs.escher.EscherBinaryRecord#getBinaryData()
     */
    @Override
    public byte[] getBinaryData()
    {
        // Returns null rather than an empty array, because there is no body data.
        return null;
    }

    /**
     * @see com.dranetor.reports.exporters.excel.libs.escher.EscherRecord#getTotalSize()
     */
    @Override
    public long getTotalSize()
    {
        // A zero body plus the 8-byte header gives a total size of 8.
        return getBodySize() + HEADER_SIZE;
    }

    /**
     * @see com.dranetor.reports.exporters.excel.libs.escher.EscherRecord#getBodySize()
     */
    @Override
    public long getBodySize()
    {
        return 0L;
    }

    /**
     * @see com.dranetor.reports.exporters.excel.libs.escher.EscherRecord#write(com.dranetor.reports.common.io.IEndianWriter, boolean)
     */
    @Override
    public void write(IEndianWriter writer, boolean writeHeader) throws IOException
    {
        // With writeHeader false nothing is written at all; with true, the header goes out with
        // length 0, taken from getBodySize().
        if (writeHeader)
        {
            writeHeader(writer);
        }
    }
}
