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


    SortIndexBatch(BatchStore container, int batchNumber, boolean unloaded, String packageName, DirectoryEntry flatFileDirectory, BatchHeader header)
    {
        super(container, batchNumber, unloaded, packageName, flatFileDirectory, header);
    }
    
    
    @Override
    Record createRecord(int recordNumberInBatch) throws SavedDataException
    {
        int recordSize = getHeader().getRecordSize();
        byte[] rawBuffer = readRecordBytes(recordNumberInBatch, null);
        return new NumberRecord(rawBuffer, recordSize, this);
    }

    @Override
    Record updateRecord(int recordNumberInBatch, Record recordPlaceholder) throws SavedDataException
    {
        // A placeholder of the wrong kind is not reused; a new record is built instead.
        if (!(recordPlaceholder instanceof NumberRecord))
        {
            CrystalAssert.assertWithMessage(false, "Why did we pass a non-sort index record into the sort index batch?");
            return createRecord(recordNumberInBatch);
        }
        
        NumberRecord sortIndexRecord = (NumberRecord)recordPlaceholder;
        int recordSize = getHeader().getRecordSize();
        // Reads into the placeholder's existing data buffer.
        byte[] rawBuffer = readRecordBytes(recordNumberInBatch, sortIndexRecord.data);
        sortIndexRecord.reset(rawBuffer, recordSize, this);
        return sortIndexRecord;
    }


    /**
     * Store a numeric value into the sort index store.  
     */
    @Override
    void writeValue(int recordNumberInBatch, FieldOffsetItem fieldOffset, CrystalValue value)
        throws SavedDataException
    {
        int recordSize = getHeader().getRecordSize();
        // Records are fixed size and hold one number each, so fieldOffset plays no part. Example:
        // record 3 with size 8 starts at byte 24.
        int pos = recordNumberInBatch * recordSize;
        NumberRecord.writeNumber(this, this.getData(), pos, value);
    }
}
