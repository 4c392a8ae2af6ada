/*
 * Serializes an object into an in-memory archive and returns a stream over the written bytes. The
 * caller supplies a StoreDelegate that writes itself and builds the exception to throw. toStream
 * runs the write, then closes the archive and the memory file. Any SaveLoadException or
 * IOException on the way becomes that delegate's error.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.CrystalRuntimeException;
import com.dranetor.reports.common.SaveLoadException;
import com.dranetor.reports.common.archive.IOutputArchive;
import com.dranetor.reports.common.archive.TslvOutputRecordArchive;
import com.dranetor.reports.common.filemanagement.RandomAccessMemoryFile;

import java.io.IOException;
import java.io.InputStream;

class StoreHelper
{
  /**
   * writeTo fills the archive, and createError supplies the unchecked exception that is thrown for
   * a failure while writing or closing.
   */
  public interface StoreDelegate
  {
    void writeTo( IOutputArchive oa ) throws SaveLoadException;

    CrystalRuntimeException createError();
  }

  /**
   * Writes the StoreDelegate to a TslvOutputRecordArchive on top of a RandomAccessMemoryFile
   * and returns a stream for it.
   * 
   * @param sd
   * @return
   */
  public static InputStream toStream(StoreDelegate sd)
  {
    RandomAccessMemoryFile memoryFile = new RandomAccessMemoryFile();
    TslvOutputRecordArchive oa = new TslvOutputRecordArchive(memoryFile, 3072);
    try
    {
      try
      {
        sd.writeTo(oa);
        return memoryFile.openInputStream();
      }
      catch (SaveLoadException e)
      {
        throw sd.createError();
      }
      finally
      {
        // By Java's finally rules, an error while closing the archive replaces the stream being
        // returned or any exception already thrown. The inner finally still closes the memory
        // file.
        try
        {
          oa.close();
        }
        catch (SaveLoadException e)
        {
          throw sd.createError();
        }
        finally
        {
          memoryFile.close();
        }
      }
    }
    catch (IOException e)
    {
      throw sd.createError();
    }
  }
}
