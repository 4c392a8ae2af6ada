/*
 * Reads one unsigned 16-bit background mode. On play it passes the mode to the view's setFlags and
 * returns that call's result. The value is also the record's debug text, and a short read makes
 * prepare return false.
 */
package com.dranetor.MetafileRenderer;

import java.io.IOException;

class SetBackModeRecord extends WMFRecord {

  int backMode;

  // Overrides MetafileRecordBase.
  @Override
  boolean prepare(Metafile meta) {
    try {
      this.backMode = readInt16u();
      return true;
    }
    catch (IOException e) {
      return false;
    }
  }

  // Overrides MetafileRecordBase.
  @Override
  public boolean play(DeviceContext view, int dx) {
    return view.setFlags(this.backMode);
  }

  // Overrides MetafileRecordBase.
  @Override
  public String getExtraInfo() {
    StringBuffer buf = new StringBuffer();
    buf.append( this.backMode);
    return buf.toString();
  }

}
