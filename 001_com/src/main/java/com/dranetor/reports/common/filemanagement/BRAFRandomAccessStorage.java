/*
 * Adapts a BufferedRandomAccessFile to RandomAccessStorage by passing position, length, seek,
 * read, write and close straight to the wrapped file; flush does nothing and setLength always
 * throws.
 */
package com.dranetor.reports.common.filemanagement;

import com.jalrolor.reports.common.filemanagement.BufferedRandomAccessFile;

import java.io.IOException;

public class BRAFRandomAccessStorage implements RandomAccessStorage {
	private final BufferedRandomAccessFile file;
	/**
	 * One reused array per instance, so each single-byte write goes through the array write call
	 * without allocating.
	 */
	private byte[] singleByte = new byte[1];

	public BRAFRandomAccessStorage(BufferedRandomAccessFile file) {
		this.file = file;
	}

	public void flush() throws IOException {
		// Nothing to flush here.
	}

	public long getFilePointer() throws IOException {
		return file.getFilePointer();
	}

	public long length() throws IOException {
		return file.length();
	}

	public int read() throws IOException {
		return file.read();
	}

	public int read(byte[] b, int off, int len) throws IOException {
		// Returns len as passed rather than a count from the file, so callers never get -1 here.
		file.readFully(b, off, len);
		return len;
	}

	public void seek(long pos) throws IOException {
		file.seek(pos);
	}

	public void setLength(long newLength) throws IOException {
		throw new UnsupportedOperationException("BufferedRandomAccessFile does not support setLength");
	}

	/**
	 * Hands back the wrapped file itself.
	 */
	public Object sync() {
		return file;
	}

	public void write(int b) throws IOException {
		singleByte[0] = (byte)b;
		file.write(singleByte, 0, 1);
	}

	public void write(byte[] b, int off, int len) throws IOException {
		file.write(b, off, len);
	}

	public void close() throws IOException {
		file.close();
	}
}
