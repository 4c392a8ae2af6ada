package com.dranetor.reports.saveddata.saveddata;

import com.dranetor.reports.common.SharedObject;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.filemanagement.BDPPmtFileHolder;
import com.dranetor.reports.common.filemanagement.TempFileManager2;

abstract class AbstractBatch2 extends FileBackedBatch {
    AbstractBatch2(BatchType batchType, byte[] ioBuffer, TempFileManager2 tempFileManager,
            BDPPmtFileHolder bdpp, BDPPmtFileHolder.BDPPmtFileType batchBdppType,
            BDPPmtFileHolder.BDPPmtFileType spilledBatchBdppType) {
        super(batchType, ioBuffer, tempFileManager, bdpp, batchBdppType, spilledBatchBdppType);
        // Only database and formula batches may use this class.
        CrystalAssert.ASSERT( batchType == BatchType.databaseBatches || batchType == BatchType.formulaBatches,
                "The batch type is NOT an SRBatch or a formBatch." );
    }
    
    @Override
    Batch newBatch(int batchIndex, StreamPosition pos) {
        // Both overloads create DataBatch instances tied to this batch.
        return new DataBatch(this, batchIndex, pos);
    }
    
    @Override
    Batch newBatch(int batchIndex, StreamPosition pos, SharedObject source) {
        return new DataBatch(this, batchIndex, pos, source);
    }

}
