/*
 * Created for META_CREATE_PALETTE records: reads nothing, and on play stores a null state in the
 * view.
 */
package com.dranetor.MetafileRenderer;

class NoopPaletteRecord extends WMFRecord {

  // Overrides MetafileRecordBase.
  @Override
  boolean prepare(Metafile meta) {
    return true;
  }

  // Overrides MetafileRecordBase.
  @Override
  public boolean play(DeviceContext view, int dx) {
    view.setNullState(-1);
    return true;
  }
}
