/*
 * Write side of the binary streams: each method writes one value or a byte range at the current
 * position and returns a success flag. The AsByte, AsShort and AsInt variants take a wider value,
 * and the implementations here write only its low-order bytes of the named width.
 */
package com.dranetor.reports.exporters.binary;

import java.io.IOException;

public interface DataSink extends SeekableStream {
	
	boolean writeLongAsByte(long value) throws IOException;
	boolean writeIntAsByte(int value) throws IOException;
	boolean writeShortAsByte(short value) throws IOException;
	boolean writeByte(byte value) throws IOException;
	boolean writeLongAsShort(long value) throws IOException;
	boolean writeIntAsShort(int value) throws IOException;
	boolean writeShort(short value) throws IOException;
	boolean writeLongAsInt(long value) throws IOException;
	boolean writeInt(int value) throws IOException;
	boolean writeLong(long value) throws IOException;
	
	boolean writeBytes(byte[] array) throws IOException;
	boolean writeBytes(byte[] array, int offset, int length) throws IOException;
	
}
