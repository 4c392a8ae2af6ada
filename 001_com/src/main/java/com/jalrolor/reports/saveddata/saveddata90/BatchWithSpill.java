package com.jalrolor.reports.saveddata.saveddata90;

import org.apache.poi.poifs.filesystem.DirectoryEntry;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.jalrolor.reports.common.encryption.EncryptionInfo;
import com.jalrolor.reports.common.filemanagement.TempFileManager;
import com.jalrolor.reports.saveddata.SavedDataException;

import java.util.SortedSet;

/**
 * Temp storage whose batches are always StringSpillWriter, restricted to two storage locations.
 */
abstract class BatchWithSpill extends LabeledIndex
{
    BatchWithSpill(final BatchType storageLocation, final String name, final EncryptionInfo encryptionInfo, final TempFileManager tempFileManager, final SortedSet set) {
        super(storageLocation, name, encryptionInfo, tempFileManager);
        setElementInfos(set);
        // Checked after the super call, because Java requires that call to come first.
        CrystalAssert.assertTrue(storageLocation == BatchType.DATABASE_BATCHES || storageLocation == BatchType.FORMULA_BATCHES, "The batch type is NOT an SRBatch or a formBatch.");
    }
    
    @Override
    Batch createBatch(final int n, final String s, final DirectoryEntry directoryEntry, final BatchHeader batchHeader) {
        // Every batch is a StringSpillWriter, which the cast in updateLastBatch relies on.
        return new StringSpillWriter(this, n, this.longOffsets, s, directoryEntry, batchHeader);
    }
    
    void updateLastBatch(final int n) throws SavedDataException {
        // Requires at least one batch to exist.
        final Batch batch = (Batch)this.batches.get(this.batches.size() - 1);
        // Moves the last item (index getItemCount() - 1) into slot n, as removeItem does.
        ((StringSpillWriter)batch).removeItem(n);
    }
}
