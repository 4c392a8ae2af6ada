/*
 * Reads and writes fixed-length value records inside a spilling batch, where item i starts at byte
 * i times the header's data length. readItem builds a new ValueRecord from the item bytes, and
 * readItemAt refills one the caller passes in. writeItem and addRange write into the buffer
 * returned by loadBuffer through ValueRecord's static helpers.
 */
package com.dranetor.reports.saveddata.batch;

import org.apache.poi.poifs.filesystem.DirectoryEntry;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.value.Value;
import com.dranetor.reports.saveddata.SavedDataException;
import com.jalrolor.reports.saveddata.offsetmanager.FieldOffsetItem;

class SRRecord extends SpillingBatch
{

	SRRecord(BatchBase batchBase, int pageSize, boolean inDirectoryTemp, String recordName, DirectoryEntry directory, RecordHeader theRecord)
	{
		super(batchBase, pageSize, inDirectoryTemp, recordName, directory, theRecord);
	}

	BatchItem readItem(int recordIndex)
		throws SavedDataException
	{
		int itemLength = getHeader().getDataLength();
		byte[] itemData = getItemBytes(recordIndex, null);
		return new ValueRecord(itemData, itemLength, this, getHeader().getSizes(), getBatchBase().getOptions(), getStorage());
	}

	/**
	 * The record's own data array is passed to getItemBytes as the buffer to reuse. An item of
	 * another class fails the assertion check and, if that returns, falls back to a fresh
	 * readItem.
	 */
	BatchItem readItemAt(int recordIndex, BatchItem reusableItem)
		throws SavedDataException
	{
		if (!(reusableItem instanceof ValueRecord))
		{
			CrystalAssert.check(false, "Why did we pass a non-data record into the data batch?");
			return readItem(recordIndex);
		}

		ValueRecord record = (ValueRecord)reusableItem;
		int itemLength = getHeader().getDataLength();
		byte[] itemData = getItemBytes(recordIndex, reusableItem.data);
		record.setRecordFields(itemData, itemLength, this, getHeader().getSizes(), getBatchBase().getOptions(), getStorage());

		return record;
	}



	void writeItem(int recordIndex, FieldOffsetItem record, Value value)
		throws SavedDataException
	{
		int itemLength = getHeader().getDataLength();
		byte[] itemData = loadBuffer();
		// Example: with a data length of 24, index 3 is written from byte 72 of the buffer.
		int fieldOffset = recordIndex * itemLength;
		ValueRecord.writeValue(this, itemData, fieldOffset, record, value);
	}

	void addRange(int startIndex, int endIndex)
		throws SavedDataException
	{
		int itemLength = getHeader().getDataLength();
		byte[] itemData = loadBuffer();
		int fieldOffset = startIndex * itemLength;
		ValueRecord.writeRange(itemData, fieldOffset, itemLength, endIndex);
	}

}
