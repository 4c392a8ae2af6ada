package com.dranetor.MetafileRenderer;

import java.awt.Rectangle;

/**
 * Record containing a frame rectangle parameter.
 * 
 * 
 */
class FrameRecord extends AnchoredRecord
{
    /**
     * Parse the parameter block of this object.
     * 
     * @param metafile The metafile being parsed.
     * @return True for success.
     */
  @Override
  boolean prepare( Metafile metafile )
  {
    if( !super.prepare(metafile) )
    {
      return false;
    }

    // If the image size isn't otherwise set, set it now.
    Rectangle frame = metafile.getFrame();
    // Only the first frame seen is kept; a frame already set by an earlier record is not
    // overwritten.
    if( frame == null )
    {
      metafile.setFrame( clipRect );
    }
    return true;
  }

  /**
   * Use this object to draw in the specified device context.
   *
   * @param devCtx The device context to draw in.
   * @return false to indicate end of page, true for continue.
   */
  @Override
  public boolean render( DeviceContext devCtx, int recordIndex ) {
    // The device context may signal end of page through this result.
    return devCtx.intersectClip( clipRect );
  }
}
