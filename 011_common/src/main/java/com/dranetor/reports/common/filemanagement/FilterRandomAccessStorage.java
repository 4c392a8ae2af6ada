package com.dranetor.reports.common.filemanagement;

import java.io.IOException;

/**
 * FilterRandomAccessStorage is the superclass of all classes that filter RandomAccessStorage.
 * The basis of the FilterRandomAccessStorage class is to call all the methods of the underlying RandomAccessStorage class as is.
 * This is to allow the concrete subclasses to add additional functionality or provide additional interfaces while retaining the original capabilities.
 */
public class FilterRandomAccessStorage implements RandomAccessStorage {

	/**
	 * Protected so subclasses can reach the wrapped storage directly, skipping this class's own
	 * overrides.
	 */
	protected RandomAccessStorage ras;
	private final Object syncObject;

	public FilterRandomAccessStorage(RandomAccessStorage randomaccessstorage) {
		ras = randomaccessstorage;
		// Takes the wrapped storage's lock so every filter over the same storage synchronizes on
		// one object. A null storage falls back to this filter.
		syncObject = ras == null ? this : ras.sync();
	}

	public void flush() throws IOException {
		ras.flush();
	}

	public long getFilePointer() throws IOException {
		return ras.getFilePointer();
	}

	public long length() throws IOException {
		return ras.length();
	}

	public int read() throws IOException {
		return ras.read();
	}

	public int read(byte abyte0[], int i, int j) throws IOException {
		return ras.read(abyte0, i, j);
	}

	public void seek(long l) throws IOException {
		ras.seek(l);
	}

	public void setLength(long l) throws IOException {
		ras.setLength(l);
	}

	public void write(int i) throws IOException {
		ras.write(i);
	}

	public void write(byte abyte0[], int i, int j) throws IOException {
		ras.write(abyte0, i, j);
	}

    /**
     * Flushes the contents of any internal buffers, and then closes the underlying <code>RandomAccessStorage</code> objects.
     * @exception IOException If an I/O error occurs.
     */
	public void close() throws IOException {
		// The flush must come first so a subclass's buffered data reaches the storage before it
		// closes; the storage is closed even when the flush fails.
		try {
			flush();
		} finally {
			ras.close();
		}
	}

	public Object sync() {
		return syncObject;
	}

    /**
     * Are reads and writes always done straight through to the underlying
     * ras with no buffering?  May be used to optimize reading by
     * bypassing this when it's an InMemoryRandomAccessStorage.
     */
    public boolean isBypassable() {
        return false;
    }


}
