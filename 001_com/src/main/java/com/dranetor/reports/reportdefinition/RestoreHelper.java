package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.CrystalRuntimeException;
import com.dranetor.reports.common.SaveLoadException;
import com.dranetor.reports.common.archive.IInputArchive;
import com.dranetor.reports.common.archive.TslvInputRecordArchive;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads back, through a record archive, an object that StoreHelper.toStream wrote into memory.
 */
class RestoreHelper
{
  public interface RestoreDelegate<T>
  {
    T readFrom( IInputArchive ia ) throws SaveLoadException;

    CrystalRuntimeException createRestoreError();
  }

  /**
   * Reads the stream that StoreHelper.toStream returned through a TslvInputRecordArchive and
   * hands the archive to the RestoreDelegate.
   *
   * @param stream the saved state
   * @param rd reads the object back
   * @return what the delegate read
   */
  public static <T> T restoreFromStream(InputStream stream, RestoreDelegate<T> rd)
  {
    // The same saved state is read again on every undo after a redo, so the stream is taken back
    // to its start first.
    if (stream.markSupported())
    {
      try
      {
        stream.reset();
      }
      catch (IOException e)
      {
        throw rd.createRestoreError();
      }
    }
    TslvInputRecordArchive ia = new TslvInputRecordArchive(stream, 3072);
    // As in StoreHelper, every SaveLoadException, from reading or from closing, is replaced by the
    // delegate's own error.
    try
    {
      return rd.readFrom(ia);
    }
    catch (SaveLoadException e)
    {
      throw rd.createRestoreError();
    }
    finally
    {
      try
      {
        ia.close();
      }
      catch (SaveLoadException e)
      {
        throw rd.createRestoreError();
      }
    }
  }
}
