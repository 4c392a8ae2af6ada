package com.jalrolor.reports.common.filemanagement;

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

public class RandomAccessPhysicalFile extends RandomAccessFile implements SeekableDataOutput
{
    public RandomAccessPhysicalFile(String name, String mode) throws FileNotFoundException
    {
        super(name, mode);
    }

    public RandomAccessPhysicalFile(File file, String mode) throws FileNotFoundException
    {
        super(file, mode);
    }

    /**
     * @return an InputStream that starts at the beginning of this file and reads through this file's descriptor.
     * @throws IOException
     */
    @Override
    public InputStream toInputStream() throws IOException
    {
        // Reading starts at 0 because the returned stream shares this file's descriptor and
        // therefore its position.
        this.seek(0);
        return new RawFileInputStream(this.getFD());
    }

    /**
     * @return a buffered output stream that writes through this file's descriptor
     * @throws IOException
     */
    public OutputStream getOutputStream() throws IOException
    {
        // The caller must flush the returned stream, since buffered bytes reach the file only on
        // flush.
        return new BufferedOutputStream(new RawFileOutputStream(this.getFD()));
    }

    private class RawFileInputStream extends FileInputStream
    {

        public RawFileInputStream(FileDescriptor fd)
        {
            super(fd);
        }

        /*
         * (non-Javadoc)
         * 
         * @see java.io.FileInputStream#finalize()
         */
        protected void finalize()
        {
            // overrides finalize so as that it doesnt call close() and destroy the file descriptor
        }
    }

    /**
     * FileOutputStream that does not close the underlying file descriptor
     */
    private class RawFileOutputStream extends FileOutputStream
    {

        public RawFileOutputStream(FileDescriptor fd)
        {
            super(fd);
        }

        /*
         * (non-Javadoc)
         * 
         * @see java.io.FileOutputStream#finalize()
         */
        protected void finalize()
        {
            // overrides finalize so as that it doesnt call close() and destroy the file descriptor
        }
    }

}
