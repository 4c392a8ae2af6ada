package com.dranetor.reports.saveddata.spill;

import com.dranetor.reports.common.value.Value;
import com.dranetor.reports.saveddata.SavedDataException;
import com.dranetor.reports.saveddata.model.FieldRecord;

/**
 * A record backed by a slice of a batch's data buffer.
 */
public abstract class SpilledStoreBase
{
	private SpilledRecordReader batch;
	/**
	 * Item bytes from the batch. Arrays from getItemBuffer2 may be longer than the item itself.
	 */
	byte[] data;
	int offset;

	public SpilledStoreBase(byte[] data, int offset, SpilledRecordReader batch) {
		this.data = data;
		this.offset = offset;
		this.batch = batch;
	}

	void setData(byte[] data, int offset, SpilledRecordReader batch) {
		this.data = data;
		this.offset = offset;
		this.batch = batch;
	}

	SpilledRecordReader getBatch() {
		return batch;
	}

	abstract Value toValue(FieldRecord field)
			throws SavedDataException;

	/**
	 * Gets the record size, if there is one.
	 */
	int getSize() {
		// Subclasses that have no record size keep this default, which always throws.
		throw new UnsupportedOperationException();
	}
}
