package com.dranetor.MetafileRenderer;

import java.io.IOException;

/**
 * Record subclass with a single unsigned int16 parameter.
 */
class Int16Record extends WMFRecord {
  // The parameter value.
  int value;

  /**
   * Parse the parameter block of this object.
   * 
   * @param metafile The metafile being parsed.
   * @return True for success.
   */
  @Override
  boolean parse( Metafile metafile ) {
    try {
      // Read as unsigned, so the value lies between 0 and 65535.
      this.value = this.readInt16u();
    } catch (IOException e) {
      return false;
    }
    return true;
  }

  /**
   * Use this object to draw in the specified device context.
   * 
   * @param devCtx The device context to draw in.
   * @param recordIndex The index of this record within the metafile.
   * @return False to indicate end of page, true for continue.
   */
     @Override
     public boolean render( DeviceContext devCtx, int recordIndex )
    {
        // A false result from the device context ends the page.
        return devCtx.setFillRule( this.value );
    }

    /**
     * Return a string description of this object.
     * 
     * @return The object rendered as a string.
     */
    @Override
    public String describe() {
	    StringBuffer sb = new StringBuffer();
	    sb.append(this.value);
	    return sb.toString();
    }
}
