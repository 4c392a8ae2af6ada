/*
 * Makes a RandomAccessFile usable as a SeekableDataOutput. openInputStream reads through the same
 * file descriptor, so reading starts at the current file pointer and moves it.
 */
package com.dranetor.reports.common.encoding;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

public class FileSeekableOutput extends RandomAccessFile implements SeekableDataOutput
{
    public FileSeekableOutput(String filename, String mode) throws FileNotFoundException
    {
        super(filename, mode);
    }

    public FileSeekableOutput(File filename, String mode) throws FileNotFoundException
    {
        super(filename, mode);
    }

    public InputStream openInputStream() throws IOException
    {
        return new FileInputStream(this.getFD());
    }
}
