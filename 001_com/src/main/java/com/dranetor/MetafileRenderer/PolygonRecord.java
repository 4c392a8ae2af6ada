package com.dranetor.MetafileRenderer;

import java.awt.Polygon;
import java.io.IOException;

/**
 * Record containing a polygon parameter block.
 */
class PolygonRecord extends WMFRecord {
  // The polygon parameter.
  Polygon polygon;

  /**
   * Parse the parameter block of this object.
   * 
   * @param metafile The metafile being parsed.
   * @return True for success.
   */
  @Override
  boolean parse( Metafile metafile ){
    try {
      // The point count is an unsigned 16-bit value, so at most 65535 points are read.
      int count = this.readInt16u();
      this.polygon = this.readPolygon16( count, true );
    } catch (IOException e) {
      return false;
    }
      return true;
  }

  /**
   * Use this object to draw in the specified device context.
   * 
   * @param devCtx The device context to draw in.
   * @param recordIndex The index of this record within the metafile (not
   *          used).
   * @return True to continue.
   */
  @Override
  public boolean render( DeviceContext devCtx, int recordIndex ) {
    devCtx.fillPolygon( this.polygon );
    // The polygon is drawn with its first flag set and its second cleared.
    devCtx.drawPolygon( this.polygon, true, false );
    return true;
  }

  /**
   * Return a string description of this object.
   * 
   * @return A string describing this object.
   */
    @Override
    public String describe()
    {
        StringBuffer sb = new StringBuffer();
        // Only the bounding box is described, not the individual points.
        sb.append( this.polygon.getBounds() );
        return sb.toString();
    }
}
