package com.dranetor.MetafileRenderer;

import java.io.IOException;

/**
 * ModeRecord class. A single int param which needs two calls to the dev
 * context.
 */
class ModeRecord extends EMFRecord {
  // The parameter value.
  private int value;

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
      // The mode is kept as a raw signed 32-bit value with no range check.
      this.value = this.readInt32s();
    } catch ( IOException e ) {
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
  public boolean render( DeviceContext devCtx, int recordIndex ) {
    // The mode is set first and refresh follows, so the refresh sees the new mode.
    devCtx.setMode( this.value );
    devCtx.refresh();
    return true;
  }

  /**
   * Return a string description of this object.
   *
   * @return A string describing the contents of this object.
   */
  @Override
  public String describe() {
      StringBuffer sb = new StringBuffer();
      sb.append( this.value );
      return sb.toString();
  }
}
