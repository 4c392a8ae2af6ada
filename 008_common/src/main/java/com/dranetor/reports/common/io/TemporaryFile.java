package com.dranetor.reports.common.io;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

import org.apache.log4j.Logger;

/**
 * Temporary file wrapper.
 * The associated temporary file is deleted (if possible) when the object is closed or finalized, so the temporary
 * file does not accumulate around when the application is over.
 *
 * @see TemporaryFileTable
 */
public class TemporaryFile {
    private final File tempFile;
    private final BufferedRandomAccessFile file;
    private static final Logger logger = Logger.getLogger("com.dranetor.reports.common.filemanagement.TemporaryFile");

    /**
     * Creates this temporary file given a prefix and a suffix, using a default read and write buffer size.
     *
     * @param prefix prefix to use for the temporary file.
     * @param ext    extension to use for the temporary file.
     * @throws IOException if there is some error accessing the data
     */
    public TemporaryFile(String prefix, String ext) throws IOException {
        // File.createTempFile creates the empty file on disk at once and needs a prefix of at
        // least three characters.
        tempFile = File.createTempFile(prefix, ext);
        // "rw" opens the new file for both reading and writing; if this throws, the file just
        // created stays on disk.
        RandomAccessFile randomAccessFile = new RandomAccessFile(tempFile, "rw");
        file = new BufferedRandomAccessFile(randomAccessFile);
    }

    /**
     * Creates this temporary file given a prefix and a suffix, using the given read and write buffer size.
     *
     * @param prefix prefix to use for the temporary file.
     * @param ext    extension to use for the temporary file.
     * @param size   read and write buffer size for this temporary file.
     * @throws IOException if there is some error accessing the data
     */
    public TemporaryFile(String prefix, String ext, int size) throws IOException {
        tempFile = File.createTempFile(prefix, ext);
        RandomAccessFile randomAccessFile = new RandomAccessFile(tempFile, "rw");
        file = new BufferedRandomAccessFile(randomAccessFile, size);
    }

    /**
     * Closes this temporary file. Pending writes are flushed, the underlying file is closed and the corresponding
     * temporary file is deleted.
     */
    public void close() {
        try {
            // The store is closed first so pending buffered writes reach the file and its handle
            // is released before the delete.
            file.close();
        } catch (IOException ex) {
            logger.error("Temporary file could not be closed and may not have been deleted from disk");
        }
        // The delete runs even when closing failed, and its result is ignored. Calling close
        // again, as finalize does, only repeats the close and delete.
        tempFile.delete();
    }

    /**
     * Gets the BufferedRandomAccessFile associated to this temporary file so as to perform input and output operations.
     *
     * @return the BufferedRandomAccessFile associated to this temporary file
     */
    public BufferedRandomAccessFile getStore() {
        return file;
    }

    /**
     * Gets the fully qualified path associated to this temporary file.
     *
     * @return the fully qualified path associated to this temporary file
     */
    public String getPath() {
        return tempFile.getAbsolutePath();
    }

    /**
     * Ensures the destruction of this object at the end of its life.
     *
     * @throws Throwable (declared to comply with Java semantics)
     */
    protected void finalize() throws Throwable {
        // This may close and delete a second time after an explicit close.
        close();
    }

}
