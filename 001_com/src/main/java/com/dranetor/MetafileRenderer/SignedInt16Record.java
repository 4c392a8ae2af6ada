package com.dranetor.MetafileRenderer;

import java.io.IOException;

/**
 * Record containing a single signed 16-bit parameter.
 */
class SignedInt16Record extends WMFRecord {
  // The parameter value.
  private int value;

  /**
   * Parse the parameter block of this object.
   * 
   * @param metafile The metafile being parsed.
   * @return True for success.
   */
  @Override
  boolean parse( Metafile metafile ) {
    try {
      // Read as signed, so the value lies between -32768 and 32767.
      this.value = this.readInt16s();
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
   * @return true to continue.
   */
   @Override
   public boolean render( DeviceContext devCtx, int recordIndex )
    {
        // Any value is accepted and rendering always continues.
        devCtx.applySignedValue( this.value );
	    return true;
    }

  /**
   * Return a string description of this object.
   * 
   * @return The object rendered as a string.
   */
    @Override
    public String describe()
    {
        StringBuffer sb = new StringBuffer();
        sb.append( this.value );
        return sb.toString();
    }
}
