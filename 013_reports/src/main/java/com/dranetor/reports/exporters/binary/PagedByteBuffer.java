/*
 * Growable in-memory sink that stores bytes in a list of fixed-size pages, adding pages on demand
 * so existing data is not copied as it grows. The cursor is kept three ways, as the absolute
 * position, the current page with its index, and that page's write offset, and seek and nextPage
 * move them together. Every write ends in Page.write, which advances the page offset and the
 * owner's position and raises length, the highest position written. copyRange and toByteArray join
 * pages back into one array.
 */
package com.dranetor.reports.exporters.binary;

import java.io.IOException;
import java.nio.BufferOverflowException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PagedByteBuffer implements DataSink, DataSource {
	
	private static final int DEFAULT_PAGE_SIZE = 0x2800; // 10K;
	
	private final int pageSize;
	/**
	 * Page i holds the bytes from i * pageSize up to the start of the next page; the raw list
	 * needs a cast to Page on each get.
	 */
	private List pages = new ArrayList(64);
	private long position = 0;
	private int pageIndex = 0;
	private long length = 0;
	private Page currentPage;
	private byte[] scratch = new byte[8];
	
	private ByteOrder byteOrder = ByteOrder.LITTLE_ENDIAN;
	
	private final String tag;
	
	public PagedByteBuffer() {
		this(DEFAULT_PAGE_SIZE, null);
	}
	
	public PagedByteBuffer(int pageSize) {
		this(pageSize, null);
	}
	
	public PagedByteBuffer(String tag) {
		this(DEFAULT_PAGE_SIZE, tag);
	}
	
	public PagedByteBuffer(int pageSize, String tag) {
		this.pageSize = pageSize;
		nextPage();
		this.tag = tag;
		if (null != tag) {
			throw new UnsupportedOperationException();
		}
	}

	public boolean hasTag() {
		return (null != tag && 0 != tag.length());
	}
	
	public long getCapacity() {
		return length + 1;
	}
	
	/**
	 * Cuts the data off at the cursor: length drops to position, the pages after list index
	 * pageIndex are removed, and the current page is cleared past its write offset.
	 */
	public long truncate() {
		length = position;
		int i = pageIndex + 1;
		while (i < pages.size()) {
			pages.remove(i);
		}
		currentPage.truncate();
		return length;
	}
	
	public byte[] toByteArray() {
		// Java arrays are indexed by int, so a length of Integer.MAX_VALUE or more cannot be
		// returned as one array.
		if (length >= Integer.MAX_VALUE) {
			throw new OutOfMemoryError();
		}
		return copyRange(0, (int)length);
	}
	
	public byte[] getBytes(int howMany) {
		return copyRange(0, howMany);
	}
	
	public byte[] copyRange(long offset, int len)  {
		// A zero-length request or an empty buffer gives null rather than an empty array.
		if (0 == len || 0 == length) {
			return null;
		}
		if (offset < 0 || offset >= length) {
			throw new IllegalArgumentException();
		}
		if (len < 0 || len > Integer.MAX_VALUE) {
			throw new BufferOverflowException();
		}
		byte[] array = new byte[len];
		// Finds the first and last page and the in-page offsets; with pageSize 10240, offset 10000
		// and len 500, a full page 0 gives 240 bytes and page 1 the other 260.
		int firstBlock = (int)(offset / pageSize);
		int firstOfs = (int)(offset % pageSize);
		int lastBlock = (int)((offset + len) / pageSize);
		int lastOfs = (int)((offset + len) % pageSize);
		// A range ending exactly on a page boundary would otherwise reach one page too far: offset
		// 0 with len 10240 gives lastBlock 1, lowered to 0.
		if (0 == lastOfs) {
			--lastBlock;
		}
		int done = 0;
		int next = firstOfs;
		for (int i=firstBlock; i <= lastBlock; ++i) {
			Page page = (Page)pages.get(i);
			int howMuch = Math.min(page.getValidCount() - next, len - done);
			System.arraycopy(page.getData(), next, array, done, howMuch);
			done += howMuch;
			next = 0;
		}
		return array;
	}
	
	/**
	 * Keeps the first page, zeroed, as the only page and returns cursor and length to 0, so reuse
	 * needs no new allocation.
	 */
	public void reset() {
		if (0 == pages.size()) { 
			return;
		}
		Page rec = (Page)pages.get(0);
		pages.clear();
		rec.reset();
		pages.add(rec);
		position = 0;
		pageIndex = 0;
		length = 0;
		currentPage = rec;
	}
	
	public void setByteOrder(ByteOrder order) {
		this.byteOrder = order;
	}
	
	public ByteOrder getByteOrder() {
		return byteOrder;
	}
	
	public boolean setTarget(Object obj) throws UnsupportedOperationException {
		throw new UnsupportedOperationException();
	}
	
	public void detach() throws UnsupportedOperationException {
		throw new UnsupportedOperationException();
	}

	public boolean isSeekable() {
		return true;
	}
	
	public long getPosition() throws IOException, UnsupportedOperationException {
		return position;
	}
	
	public long seek(long offset) throws IOException, UnsupportedOperationException {
		// Out-of-range targets are clamped to 0..length instead of throwing, and skip, rewind and
		// seekToEnd, all built on seek, clamp the same way.
		if (offset < 0) {
			offset = 0;
		}
		else if (offset > length) {
			offset = length;
		}
		int pgIdx = (int)(offset / pageSize);
		int writeIdx = (int)(offset % pageSize);
		// The end of data on an exact page boundary has no page yet, so the cursor stays at the
		// full end of the last page and the next write calls nextPage; with pageSize 10240 and two
		// full pages, seek(20480) leaves page 1 at offset 10240.
		if (pgIdx == pages.size() && pgIdx > 0) {
			--pgIdx;
			writeIdx = pageSize;
		}
		if (pgIdx != pageIndex) {
			pageIndex = pgIdx;
			currentPage = (Page)pages.get(pgIdx);
		}
		currentPage.setWritePos(writeIdx);		
		position = offset;
		return position;
	}
	
	public long skip(long offset) throws IOException, UnsupportedOperationException {
		return seek(position + offset);
	}
	
	public long rewind() throws IOException, UnsupportedOperationException {
		return seek(0);
	}
	
	public long seekToEnd() throws IOException, UnsupportedOperationException {
		return seek(length);
	}
	
	public boolean writeLongAsByte(long value) throws IOException {
		return writeNumber(value, 1);
	}
	
	public boolean writeIntAsByte(int value) throws IOException {
		return writeNumber((long)value, 1);
	}
	
	public boolean writeShortAsByte(short value) throws IOException {
		return writeNumber((long)value, 1);
	}
	
	public boolean writeByte(byte value) throws IOException {
		return writeNumber((long)value, 1);
	}
	
	public boolean writeLongAsShort(long value) throws IOException {
		return writeNumber(value, 2);
	}
	
	public boolean writeIntAsShort(int value) throws IOException {
		return writeNumber((long)value, 2);
	}
	
	public boolean writeShort(short value) throws IOException {
		return writeNumber((long)value, 2);
	}
	
	public boolean writeLongAsInt(long value) throws IOException {
		return writeNumber(value, 4);
	}
	
	public boolean writeInt(int value) throws IOException {
		return writeNumber((long)value, 4);
	}
	
	public boolean writeLong(long value) throws IOException {
		return writeNumber(value, 8);
	}
	
	public boolean writeBytes(byte[] array) throws IOException {
		return writeRaw(array, 0, array.length);
	}
	
	public boolean writeBytes(byte[] array, int offset, int length) throws IOException {
		return writeRaw(array, offset, length);
	}
	
	public byte readByte() throws IOException {
		throw new UnsupportedOperationException();
	}
	
	public short readShort() throws IOException {
		throw new UnsupportedOperationException();
	}
	
	public int readInt() throws IOException {
		throw new UnsupportedOperationException();
	}
	
	public long readLong() throws IOException {
		throw new UnsupportedOperationException();
	}
	
	public byte[] readBytes(int howMany) throws IOException {
		throw new UnsupportedOperationException();
	}
	
	public int readBytes(byte[] array, int offset, int size) throws IOException {
		throw new UnsupportedOperationException();
	}
	
	private boolean writeNumber(long num, int size) throws IOException {
		if (size > 8) {
			throw new IllegalArgumentException();
		}
		for (int i=0; i < size; ++i) {
			scratch[i] = (byte)(0xFF & num);
			num >>= 8;
		}
		if (size > 1 && ByteOrder.LITTLE_ENDIAN != byteOrder) {
			int half = size / 2;
			int j = size;
			byte tmp;
			for (int i=0; i < half; ++i) {
				tmp = scratch[i];
				scratch[i] = scratch[j - i - 1];
				scratch[j - i - 1] = tmp;
			}
		}
		return writeRaw(scratch, 0, size);
	}
	
	private boolean writeRaw(byte[] data, int offset, int length) throws IOException {
		int capacity = currentPage.remaining();
		// Slow path: fills the rest of the current page, then moves to the next page and goes on;
		// writing 8 bytes at offset 10236 of a 10240-byte page puts 4 bytes in each page.
		if (capacity < length) {
			int oldPage = pageIndex;
			long oldLength = this.length;
			long oldPos = position;
			try {
				int remaining = length;
				while (remaining > 0) {
					int amount =
							(remaining > capacity) ? capacity : remaining;
					currentPage.write(data, offset + (length - remaining), amount);
					remaining -= amount;
					if (0 != remaining) {
						nextPage();
						capacity = currentPage.remaining();
					}
				}
				return true;
			}
			catch(OutOfMemoryError oome) {
				pageIndex = oldPage;
				this.length = oldLength;
				position = oldPos;
				truncate();
			}
			return false;
		}
		else {
			currentPage.write(data, offset, length);
			return true;
		}
	}
	
	private void nextPage() {
		// Reuses the following page if one exists, as after seeking back, without clearing it, so
		// later writes overwrite its bytes in place.
		if (pages.size() > pageIndex + 1 && null != pages.get(pageIndex + 1)) {
			currentPage = (Page)pages.get(pageIndex + 1);
		}
		else {
			currentPage = new Page(this, pageIndex + 1);
			pages.add(currentPage);
		}
		++pageIndex;
		currentPage.setWritePos(0);
	}
	
	private void updateLength() {
		if (position > length) {
			length = position;
		}
	}
	
	/**
	 * One fixed-size block: writePos is where the next byte goes, and validCount is the furthest
	 * offset written, which limits what copyRange takes.
	 */
	private class Page 
	{
		private final int pageIndex;
		private final PagedByteBuffer owner;
		
		private final byte[] data;
		private int writePos = 0;
		private int validCount = 0;
		
		Page(PagedByteBuffer owner, int idx) {
			this.owner = owner;
			data = new byte[owner.pageSize];
			Arrays.fill(data, (byte)0);
			this.pageIndex = idx;
		}
		
		byte[] getData() {
			return data;
		}
		
		int getValidCount() {
			return validCount;
		}
		
		int remaining() {
			return data.length - writePos;
		}
		
		int getWritePos() {
			return writePos;
		}
		
		void setWritePos(int pos) {
			writePos = pos;
		}
		
		void reset() {
			Arrays.fill(data, (byte)0);
			writePos = 0;
			validCount = 0;
		}
		
		void truncate() {
			Arrays.fill(data, writePos, data.length - 1, (byte)0);
			validCount = writePos;
		}
		
		/**
		 * The caller must keep length within remaining(), as writeRaw does by splitting; the
		 * owner's position moves with the page, so both cursors stay in step.
		 */
		void write(byte[] src, int offset, int length) {
			System.arraycopy(src, offset, data, writePos, length);
			writePos += length;
			owner.position += length;
			if (validCount < writePos) {
				validCount = writePos;
			}
			owner.updateLength();
		}
	}
	
}

// PagedByteBuffer
