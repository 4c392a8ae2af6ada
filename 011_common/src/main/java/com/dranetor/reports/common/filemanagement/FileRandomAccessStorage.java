package com.dranetor.reports.common.filemanagement;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * FileRandomAccessStorage repackages a <code>RandomAccessFile</code> into a <code>RandomAccessStorage</code>.
 */
public final class FileRandomAccessStorage implements RandomAccessStorage
{

	/**
	 * Every call goes directly to this file. This class does no buffering of its own.
	 */
	private final RandomAccessFile file;

	/**
	 * Build a FileRandomAccessStorage connected to a RandomAccessFile
	 *
	 * @param name Filename.
	 * @param mode Open file mode, as accepted by RandomAccessFile.
	 * @exception FileNotFoundException
	 */
	public FileRandomAccessStorage(String name, String mode) throws FileNotFoundException
	{
		file = new RandomAccessFile(name, mode);
	}

	/**
	 * Build a FileRandomAccessStorage connected to a RandomAccessFile
	 *
	 * @param f Existing file.
	 * @param mode Open file mode, as accepted by RandomAccessFile.
	 * @exception FileNotFoundException
	 */
	public FileRandomAccessStorage(File f, String mode) throws FileNotFoundException
	{
		file = new RandomAccessFile(f, mode);
	}

	/**
	 * Build a FileRandomAccessStorage wrapper around a RandomAccessFile
	 *
	 *@param f Existing RandomAccessFile.
	 */
	public FileRandomAccessStorage(RandomAccessFile f)
	{
		file = f;
	}

	/**
	 * Writes on a RandomAccessFile go straight to the file, so there is nothing to flush here.
	 */
	public void flush() throws IOException
	{
	}

	public long getFilePointer() throws IOException
	{
		return file.getFilePointer();
	}

	public long length() throws IOException
	{
		return file.length();
	}

	public int read() throws IOException
	{
		return file.read();
	}

	public int read(byte[] b, int off, int len) throws IOException
	{
		return file.read(b, off, len);
	}

	public void seek(long pos) throws IOException
	{
		file.seek(pos);
	}

	public void setLength(long newLength) throws IOException
	{
		file.setLength(newLength);
	}

	public void write(int b) throws IOException
	{
		file.write(b);
	}

	public void write(byte[] b, int off, int len) throws IOException
	{
		file.write(b, off, len);
	}

	public void close() throws IOException
	{
		file.close();
	}

	public RandomAccessFile getRandomAccessFile()
	{
		return file;
	}

    /**
     * The file object is the lock shared by filters that wrap this storage.
     */
    public Object sync() {
        return file;
    }

}    // FileRandomAccessStorage
