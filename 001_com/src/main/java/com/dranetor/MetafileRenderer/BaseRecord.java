package com.dranetor.MetafileRenderer;

/** Record whose data is not read.
 */
class BaseRecord extends WMFRecord {

  // Overrides MetafileRecordBase.
  @Override
  boolean prepare(Metafile meta) {
    return true;
  }
}
