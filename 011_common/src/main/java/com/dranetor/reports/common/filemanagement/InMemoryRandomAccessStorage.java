package com.dranetor.reports.common.filemanagement;

import java.io.IOException;
import java.io.OutputStream;

/**
 * A {@link RandomAccessStorage} held in memory, that can grow up to a limit.
 */
public interface InMemoryRandomAccessStorage extends RandomAccessStorage {

	/**
	 * @return whether count more bytes fit without growing
	 *         beyond the limit
	 */
	boolean fits(int count);

	/**
	 * @return the largest length the storage may grow to
	 */
	long limit();

	/**
	 * Sets the length; when clear is true the bytes beyond the new length are zeroed.
	 */
	void setLength(long newLength, boolean clear) throws IOException;

	/**
	 * Writes the whole content to the stream.
	 */
	void writeTo(OutputStream out) throws IOException;
}
