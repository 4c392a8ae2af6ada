/*
 * Stores data-view sort positions as a sequence of 4-byte records, each packing two 16-bit halves
 * of a RecordPosition. writeDword appends one record, and getPosition reads one back by index,
 * reusing a single cached Record between calls. The dirty flag is only set and read by callers
 * through markDirty and isDirty.
 */
package com.jalrolor.reports.saveddata.saveddata90;

import org.apache.poi.poifs.filesystem.DirectoryEntry;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.jalrolor.reports.common.encryption.EncryptionInfo;
import com.jalrolor.reports.common.filemanagement.LERawData;
import com.jalrolor.reports.common.filemanagement.TempFileManager;
import com.jalrolor.reports.common.value.NumberValue;
import com.jalrolor.reports.saveddata.SavedDataException;

class DataViewSortIndexStore extends RecordBatchManager
{
    static final int BUFFER_SIZE = 16000;

    private boolean dirty;

    private Record cachedRecord = null;

    DataViewSortIndexStore( EncryptionInfo encryptInfo, TempFileManager tempFileManager )
    {
        super( BatchType.DATA_VIEW_SORT_INDEX, encryptInfo, tempFileManager );
        setBatchLayout( BUFFER_SIZE, false );
        setStartNumber( 4 );
    }

    @Override
    Batch createBatch( int index, String storageId, DirectoryEntry storage, BatchHeader header )
    {
        return new SortIndexBatch( this, index, this.longOffsets, storageId, storage, header );
    }


    /**
     * Packs the low 16 bits of each argument little-endian, low first. For example, high=2 and
     * low=0x0103 give bytes 03 01 02 00, which read back as the int 0x00020103. Higher bits of
     * either argument are dropped.
     */
    void writeDword( int high, int low ) throws SavedDataException
    {
        byte[] data = new byte[4];
        data[0] = (byte) ( low & 0xff );
        data[1] = (byte) ( ( low >> 8 ) & 0xff );
        data[2] = (byte) ( high & 0xff );
        data[3] = (byte) ( ( high >> 8 ) & 0xff );
        this.addRecord();
        this.writeLastField( null, NumberValue.fromLong( LERawData.getInt( data, 0 ) ) );
    }

    /**
     * Bytes 2-3 become the first RecordPosition argument and bytes 0-1 the second, reversing
     * writeDword's packing. The cached record is passed in so getRecord can reuse it.
     */
    RecordPosition getPosition( int index ) throws SavedDataException
    {
        this.cachedRecord = this.getRecord( index, cachedRecord );
        CrystalAssert.assertWithMessage( this.cachedRecord.offset == 4,
                "The batch record buffer must be of DWORD size (4 bytes)." );
        return new RecordPosition( LERawData.getShort( this.cachedRecord.data, 2 ), LERawData.getShort( this.cachedRecord.data, 0 ) );
    }

    void markDirty()
    {
        dirty = true;
    }

    boolean isDirty()
    {
        return dirty;
    }


    int getRecordCount2()
    {
        return super.getRecordCount();
    }
}
