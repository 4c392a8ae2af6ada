package com.jalrolor.reports.common.filemanagement;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Owns one file in the default temporary directory, together with its open buffered read/write
 * stream. closeAndDelete ends both.
 */
public class TemporaryFile
{
    private final File file;
    private final BufferedRandomAccessFile stream;
    private static final Logger log = LogManager.getLogger("com.jalrolor.reports.common.filemanagement.TemporaryFile");

    /**
     * @throws IOException If the temporary file cannot be created or opened.
     * @see java.io.File#createTempFile(java.lang.String, java.lang.String)
     */
    public TemporaryFile(String name, String suffix) throws IOException
    {
        this.file = File.createTempFile(name, suffix);
        RandomAccessFile raf = new RandomAccessFile(this.file, "rw");
        this.stream = new BufferedRandomAccessFile(raf);
    }

    /** Same as above, only specifies the size of the buffer
    * @see java.io.File#createTempFile(java.lang.String, java.lang.String)
     */
   public TemporaryFile(String name, String suffix, int bufferSize) throws IOException 
   {
       this.file = File.createTempFile(name, suffix);
       RandomAccessFile raf = new RandomAccessFile(this.file, "rw");
       this.stream = new BufferedRandomAccessFile(raf, bufferSize);
   }

    /** 
     *  Closes the stream to the file and then deletes the file.  Always call this method
     *  at the end of working with this file, in order to delete the file from disk.
     */
    public void closeAndDelete()
    {
        try
        {
            // A failed close is only logged, and the delete below still runs.
            this.stream.close();
        }
        catch (IOException e)
        {
            log.error("Temporary file could not be closed and may not have been deleted from disk");
        }
        // The stream is closed first because some platforms refuse to delete a file that is still
        // open.
        this.file.delete();
    }

    /**
     * Returns the shared stream, which is closed once closeAndDelete has run.
     */
    public BufferedRandomAccessFile getStream()
    {
        return this.stream;
    }

    public String getAbsolutePath()
    {
        return this.file.getAbsolutePath();
    }

    /**
     * If the temporary file falls out of scope without having been previously closed/deleted,
     * the finalize method will close and delete it for the client
     * 
     * @see java.lang.Object#finalize()
     */
    @Override
    protected void finalize() throws Throwable
    {
        // Runs closeAndDelete again even if the client already called it.
        closeAndDelete();
    }
}
