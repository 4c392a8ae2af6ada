/*
 * The SR counterpart of the form batch: passes SR_BATCH to AbstractBatch, then sets the layout
 * type to SR_LAYOUT.
 */
package com.dranetor.reports.saveddata.batch;

import com.dranetor.reports.common.binary.TextCodec;
import com.dranetor.reports.common.encryption.EncryptionKey;

class SRBatch extends AbstractBatch {

  public SRBatch(String name,
         EncryptionKey key,
         TextCodec codec) {

    super(BatchType.SR_BATCH, name, key, codec);
    setLayoutType(BatchType.SR_LAYOUT);
  }

}
