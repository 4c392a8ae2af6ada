package com.jalrolor.reports.saveddata.saveddata90;

import com.jalrolor.reports.common.BitVector;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.jalrolor.reports.common.filemanagement.LEBufferedRandomAccessFile;

import java.io.IOException;

/**
 * This class is used to record the range and location of the saved records in a pmt file.
 */
class RecordLocation {
	private Batch batch = null; // the batch of these records
	private PendingEntry index = null; // the index of this batch
	private boolean standalone = false; // these are for "saveddata standalone" files
	/**
	 * Holds the batch number for batch-based locations and the record count for standalone ones.
	 * write emits it either way.
	 */
	private int maxSize = 0; // the record count, or the batch number
	private boolean rangeMode = true; // used to let the file know when a range/bitmap is
										// used

	/**
	 * These are the range fields. Only used if rangeMode is true.
	 */
	private int rangeStart = -1;

	private int rangeEnd = -1;

	/**
	 * A bitmap with one bit for each record.
	 */
	final class IndexBitmap {
		/**
		 * 125 bytes give 1000 bits, so only offsets 0 to 999 fit in the bitmap.
		 */
		final static int BITMAP_SIZE = 125; // 1000 bits

		// one bit for each entry
		byte[] bits;

		IndexBitmap() {
			bits = new byte[BITMAP_SIZE];
		}

		// Set the value of the bit
		void setBit(int index) {
			BitVector.setArrayBit(this.bits, index);
		}

		// set all bits from start to end inclusive
		void setBitRange(int start, int end) {
			// set single bits up to the next byte boundary
			int bitstoNextByte = 8 - (start % 8);
			// Example: start 3, end 20 sets bits 3 to 7 here, then fills byte 1 (bits 8 to 15)
			// whole, then sets bits 16 to 20 one at a time.
			while (bitstoNextByte > 0 && start <= end) {
				BitVector.setArrayBit(this.bits, start);
				start++;
				bitstoNextByte--;
			}

			int length = end - start;
			if (length >= 8) {
				int startByte = start >> 3;
				int endByte = startByte + (length >> 3) - 1;

				for (int i = startByte; i <= endByte; i++) {
					this.bits[i] = (byte) -1;
				}
			}

			// do whatever is left
			start += (length / 8) * 8;
			for (int i = start; i <= end; i++) {
				BitVector.setArrayBit(this.bits, i);
			}
		}

		void write(LEBufferedRandomAccessFile out) throws IOException {
			out.writeBytes(bits, 0, BITMAP_SIZE);
		}
	}

	private IndexBitmap bitmap = null; // the bitmap, used when not in range mode

	/**
	 * Constructor for when a batch is provided.
	 * 
	 * @param batch the batch of these records
	 * @param index the index of this batch
	 */
	RecordLocation(Batch batch, PendingEntry index) {
		this.batch = batch;
		this.index = index;
		this.standalone = false;
		this.rangeMode = true;
		this.rangeStart = -1;
		this.rangeEnd = -1;

		// save the batch number for this index's batch
		this.maxSize = this.batch.getBatchNumber();
	}

	/**
	 * Constructor used for standalone files
	 * 
	 * @param recordCount the number of records
	 * @param defaultRange whether to start in range mode
	 */
	RecordLocation(int recordCount, boolean defaultRange) {
		this.batch = null;
		this.index = null;
		this.standalone = true;

		// set the record count
		this.maxSize = recordCount;
		this.rangeMode = defaultRange;

		if (this.rangeMode) {
			this.rangeStart = -1;
			this.rangeEnd = -1;
		} else
			this.bitmap = new IndexBitmap();
	}

	/**
	 * Add a value to the index
	 * 
	 * @param offset the offset to set
	 */
	void add(int offset) {
		// if we're still using a range, check what to do
		if (this.rangeMode) {
			// A rangeStart of -1 means no offset has been added yet.
			if (this.rangeStart == -1) {
				// set the new range start and end
				this.rangeStart = this.rangeEnd = offset;
			} else if (this.rangeEnd == offset - 1)
				this.rangeEnd = offset;
			else // the offset breaks the simple range therefore use a bitmap
			{
				// Any offset that is not exactly rangeEnd + 1, including a duplicate or a smaller
				// one, switches permanently to a bitmap seeded with the current range.
				this.rangeMode = false;
				this.bitmap = new IndexBitmap();
				this.bitmap.setBitRange(this.rangeStart, this.rangeEnd);
				this.bitmap.setBit(offset);
			}
		}

		// otherwise the bitmap is in use
		else
			this.bitmap.setBit(offset);
	}

	boolean isRangeMode() {
		return this.rangeMode;
	}

	int getRangeStart() {
		CrystalAssert.assertTrue(this.rangeMode);
		return this.rangeStart;
	}

	int getRangeEnd() {
		CrystalAssert.assertTrue(this.rangeMode);
		return this.rangeEnd;
	}

	IndexBitmap getBitmap() {
		CrystalAssert.assertTrue(!this.rangeMode && this.bitmap != null);
		return this.bitmap;
	}

	/**
	 * Use a range for the location of the records
	 * 
	 * @param start the first record
	 * @param end the last record
	 */
	void setRange(int start, int end) {
		this.rangeMode = true;
		this.rangeStart = start;
		this.rangeEnd = end;
		this.bitmap = null;
	}

	/**
	 * Use a bitmap for the location of the records
	 * 
	 * @param bitmap the bitmap to use
	 */
	void setBitmap(IndexBitmap bitmap) {
		this.rangeMode = false;
		this.bitmap = bitmap;
		this.rangeStart = -1;
		this.rangeEnd = -1;
	}

	int getMaxSize() {
		return this.maxSize;
	}

	boolean isStandalone() {
		return this.standalone;
	}

	/**
	 * The layout is an int count, a boolean mode, then either two signed ints (-1 for an empty
	 * range) or the 125 bitmap bytes.
	 */
	void write(LEBufferedRandomAccessFile out) throws IOException {
		// write the max record count
		out.writeInt(getMaxSize());

		// write the mode
		out.writeBoolean(this.rangeMode);

		// write the range/bitmap
		if (this.rangeMode) {
			out.writeInt(this.rangeStart);
			out.writeInt(this.rangeEnd);
		} else
			this.bitmap.write(out);
	}
}
