/*
 * Batch of fixed-size data records that hands out SavedDataRecord wrappers, each carrying the
 * record size, field layout, field format and storage directory it needs to decode values.
 * createRecord builds a new wrapper over the loaded record bytes, updateRecord refills an existing
 * wrapper and its buffer instead of allocating, and writeField encodes one value directly into the
 * batch buffer.
 */
package com.jalrolor.reports.saveddata.saveddata90;

import org.apache.poi.poifs.filesystem.DirectoryEntry;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.jalrolor.reports.common.value.CrystalValue;
import com.jalrolor.reports.saveddata.SavedDataException;
import com.jalrolor.reports.saveddata.offsetmanager.FieldOffsetItem;

class DataBatch extends SpillableBatch
{
    DataBatch( LabeledIndex container, int batchIndex, boolean compressed, String storageId, DirectoryEntry storage, BatchHeader header )
    {
        super( container, batchIndex, compressed, storageId, storage, header );
    }

    @Override
    Record createRecord( int recordStart ) throws SavedDataException
    {
        int recordSize = getBatchInfo().getRecordSize();
        return new SavedDataRecord( loadRecordData( recordStart, (byte[]) null ), recordSize, this, getBatchInfo().getFieldInfo(), getContainer().getFieldFormat(), getDirectory(), recordStart );
    }

    /**
     * The caller's record and its buffer are reused only when the record is a SavedDataRecord. Any
     * other type asserts and falls back to a newly created record, so callers must use the
     * returned record.
     */
    @Override
    Record updateRecord( int recordStart, Record existing )
    throws SavedDataException
    {
        if ( ( existing instanceof SavedDataRecord ) == false )
        {


            CrystalAssert.assertWithMessage( false, "Why did we pass a non-data record into the data batch?" );
            return createRecord( recordStart );
        }

        int recordSize = getBatchInfo().getRecordSize();
        final SavedDataRecord dataRecord = (SavedDataRecord) existing;
        dataRecord.reinitialize( loadRecordData( recordStart, existing.buffer ), recordSize, this, getBatchInfo().getFieldInfo(), getContainer().getFieldFormat(), getDirectory(), recordStart );
        return dataRecord;
    }

    @Override
    void writeField( int recordStart, FieldOffsetItem info, CrystalValue fieldValue ) throws SavedDataException
    {
        // recordStart is a record number, converted here to a byte offset, e.g. record 3 with
        // 40-byte records starts at byte 120.
        int recordSize = getBatchInfo().getRecordSize();
        SavedDataRecord.storeField( this, getDataBuffer(), recordStart * recordSize, info, fieldValue );
    }
}
