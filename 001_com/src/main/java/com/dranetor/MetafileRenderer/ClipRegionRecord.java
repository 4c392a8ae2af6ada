package com.dranetor.MetafileRenderer;

import java.awt.geom.Area;
import java.io.IOException;

/**
 * Record class for enhanced metafile record carrying a clip region, an
 * exclusion flag, a mode and a width.
 */
class ClipRegionRecord extends EMFRecord {
  // The parameter value.
  private Area clipArea;
  private int mode;
  private int width;
  private boolean isExclude;

  /**
   * Parse the parameter block of this object.
   *
   * @param metafile The metafile being parsed.
   * @return True for success.
   */
  @Override
  boolean parse( Metafile metafile )
  {
    try {
      // The read position is prepared before the region size is read.
      this.readRectangle32Ext(true);

      int rgnSize = this.readInt32s();
      this.mode = this.readInt32s();
      // The top bit of the mode carries a flag.
      this.isExclude = ( this.mode & 0x80000000 ) != 0;
      this.mode = this.mode & 0x7FFFFFFF;
      this.width = this.readDimension32().width;
      // A region size of zero or less leaves clipArea null, and render then skips the clip.
      if ( rgnSize > 0 ) {
        this.clipArea = this.readRegion();
      }
    } catch ( IOException e ) {
      return false;
    }
    return true;
  }

  /**
   * Use this object to draw in the specified device context.
   *
   * @param devCtx The device context to draw in.
   * @param recordIndex The index of this record within the metafile.
   * @return true to continue.
   */
  @Override
  public boolean render( DeviceContext devCtx, int recordIndex ) {
    // Without a region the current clip is left unchanged.
    if ( this.clipArea != null ) {
      devCtx.drawShapeWithPen( this.clipArea, this.isExclude, this.mode, this.width );
    }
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
    // A null region is described as "null" instead of throwing.
    sb.append( clipArea == null ? null : clipArea.getBounds() ).append( ", " );
    sb.append( this.isExclude ).append( ", " );
    sb.append( this.mode ).append( ", " );
    sb.append( this.width );
    return sb.toString();
  }
}
