/*
 * A batch file for formula batches: it passes the FORMULA_BATCHES type and its arguments to
 * BatchWithSpill, then names SPILLED_FORMULA as the storage that spilled values go to.
 */
package com.jalrolor.reports.saveddata.saveddata90;

import com.jalrolor.reports.common.encryption.EncryptionInfo;
import com.jalrolor.reports.common.filemanagement.TempFileManager;

import java.util.SortedSet;

class BinaryBatchFile extends BatchWithSpill
{

    public BinaryBatchFile(String s, EncryptionInfo encryptioninfo, TempFileManager tempfilemanager, SortedSet<Batch.BatchElementInfo> sortedset)
    {
        super(BatchType.FORMULA_BATCHES, s, encryptioninfo, tempfilemanager, sortedset);
        setSpillStorage(BatchType.SPILLED_FORMULA);
    }
}
