/*
 * Shared base for the SR and formula batch stores. The constructor passes type, name, encryption
 * and context to NamedBatchStore, then asserts the type is SR_BATCH or FORM_BATCH. Each batch it
 * creates is a DataBatch, and setLastBatchEnd writes an end offset into the last item of the
 * newest batch.
 */
package com.dranetor.reports.saveddata.spill;

import org.apache.poi.poifs.filesystem.DirectoryEntry;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.encryption.EncryptionInfo;
import com.dranetor.reports.common.storage.StorageContext;
import com.dranetor.reports.saveddata.SavedDataException;

/**
 * Base class of the FormBatchFile and SRBatchFile classes.
 */
abstract class BatchFileStore extends NamedBatchStore {

    BatchFileStore(RecordType type, String str, EncryptionInfo enc, StorageContext fmt) {
        super(type, str, enc, fmt);
        CrystalAssert.assertTrue((type == RecordType.SR_BATCH) || (type == RecordType.FORM_BATCH), "The batch type is NOT an SRBatch or a " + "formBatch.");
    }

    SpilledRecordReader createBatchFile(int index, String filename, DirectoryEntry relative, BatchHeader header) {
        return new DataBatch(this, index, this.flushed, filename, relative, header);
    }

    /**
     * Needs at least one batch holding at least one item; with three items in the last batch, the
     * offset goes to item 2.
     */
    void setLastBatchEnd(int offset) throws SavedDataException {
        int lastIndex = this.batches.size() - 1;
        SpilledRecordReader lastBatch = (SpilledRecordReader) this.batches.get(lastIndex);
        int writeIndex = lastBatch.getItemCount() - 1;
        ((DataBatch) lastBatch).writeDataRange(writeIndex, offset);
    }
}
