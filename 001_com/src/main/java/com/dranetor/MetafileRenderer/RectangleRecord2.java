package com.dranetor.MetafileRenderer;

import java.awt.Rectangle;
import java.io.IOException;

/**
 * Record containing a rectangle parameter.
 */
class RectangleRecord2 extends WMFRecord {
  // The rectangle parameter.
  Rectangle bounds;

  /**
   * Parse the parameter block of this object.
   * 
   * @param metafile The metafile being parsed.
   * @return True for success.
   */
  @Override
  boolean parse(Metafile metafile) {
    try {
      // The rectangle read here is shared by both the tracking and drawing calls in render.
      this.bounds = this.readRectangleReversed16();
    } catch (IOException e) {
      // Any read failure rejects the record, leaving bounds unset.
      return false;
    }
    return true;
  }

  /**
   * Use this object to draw in the specified device context.
   * 
   * @param devCtx The device context to draw in.
   * @param recordIndex The index of this record within the metafile.
   * @return True to continue.
   */
  @Override
  public boolean render(DeviceContext devCtx, int recordIndex) {
    // Tracking comes before drawing so the rectangle is recorded whether or not drawing succeeds.
    devCtx.fillRect(bounds);
    devCtx.drawRect(bounds);
    return true;
  }

  /**
   * Return a string description of this object.
   * 
   * @return A string describing this object.
   */
  @Override
  public String describe() {
    StringBuffer sb = new StringBuffer();
    sb.append(bounds);
    return sb.toString();
  }
}
