/*
 * Tracks the item IDs of one field that belong to a page. It keeps them as one inclusive range
 * while IDs arrive consecutively, and switches to a 125-byte bitmap at the first gap, repeat or
 * out-of-order ID. A page comes either from a Batch, which supplies the field index, or from a
 * stream, in which case source and context are null. write emits the field index as 16 bits, a
 * range flag, and then either the two bounds or the raw bitmap.
 */
package com.dranetor.reports.saveddata.batch;
import com.dranetor.reports.saveddata.saveddata.Batch;

import com.dranetor.reports.common.BitUtil;
import com.dranetor.reports.common.diagnostics.Assertions;
import com.dranetor.reports.common.io.OutputArchive;

import java.io.IOException;

/**
 * Each page is a continuous or non-continuous range of records
 * in a field.
 */
class Page {

	private Batch source = null;
	private OffsetTable context = null;
	private boolean fromStream = false;
	// the batch ID of the field
	private int fieldIndex = 0;
	private boolean isRange = true;
	private int rangeStart = -1;
	private int rangeEnd = -1;
	private RunBitmap bitmap = null;

	Page(Batch source, OffsetTable context) {
		this.source = source;
		this.context = context;
		fromStream = false;
		isRange = true;
		rangeStart = -1;
		rangeEnd = -1;
		fieldIndex = this.source.getBatchId();
	}

	/**
	 * Constructor for Pages read from a stream
	 */
	Page(int fieldIndex, boolean isRange) {
		this.source = null;
		this.context = null;
		fromStream = true;

		this.fieldIndex = fieldIndex;
		this.isRange = isRange;
		if (this.isRange) {
			rangeStart = -1;
			rangeEnd = -1;
		}
		else {
			bitmap = new RunBitmap();
		}

	}

	void add(int itemId) {
		if (isRange) {
			if (rangeStart == -1) {
				rangeStart = itemId;
				rangeEnd = itemId;
			}
			else if (rangeEnd == itemId - 1) {
				rangeEnd = itemId;
			}
			else {
				isRange = false;
				bitmap = new RunBitmap();
				bitmap.setRange(rangeStart, rangeEnd);
				bitmap.set(itemId);
			}
		}
		else {
			bitmap.set(itemId);
		}
	}

	boolean isRange() {
		return isRange;
	}

	int getRangeStart() {
		// Callers must check isRange first.
		Assertions.check(isRange);
		return rangeStart;
	}

	int getRangeEnd() {
		Assertions.check(isRange);
		return rangeEnd;
	}

	RunBitmap getBitmap() {
		Assertions.check(!isRange && bitmap != null);
		return bitmap;
	}

	void setRange(int rangeStart, int rangeEnd) {
		isRange = true;
		this.rangeStart = rangeStart;
		this.rangeEnd = rangeEnd;
		bitmap = null;
	}

	void setBitmap(RunBitmap bitmap) {
		isRange = false;
		this.bitmap = bitmap;
		rangeStart = -1;
		rangeEnd = -1;
	}

	int getFieldIndex() {
		return fieldIndex;
	}

	boolean isFromStream() {
		return fromStream;
	}

	void write(OutputArchive stream) throws IOException {
		stream.writeInt16(getFieldIndex());
		stream.writeBoolean(isRange);
		if (isRange) {
			stream.writeInt32(rangeStart);
			stream.writeInt32(rangeEnd);
		}
		else {
			bitmap.write(stream);
		}
	}

	final class RunBitmap {

		static final int SIZE = 125;

		byte[] bits = new byte[SIZE];

		void set(int index) {
			BitUtil.setBit(bits, index);

		}

		void setRange(int startIndex, int endIndex) {
			// index is 0-based
			// mark the bits up to the next byte boundary
			int toMark = 8 - startIndex % 8;
			int dex = startIndex;
			while (toMark > 0 && dex <= endIndex) {
				BitUtil.setBit(this.bits, dex);

				toMark--;
				dex++;
			}

			// mark all bits in bytes that are completely in the range.
			if (endIndex - dex >= 8) {
				int markStart = dex >> 3;
				int markEnd = markStart + ((endIndex - dex) >> 3) - 1;
				int pos = markStart;
				while (pos <= markEnd) {
					this.bits[pos] = (byte) 0xFF;
					pos++;
				}
			}

			// mark the last remaining bits manually
			int last = dex + (endIndex - dex) / 8 * 8;
			dex = last;
			while (dex <= endIndex) {
				BitUtil.setBit(this.bits, dex);

				dex++;
			}
		}

		void write(OutputArchive stream) throws IOException {
			stream.writeBytes(bits, 0, SIZE);
		}

	} //end of bitmap
}
