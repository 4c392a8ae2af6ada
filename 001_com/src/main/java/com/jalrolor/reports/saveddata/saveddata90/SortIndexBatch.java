/*
 * Stores sort-index entries as fixed-size numeric records and hands them out as NumberRecords
 * rather than DataRecords. The record size is read from the batch header's group start value on
 * each read and write. Reads go through getItem and then wrap or reset a NumberRecord, and writes
 * place the number straight into the batch buffer.
 */
package com.jalrolor.reports.saveddata.saveddata90;

import org.apache.poi.poifs.filesystem.DirectoryEntry;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.jalrolor.reports.common.value.CrystalValue;
import com.jalrolor.reports.saveddata.SavedDataException;
import com.jalrolor.reports.saveddata.offsetmanager.FieldOffsetItem;

/**
 * A batch that holds sort index records.
 * 
 * The records returned by this batch are NumberRecords instead of regular
 * DataRecords.
 */
class SortIndexBatch extends Batch
{


    SortIndexBatch(RecordBatchManager container, int batchNumber, boolean unloaded, String packageName, DirectoryEntry flatFileDirectory, BatchHeader header)
    {
        super(container, batchNumber, unloaded, packageName, flatFileDirectory, header);
    }
    
    
    @Override
    Record readRecord(int recordNumberInBatch) throws SavedDataException
    {
        int recordSize = getHeader().getGroupStart();
        byte[] rawBuffer = getItem(recordNumberInBatch, null);
        return new NumberRecord(rawBuffer, recordSize, this);
    }

    @Override
    Record readRecordInto(int recordNumberInBatch, Record recordPlaceholder) throws SavedDataException
    {
        // A placeholder of any other record type triggers an assertion and falls back to building
        // a fresh NumberRecord.
        if (!(recordPlaceholder instanceof NumberRecord))
        {
            CrystalAssert.assertWithMessage(false, "Why did we pass a non-sort index record into the sort index batch?");
            return readRecord(recordNumberInBatch);
        }
        
        NumberRecord sortIndexRecord = (NumberRecord)recordPlaceholder;
        int recordSize = getHeader().getGroupStart();
        // The placeholder's own data array is passed to getItem, and the same NumberRecord object
        // is reset and returned.
        byte[] rawBuffer = getItem(recordNumberInBatch, sortIndexRecord.data);
        sortIndexRecord.reset(rawBuffer, recordSize, this);
        return sortIndexRecord;
    }


    /**
     * Store a numeric value into the sort index store.  
     */
    @Override
    void setItemValue(int recordNumberInBatch, FieldOffsetItem fieldOffset, CrystalValue value)
        throws SavedDataException
    {
        int recordSize = getHeader().getGroupStart();
        // Records are packed end to end, so with a record size of 8, record 3 starts at byte 24.
        int pos = recordNumberInBatch * recordSize;
        NumberRecord.writeNumber(this, this.getBuffer(), pos, value);
    }
}
