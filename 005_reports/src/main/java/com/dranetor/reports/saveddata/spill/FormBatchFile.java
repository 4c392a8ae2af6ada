/*
 * Batch store for formula field records, typed FORM_BATCH so that the base constructor's assertion
 * passes.
 */
package com.dranetor.reports.saveddata.spill;

import com.dranetor.reports.common.encryption.EncryptionInfo;
import com.dranetor.reports.common.storage.StorageContext;

/** Used to save formula field records. */
class FormBatchFile extends BatchFileStore
{
   public FormBatchFile(String fileName, EncryptionInfo encryption, StorageContext format)
   {
      super(RecordType.FORM_BATCH, fileName, encryption, format);

      // Its trailing records are typed FORM_BATCH_TRAILER.
      setTrailingType(RecordType.FORM_BATCH_TRAILER);
   }
}
