package com.dranetor.reports.common.filemanagement;

import java.io.DataOutput;
import java.io.IOException;
import java.io.InputStream;

/**
 * Provides capabilities similar to DataOutput, with seeking and the ability
 * to read back the written data.
 */
public interface SeekableDataOutput extends DataOutput
{
   /**
    * Sets the file-pointer offset, measured from the beginning of this file, at which 
    * the next write occurs.
    */
   void seek(long l) throws IOException;

   /**
    * Closes this serializer and releases any system resources associated with the 
    * stream.
    * @throws IOException
    */
   void close() throws IOException;
   /**
    * Returns the current offset in this file.
    */
   long getFilePointer() throws IOException;
   /**
    * open an InputStream wrapping the written data
    */
   InputStream openInputStream() throws IOException;
}
