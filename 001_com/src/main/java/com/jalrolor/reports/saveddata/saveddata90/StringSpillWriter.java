package com.jalrolor.reports.saveddata.saveddata90;

import org.apache.poi.poifs.filesystem.DirectoryEntry;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.jalrolor.reports.common.value.CrystalValue;
import com.jalrolor.reports.saveddata.SavedDataException;
import com.jalrolor.reports.saveddata.offsetmanager.FieldOffsetItem;

/**
 * This class is used to indicate a data batch.
 */
class StringSpillWriter extends OffsetTable {
	/**
	 * Takes a LabeledIndex so that getLabeledIndex's cast always holds for this batch.
	 */
	StringSpillWriter(LabeledIndex layout, int batchNumber, boolean batchIsPersistent, String streamName, DirectoryEntry recordsFolder, BatchHeader header) {
		super(layout, batchNumber, batchIsPersistent, streamName, recordsFolder, header);
	}

	/**
	 * @see Batch#readRecord
	 */
	@Override
	Record readRecord(int index) throws SavedDataException {
		int ri = getHeader().getGroupStart();
		// Compact infos and the index are passed so the record can locate compacted fields and
		// know its position.
		return new SavedFieldRecord(getItem(index, (byte[]) null), ri, this, getHeader().getCompactInfos(), getLabeledIndex().getName(), getStorage(), index);
	}

	/**
	 * @see Batch#readRecordInto(int, Record)
	 */
	@Override
	Record readRecordInto(int index, Record record) throws SavedDataException {
		// if the record isn't a saved field record, we don't know what to do so just
		// return a new data record
		if (!(record instanceof SavedFieldRecord)) {
			// A record of the wrong type is not reused. After the assert, a fresh record is read
			// instead.
			CrystalAssert.assertTrue(false, "Why did we pass a non-data record into the data batch?");
			return readRecord(index);
		}

		int ri = getHeader().getGroupStart();

		// grab the data record and cast
		SavedFieldRecord dr = (SavedFieldRecord) record;
		// record.data is handed to getItem so the existing buffer can be refilled.
		dr.initialize(getItem(index, record.data), ri, this, getHeader().getCompactInfos(), getLabeledIndex().getName(),
						getStorage(), index);
		return dr;
	}

	/**
	 * @see Batch#setItemValue(int, FieldOffsetItem, CrystalValue)
	 */
	@Override
	void setItemValue(int index, FieldOffsetItem item, CrystalValue value) throws SavedDataException {
		// the size of each record
		int recordSize = getHeader().getGroupStart();

		// write out the field
		SavedFieldRecord.writeField(this, this.getBuffer(), index * recordSize, item, value);
	}
}
