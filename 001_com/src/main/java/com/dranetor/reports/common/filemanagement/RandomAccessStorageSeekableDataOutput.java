package com.dranetor.reports.common.filemanagement;

import java.io.IOException;
import java.io.InputStream;

/**
 * Defers all DataOutput functionality to DataRandomAccessStorage and adds the
 * ability to create an InputStream on the data held in the storage.
 */
public class RandomAccessStorageSeekableDataOutput extends DataRandomAccessStorage
   implements SeekableDataOutput
{

   public RandomAccessStorageSeekableDataOutput(RandomAccessStorage ras)
   {
      super(ras);
   }

   @Override
   public InputStream openInputStream() throws IOException
   {
      // Always reads from offset 0, whatever the current write position is.
      return RandomAccessStorages.asInputStream(ras, 0);
   }

   public String toString()
   {
      return "RASSDO(" + ras + ')';
   }
}
