package com.dranetor.reports.common.filemanagement;

import com.jalrolor.reports.common.filemanagement.BufferedRandomAccessFile;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
* A temporary random access file to which content is written and read.
* It is used for persisting data on disk. The file is created with
* File.createTempFile from the given prefix and suffix.
*/

public class TemporaryFile {
  private final File file;
  private final BufferedRandomAccessFile randomAccessFile;

  private static final Logger logger = LogManager.getLogger(TemporaryFile.class);

  /**
   * Constructs an instance of TemporaryFile with the given prefix and
   * extension. See createTempFile in the File class for more details of
   * the parameters. A Random Access File is associated with the file
   * @param prefix
   * @param suffix
   */
  public TemporaryFile(String prefix, String suffix) throws IOException{
    // createTempFile puts the file in the system temp directory and needs a prefix of at least
    // three characters.
    file = File.createTempFile(prefix, suffix);
    randomAccessFile = new BufferedRandomAccessFile(new RandomAccessFile(file, "rw")); //$NON-NLS-1$
  }

  public TemporaryFile(String prefix, String suffix, int bufferSize) throws IOException{
    file = File.createTempFile(prefix, suffix);
    randomAccessFile = new BufferedRandomAccessFile(new RandomAccessFile(file, "rw"), bufferSize); //$NON-NLS-1$
  }

  /**
   * The file should be deleted as soon as possible to recover resources.
   * This method must be called before the object is destroyed by garbage
   * collection.
   */
  public void delete(){
          try {
            // Closing comes first so the handle is released before deletion; a failed close is
            // only logged and deletion is still tried.
            this.randomAccessFile.close();

                } catch (IOException e) {
                logger.error("Temporary file could not be closed and may not have been deleted from disk");
            }
    // The boolean result is ignored, so a failed delete goes unreported.
    this.file.delete();
  }

  public BufferedRandomAccessFile getRandomAccessFile(){
    return this.randomAccessFile;
  }

  /**
   * Returns the file name of this temporary file as a string
   **/
   public String getPath(){
     return file.getAbsolutePath();
   }

  /**
   * Deleting again from finalize is the fallback when delete was never called; a repeated close
   * must then be tolerated.
   */
  protected void finalize() throws Throwable{
    delete();
  }
}
