/*
 * Read side of the binary streams: single numbers, a new array of a requested length, or a fill of
 * part of a caller's array.
 */
package com.dranetor.reports.exporters.binary;

import java.io.IOException;

public interface DataSource extends SeekableStream {
	byte readByte() throws IOException;
	short readShort() throws IOException;
	int readInt() throws IOException;
	long readLong() throws IOException;
	
	byte[] readBytes(int howMuch) throws IOException;
	int readBytes(byte[] array, int arrayOffset, int howMuch) throws IOException;
}
