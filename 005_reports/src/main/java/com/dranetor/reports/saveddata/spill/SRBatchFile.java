/*
 * Batch store for SR records, typed SR_BATCH so that the base constructor's assertion passes.
 */
package com.dranetor.reports.saveddata.spill;

import com.dranetor.reports.common.encryption.EncryptionInfo;
import com.dranetor.reports.common.storage.StorageContext;

/** Used to save SRs into a file. */
class SRBatchFile extends BatchFileStore
{
   public SRBatchFile(String fileName, EncryptionInfo encryption, StorageContext format)
   {
      super(RecordType.SR_BATCH, fileName, encryption, format);

      // Its trailing records are typed SR_BATCH_TRAILER.
      setTrailingType(RecordType.SR_BATCH_TRAILER);
   }
}
