/*
 * A batch file for database batches: it passes the DATABASE_BATCHES type and its arguments to
 * BatchWithSpill, then names SPILLED_DATABASE as the storage that spilled values go to.
 */
package com.jalrolor.reports.saveddata.saveddata90;

import com.jalrolor.reports.common.encryption.EncryptionInfo;
import com.jalrolor.reports.common.filemanagement.TempFileManager;

import java.util.SortedSet;

class StringBatchFile extends BatchWithSpill
{

    public StringBatchFile(String s, EncryptionInfo encryptioninfo, TempFileManager tempfilemanager, SortedSet<Batch.BatchElementInfo> sortedset)
    {
        super(BatchType.DATABASE_BATCHES, s, encryptioninfo, tempfilemanager, sortedset);
        setSpillStorage(BatchType.SPILLED_DATABASE);
    }
}
