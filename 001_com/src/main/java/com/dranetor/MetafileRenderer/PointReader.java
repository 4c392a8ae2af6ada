package com.dranetor.MetafileRenderer;

import java.awt.Point;
import java.io.IOException;

/**
 * Array reader used to obtain a single point.
 * 
 * 
 */
class PointReader extends PointArrayRecord {
  @Override
  Point readPoint() throws IOException {
    // Points in this reader use the 16-bit coordinate form.
    return readPoint16();
  }
}
