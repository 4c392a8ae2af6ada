/*
 * Parses a record whose data is a single rectangle read by readRectangleReversed16, and shows that
 * rectangle as its debug text. A failed read makes prepare return false and leaves clipRect null.
 */
package com.dranetor.MetafileRenderer;

import java.awt.Rectangle;
import java.io.IOException;

// Record holding a single rectangle.
class AnchoredRecord extends WMFRecord {

  Rectangle clipRect;

  // Overrides MetafileRecordBase.
  @Override
  boolean prepare(Metafile meta) {
    try {
      this.clipRect = readRectangleReversed16();
      return true;
    }
    catch (IOException e) {
      return false;
    }
  }

  // Overrides MetafileRecordBase.
  @Override
  public String getExtraInfo() {
    StringBuffer buf = new StringBuffer();
    buf.append(this.clipRect);
    return buf.toString();
  }
}
