/*
 * Skips four signed 16-bit values, then reads a region built from rectangles. On play, that area
 * becomes the view's clip state. The debug text shows the region's bounding box, or null if no
 * region was read.
 */
package com.dranetor.MetafileRenderer;

import java.awt.geom.Area;
import java.io.IOException;

class CreateRegionRecord extends WMFRecord {
  private Area region;

  @Override
  boolean prepare(Metafile meta) {
    try {
      // The first four values are read and ignored.
      readInt16s();
      readInt16s();
      readInt16s();
      readInt16s();
      this.region = readRegionRects();
      return true;
    }
    catch (IOException e) {
      return false;
    }
  }

  @Override
  public boolean play(DeviceContext view, int dx) {
    view.setClipState(-1, this.region);
    return true;
  }

  @Override
  public String getExtraInfo() {
    StringBuffer buf = new StringBuffer();
    buf.append((this.region == null) ? null : this.region.getBounds());
    return buf.toString();
  }

}
