/*
 * Reads an affine transform from the record data and, on play, passes it to the view as the user
 * transform. play returns whatever the view reports. A failed read makes prepare return false.
 */
package com.dranetor.MetafileRenderer;

import java.awt.geom.AffineTransform;
import java.io.IOException;

class EMRSetWorldTransform extends EMFRecord {

  private AffineTransform transform;

  // Overrides MetafileRecordBase.
  @Override
  boolean prepare(Metafile meta) {
    try {
      this.transform = readTransform();
      return true;
    }
    catch (IOException e) {
      return false;
    }
  }

  // Overrides MetafileRecordBase.
  @Override
  public boolean play(DeviceContext view, int dx) {
    return view.setUserTransform(this.transform);
  }

  // Overrides MetafileRecordBase.
  @Override
  public String getExtraInfo() {
    StringBuffer buf = new StringBuffer();
    buf.append(this.transform);
    return buf.toString();
  }

}
