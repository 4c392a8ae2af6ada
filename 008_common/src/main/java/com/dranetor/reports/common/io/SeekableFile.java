package com.dranetor.reports.common.io;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;

/**
 * A class that implements random read\write access to files
 */
public class SeekableFile extends RandomAccessFile implements StreamProvider {
    /**
     * Construct a file access on a given file name.
     * @param fileName The name of the file to open.
     * @param useCase Select operation mode -- read-only or writable
     */
    public SeekableFile(String fileName, String useCase) throws FileNotFoundException {
        super(fileName, useCase);
    }

    /**
     * Construct a file access on a given File object
     * @param file The File object to open.
     * @param useCase Select operation mode -- read-only or writable
     */
    public SeekableFile(File file, String useCase) throws FileNotFoundException {
        super(file, useCase);
    }

    /**
     * Return an input stream that allows reading file contents sequentially but does not
     * support seeking. The stream shares the file descriptor of this file.
     * Closing any other stream for the same file will invalidate this stream.
     * @return InputStream object
     * @throws IOException
     */
    public InputStream openInputStream() throws IOException {
        // Move stream to the beginning of file
        seek(0);
        return new FileSource(this, getFD());
    }

    /**
     * Return an output stream that allows appending bytes to the file and does
     * not allow seeking. The stream shares the file descriptor of this file.
     * Closing any other stream for the same file will invalidate this stream.
     * @return OutputStream instance
     * @throws IOException
     */
    public OutputStream openOutputStream() throws IOException
    {
        // The stream writes wherever the shared file pointer currently is. Bytes stay in the
        // buffer until the stream is flushed or closed.
        return new BufferedOutputStream(
                    new FileSink(this, getFD()));
    }


    /**
     * File output stream that keeps a reference to the owning seekable file
     * and does nothing when finalized.
     */
    private static class FileSink extends FileOutputStream
    {
        private final SeekableFile owner;
        public FileSink(SeekableFile owner, FileDescriptor fd) {
            super(fd);
            this.owner = owner;
        }

        /**
         * With an empty finalize, collecting this stream does not close the descriptor that it
         * shares with the owner.
         */
        protected void finalize() {
            // NoOp
        }
    }

    /**
     * File input stream that keeps a reference to the owning seekable file
     * and does nothing when finalized.
     */
    private static class FileSource extends FileInputStream {
        private final SeekableFile owner;

        public FileSource(SeekableFile owner, FileDescriptor fd) {
            super(fd);
            this.owner = owner;
        }

        /**
         * With an empty finalize, collecting this stream does not close the descriptor that it
         * shares with the owner or with other streams.
         */
        protected void finalize() {
            // NoOp
        }
    }
}
