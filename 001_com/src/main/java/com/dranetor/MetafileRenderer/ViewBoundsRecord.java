package com.dranetor.MetafileRenderer;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.io.IOException;

/**
 * Record containing a viewport rectangle and dimensions parameter.
 */
class ViewBoundsRecord extends WMFRecord
{
  // The bounds parameter.
  Rectangle bounds;
  
  // Reference area in which bounds is measured
  Dimension size;

  /**
   * Parse the parameter block of this object.
   * 
   * @param metafile The metafile being parsed.
   * @return True for success.
   */
    @Override
    boolean parse( Metafile metafile ){
    try {
      // The reference size is stored before the rectangle in the record, so this read order must
      // match the data.
      this.size = this.readDimension16Reversed();
	    this.bounds = this.readRectangleReversed16();
    } catch (IOException e) {
	    return false;
    }
      return true;
  }

    /**
     * Use this object to draw in the specified device context.
     * 
     * @param devCtx The device context to draw in.
     * @return true to continue.
     */
     	@Override
     	public boolean render(DeviceContext devCtx,int recordIndex)
    {
        // Tracking uses the same bounds and size as the view that is set next.
        devCtx.fillRoundRect(this.bounds, this.size);
        devCtx.drawRoundRect(this.bounds, this.size);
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
	    sb.append(this.bounds).append(", ");
	    sb.append(this.size);
	    return sb.toString();
    }
}
