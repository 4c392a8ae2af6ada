/*
 * Form-layout batch: fixes the batch type to FORM_BATCH through AbstractBatch, then sets the
 * layout type to FORM_LAYOUT.
 */
package com.dranetor.reports.saveddata.batch;

import com.dranetor.reports.common.binary.TextCodec;
import com.dranetor.reports.common.encryption.EncryptionKey;

class FormBatch extends AbstractBatch {

  public FormBatch(String ivDir,
           EncryptionKey key,
           TextCodec caseFormat) {

    super(
      BatchType.FORM_BATCH,
      ivDir,
      key,
      caseFormat
    );
    setLayoutType(BatchType.FORM_LAYOUT);
  }

}
