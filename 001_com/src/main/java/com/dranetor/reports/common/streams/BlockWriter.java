package com.dranetor.reports.common.streams;

import java.io.IOException;

/**
 * Destination that spilled collections write their blocks of bytes to.
 */
public interface BlockWriter
{
    /**
     * Writes len bytes of b, starting at off.
     */
    void write(byte[] b, int off, int len) throws IOException;
}
