/*
 * Shared base for the two batch kinds that build SRRecord items. The constructor hands its
 * arguments to BatchBase and then checks that the type is SR_BATCH or FORM_BATCH. createBatch
 * makes a record tied to this batch and its recordLayout. updateLast patches the offset of the
 * final item in the most recent record in items.
 */
package com.dranetor.reports.saveddata.batch;

import org.apache.poi.poifs.filesystem.DirectoryEntry;
import com.dranetor.reports.common.binary.TextCodec;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.encryption.EncryptionKey;
import com.dranetor.reports.saveddata.SavedDataException;

abstract class AbstractBatch extends BatchBase {

  AbstractBatch(BatchType batchType,
                String ivDir,
                EncryptionKey actualKey,
                TextCodec caseFormat) {

    super(
       batchType,
       ivDir,
       actualKey,
       caseFormat);

    CrystalAssert.check(batchType == BatchType.SR_BATCH
         ||
         batchType == BatchType.FORM_BATCH,
         "The batch type is NOT an SRBatch or a formBatch.");
  }

  /**
   * Each record gets a back reference to this batch and shares the batch's recordLayout, so every
   * record built here reads the same layout.
   */
  Batch createBatch(int index,
                    String outDir,
                    DirectoryEntry directory,
                    RecordHeader caseFieldFlag) {

    return new SRRecord(this,
                        index,
                        recordLayout,
                        outDir,
                        directory,
                        caseFieldFlag);
  }

  /**
   * Sets the offset of the last item in the most recent record. With three records and 5 items in
   * the third, item 4 of record 2 is updated; with an empty items list the index is -1.
   */
  void updateLast(int offset) throws SavedDataException {

    int index = items.size() -1;
    // The cast relies on items holding SRRecord entries, which is what createBatch returns.
    SRRecord batch = (SRRecord)items.get(index);

    int size = batch.getItemCount() - 1;

    batch.setItemOffset(size, offset);
  }

}
