/*
 * Database-record batch store that fixes its batch type, primary and spilled file types and
 * spilled secondary location. It has no batch number.
 */
package com.dranetor.reports.saveddata.saveddata;

import com.dranetor.reports.common.filemanagement.BDPPmtFileHolder;
import com.dranetor.reports.common.filemanagement.TempFileManager2;

class DBRecordBatch extends AbstractBatch2 {

    public DBRecordBatch(byte[] ioBuffer, TempFileManager2 tempFileManager, BDPPmtFileHolder bdpp) {
        super(BatchType.databaseBatches, ioBuffer, tempFileManager, bdpp,
                BDPPmtFileHolder.BDPPmtFileType.DBRecords, BDPPmtFileHolder.BDPPmtFileType.DBSpilledRecords);
        setSecondaryLocation(BatchType.spilledDatabaseBatches);
    }

    @Override
    int batchNumber() {
        // Database batches carry no number, so any call here fails.
        throw new UnsupportedOperationException();
    }
}
