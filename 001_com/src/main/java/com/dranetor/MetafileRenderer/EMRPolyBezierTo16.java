/*
 * Reads its points through PointReaderAlt, with the closed flag set in the constructor.
 */
package com.dranetor.MetafileRenderer;

class EMRPolyBezierTo16 extends PointReaderAlt {
  public EMRPolyBezierTo16() {
    this.closed = true;
  }
}
