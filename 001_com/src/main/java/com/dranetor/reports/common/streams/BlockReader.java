package com.dranetor.reports.common.streams;

import java.io.IOException;

/**
 * Source that spilled collections read their blocks of bytes back from.
 */
public interface BlockReader
{
    /**
     * Fills b completely with the next bytes of the source.
     */
    void read(byte[] b) throws IOException;
}
