/*
 * Stores sort index values as fixed-width records in a batch, where item i sits at byte i times
 * the header's data length. readItem wraps the item bytes in a new NumberFieldWriter, and
 * readItemAt refills a passed-in writer, using its data array as the buffer. writeItem encodes a
 * value into the buffer from loadBuffer through NumberFieldWriter.writeIntValue and does not use
 * its FieldOffsetItem argument.
 */
package com.dranetor.reports.saveddata.batch;
import com.dranetor.reports.saveddata.saveddata.Batch;
import com.dranetor.reports.saveddata.saveddata.BatchedRecordStore;
import com.dranetor.reports.saveddata.saveddata.Record;

import org.apache.poi.poifs.filesystem.DirectoryEntry;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.value.Value;
import com.dranetor.reports.saveddata.SavedDataException;
import com.jalrolor.reports.saveddata.offsetmanager.FieldOffsetItem;

class SortIndexBatch extends Batch
{

	SortIndexBatch(BatchedRecordStore layout, int pageSize, boolean inDirectoryTemp, String recordName, DirectoryEntry directory, RecordHeader theRecord)
	{
		super(layout, pageSize, inDirectoryTemp, recordName, directory, theRecord);
	}

	Record readItem(int rowIndex)
			throws SavedDataException
	{
		int bytesPerIndexValue = getHeader().getDataLength();
		byte[] sourceData = getItemBytes(rowIndex, null);
		return new NumberFieldWriter(sourceData, bytesPerIndexValue, this);
	}
	
	Record readItemAt (int rowIndex, Record reusableItem)
		throws SavedDataException
   	{
		// A record of another class fails the assertion check and, if that returns, gets a freshly
		// allocated writer instead.
		if (!(reusableItem instanceof NumberFieldWriter))
		{
			CrystalAssert.check(false, "Why did we pass a non-sort index record into the sort index batch?");
			return readItem(rowIndex);
		}

		NumberFieldWriter writer = (NumberFieldWriter)reusableItem;
		int bytesPerIndexValue = getHeader().getDataLength();
		byte[] sourceData = getItemBytes(rowIndex, writer.data);
		writer.setFields(sourceData, bytesPerIndexValue, this);

		return writer;
   	}


	void writeItem(int rowIndex, FieldOffsetItem record, Value value)
		throws SavedDataException
	{
		int bytesPerIndexValue = getHeader().getDataLength();
		byte[] targetData = loadBuffer();
		// Example: with 4 bytes per value, row 10 is written starting at byte 40.
		int fieldOffset = rowIndex * bytesPerIndexValue;
		NumberFieldWriter.writeIntValue(this, targetData, fieldOffset, value);
	}

}
