package com.dranetor.MetafileRenderer;

import java.awt.Rectangle;

/**
 * Record containing a single point parameter.
 */
class WindowExtentRecord extends ExtentRecord {
  /**
   * Use this object to draw in the specified device context.
   * 
   * @param devCtx The device context to draw in.
   * @param recordIndex The index of this record within the metafile.
   * @return True to continue.
   */
  @Override
  public boolean render( DeviceContext devCtx, int recordIndex ) {
    devCtx.setViewExtent( this.extent );
    return true;
  }

  /**
   * Parse the parameter value for this object.
   * 
   * @param metafile the metafile being parsed, for reference if necessary.
   * @return true for success.
   */
  @Override
  boolean read( Metafile metafile ) {
    // Do the base class initialization.
    if ( !super.read( metafile ) )
      return false;

    // The frame is only set while parsing, not during rendering, and it replaces any earlier
    // frame.
    if ( !metafile.isRendering() )
      metafile.setFrame( new Rectangle( 0, 0, (int) Math
          .abs( this.extent.x ),
          (int) Math.abs( this.extent.y ) ) );
    return true;
  }
}
