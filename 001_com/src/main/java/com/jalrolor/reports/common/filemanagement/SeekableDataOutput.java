/*
 * A DataOutput that can also move and report its write position, be closed, and hand its written
 * bytes back as an InputStream.
 */
package com.jalrolor.reports.common.filemanagement;

import java.io.DataOutput;
import java.io.IOException;
import java.io.InputStream;

public abstract interface SeekableDataOutput
    extends DataOutput
{
    public abstract void seek(long position) throws IOException;

    public abstract void close() throws IOException;

    public abstract long getFilePointer() throws IOException;

    public abstract InputStream toInputStream() throws IOException;
}
