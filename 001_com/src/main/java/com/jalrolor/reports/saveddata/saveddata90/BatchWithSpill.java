package com.jalrolor.reports.saveddata.saveddata90;

import org.apache.poi.poifs.filesystem.DirectoryEntry;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.jalrolor.reports.common.encryption.EncryptionInfo;
import com.jalrolor.reports.common.filemanagement.TempFileManager;
import com.jalrolor.reports.saveddata.SavedDataException;

import java.util.SortedSet;

/**
 * Temp storage whose batches are always DataBatch, restricted to two storage locations.
 */
abstract class BatchWithSpill extends TempStorage
{
    BatchWithSpill(final StorageLocation storageLocation, final String name, final EncryptionInfo encryptionInfo, final TempFileManager tempFileManager, final SortedSet set) {
        super(storageLocation, name, encryptionInfo, tempFileManager);
        a(set);
        // Checked after the super call, because Java requires that call to come first.
        CrystalAssert.a(storageLocation == StorageLocation.e || storageLocation == StorageLocation.int_, "The batch type is NOT an SRBatch or a formBatch.");
    }
    
    @Override
    Batch createBatch(final int n, final String s, final DirectoryEntry directoryEntry, final BatchHeader batchHeader) {
        // Every batch is a DataBatch, which the cast in updateLastBatch relies on.
        return new DataBatch(this, n, super.long_, s, directoryEntry, batchHeader);
    }
    
    void updateLastBatch(final int n) throws SavedDataException {
        // Requires at least one batch to exist.
        final Batch batch = (Batch)super.try_.get(super.try_.size() - 1);
        ((DataBatch)batch).writeRecordRange(batch.a() - 1, n);
    }
}
