package com.jalrolor.reports.common.filemanagement;

import org.apache.poi.poifs.filesystem.DirectoryEntry;
import com.jalrolor.reports.common.asserts.CrystalAssert;

import java.io.File;
import java.io.IOException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Manages a Physical File that holds Pmt related data.
 *
 * @see com.jalrolor.reports.common.filemanagement.RandomAccessPhysicalFile
 * @see com.jalrolor.reports.common.filemanagement.PmtFileManager
 * @see com.jalrolor.reports.common.filemanagement.PmtStreamInfo
 */
public class PmtFileHolder
{
  private final File _file;
  private final RandomAccessPhysicalFile _ram;
  // Holds type, name and other information about stream
  private PmtStreamInfo _streamInfo;

  // this is used for assigning stream numbers (0 means not assigned yet)
  private int _streamNumber;
  /**
   * Count of outstanding acquire() calls. release() reports true only when it falls back to zero.
   */
  private int _useCount;
  private DirectoryEntry _directoryEntry = null;
  private static final Logger _logger;
  /**
   * Creates a new anonymous PmtFileHolder, using a temporary file.
   */
  protected PmtFileHolder(PmtStreamInfo stream) throws IOException
  {  
    this._streamNumber = 0;
    this._useCount = 0;
    // Each holder gets its own temp file. close() closes and deletes it.
    this._file = File.createTempFile("JRCPmtFileHolder", ".tmp");
    this._ram = new RandomAccessPhysicalFile(this._file, "rw");
    this._streamInfo = stream;
  }

  /**
   * Creates a new named PmtFileHolder, using a temporary file.
   */
  public PmtFileHolder(String streamName, int streamType) throws IOException
  {	
    this._streamNumber = 0;
    this._useCount = 0;
    this._file = File.createTempFile("JRCPmtFileHolder", ".tmp");
    this._ram = new RandomAccessPhysicalFile(this._file, "rw");

    this._streamInfo = new PmtStreamInfo();
    this._streamInfo.setKind(streamType);
    this._streamInfo.setName(streamName);
  }

  public RandomAccessPhysicalFile getFile()
  {
    return this._ram;
  }

  protected String getStreamKey()
  {
    return this._streamInfo.toKey();
  }

  protected String getStreamName()
  {
    return this._streamInfo.getName();
  }

  protected void setStreamNumber(int streamNumber)
  {
    this._streamNumber = streamNumber;
  }

  /**
   *
   * @return The ole stream number, or 0 if there is none
   */
  public int getStreamNumber()
  {
    return this._streamNumber;
  }

  /**
   *
   * @return The stream type
   */
  public int getStreamType()
  {
    return this._streamInfo.getKind();
  }

  /**
   * The file must be closed before delete(), because an open handle can make the delete fail. The
   * close failure is only logged so the delete is still attempted.
   */
  protected void close()
  {	
    try
    {
        this._ram.close();
    }
    catch (IOException e)
    {	
    	_logger.error("Pmt file holder could not be closed and may not have been deleted from disk");
    }
    
    if (!this._file.delete())
    {	
        // This should fail only when there's a programming error.
        // Likely to be a never-closed RandomAccessFile or InputStream.
        CrystalAssert.assertTrue(false);
    }
  }

  protected void acquire()
  {
    ++this._useCount;
  }

  /**
   * Returns true only on the release that takes the count from 1 to 0. An unbalanced release
   * asserts and leaves the count at zero.
   */
  protected boolean release()
  {
    boolean returnMe = false;

    if (this._useCount <= 0)
    {
      // The caller just released the holder more often
      // than self acquired the holder.
      CrystalAssert.assertTrue(false);
      returnMe = false;
    }
    else
    {
      --this._useCount;
      if (this._useCount == 0)
      {
        returnMe = true;
      }
      else
      {
        returnMe = false;
      }
    }

    return returnMe;
  }


  /**
   * @return The DirectoryEntry this Holder is opened against
   */
   public DirectoryEntry getDirectoryEntry()
   {
       return this._directoryEntry;
   }

  public void setDirectoryEntry(DirectoryEntry entry)
  {
      this._directoryEntry = entry;
  }
  
  static {
  	_logger = LogManager.
  			getLogger("com.jalrolor.reports.common.filemanagement.PmtFileHolder");
  }
}
