/*
 * A DataOutput whose write position can be moved and queried, and whose written bytes can be
 * reopened as an input stream.
 */
package com.dranetor.reports.common.encoding;

import java.io.DataOutput;
import java.io.IOException;
import java.io.InputStream;

public interface SeekableDataOutput extends DataOutput
{
   void seek(long offset) throws IOException;
   long getFilePointer() throws IOException;
   void close() throws IOException;
   InputStream openInputStream() throws IOException;
}
