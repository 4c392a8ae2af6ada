package com.dranetor.MetafileRenderer;

import java.awt.geom.Point2D;

/**
 * Record containing a single point parameter.
 * 
 * 
 */
class PointRecord2D extends PointRecord2 {
  /**
   * Use this object to draw in the specified device context.
   * 
   * @param devCtx The device context to draw in.
   * @param recordIndex The index of this record within the metafile.
   * @return true to continue.
   */
  @Override
  public boolean render( DeviceContext devCtx, int recordIndex ) {
    // The cast requires the parsed point to be a Point2D.
    devCtx.setPenLocation( (Point2D) this.point );
    return true;
  }
}
