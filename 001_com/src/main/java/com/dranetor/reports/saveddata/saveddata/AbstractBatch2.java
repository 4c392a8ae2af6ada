package com.dranetor.reports.saveddata.saveddata;

import com.dranetor.reports.common.SharedObject;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.filemanagement.BDPPmtFileHolder;
import com.dranetor.reports.common.filemanagement.TempFileManager2;

abstract class AbstractBatch2 extends FileBackedRecord {
    /** Whether this store may spill to files; SavedData sets it from its usesSpillFiles(). Nothing reads it yet. */
    private boolean usesSpillFiles;

    AbstractBatch2(BatchType batchType, byte[] ioBuffer, TempFileManager2 tempFileManager,
            BDPPmtFileHolder bdpp, BDPPmtFileHolder.BDPPmtFileType batchBdppType,
            BDPPmtFileHolder.BDPPmtFileType spilledBatchBdppType) {
        super(batchType, ioBuffer, tempFileManager, bdpp, batchBdppType, spilledBatchBdppType);
        // Only database and formula batches may use this class.
        CrystalAssert.ASSERT( batchType == BatchType.databaseBatches || batchType == BatchType.formulaBatches,
                "The batch type is NOT an SRBatch or a formBatch." );
    }
    
    /**
     * The number of this batch store. Only formula batches have one.
     */
    abstract int batchNumber();

    void setUsesSpillFiles(boolean usesSpillFiles) {
        this.usesSpillFiles = usesSpillFiles;
    }

    /**
     * Spilled batches are appended at the end of the primary storage and read back from the
     * offsets recorded when they were written, so the storage is opened at its start.
     */
    @Override
    int getStorageOffset() {
        return 0;
    }

    @Override
    Batch createBatch(int batchIndex, BatchDescriptor pos) {
        // Both overloads create DataBatch instances tied to this batch.
        return new DataBatch(this, batchIndex, pos);
    }
    
    @Override
    Batch createBatch(int batchIndex, BatchDescriptor pos, SharedObject<OnDemandBatchInfo> source) {
        return new DataBatch(this, batchIndex, pos, source);
    }

}
