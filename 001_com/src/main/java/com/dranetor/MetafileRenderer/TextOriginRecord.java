package com.dranetor.MetafileRenderer;

/**
 * Record containing a single point parameter.
 * 
 * 
 */
class TextOriginRecord extends PointRecord2 {
  /**
   * Use this object to draw in the specified device context.
   * 
   * @param devCtx The device context to draw in.
   * @param recordIndex The index of this record within the metafile.
   * @return true to continue.
   */
  @Override
  public boolean render( DeviceContext devCtx, int recordIndex ) {
    // The point is forwarded as it was read.
    devCtx.setOrigin( this.point );
    return true;
  }

}
