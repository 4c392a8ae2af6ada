/*
 * Ties a batch of sort index items to NumberEntry records. Each record gets a copy of one item's
 * bytes from getItemBuffer2, and writeItem writes a number into the batch buffer at the first byte
 * of the item's slot.
 */
package com.dranetor.reports.saveddata.spill;

import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.value.Value;
import com.dranetor.reports.saveddata.SavedDataException;
import com.dranetor.reports.saveddata.model.FieldRecord;

class SortIndexBatch extends SpilledRecordReader
{
    SortIndexBatch(
        BatchStore context,
        int batchIndex,
        boolean sorted,
        String tempName,
        com.dranetor.jakarta.poi.poifs.filesystem.DirectoryEntry storage,
        BatchHeader header)
    {
        super(context, batchIndex, sorted, tempName, storage, header);
    }

    SpilledStoreBase createRecord(int itemNum)
        throws SavedDataException
    {
        int itemSize = getHeader().getItemSize();
        // Null asks getItemBuffer2 for a newly allocated array of at least itemSize bytes.
        byte[] bytes = getItemBuffer2(itemNum, null);
        return new NumberEntry(bytes, itemSize, this);
    }

    SpilledStoreBase updateRecord(int itemNum, SpilledStoreBase record)
        throws SavedDataException
    {
        if (!(record instanceof NumberEntry))
        {
            // A wrong record type trips the assertion and then falls back to a fresh entry, so
            // callers must use the returned record.
            CrystalAssert.assertTrue(false, "Why did we pass a non-sort index record into the sort index batch?");
            return createRecord(itemNum);
        }

        NumberEntry entry = (NumberEntry) record;
        int itemSize = getHeader().getItemSize();
        // The entry's current array is reused as the copy target when it is large enough, then
        // rebound to this batch.
        byte[] buff = getItemBuffer2(itemNum, entry.data);
        entry.setData(buff, itemSize, this);
        return entry;
    }

    void writeItem(int index, FieldRecord field, Value value)
        throws SavedDataException
    {
        // Get the item size.
        final int itemSize = getHeader().getItemSize();

        // Write the number starting at the first position.
        NumberEntry.writeNumber(this, getBuffer(), itemSize * index, value);
    }
}
