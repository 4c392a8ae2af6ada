package com.dranetor.reports.common.filemanagement;

import java.io.Closeable;
import java.io.IOException;

/**
 * A storage that can be read and written at any position, like a file.
 */
public interface RandomAccessStorage extends Closeable {

	void flush() throws IOException;

	long getFilePointer() throws IOException;

	long length() throws IOException;

	/**
	 * @return the byte read (0 to 255), or -1 at the end of the storage
	 */
	int read() throws IOException;

	/**
	 * @return the number of bytes read, or -1 at the end of the storage
	 */
	int read(byte[] b, int off, int len) throws IOException;

	void seek(long pos) throws IOException;

	void setLength(long newLength) throws IOException;

	void write(int b) throws IOException;

	void write(byte[] b, int off, int len) throws IOException;

	/**
	 * @return the object to synchronize on when the storage is shared
	 */
	Object sync();
}
