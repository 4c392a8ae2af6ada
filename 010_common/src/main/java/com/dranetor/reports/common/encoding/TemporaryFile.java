package com.dranetor.reports.common.encoding;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

import org.apache.log4j.Logger;

/**
 * Owns one file created in the system temp directory together with a buffered read/write view of
 * it. delete() closes the view and removes the file.
 */
public class TemporaryFile
{
    /**
     * The file wrapped by this temporary file
     */
    private final File file;
    /**
     * Storage interface to the file wrapped by this temporary file.
     */
    private final BufferedRandomAccessFile storage;

    private static final Logger logger = Logger.getLogger("com.dranetor.reports.common.filemanagement.TemporaryFile"); //NOI18N

    /**
     * Creates a temporary file for storing document data.
     * @param prefix The prefix to use for the file name.
     * @param suffix The suffix used for the file name.  If <code>null</code>, then ".tmp" is used.
     * @throws IOException Thrown if the temporary file could not be created
     */
    public TemporaryFile(String prefix, String suffix) throws IOException
    {
        // create the temporary file
        this.file = File.createTempFile(prefix, suffix);

        // The file is opened for both reading and writing so that the buffered view can read back
        // what it writes.
        RandomAccessFile raFile = new RandomAccessFile(this.file, "rw"); //NOI18N

        this.storage = new BufferedRandomAccessFile(raFile);
    }

    /**
     * Creates a temporary file for storing document data.
     * @param prefix The prefix to use for the file name.
     * @param suffix The suffix used for the file name.  If <code>null</code>, then ".tmp" is used.
     * @param memorySize The size in bytes of the buffered file system implementation.
     * @throws IOException Thrown if the temporary file could not be created
     */
    public TemporaryFile(String prefix, String suffix, int memorySize) throws IOException
    {
        // create the temporary file
        this.file = File.createTempFile(prefix, suffix);

        RandomAccessFile raFile = new RandomAccessFile(this.file, "rw"); //NOI18N

        // memorySize sets the read buffer length in the buffered view.
        this.storage = new BufferedRandomAccessFile(raFile, memorySize);
    }

    /**
     * Deletes the temporary file from storage (if it is not already deleted).
     */
    public void delete()
    {
        try
        {
            this.storage.close();
        }
        catch (IOException closeException)
        {
            // The file is still deleted after a failed close, but deletion of a file that is still
            // open can fail on some platforms.
            logger.error("Temporary file could not be closed and may not have been deleted from disk"); //NOI18N
        }
        // Calling this again is harmless: close is repeated and File.delete just returns false.
        this.file.delete();
    }

    /**
     * Gets the storage interface to the temporary file.
     * @return The buffered random access file interface for reading/writing to the temporary file.
     */
    public BufferedRandomAccessFile getStorage()
    {
        return this.storage;
    }

    /**
     * Acts as a fallback so that an abandoned instance still removes its file when it is
     * collected.
     */
    protected void finalize() throws Throwable
    {
        delete();
    }
}
